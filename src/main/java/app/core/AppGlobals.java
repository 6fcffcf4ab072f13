/*
 * Builds one shared settings object when the class loads, with the application instance as its
 * context, and exposes it as appConfig.
 */
package app.core;

import com.fendanex.application.FendaNexApplication;

public abstract class AppGlobals {

    public static final settings.AppSettings appConfig;

    static {
        FendaNexApplication application = FendaNexApplication.getInstance();
        settings.AppSettings config = new settings.AppSettings();
        config.context = application;
        appConfig = config;
    }

}
