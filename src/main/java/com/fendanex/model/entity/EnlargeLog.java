/*
 * Fills one log entry from a positional JSON array, reading each slot through text, so short
 * arrays and JSON nulls leave fields null rather than failing. The conf slot is decoded with the
 * shared Gson into an EnlargeConfig.
 */
package com.fendanex.model.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import api.FragmentNavigator;

/**
 * One past enlargement from GET user's "logs". Each log is a JSON array:
 * [fid, status, time, conf, enlargeUrl, enlargeFileSize], where conf is the task's conf JSON.
 */
public class EnlargeLog implements IEntity {
    private static final long serialVersionUID = 1L;

    public String fid;
    public String status;
    public String time;
    public EnlargeConfig conf;
    public String enlargeUrl;
    public float enlargeFileSize;
    public boolean isChecked;

    public void create(JsonArray item) {
        fid = text(item, 0);
        status = text(item, 1);
        time = text(item, 2);
        String confJson = text(item, 3);
        // A missing conf still yields an EnlargeConfig, with status "new" and every other field at
        // its default.
        conf = confJson == null ? new EnlargeConfig() : FragmentNavigator.getGson().fromJson(confJson, EnlargeConfig.class);
        enlargeUrl = text(item, 4);
        enlargeFileSize = item.size() > 5 && !item.get(5).isJsonNull() ? item.get(5).getAsFloat() : 0f;
    }

    private static String text(JsonArray item, int index) {
        if (index >= item.size()) {
            return null;
        }
        JsonElement element = item.get(index);
        if (element.isJsonNull()) {
            return null;
        }
        // A primitive gives its text (the number 12 gives "12"), and an object or array gives its
        // JSON text, so conf may arrive nested or as a string.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
