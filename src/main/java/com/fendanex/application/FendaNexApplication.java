/*
 * Sets up process-wide state for the application. Before creation it wraps the base context with
 * the saved language. It then publishes itself as the static instance and as the global app
 * context. Only in the process named "com.fendanex" does it apply the saved appearance mode and
 * initialize Fresco with an OkHttp-backed pipeline. Language and mode are both read from the
 * "fendanex" shared preferences.
 */
package com.fendanex.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import api.PermissionHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.List;

import app.core.AppGlobals;
import app.core.LocaleUtils;

import util.Logger;

import okhttp3.OkHttpClient;

public class FendaNexApplication extends Application {
    /**
     * Set by initialize() during onCreate, so it stays null until the application has been
     * created.
     */
    public static FendaNexApplication instance;
    public boolean actMainInit = true;

    /**
     * Callers must handle null: before onCreate this logs an error and returns null instead of
     * throwing.
     */
    public static FendaNexApplication getInstance() {
        if (instance != null) {
            return instance;
        }
        Logger.error("Application is not created");
        return null;
    }

    @Override
    public final void onCreate() {
        // Must run first, because it calls super.onCreate and publishes the instance and
        // AppGlobals.appConfig.context, which setAppearanceMode later reads.
        this.initialize();
        // An empty string is passed when no language was ever saved under "app_lng".
        LocaleUtils.applyLocale(this, getSharedPreferences("fendanex", MODE_PRIVATE).getString("app_lng", ""));
        final int pid = android.os.Process.myPid();
        // The current process name is found by matching this pid in the running-process list; it
        // stays empty if the list is null or empty, or if no entry matches.
        String processName = "";
        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager
                .getRunningAppProcesses();
        if (processInfos != null && processInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        // Any other process, including one whose name could not be found, skips both the
        // appearance setup and the Fresco setup.
        boolean isMainProcess = "com.fendanex".equals(processName);

        if (isMainProcess) {
            setAppearanceMode(AppGlobals.appConfig.getAppearanceMode());
            // Fresco fetches images through the OkHttp client from PermissionHelper, with
            // downsampling, buffer-backed memory chunks and the Java transcoder.
            OkHttpClient okHttpClient = PermissionHelper.getHttpClient();
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this);
            builder.setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient));
            builder.setDownsampleEnabled(true);
            builder.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
            builder.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
            ImagePipelineConfig imagePipelineConfig = builder.build();

            // Fresco initialization
            Fresco.initialize(this, imagePipelineConfig);
        }
    }

    /**
     * Modes are 0 for follow system, 1 for always light and 2 for always night. For example, 5 is
     * stored as 0 and falls to the follow-system branch. Requires that initialize() has already
     * set AppGlobals.appConfig.context.
     */
    public static void setAppearanceMode(int mode) {
        Context context = AppGlobals.appConfig.context;
        int savedMode;
        if (mode >= 0 && mode <= 2) {
            savedMode = mode;
        } else {
            savedMode = 0;
        }
        // Both the mode and a derived night_mode flag are written with apply(), so the writes are
        // asynchronous and two edits are committed separately.
        context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putInt("appearance_mode", savedMode).apply();
        boolean nightMode = savedMode == 2;
        context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putBoolean("night_mode", nightMode).apply();
        if (mode == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (mode == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public final void initialize() {
        super.onCreate();
        FendaNexApplication.instance = this;
        AppGlobals.appConfig.context = this;
    }

    @Override
    public final void attachBaseContext(Context base) {
        // This runs before onCreate, so the preferences are read from base and not from this.
        SharedPreferences prefs = base.getSharedPreferences("fendanex", Context.MODE_PRIVATE);
        super.attachBaseContext(LocaleUtils.wrap(base, prefs.getString("app_lng", "")));
        // Multidex installation
        MultiDex.install(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each configuration change reapplies the saved language on top of the new configuration.
        LocaleUtils.applyLocale(this, getSharedPreferences("fendanex", MODE_PRIVATE).getString("app_lng", ""));
    }

}
