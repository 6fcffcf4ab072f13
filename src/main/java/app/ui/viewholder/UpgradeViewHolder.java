/*
 * Renders one upgrade plan card: a title, a pay button, a hot label and a list of feature rows
 * built at bind time. bindViews looks up the fixed views once, hides pay3 and wires pay4 to an
 * ActionClickListener with code 5. bind stores the item, resets backgrounds and colors, and
 * decides pay4 and the hot label from the version string. It then rebuilds the feature rows from
 * the item's content strings. Each string is parsed from HTML, split at its first colon into a
 * label and a value, and shown with a cycling icon and either a text value or a check mark.
 */
package app.ui.viewholder;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanex.R;
import com.fendanex.model.entity.UpgradeItem;
import com.fendanex.ui.widget.CornerLabelView;

import java.util.List;

import app.core.AppUtils;
import app.listeners.ActionClickListener;
import app.ui2.UpgradeFragment;

/*
  Upgrade viewholder
 */
final public class UpgradeViewHolder extends ClickableViewHolder {
    /**
     * A feature value that matches any of these, ignoring case after trimming, is drawn as a green
     * check mark instead of text.
     */
    public static final String[] SUPPORTED_VALUES = {"supported", "yes", "true", "\u652f\u6301", "\u652f\u63f4", "\u662f", "\u306f\u3044", "\u0414\u0430"};

    public TextView titleText;
    public TextView contentText;
    public LinearLayout featuresLayout;
    public View pay1;
    public View pay2;
    public View pay3;
    public View pay4;
    public CornerLabelView hotLabel;

    public UpgradeFragment upgradeCallback;
    /**
     * Set from outside; bind and createFeatureText use it without a null check.
     */
    public Context context;

    public UpgradeItem upgradeItem; // current item

    public UpgradeViewHolder(View v) {
        super(v);
    }

    @Override
    public void bindViews(View v) {
        titleText = v.findViewById(R.id.upgrade_title);
        contentText = v.findViewById(R.id.upgrade_content);
        featuresLayout = v.findViewById(R.id.upgrade_features);
        pay1 = v.findViewById(R.id.upgrade_pay_1);
        pay2 = v.findViewById(R.id.upgrade_pay_2);
        pay3 = v.findViewById(R.id.upgrade_pay_3);
        pay4 = v.findViewById(R.id.upgrade_pay_4);
        hotLabel = v.findViewById(R.id.upgrade_hot);

        // pay3 is hidden once here and bind never shows it again, while pay1 and pay2 are hidden
        // on every bind.
        pay3.setVisibility(View.GONE);
        pay4.setOnClickListener(new ActionClickListener(5, this));
    }

