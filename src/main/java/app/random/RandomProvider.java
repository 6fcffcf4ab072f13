package app.random;

import platform.LegacyRandom;
import sdk.BuildInfo;

public abstract class RandomProvider {
    /**
     * Chosen once when the class loads, so every caller shares this one source.
     */
    public static final RandomSource source;

    static {
        // The thread-local fallback is only used when a known SDK level below 34 is reported
        source = (BuildInfo.sdkInt != null && BuildInfo.sdkInt < 34) ? new ThreadLocalRandomSource() : new LegacyRandom();
    }

    public RandomProvider() {}

    public RandomProvider(int i) {}
}
