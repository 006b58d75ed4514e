/*
 * Shows a full-width login dialog that collects a username and password, checks that both are
 * filled in, and passes them to a LoginPresenter. The constructor wires every view first and
 * creates the presenter last, giving it viewCallback. On success, viewCallback.showData stores the
 * result in UserSession, dismisses the dialog, saves the entered username under the "u_phnoe"
 * preference and notifies the LoginListener. That same preference fills in the username field the
 * next time the dialog is built. Cancelling reaches the listener through onCancel, and any
 * dismissal detaches the username text watcher.
 */
package com.valrodor.uzenith.module.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.BaseDialog;
import com.valrodor.uzenith.module.profile.RetrievePwdFragment;
import com.valrodor.uzenith.presenter.LoginPresenter;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PhoneNumberTextWatcher;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.ViewHelper;

public class LoginDialog extends BaseDialog {
    /**
     * May stay null; every call site checks for null before notifying it.
     */
    private LoginListener listener;
    private EditText userInput;
    private EditText pwdInput;
    private TextView loadingText;
    /**
     * Kept in a field so the dismiss listener can remove the same instance that was added to
     * userInput.
     */
    private PhoneNumberTextWatcher clearWatcher;
    /**
     * Set at the end of the constructor and possibly replaced by attachPresenter; the confirm
     * button calls whichever instance is current.
     */
    private LoginPresenter presenter;
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * The input fields are assigned in the constructor, so this works any time after construction;
     * setting text also runs the watchers that update the clear button.
     */
    public void setUsername(String username) {
        userInput.setText(username);
    }

    public void setPassword(String password) {
        pwdInput.setText(password);
    }

    /**
     * True means the next tap on the show-password button switches to plain text; each tap flips
     * the flag after applying the change.
     */
    private boolean passwordVisible = true;
    /**
     * The username is checked first, so when both are empty only the empty-name toast appears.
     * Callers pass trimmed text, so input made only of spaces counts as empty.
     */
    private boolean validateInput(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(getContext(), R.string.msg_empty_name);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getContext(), R.string.msg_empty_pwd);
            return false;
        }
        return true;
    }

    private ModelListView<LoginPresenter, LoginResult> viewCallback = new ModelListView<LoginPresenter, LoginResult>() {
        @Override
        public void showData(LoginResult data) {
            // The keyboard is hidden before dismiss, while userInput is still attached to the
            // window.
            ViewHelper.hideKeyboard(getContext(), userInput);
            UserSession.setLoginResult(data);
            // Any exception from dismiss is printed and ignored, so the session save, the
            // preference write and the listener call below still run.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //save phone number
            PreferenceUtils.putString("u_phnoe", userInput.getText().toString().trim());
            if (listener != null) {
                listener.onLoginSuccess(data);
            }
        }

        @Override
        public void showError() {
        }

        @Override
        public void attachPresenter(LoginPresenter presenter) {
            // The field holds whatever Preconditions.checkNotNull returns, and that object is what the
            // confirm button calls.
            LoginDialog.this.presenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public void setLoading(boolean loading) {
            // Forwards to the dialog's own setLoading.
            LoginDialog.this.setLoading(loading);
        }

        @Override
        public String getTag() {
            return getPageName();
        }
    };


    public LoginDialog(final Activity activity) {
        super(activity, R.style.StyleableDialogTheme);
        setContentView(R.layout.layout_login);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rectangle= new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Height is the display height minus the top of the visible frame. For example, a 1920 px
        // display whose visible frame starts at 72 gives 1848.
        lp.height = dm.heightPixels - rectangle.top;
        lp.width = dm.widthPixels;
        final View cancelUserView = findView(R.id.cancel_user);
        final View cancelPwdView = findView(R.id.cancel_pwd);
        final View showPwdView = findView(R.id.v_retrieve_show_pwd);
        userInput = (EditText) findView(R.id.login_user);
        pwdInput = (EditText) findView(R.id.login_pwd);
        // Fills in the username saved by a previous successful login, or "" when none has been
        // saved.
        userInput.setText(PreferenceUtils.getString("u_phnoe", ""));
        userInput.requestFocus();
        // The clear button appears only when the prefilled text is not blank.
        cancelUserView.setVisibility(TextUtils.isEmpty(userInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        //cancel按钮在编辑框失去焦点时隐藏
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && userInput.getText().toString().length() > 0) {
                    cancelUserView.setVisibility(View.VISIBLE);
                } else {
                    cancelUserView.setVisibility(View.GONE);
                }
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password clear button uses INVISIBLE, so it keeps its layout space, whereas
                // the username clear button uses GONE.
                if (s.length() > 0) {
                    cancelPwdView.setVisibility(View.VISIBLE);
                } else {
                    cancelPwdView.setVisibility(View.INVISIBLE);
                }
            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && pwdInput.getText().toString().length() > 0) {
                    cancelPwdView.setVisibility(View.VISIBLE);
                } else {
                    cancelPwdView.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearWatcher = new PhoneNumberTextWatcher(userInput, cancelUserView);
        userInput.addTextChangedListener(clearWatcher);

        loadingText = (TextView) findView(R.id.login_loade);
        View confirmText = findView(R.id.login_confirm);
        //点击cancel，清空编辑框
        cancelUserView.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                userInput.setText("");
            }
        });
        //点击cancel，清空编辑框
        cancelPwdView.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                pwdInput.setText("");
            }
        });
        //点击显示按钮，密码正常显示
        showPwdView.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Focus is requested first so the cursor move below applies to the field the user
                // is looking at.
                pwdInput.requestFocus();
                if (passwordVisible) {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    v.setBackgroundResource(R.drawable.ic_show_pwd);
                } else {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    v.setBackgroundResource(R.drawable.ic_hide_pwd);
                }
                passwordVisible = !passwordVisible;
                pwdInput.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = pwdInput.getText();
                // The cursor can only be moved when the text is Spannable; the check skips it
                // otherwise.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        //找回密码
        loadingText.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Opens the password-retrieval page for a result on the hosting activity.
                PageNavigator.startSinglePageForResultFromActivity(activity, RetrievePwdFragment.class, null, 37);
            }
        });

        //登录
        confirmText.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Both values are trimmed before validation, so surrounding spaces never reach
                // validateInput.
                String username = userInput.getEditableText().toString().trim();
                String password = pwdInput.getEditableText().toString().trim();
                if (validateInput(username, password)) {
                    // The username has all spaces removed, while the password is only trimmed at
                    // its ends, so spaces inside a password are kept.
                    presenter.login(username.trim().replace(" ", ""), password.trim());
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling also dismisses the dialog, so the watcher is removed on every close
                // path.
                userInput.removeTextChangedListener(clearWatcher);
            }
        });

        // Only cancel reaches here. The dismiss() after a successful login does not, so onCancel
        // and onLoginSuccess do not both fire for one close.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        });
        // The presenter is created last, after every field it might call back into is assigned.
        presenter = new LoginPresenter(new UserRepository(), viewCallback);
    }

    public interface LoginListener {
        void onLoginSuccess(LoginResult result);
        void onCancel();
    }
}
