/*
 * Settings screen with an auto-download check box and text rows for language and appearance. When
 * the activity is ready, it loads the saved auto-download flag and theme mode. Taps go to
 * AutoDownloadListener mode 0 and to OptionsClickListener modes 0 and 1. changeLanguage stores and
 * applies a new locale, opens the more-settings destination and closes this screen. It then
 * recreates the activities listed by MultiDispatcher.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;

import java.util.ArrayList;

import api.FragmentNavigator;
import app.core.AppGlobals;
import app.core.LocaleUtils;
import app.core.MultiDispatcher;
import app.ui.BaseFragment;
import app.ui.BasePresenter;
import navigation.Destination;

public class SettingsFragment extends BaseFragment {
    public CheckBox autoDownloadCheckBox;
    public TextView languageSwitch;
    public TextView appearanceSwitch;

    /**
     * The locale is saved and applied to both the activity and the application before navigating,
     * so the newly opened screen and the recreated activities pick it up.
     */
    public static void changeLanguage(SettingsFragment settingsFragment, String locale) {
        AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putString("app_lng", locale).apply();

        LocaleUtils.applyLocale(settingsFragment.getActivity(), locale);
        LocaleUtils.applyLocale(FendaNexApplication.getInstance(), locale);

        FragmentNavigator.navigate(settingsFragment.getActivity(), Destination.MoreSettingFragment);
        // The fade animation replaces the default transition for the screen that was just started.
        settingsFragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        settingsFragment.finishActivity();

        // Recreate every open activity so the new language is applied
        ArrayList activities = (ArrayList) MultiDispatcher.getInstance().target;
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            Activity activity = (Activity) activities.get(i);
            // Activities that are already finishing are skipped, and the rest are rebuilt with the
            // new locale.
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        autoDownloadCheckBox.setChecked(AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).getBoolean("auto_download_jpg", false));
        // The listener is attached after setChecked, so loading the saved value does not run it,
        // rewrite the preference or trigger a permission request.
        autoDownloadCheckBox.setOnCheckedChangeListener(new AutoDownloadListener(this, 0));

        int themeMode = AppGlobals.appConfig.getThemeMode();
        // 2 maps to dark and 1 to light, and any other value, for example 0, shows the system
        // theme.
        int themeNameRes = themeMode == 2 ? R.string.theme_dark : themeMode == 1 ? R.string.theme_light : R.string.theme_system;
        appearanceSwitch.setText(getString(R.string.setting_value, getString(R.string.appearance), getString(themeNameRes)));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_setting, parent, false);
    }

    @Override
    public final void onViewInit(View view) {
        autoDownloadCheckBox = view.findViewById(R.id.auto_download_cb);
        languageSwitch = view.findViewById(R.id.language_switch);
        appearanceSwitch = view.findViewById(R.id.appearance_switch);

        languageSwitch.setOnClickListener(new OptionsClickListener(this, 0));
        appearanceSwitch.setOnClickListener(new OptionsClickListener(this, 1));
    }

    @Override
    public final BasePresenter createPresenter() {
        return null;
    }
}
