/*
 * Serves three click actions chosen by the action code, and casts fragment and payload to suit
 * each. Action 0 dismisses the payload dialog and opens the system photo picker, or a document
 * picker where that picker is unavailable. Action 1 dismisses the dialog and opens the document
 * picker. Any other code treats payload as a language code: it stores the code, applies the
 * locale, finishes the host activity and recreates the other tracked activities.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.fendanex.application.FendaNexApplication;

import java.util.ArrayList;

import app.core.AppGlobals;
import app.core.LocaleUtils;
import app.core.MultiDispatcher;
import app.ui.BaseFragment;

public final class ImagePickerClickListener implements View.OnClickListener {
    public final int action;
    public final BaseFragment fragment;
    public final Object payload;

    public ImagePickerClickListener(BaseFragment fragment, Object payload, int action) {
        this.action = action;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                HomeFragment home = (HomeFragment) this.fragment;
                ((Dialog) this.payload).dismiss();
                Intent intent;
                // Prefer the system photo picker where it is available
                if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && new Intent("android.provider.action.PICK_IMAGES").resolveActivity(FendaNexApplication.getInstance().getPackageManager()) != null)) {
                    // The selection limit is the platform's maximum, capped at 100.
                    intent = new Intent("android.provider.action.PICK_IMAGES").setType("image/*").putExtra("android.provider.extra.PICK_IMAGES_MAX", Math.min(100, MediaStore.getPickImagesMaxLimit()));
                } else {
                    intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                }
                // The read grant is added on both paths.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // REQ_PHOTO_IMAGE marks picks from this path; REQ_FILE_IMAGE marks the document
                // picker below.
                home.startActivityForResult(intent, HomeFragment.REQ_PHOTO_IMAGE);
                return;
            case 1:
                HomeFragment homeFragment = (HomeFragment) this.fragment;
                ((Dialog) this.payload).dismiss();
                Intent fileIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                fileIntent.addCategory("android.intent.category.OPENABLE");
                fileIntent.setType("image/*");
                // The read and persistable grants together, the same two flags as above.
                fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                fileIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                homeFragment.startActivityForResult(fileIntent, HomeFragment.REQ_FILE_IMAGE);
                return;
            default:
                LanguageFragment languageFragment = (LanguageFragment) this.fragment;
                String code = (String) this.payload;
                // The code is stored as app_lng in the private "fendanex" preferences before the
                // locale is applied.
                AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putString("app_lng", code).apply();
                LocaleUtils.applyLocale(FendaNexApplication.getInstance(), code);
                Activity activity = languageFragment.getHostActivity();
                // The tracked activities are copied first, so changes to MultiDispatcher's list
                // during finish or recreate don't disturb the loop.
                ArrayList activities = new ArrayList((ArrayList) MultiDispatcher.getInstance().target);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                for (Object activityObj : activities) {
                    Activity other = (Activity) activityObj;
                    // The host activity, already finishing, is skipped, as is any activity that is
                    // finishing or destroyed.
                    if (other != activity && !other.isFinishing() && !other.isDestroyed()) {
                        other.recreate();
                    }
                }
                return;
        }
    }
}
