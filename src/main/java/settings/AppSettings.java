/*
 * Reads the stored appearance mode from the private "fendanex" preferences; context must be
 * assigned before any read, or the call throws.
 */
package settings;

import android.content.Context;

/**
 * The application context and the settings read from it (prefs "fendanex").
 */
public final class AppSettings {
    public Context context;

    /** 0 follows the system, 1 light, 2 dark. */
    public int getAppearanceMode() {
        // Nothing stored yet gives 0.
        return context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).getInt("appearance_mode", 0);
    }

    public int getThemeMode() {
        return getAppearanceMode();
    }
}
