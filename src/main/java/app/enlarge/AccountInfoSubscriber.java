/*
 * Handles the account-info request for AccountInfoFragment and fills its account screen from the
 * returned User. Each callback first checks that the presenter's view is still attached and that
 * the session still accepts requestTag, so results for a detached view or stale session are
 * dropped. onResponse stores the user in the session and on disk, then writes the username, plan
 * count, quotas and one inflated row per plan. userLoaded lets onComplete show the empty account
 * state when the stream ends without any response.
 */
package app.enlarge;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.User;
import com.fendanex.model.entity.UserPlan;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.UserResponse;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.net.BaseResponseSubscriber;
import app.core.AppUtils;
import app.core.SessionKey;
import app.core.UserSession;
import app.ui2.AccountInfoFragment;
import app.view.BaseView;

/**
 * Subscriber to fetch user info.
 */

public final class AccountInfoSubscriber extends BaseResponseSubscriber {

    public final EnlargePresenter presenter;
    public final SessionKey requestTag;
    /**
     * Set as soon as onResponse runs, even if the view is gone, so onComplete does not report a
     * missing user after a response arrived.
     */
    public boolean userLoaded;

    public AccountInfoSubscriber(EnlargePresenter p, BaseView v,
                                 SessionKey tag){
        super(v, false, true);
        this.presenter = p;
        this.requestTag = tag;
    }

    @Override
    public void onError(Throwable t){
        super.onError(t);
        EnlargePresenter p = presenter;
        // The error is shown only when p.isViewAttached() holds and the session still accepts
        // requestTag; otherwise the failure stays silent.
        if(p.isViewAttached() && AppUtils.userSession.isSessionValid(requestTag)){
            ((AccountInfoFragment)p.view).showAccount(null);
        }
    }

