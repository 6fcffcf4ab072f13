/*
 * Handles two settings clicks for a SettingsFragment, chosen by kind: 0 opens a list dialog of
 * language names, and 1 or any other value opens a three-item theme dialog. Each dialog is given a
 * callback object bound to the fragment.
 */
package app.ui2;

import android.view.View;

import app.core.AppUtils;
import app.core.MultiDispatcher;
import com.fendanex.R;
import imaging.TaggedDelegate;

import java.util.ArrayList;

public final class OptionsClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsFragment owner;

    public OptionsClickListener(SettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Names are passed in this order, which differs from LanguageFragment, where
                // English comes first; if the chosen entry is resolved by position, that must
                // follow this order.
                ArrayList languageNames = new ArrayList();
                languageNames.add("简体中文");
                languageNames.add("繁體中文");
                languageNames.add("日本語");
                languageNames.add("English");
                languageNames.add("Русский");
                languageNames.add("Türkçe");
                languageNames.add("Deutsch");
                languageNames.add("Indonesia");
                languageNames.add("\u0639\u0631\u0628\u0649");
                languageNames.add("Español");
                languageNames.add("Português");
                languageNames.add("Tiếng Việt");
                languageNames.add("Français");
                languageNames.add("Bahasa Melayu");
                languageNames.add("हिन्दी");
                languageNames.add("한국어");
                languageNames.add("Italiano");
                languageNames.add("Polski");
                languageNames.add("ไทย");
                AppUtils.showListDialog(owner.getHostActivity(), languageNames, new MultiDispatcher(18, owner));
                break;
            case 1:
            // default shares case 1, so any kind other than 0 shows the theme choices.
            default:
                // Labels come from string resources at click time, so they follow the current
                // locale, in the order system, light, dark.
                ArrayList themeOptions = new ArrayList();
                themeOptions.add(owner.getString(R.string.theme_system));
                themeOptions.add(owner.getString(R.string.theme_light));
                themeOptions.add(owner.getString(R.string.theme_dark));
                AppUtils.showListDialog(owner.getHostActivity(), themeOptions, new TaggedDelegate(5, owner));
                break;
        }
    }
}
