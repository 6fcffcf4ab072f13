/*
 * Builds the language chooser at runtime: one row per entry in languageCodes, labelled with
 * languageNames at the same index, and a check mark on the row whose code matches the saved
 * language. The saved choice comes from the "app_lng" preference and falls back to LocaleUtils'
 * default when empty; each row's click listener receives that row's code.
 */
package app.ui2;

import android.content.Context;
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
import app.core.LocaleUtils;
import app.ui.BaseFragment;
import app.ui.BasePresenter;

public class LanguageFragment extends BaseFragment {
    /**
     * Parallel arrays: index i of languageCodes pairs with index i of languageNames, so both must
     * keep the same order and length. Codes are compared ignoring case, so "RU" matches a saved
     * "ru".
     */
    public static final String[] languageCodes = {
            "en", "zh_CN", "zh_TW", "ja", "RU", "TR",
            "de", "in", "AR", "es", "pt", "vi",
            "fr", "ms", "hi", "ko", "it", "pl", "th"};
    public static final String[] languageNames = {
            "English", "简体中文", "繁體中文", "日本語", "Русский", "Türkçe",
            "Deutsch", "Bahasa Indonesia", "العربية", "Español", "Português", "Tiếng Việt",
            "Français", "Bahasa Melayu", "हिन्दी", "한국어", "Italiano", "Polski", "ไทย"
    };
    public LinearLayout optionsContainer;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps a repeated onActivityCreated from adding the rows twice.
        optionsContainer.removeAllViews();
        String savedLang = AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).getString("app_lng", "");
        if (savedLang == null || savedLang.isEmpty()) {
            savedLang = LocaleUtils.getDefaultLanguage(requireContext());
        }
        for (int i = 0; i < languageCodes.length; i++) {
            String languageCode = languageCodes[i];
            String displayName = languageNames[i];
            boolean selected = languageCode.equalsIgnoreCase(savedLang);

            LinearLayout row = new LinearLayout(requireContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dpToPx(16), 0, dpToPx(12), 0);
            row.setMinimumHeight(dpToPx(64));
            row.setBackgroundResource(R.drawable.list_item_transparent_selector);
            row.setContentDescription(displayName);
            // The whole row carries the listener, with kind 2 and this row's code.
            row.setOnClickListener(new ImagePickerClickListener(this, languageCode, 2));

            ImageView leadingIcon = new ImageView(requireContext());
            leadingIcon.setImageResource(R.drawable.ic_globe);
            leadingIcon.setColorFilter(requireContext().getColor(R.color.colorPrimary));
            row.addView(leadingIcon, new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));

            TextView label = new TextView(requireContext());
            label.setText(displayName);
            label.setTextColor(requireContext().getColor(R.color.text_black));
            label.setTextSize(17);
            label.setGravity(Gravity.CENTER_VERTICAL);
            // Width 0 with weight 1 lets the label take all space left between the two 28dp icons.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    0, dpToPx(64), 1);
            labelParams.setMarginStart(dpToPx(16));
            row.addView(label, labelParams);

            ImageView check = new ImageView(requireContext());
            check.setImageResource(R.drawable.ic_check_mark);
            // INVISIBLE rather than GONE keeps the 28dp slot, so labels in every row get the same
            // width.
            check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            row.addView(check, new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));

            optionsContainer.addView(row);

            // No divider after the "th" row, which is last in languageCodes; moving it or
            // appending a code changes which row goes without one.
            if (!"th".equals(languageCode)) {
                View divider = new View(requireContext());
                divider.setBackgroundColor(requireContext().getColor(R.color.line0_color));
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
                dividerParams.setMarginStart(dpToPx(56));
                optionsContainer.addView(divider, dividerParams);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public final void onViewInit(View contentView) {
        optionsContainer = contentView.findViewById(R.id.language_options);
    }

    @Override
    public final BasePresenter createPresenter() {
        // This screen has no presenter.
        return null;
    }

    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
