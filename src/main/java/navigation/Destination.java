/*
 * Lists the pages the fragment host can open. Each constant carries the Fragment class to
 * instantiate for it, fixed when the constant is built.
 */
package navigation;

import androidx.fragment.app.Fragment;

/**
 * The pages that api.FragmentNavigator opens in the fragment host activity.
 */
public enum Destination {
    AccountInfoFragment(app.ui2.AccountInfoFragment.class),
    LanguageFragment(app.ui2.LanguageFragment.class),
    ChangePasswordFragment(app.ui2.ChangePasswordFragment.class),
    UpgradeFragment(app.ui2.UpgradeFragment.class),
    AppearanceFragment(app.ui2.AppearanceFragment.class),
    /**
     * The name and the class differ here: this constant opens SettingsFragment.
     */
    MoreSettingFragment(app.ui2.SettingsFragment.class),
    ResetPasswordFragment(app.ui2.ResetPasswordFragment.class);

    public final Class<? extends Fragment> fragmentClass;

    Destination(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}
