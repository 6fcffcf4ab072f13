/*
 * Turns the options checked on EnlargeConfigActivity into an EnlargeConfig and hands it on by
 * three paths: the static sharedConfig for code in the same process, a private preferences file
 * for later launches, and the result Intent for the caller. Each value is read from mutually
 * exclusive buttons with a fallback when none is checked. The other actions only close the screen
 * or navigate to the upgrade page.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.ui.activity.EnlargeConfigActivity;

import api.FragmentNavigator;

import navigation.Destination;

public final class EnlargeConfigClickListener implements View.OnClickListener {

    public final int action;
    public final EnlargeConfigActivity activity;

    public EnlargeConfigClickListener(EnlargeConfigActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0: close, 1: store the chosen config and return it, otherwise: open the upgrade page
        switch (this.action) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                // With no config the screen closes without setResult, so the caller gets the
                // default canceled result.
                if (activity.config != null) {
                    final Intent intent = new Intent();
                    final EnlargeConfig config = activity.config;
                    if (config != null) {
                        // Style is "art" when the cartoon button is checked and "photo" otherwise.
                        config.style = activity.cartoonTypeButton.isChecked() ? "art" : "photo";
                        // x2 stores the scale as 1 to 4 for 2x, 4x, 8x and 16x; with 8x checked it
                        // becomes 3, and with nothing checked it falls back to 1, the same as 2x.
                        if (activity.scale2xButton.isChecked()) {
                            activity.config.x2 = 1;
                        } else if (activity.scale4xButton.isChecked()) {
                            activity.config.x2 = 2;
                        } else if (activity.scale8xButton.isChecked()) {
                            activity.config.x2 = 3;
                        } else {
                            activity.config.x2 = activity.scale16xButton.isChecked() ? 4 : 1;
                        }
                        // noise runs from -1 (none) to 3 (highest); with no button checked it
                        // falls back to -1.
                        if (activity.noNoiseButton.isChecked()) {
                            activity.config.noise = -1;
                        } else if (activity.lowNoiseButton.isChecked()) {
                            activity.config.noise = 0;
                        } else if (activity.mediumNoiseButton.isChecked()) {
                            activity.config.noise = 1;
                        } else if (activity.highNoiseButton.isChecked()) {
                            activity.config.noise = 2;
                        } else {
                            activity.config.noise = activity.highestNoiseButton.isChecked() ? 3 : -1;
                        }
                        if (activity.webpFormatButton.isChecked()) {
                            activity.config.output_format = "webp";
                        } else if (activity.jpgFormatButton.isChecked()) {
                            activity.config.output_format = "jpg";
                        } else {
                            // With no format button checked, the value "default" is stored.
                            activity.config.output_format = activity.pngFormatButton.isChecked() ? "png" : "default";
                        }
                    }
                    final EnlargeConfig chosenConfig = activity.config;
                    // The static config is created on first use and then updated in place.
                    if (EnlargeConfigActivity.sharedConfig == null) {
                        EnlargeConfigActivity.sharedConfig = new EnlargeConfig();
                    }
                    final EnlargeConfig sharedConfig = EnlargeConfigActivity.sharedConfig;
                    // Each field is copied instead of sharing the object, so later edits to
                    // activity.config do not change sharedConfig.
                    sharedConfig.style = chosenConfig.style;
                    sharedConfig.x2 = chosenConfig.x2;
                    sharedConfig.noise = chosenConfig.noise;
                    sharedConfig.output_format = chosenConfig.output_format;
                    // apply() writes in the background; the keys repeat the field names so the
                    // same four values can be read back.
                    activity.getSharedPreferences("enlarge_config_store", Context.MODE_PRIVATE)
                            .edit()
                            .putString("style", chosenConfig.style)
                            .putInt("x2", chosenConfig.x2)
                            .putInt("noise", chosenConfig.noise)
                            .putString("output_format", chosenConfig.output_format)
                            .apply();
                    // The cast requires EnlargeConfig to implement Parcelable, or this line
                    // throws.
                    intent.putExtra("enlarge_config", (android.os.Parcelable) chosenConfig);
                    // The flag is true only when the activity allows it and the switch is on.
                    intent.putExtra("enlarge_after_all", activity.allowBelow && activity.enlargeAllSwitch.isChecked());
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                // Reached with or without a config, so this action always closes the screen.
                activity.finish();
                break;
            }
            default: {
                FragmentNavigator.navigate(activity, Destination.UpgradeFragment);
                break;
            }
        }
    }
}
