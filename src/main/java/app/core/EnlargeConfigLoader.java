/*
 * Copies saved enlarge settings from the enlarge_config_store preferences onto an EnlargeConfig,
 * then caps the scale factor when the session check fails.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.fendanex.model.entity.EnlargeConfig;

/**
 * 持久化配置加载器：从 SharedPreferences 读取已保存的放大参数并应用到 EnlargeConfig。
 * 非法值回退为默认值。
 */
public abstract class EnlargeConfigLoader {

    public static void loadConfig(ContextWrapper contextWrapper, EnlargeConfig enlargeConfig) {
        SharedPreferences sp = contextWrapper.getSharedPreferences("enlarge_config_store", Context.MODE_PRIVATE);
        // Each key is applied only when present, so missing keys keep the config's current value.
        // Any style other than "photo" becomes "art", x2 outside 1..4 becomes 1, noise outside
        // -1..3 becomes -1, and formats other than webp, jpg and png become "default".
        if (sp.contains("style")) {
            String style = sp.getString("style", null);
            enlargeConfig.style = "photo".equals(style) ? "photo" : "art";
        }
        if (sp.contains("x2")) {
            int x2 = sp.getInt("x2", 1);
            enlargeConfig.x2 = (x2 < 1 || x2 > 4) ? 1 : x2;
        }
        if (sp.contains("noise")) {
            int noise = sp.getInt("noise", -1);
            enlargeConfig.noise = (noise < -1 || noise > 3) ? -1 : noise;
        }
        if (sp.contains("output_format")) {
            String format = sp.getString("output_format", null);
            enlargeConfig.output_format = ("webp".equals(format) || "jpg".equals(format) || "png".equals(format)) ? format : "default";
        }
        // 不满足会话条件时将 x2 限制为 2
        if (enlargeConfig.x2 > 2 && (!AppUtils.userSession.isLoggedIn() || UserSession.isSessionExpired())) {
            enlargeConfig.x2 = 2;
        }
    }
}