    @Override
    public void onResponse(Object o){
        UserResponse response = ((UserResponse)o);
        userLoaded = true;

        //check the view state
        EnlargePresenter p = presenter;
        if(!p.isViewAttached()){
            return;
        }
        UserSession session = AppUtils.userSession;
        if(!session.isSessionValid(requestTag)){
            return;
        }

        // A non-OK response or one without a user is handed to showAccount as is, whereas onError
        // and onComplete pass null.
        if(!HttpResponse.isResponseOk(response) || response.getUser() == null){
            ((AccountInfoFragment)p.view).showAccount(response);
            return;
        }

        User user = response.getUser();

        // The user is stored in the session and persisted before any view update, so it is kept
        // even if a later view call throws.
        session.setUser(user);
        UserSession.saveUser(FendaNexApplication.getInstance(), user);

        AccountInfoFragment fragment = (AccountInfoFragment)p.view;
        User info = response.getUser();
        if(info == null){
            fragment.showAccount(response);
            return;
        }

        fragment.usernameText.setText(TextUtils.isEmpty(info.username)
                ? fragment.getString(R.string.account_unknown_value) : info.username);

        // A positive plan_count wins; otherwise the size of plans is used, e.g. plan_count 0 with
        // three plans shows 3, while 0 with a null list stays 0.
        int planCount = info.plan_count;
        if(planCount <= 0){
            List<UserPlan> plans = info.plans;
            if(plans != null){
                planCount = plans.size();
            }
        }
        fragment.activePlansText.setText(String.valueOf(planCount));

        // An expired user shows the unknown placeholder for both quotas instead of total and
        // remain.
        if(info.is_expire){
            fragment.currentPeriodQuotaText.setText(R.string.account_unknown_value);
            fragment.availableQuotaText.setText(R.string.account_unknown_value);
        }else{
            fragment.currentPeriodQuotaText.setText(fragment.getString(R.string.account_images,
                    AppUtils.formatCount(info.total)));
            fragment.availableQuotaText.setText(fragment.getString(R.string.account_images,
                    AppUtils.formatCount(info.remain)));
        }

        // Old rows are cleared first so repeated responses do not stack plan rows; this happens
        // even when the details section is then hidden.
        fragment.planListLayout.removeAllViews();
        List<UserPlan> plans = info.plans;
        if(plans == null || plans.isEmpty()){
            fragment.planDetailsLayout.setVisibility(View.GONE);
        }else{
            fragment.planDetailsLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(fragment.requireContext());
            for(UserPlan plan : plans){
                // With attachToRoot false the row gets layout params from planListLayout but is
                // not added; it is added at the end of the loop body once filled.
                View item = inflater.inflate(R.layout.listitem_account_plan, fragment.planListLayout, false);
                TextView titleText = item.findViewById(R.id.account_plan_title);
                TextView statusText = item.findViewById(R.id.account_plan_status);
                TextView quotaText = item.findViewById(R.id.account_plan_quota);
                TextView validityText = item.findViewById(R.id.account_plan_validity);
                TextView remainingText = item.findViewById(R.id.account_plan_remaining);
                TextView resetText = item.findViewById(R.id.account_plan_reset);

                String goods = plan.goods;
                // Plan codes are matched ignoring case; pro and premium both map to the premium
                // name, an empty code shows the unknown placeholder, and any other code is shown
                // as received.
                if("basic".equalsIgnoreCase(goods)){
                    goods = fragment.getString(R.string.version_basic);
                }else if("std".equalsIgnoreCase(goods)){
                    goods = fragment.getString(R.string.version_standard);
                }else if("pro".equalsIgnoreCase(goods) || "premium".equalsIgnoreCase(goods)){
                    goods = fragment.getString(R.string.version_premium);
                }else if("none".equalsIgnoreCase(goods)){
                    goods = fragment.getString(R.string.version_free);
                }else if(TextUtils.isEmpty(goods)){
                    goods = fragment.getString(R.string.account_unknown_value);
                }
                titleText.setText(goods);

                String status = plan.status;
                // Status codes are mapped the same way; an unlisted status is shown raw.
                if("active".equalsIgnoreCase(status)){
                    status = fragment.getString(R.string.plan_status_active);
                }else if("expired".equalsIgnoreCase(status)){
                    status = fragment.getString(R.string.plan_status_expired);
                }else if("pending".equalsIgnoreCase(status)){
                    status = fragment.getString(R.string.plan_status_pending);
                }else if(TextUtils.isEmpty(status)){
                    status = fragment.getString(R.string.account_unknown_value);
                }
                statusText.setText(status);

                quotaText.setText(fragment.getString(R.string.account_plan_quota,
                        AppUtils.formatCount(plan.monthly_quota), Integer.valueOf(plan.months)));

                //only the date part of the start and end times is shown
                String validityLabel = fragment.getString(R.string.account_validity_label);
                String startDate = plan.start_date;
                if(TextUtils.isEmpty(startDate)){
                    startDate = fragment.getString(R.string.account_unknown_value);
                }else{
                    // Only text before the first space is kept, so a value like "yyyy-MM-dd
                    // HH:mm:ss" keeps its date part; text with no space, or a space at index 0, is
                    // shown whole.
                    int space = startDate.indexOf(' ');
                    if(space > 0){
                        startDate = startDate.substring(0, space);
                    }
                }
                String endDate = plan.end_date;
                if(TextUtils.isEmpty(endDate)){
                    endDate = fragment.getString(R.string.account_unknown_value);
                }else{
                    int space = endDate.indexOf(' ');
                    if(space > 0){
                        endDate = endDate.substring(0, space);
                    }
                }
                validityText.setText(fragment.getString(R.string.account_validity, validityLabel, startDate, endDate));

                remainingText.setText(fragment.getString(R.string.account_current_remaining,
                        fragment.getString(R.string.account_current_remaining_label),
                        fragment.getString(R.string.account_images, AppUtils.formatCount(plan.current_remain))));

                String resetLabel = fragment.getString(R.string.account_quota_reset_label);
                String resetTime = plan.next_reset_time;
                if(TextUtils.isEmpty(resetTime)){
                    resetTime = fragment.getString(R.string.account_unknown_value);
                }else{
                    String trimmed = resetTime.trim();
                    //turn a "+hh:mm" zone offset into "+hhmm" so that the Z pattern can read it
                    if(trimmed.matches(".*[+-]\\d{2}:\\d{2}$")){
                        trimmed = trimmed.substring(0, trimmed.length() - 3)
                                .concat(trimmed.substring(trimmed.length() - 2));
                    }
                    // Patterns are tried in order: fractional seconds with a numeric offset, whole
                    // seconds with a numeric offset, then a zone name, then no zone; the zoneless
                    // ones are read in the device's default time zone.
                    String[] patterns = {"yyyy-MM-dd HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                            "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss z",
                            "yyyy-MM-dd'T'HH:mm:ss z", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss"};
                    Date date = null;
                    for(String pattern : patterns){
                        SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
                        // Strict parsing rejects out-of-range fields such as month 13 instead of
                        // rolling them over.
                        parser.setLenient(false);
                        // A fresh ParsePosition per pattern is needed because parse advances it;
                        // parse returns null instead of throwing when the text does not fit.
                        ParsePosition position = new ParsePosition(0);
                        Date parsed = parser.parse(trimmed, position);
                        //the whole text must match the pattern
                        if(parsed != null && position.getIndex() == trimmed.length()){
                            date = parsed;
                            break;
                        }
                    }
                    // If no pattern matched, the original text is shown, untrimmed and with its
                    // colon offset.
                    if(date != null){
                        // A parsed time is reformatted in the device's zone and locale, so a UTC
                        // value is shown as local time with the local zone name.
                        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", Locale.getDefault());
                        format.setTimeZone(TimeZone.getDefault());
                        resetTime = format.format(date);
                    }
                }
                resetText.setText(fragment.getString(R.string.account_quota_reset, resetLabel, resetTime));

                fragment.planListLayout.addView(item);
            }
        }
        // The loading bar is swapped for the content only on this success path; the failure paths
        // leave that to showAccount.
        fragment.loadingBar.setVisibility(View.GONE);
        fragment.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(){
        super.onComplete();
        //check the view state
        EnlargePresenter p = presenter;
        // Stops if a response already arrived or the view and session checks fail; otherwise the
        // stream completed empty, so the fragment gets showAccount(null).
        if(userLoaded || !p.isViewAttached() ||
                !AppUtils.userSession.isSessionValid(requestTag)){
            return;
        }

        //no user was delivered
        ((AccountInfoFragment)p.view).showAccount(null);
    }
}
