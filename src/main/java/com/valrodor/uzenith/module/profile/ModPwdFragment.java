/*
 * Changes the password by taking the old password and the new one entered twice. A toggle switches
 * all three fields between masked and plain display together. Tapping the confirm area trims the
 * three inputs and runs them through isInputValid. Only after that does it ask the
 * PasswordPresenter to change the password for the current organization, and the confirmation copy
 * is checked on the device and never sent. On success the callback shows a toast and closes the
 * screen, while an error leaves the form as it is.
 */
package com.valrodor.uzenith.module.profile;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.PasswordPresenter;
import com.valrodor.uzenith.utils.ToastUtils;
import com.zcw.togglebutton.ToggleButton;

/**
 * 修改密码模块
 */
public class ModPwdFragment extends TitleBarFragment {
    private PasswordPresenter modPwdPresenter;
    private ModelView<PasswordPresenter, String> modPwdCallback = new ModelView<PasswordPresenter, String>() {
        @Override
        public void setLoading(boolean isLoading) {
            showLoading(isLoading);
        }

        @Override
        public void showData(String data) {
            ToastUtils.show(getActivity(), getString(R.string.msg_update_pwd_success));
            finish();
        }

        // No handling on error, so the entered values stay in place.
        @Override
        public void showError() {

        }

        @Override
        public void attachPresenter(PasswordPresenter presenter) {
            modPwdPresenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View modPwdView = inflater.inflate(R.layout.layout_mod_pwd, null, false);
        setTitle(getString(R.string.label_mod_pwd));
        final EditText oldPwdView = (EditText) $(modPwdView, R.id.mod_pwd_old);
        final EditText newPwdView = (EditText) $(modPwdView, R.id.mod_pwd_new);
        final EditText confirmPwdView = (EditText) $(modPwdView, R.id.mod_pwd_new_confirm);
        ToggleButton showPwdBtn = (ToggleButton) $(modPwdView, R.id.mod_pwd_show);
        View confirmLayout = $(modPwdView, R.id.mod_pwd_confirm);
        // Each toggle applies the same transformation to all three fields, so they always show in
        // the same state.
        showPwdBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    oldPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // The click is bound to the whole confirm layout, so any tap inside that area submits.
        bindClick(confirmLayout, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Trimming drops leading and trailing spaces, so " abcdef " is both checked and
                // sent as "abcdef".
                String oldPwd = oldPwdView.getEditableText().toString().trim();
                String newPwd = newPwdView.getEditableText().toString().trim();
                String confirm = confirmPwdView.getEditableText().toString().trim();
                if (isInputValid(oldPwd, newPwd, confirm)) {
                    // Only the old and new passwords are passed on.
                    modPwdPresenter.changePassword(UserSession.getOrg(), oldPwd, newPwd);
                }
            }
        });
        modPwdPresenter = new PasswordPresenter(new UserRepository(), modPwdCallback);
        return modPwdView;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so each tap shows at most one
     * toast. The old password only has to be non-empty.
     */
    private boolean isInputValid(String oldPwd, String newPwd, String confirmPwd) {
        boolean valid = true;
        if (TextUtils.isEmpty(oldPwd)) {
            valid = false;
            ToastUtils.show(getActivity(), R.string.msg_empty_old_pwd);
        } else if (TextUtils.isEmpty(newPwd)) {
            valid = false;
            ToastUtils.show(getActivity(), R.string.msg_empty_new_pwd);
        } else if (newPwd.length() < 6) {
            valid = false;
            ToastUtils.show(getActivity(), R.string.msg_pwd_invalid);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            valid = false;
            ToastUtils.show(getActivity(), R.string.msg_empty_new_pwd_confirm);
        } else if (!newPwd.equals(confirmPwd)) {
            valid = false;
            ToastUtils.show(getActivity(), R.string.msg_new_pwd_not_the_same);
        }
        return valid;
    }

    @Override
    protected String getPageName() {
        return "ModPwdFragment";
    }
}
