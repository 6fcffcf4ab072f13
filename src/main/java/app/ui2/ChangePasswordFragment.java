/*
 * Inflates the change-password layout and binds the new and repeated password inputs. The OK
 * button is wired to an ActionClickListener with action 1 and this fragment, so the work on submit
 * happens in that listener.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fendanex.R;

import app.enlarge.EnlargePresenter;
import app.listeners.ActionClickListener;
import app.ui.BaseFragment;
import app.ui.BasePresenter;

public class ChangePasswordFragment extends BaseFragment {
    public EnlargePresenter enlargePresenter;
    public EditText confirmPasswordInput;
    public EditText newPasswordInput;

    @Override
    public final BasePresenter createPresenter() {
        // Kept in enlargePresenter as well as returned; enlargePresenter is null until this runs.
        EnlargePresenter enlargePresenter = new EnlargePresenter();
        this.enlargePresenter = enlargePresenter;
        return enlargePresenter;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public final void onViewInit(View view) {
        newPasswordInput = view.findViewById(R.id.new_password);
        confirmPasswordInput = view.findViewById(R.id.password_again);
        // Action code 1 picks this screen's branch in ActionClickListener; HistoryFragment uses 2
        // for its login button.
        view.findViewById(R.id.ok).setOnClickListener(new ActionClickListener(1, this));
    }
}
