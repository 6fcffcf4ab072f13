/*
 * Keeps the app's cookies as a name-to-value map, cached in memory and persisted as one string
 * under the key "cookies" in the "fendanex" shared preferences. getCookies loads that string once:
 * it splits it on semicolons and runs each piece through parseCookieName and parseCookieValue.
 * serializeCookies writes the map back in the same "name=value; name=value" form, so the stored
 * text reads back the same way. clearCookies empties the map and then stores the empty serialized
 * string.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppGlobals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class CookieStore {
    public static LinkedHashMap cookieCache;
    /**
     * Attribute names are compared in lower case, so pieces such as "Path=/" or "Max-Age=60" are
     * rejected as names and never stored.
     */
    public static final List ignoredAttributes = Collections.unmodifiableList(Arrays.asList("path", "domain", "expires", "max-age", "secure", "httponly", "samesite", "version", "comment"));

    public static synchronized void clearCookies() {
        getCookies().clear();
        String cookies = serializeCookies();
        AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putString("cookies", cookies).apply();
    }

    public static String parseCookieName(String cookie) {
        int pairIndex = cookie.indexOf('=');
        // A piece with no '=', or one that starts with '=', yields no name, and getCookies then
        // skips it.
        if (pairIndex <= 0) {
            return null;
        }

        String name = cookie.substring(0, pairIndex).trim();
        if (!name.isEmpty()) {
            String normalized = name.toLowerCase(Locale.US);
            if (!ignoredAttributes.contains(normalized)) {
                return name;
            }
        }

        return null;
    }

    public static String parseCookieValue(String cookie) {
        int pairIndex = cookie.indexOf('=');
        if (pairIndex <= 0) {
            return null;
        }

        // Only the first '=' splits name from value, so "t=a=b" gives the value "a=b". An empty
        // value such as "a=" gives "" rather than null and is kept.
        int semicolonIndex = cookie.indexOf(';', pairIndex);
        String value = semicolonIndex < 0
                ? cookie.substring(pairIndex + 1)
                : cookie.substring(pairIndex + 1, semicolonIndex);
        return value.trim();
    }

    public static LinkedHashMap getCookies() {
        if (cookieCache == null) {
            Context context = AppGlobals.appConfig.context;
            String stored = context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).getString("cookies", "");
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            if (!TextUtils.isEmpty(stored)) {
                String[] parts = stored.split(";");
                for (String part : parts) {
                    String name = parseCookieName(part.trim());
                    String value = parseCookieValue(part.trim());
                    if (name == null || value == null) continue;
                    // A repeated name overwrites the earlier value but keeps the first one's place
                    // in the insertion order.
                    map.put(name, value);
                }
            }
            cookieCache = map;
        }
        return cookieCache;
    }

    public static synchronized String serializeCookies() {
        StringBuilder sb = new StringBuilder();
        Iterator cookiesIterator = getCookies().entrySet().iterator();
        while (cookiesIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) cookiesIterator.next();
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append((String) entry.getKey());
            sb.append('=');
            sb.append((String) entry.getValue());
        }
        return sb.toString();
    }
}
