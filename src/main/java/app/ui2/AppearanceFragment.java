/*
 * Builds the theme picker in code rather than from layout rows. onViewInit binds optionsLayout,
 * and onActivityCreated clears it and adds one row each for modes 0, 1 and 2. Each row has a
 * tinted icon, a label and a check mark that is visible only when AppGlobals.appConfig reports
 * that mode. Tapping a row hands its mode to ThemeClickListener, and dividers sit between rows.
 * Sizes are given in dp and converted with dpToPx.
 */
package app.ui2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanex.R;

import app.core.AppGlobals;
import app.ui.BaseFragment;
import app.ui.BasePresenter;

public class AppearanceFragment extends BaseFragment {
    public LinearLayout optionsLayout;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Cleared first so running this again doesn't stack duplicate rows.
        optionsLayout.removeAllViews();
        // The ints 0, 1 and 2 are the values compared against getThemeMode in addOption and passed
        // to ThemeClickListener.
        addOption(R.string.theme_system, R.drawable.ic_appearance, 0);
        addOption(R.string.theme_light, R.drawable.ic_sun, 1);
        addOption(R.string.theme_dark, R.drawable.ic_moon, 2);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_appearance, container, false);
    }

    @Override
    public final void onViewInit(View view) {
        optionsLayout = view.findViewById(R.id.appearance_options);
    }

    @Override
    public final BasePresenter createPresenter() {
        // This screen uses no presenter, so it returns null.
        return null;
    }

    public final void addOption(int titleRes, int iconRes, int mode) {
        LinearLayout row;
        String title = getString(titleRes);
        row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is 16dp at the start, 12dp at the end and none vertically; the 72dp minimum
        // height keeps every row the same size.
        row.setPadding(dpToPx(16), 0, dpToPx(12), 0);
        row.setMinimumHeight(dpToPx(72));
        row.setBackgroundResource(R.drawable.list_item_transparent_selector);
        row.setContentDescription(title);
        // Each row gets its own listener carrying its mode, so no lookup by position is needed on
        // click.
        row.setOnClickListener(new ThemeClickListener(this, mode));

        ImageView icon = new ImageView(requireContext());
        icon.setImageResource(iconRes);
        icon.setColorFilter(requireContext().getColor(R.color.colorPrimary));
        row.addView(icon, new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));

        TextView label = new TextView(requireContext());
        label.setText(title);
        label.setTextColor(requireContext().getColor(R.color.text_black));
        label.setTextSize(17.0f);
        label.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the label take all width left between the two 28dp icons.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, dpToPx(72), 1.0f);
        labelParams.setMarginStart(dpToPx(16));
        row.addView(label, labelParams);

        // Check mark is only shown on the currently selected theme
        ImageView check = new ImageView(requireContext());
        check.setImageResource(R.drawable.ic_check_mark);
        // INVISIBLE rather than GONE keeps the 28dp slot, so the labels line up whether or not a
        // row is checked.
        check.setVisibility(AppGlobals.appConfig.getThemeMode() == mode ? View.VISIBLE : View.INVISIBLE);
        row.addView(check, new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));

        optionsLayout.addView(row);
        // Only mode 2 skips the divider, so with the three calls above the dividers fall between
        // rows and none follows the last one.
        if (mode != 2) {
            View divider = new View(requireContext());
            divider.setBackgroundColor(requireContext().getColor(R.color.line0_color));
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
            dividerParams.setMarginStart(dpToPx(56));
            optionsLayout.addView(divider, dividerParams);
        }
    }

    public final int dpToPx(int dp) {
        // The result is rounded to the nearest pixel; at density 1.5, 16dp gives 24px, 28dp gives
        // 42px and 1dp gives 1.5, which rounds to 2px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