    @Override
    public void bind(int position, Object value) {
        UpgradeItem item = (UpgradeItem) value;
        upgradeItem = item;

        titleText.setText(item.title);
        String version = item.version;
        // A version of none hides the pay4 button; any other version shows it.
        boolean isFree = "none".equals(version);
        pay1.setVisibility(View.GONE);
        pay2.setVisibility(View.GONE);
        AppUtils.setVisible(pay4, !isFree);

        // The title and all four pay backgrounds are reset on every bind, so a recycled row does
        // not keep styling from another item.
        int transparent = android.R.color.transparent;
        titleText.setBackgroundResource(transparent);
        titleText.setTextColor(AppUtils.getColorRes(context, R.color.text_black));

        int bgPay = R.drawable.btn_accent;
        pay1.setBackgroundResource(bgPay);
        pay2.setBackgroundResource(bgPay);
        pay3.setBackgroundResource(bgPay);
        pay4.setBackgroundResource(bgPay);

        boolean isStd = "std".equals(version);
        View hotView = hotLabel;
        // Only the std version shows the hot corner label.
        if (isStd) {
            AppUtils.setVisible(hotView, true);
            String text = context.getResources().getString(R.string.hot);
            // A hot string of 20 or more characters gets a smaller 10dp text size. This applies
            // only when the label has a text paint, and a redraw follows.
            if (text.length() >= 20) {
                int dpToPx = AppUtils.dpToPx(context, 10);
                Paint paint = ((CornerLabelView) hotView).textPaint;
                if (paint != null) {
                    paint.setTextSize(dpToPx);
                    ((CornerLabelView) hotView).invalidate();
                }
            }
        } else {
            hotView.setVisibility(View.GONE);
        }

        // features text.
        featuresLayout.removeAllViews();
        List<String> content = item.content;
        if (content != null) {
            Context ctx = context;
            int[] featureIcons = {
                    R.drawable.ic_calendar,
                    R.drawable.ic_speedometer,
                    R.drawable.ic_server,
                    R.drawable.ic_upload_doc,
                    R.drawable.ic_magic,
                    R.drawable.ic_cloud_download,
                    R.drawable.ic_stack
            };
            for (int i = 0, n = content.size(); i < n; i++) {
                String html = content.get(i);
                // Html.fromHtml with a mode flag exists from API 24, and older versions use the
                // one-argument form. A null entry becomes an empty line.
                String line = html == null ? "" : Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(html).toString();
                // split at the first ASCII or full-width colon
                int asciiColon = line.indexOf(':');
                // 65306 is the full-width colon, and the earlier of the two colons is used. For
                // Speed: fast, the colon sits at 5 and the pre-increment makes sep 6, so the label
                // is Speed: with its colon and the value is fast.
                int fullWidthColon = line.indexOf(65306);
                int sep;
                if (asciiColon < 0) sep = fullWidthColon;
                else {
                    if (fullWidthColon < 0) sep = asciiColon;
                    else sep = Math.min(asciiColon, fullWidthColon);
                }
                FeatureLine spanLine;
                if (sep < 0) {
                    // With no colon, the whole trimmed line becomes the value and the label is
                    // empty, which later selects the full-width layout.
                    spanLine = new FeatureLine(0, "", line.trim());
                } else {
                    String labelPart = line.substring(0, ++sep).trim();
                    String valuePart = line.substring(sep).trim();
                    spanLine = new FeatureLine(0, labelPart, valuePart);
                }
                // Horizontal layout
                LinearLayout row = new LinearLayout(ctx);
                row.setGravity(Gravity.TOP);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBaselineAligned(false);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Rows after the first get an 8dp top margin for spacing.
                if (i > 0) {
                    int topMargin = AppUtils.dpToPx(ctx, 8);
                    rowParams.topMargin = topMargin;
                }
                featuresLayout.addView(row, rowParams);

                // Picture
                LinearLayout picture = new LinearLayout(ctx);
                picture.setGravity(Gravity.START | Gravity.TOP);
                picture.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 32), AppUtils.dpToPx(context, 24));
                row.addView(picture, pictureParams);
                ImageView imageView = new ImageView(ctx);
                // Icons cycle through the seven drawables, so the eighth row reuses the first
                // icon.
                imageView.setImageResource(featureIcons[i % featureIcons.length]);
                int iconColor = ctx.getResources().getColor(R.color.text_black);
                imageView.setColorFilter(iconColor);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 24));
                picture.addView(imageView, iconParams);

                // An unlabeled line takes all the remaining width; a labeled one splits it 42 to
                // 58 between label and value.
                if (spanLine.label.isEmpty()) {
                    // full span
                    TextView full = createFeatureText();
                    full.setText(spanLine.value);
                    LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    fullParams.weight = 1.0f;
                    fullParams.setMarginStart(AppUtils.dpToPx(ctx, 8));
                    row.addView(full, fullParams);
                } else {
                    // label + value
                    TextView label = createFeatureText();
                    label.setText(spanLine.label);
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    labelParams.weight = 0.42f;
                    labelParams.setMarginStart(AppUtils.dpToPx(ctx, 8));
                    row.addView(label, labelParams);

                    String valueText = spanLine.value;
                    boolean check = false;
                    if (valueText != null) {
                        String trimmedValue = valueText.trim();
                        for (int k = 0; k < SUPPORTED_VALUES.length; k++) {
                            if (SUPPORTED_VALUES[k].equalsIgnoreCase(trimmedValue)) {
                                check = true;
                                break;
                            }
                        }
                    }
                    if (check) {
                        // supported mark
                        ImageView mark = new ImageView(ctx);
                        mark.setImageResource(R.drawable.ic_check_mark);
                        int markColor = ctx.getResources().getColor(R.color.text_green);
                        mark.setColorFilter(markColor);
                        mark.setScaleType(ImageView.ScaleType.FIT_START);
                        // The check mark keeps the value text as its content description, so
                        // screen readers still announce it.
                        mark.setContentDescription(valueText);
                        LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(ctx, 24));
                        markParams.weight = 0.58f;
                        markParams.setMarginStart(AppUtils.dpToPx(ctx, 8));
                        row.addView(mark, markParams);
                    } else {
                        TextView valueView = createFeatureText();
                        valueView.setText(valueText);
                        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        valueParams.weight = 0.58f;
                        valueParams.setMarginStart(AppUtils.dpToPx(ctx, 8));
                        row.addView(valueView, valueParams);
                    }
                }
            }
        }
        // note text
        contentText.setText("");
    }

    /**
     * Builds the shared style for feature label and value texts: gray, 16sp, top gravity and 1dp
     * of extra line spacing.
     */
    public TextView createFeatureText() {
        Context ctx = context;
        TextView textView = new TextView(ctx);
        textView.setTextColor(AppUtils.getColorRes(ctx, R.color.text_gray));
        textView.setTextSize(16.0f);
        textView.setGravity(Gravity.TOP);
        textView.setLineSpacing((float) AppUtils.dpToPx(ctx, 1), 1.0f);
        return textView;
    }
}
