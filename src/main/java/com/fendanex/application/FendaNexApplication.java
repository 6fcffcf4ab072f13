package com.fendanex.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.v0_2;

import api.PermissionHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import config.AppConfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import o0.a_2;

import o3.d_2;
import o3.g_2;
import o3.h_2;
import o3.i_2;

import app.core.AppGlobals;
import app.core.LocaleUtils;

import logging.Logger;

import s8.a0_2;

import v3.t_2;

import y1.b_2;

/**
 * Startup setup; image pipeline setup runs only in the main process.
 */
public class FendaNexApplication extends Application {
    public static FendaNexApplication instance;
    public boolean created = true;

    /**
     * Returns null, after logging, until onCreate has run initialize.
     */
    public static FendaNexApplication getInstance() {
        if (instance != null) {
            return instance;
        }
        Logger.e("Application is not created");
        return null;
    }

    @Override
    public final void onCreate() {
        // Read before initialize so the duplicate-initialization warnings below can be gated on
        // it.
        boolean isLog = b_2.a(5);
        // Must run first: it calls super.onCreate and publishes the instance.
        this.initialize();
        LocaleUtils.applyLocale(this, getSharedPreferences("fendanex", MODE_PRIVATE).getString("app_lng", ""));
        final int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager
                .getRunningAppProcesses();
        // processName stays empty when the list is null or empty or no pid matches, and the
        // process then counts as non-main.
        if (processInfos != null && processInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        // Only the process named exactly after the package does image setup; any other process
        // skips it.
        boolean isMainProcess = "com.fendanex".equals(processName);

        if (isMainProcess) {
            setAppearanceMode(AppGlobals.appConfig.getAppearanceMode());
            a0_2 okHttpClient = PermissionHelper.getHttpClient();
            g_2 builder = new g_2(this);
            builder.c = new k3.b_2(okHttpClient);
            builder.b = d_2.ALWAYS;
            h_2 imagePipelineConfig = new h_2(builder);
            y3.a_2.l();

            // Fresco initialization
            if (k2.a_2.c) {
                if (isLog) {
                    b_2.b(5, k2.a_2.class.getSimpleName(),
                            "Fresco has already been initialized! `Fresco.initialize(...)` should only be called 1 single time to avoid memory leaks!");
                }
            } else {
                k2.a_2.c = true;
            }
            // All four reflective failures are handled the same way, and startup goes on.
            if (!b4.a_2.i()) {
                y3.a_2.l();
                try {
                    Class.forName("com.facebook.imagepipeline.nativecode.NativeCodeInitializer")
                            .getMethod("init", Context.class).invoke(null, this);
                } catch (ClassNotFoundException e) {
                    b4.a_2.g(new t_2());
                } catch (IllegalAccessException e) {
                    b4.a_2.g(new t_2());
                } catch (InvocationTargetException e) {
                    b4.a_2.g(new t_2());
                } catch (NoSuchMethodException e) {
                    b4.a_2.g(new t_2());
                } finally {
                    y3.a_2.l();
                }
            }
            Context applicationContext = getApplicationContext();
            // A second initialization only logs, then still replaces the existing factory.
            synchronized (i_2.class) {
                if (i_2.p != null) {
                    if (isLog) {
                        b_2.b(5, i_2.class.getSimpleName(),
                                "ImagePipelineFactory has already been initialized! `ImagePipelineFactory.initialize(...)` should only be called once to avoid unexpected behavior.");
                    }
                }
                i_2.p = new i_2(imagePipelineConfig);
            }
            y3.a_2.l();
            SimpleDraweeView.j = k2.a_2.b = new v0_2(applicationContext, 15);
            y3.a_2.l();
            y3.a_2.l();
        }
    }

    /**
     * Modes 0 to 2 are stored as given; others are stored as 0. Example: mode 5 stores 0,
     * night_mode false, and follows the system.
     */
    public static void setAppearanceMode(int mode) {
        AppConfig appConfig = AppGlobals.appConfig;
        Context context = appConfig.context;
        int savedMode;
        if (mode >= 0 && mode <= 2) {
            savedMode = mode;
        } else {
            savedMode = 0;
        }
        // Two separate asynchronous edits; night_mode is true only for mode 2.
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
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Runs before onCreate, so preferences are read through base rather than this.
        SharedPreferences prefs = base.getSharedPreferences("fendanex", Context.MODE_PRIVATE);
        super.attachBaseContext(LocaleUtils.wrap(base, prefs.getString("app_lng", "")));
        // Multidex installation
        if (!a_2.b) {
            ApplicationInfo info = null;
            try {
                try {
                    info = getApplicationInfo();
                } catch (RuntimeException e) {
                    // no application info: installation is skipped
                }
                if (info != null) {
                    a_2.b(this, new File(info.sourceDir), new File(info.dataDir));
                }
            } catch (Exception e) {
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the saved language, so it holds after configuration changes.
        super.onConfigurationChanged(newConfig);
        LocaleUtils.applyLocale(this, getSharedPreferences("fendanex", MODE_PRIVATE).getString("app_lng", ""));
    }

}
