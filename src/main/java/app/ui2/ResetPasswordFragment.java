/*
 * Password reset screen with one email field and an OK button. When the activity is ready, it
 * fills the field with the stored "user_name", if there is one, and places the cursor after the
 * last character. Tapping OK goes to an ActionClickListener built with action 3 and this fragment.
 * createPresenter builds an EnlargePresenter and keeps it in a public field.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fendanex.R;

import app.core.AppGlobals;
import app.enlarge.EnlargePresenter;
import app.listeners.ActionClickListener;
import app.ui.BaseFragment;
import app.ui.BasePresenter;

public class ResetPasswordFragment extends BaseFragment {
    public EnlargePresenter presenter;

    public EditText emailInput;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String name = AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).getString("user_name", "");
        // An empty or missing stored name leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(name)) {
            emailInput.setText(name);
            Editable text = emailInput.getText();
            if (text != null) {
                // Setting the selection to the text length moves the cursor to the end, for
                // example after all 14 characters of a 14 character name.
                Selection.setSelection(text, text.length());
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, parent, false);
    }

    @Override
    public final void onViewInit(View view) {
        emailInput = view.findViewById(R.id.email);
        view.findViewById(R.id.ok).setOnClickListener(new ActionClickListener(3, this));
    }

    @Override
    public final BasePresenter createPresenter() {
        presenter = new EnlargePresenter();
        return presenter;
    }
}
