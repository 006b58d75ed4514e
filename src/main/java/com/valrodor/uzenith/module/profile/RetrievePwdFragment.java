/*
 * Runs a password-recovery screen where the user enters a phone number, asks for a verification
 * code, and then submits that code with a new password. The click handlers check the input first,
 * and only input that passes reaches the presenter. The presenter is a UserInfoPresenterImpl built
 * at the end of getContentView with an ApplyRemote and the callback view. Replies come back
 * through that callback: showKeyword starts a one-second countdown on the send button, showEmpty
 * re-enables it, and showResults saves the phone number, returns it to the calling activity with
 * RESULT_OK and closes the screen. Each input has a clear view that follows its text and focus.
 */
package com.valrodor.uzenith.module.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.contract.SearchContract;
import com.valrodor.uzenith.data.remote.ApplyRemote;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.presenter.UserInfoPresenterImpl;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.ToastUtils;

public class RetrievePwdFragment extends TitleBarFragment {

    /**
     * These views are assigned in getContentView and stay null until it runs, so every listener
     * and callback below depends on the content view already existing.
     */
    private EditText phoneInput;
    private EditText codeInput;
    private EditText newPwdInput;
    private Button sendCodeButton;
    private Button commitButton;
    private View clearPhoneView;
    private View clearCodeView;
    private View clearPwdView;
    /**
     * While true, the next tap on the show-password view reveals the text and shows the
     * ic_show_pwd icon. Each tap flips the flag.
     */
    private boolean pwdVisible = true;

    /**
     * Seconds left before the send-code button comes back. showKeyword sets it to 60 and the
     * posted Runnable lowers it by one on each tick.
     */
    private int countdown;
    /**
     * Assigned at the end of getContentView, and again whenever attachPresenter gets a non-null
     * value. The click handlers call it without a null check.
     */
    private SearchContract.SearchActions presenter;
    /**
     * The view side handed to the presenter. setLoading and retry do nothing.
     */
    private SearchContract.SearchView callback = new SearchContract.SearchView() {
        @Override
        public void setLoading(boolean loading) {

        }

        @Override
        public void attachPresenter(SearchContract.SearchActions actions) {
            // checkNotNull throws NullPointerException on null, so a null argument leaves the
            // existing presenter in place.
            presenter = com.google.common.base.Preconditions.checkNotNull(actions);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }

        @Override
        public void showResults(String msg) {
            ToastUtils.show(UZenithApplication.sGlobalContext, msg);
            // The trimmed phone number is saved under "u_phnoe" and also put in the result intent
            // under "phone", so the caller receives the number the password was reset for.
            PreferenceUtils.putString("u_phnoe", phoneInput.getText().toString().trim());
            Intent it = new Intent();
            it.putExtra("phone", phoneInput.getText().toString().trim());
            // The result is set before finish() so the calling activity receives RESULT_OK and the
            // phone extra.
            getActivity().setResult(Activity.RESULT_OK,it);
            finish();
        }
        @Override
        public void showKeyword(String msg) {
            // Resetting to 60 restarts a full countdown on every call. The first run is posted
            // right away and decrements before it displays, so the label shows 59 down to 0, one
            // per second. About a second after 0, the tick finds countdown at 0, restores the
            // plain label and re-enables the button.
            countdown = 60;
            sendCodeButton.post(new Runnable() {
                @Override
                public void run() {
                    if (countdown > 0) {
                        countdown--;
                        sendCodeButton.setText("重新发送 (" + countdown + ")");
                        // Posts the same Runnable again, which loops once per second. The button
                        // stays disabled the whole time because the click handler already called
                        // setSendCodeEnabled(false).
                        sendCodeButton.postDelayed(this, 1000);
                    } else {
                        sendCodeButton.setText("重新发送");
                        setSendCodeEnabled(true);
                    }
                }
            });
            ToastUtils.show(UZenithApplication.sGlobalContext, msg);
        }

        @Override
        public void showEmpty() {
            // Re-enables the send button at once, with no countdown.
            setSendCodeEnabled(true);
        }

        @Override
        public void retry() {

        }
    };

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_retrieve_pwd, null);
        setTitle(R.string.label_retrieve_pwd);
        phoneInput = (EditText) $(view, R.id.et_retrieve_pwd_phonenum);
        codeInput = (EditText) $(view, R.id.et_retrieve_pwd_code);
        newPwdInput = (EditText) $(view, R.id.et_retrieve_pwd_new);
        sendCodeButton = (Button) $(view, R.id.btn_retrieve_pwd_send_code);
        commitButton = (Button) $(view, R.id.btn_retrieve_pwd_commit);
        clearPhoneView = $(view, R.id.cancel_user);
        clearCodeView = $(view, R.id.cancel_code);
        clearPwdView = $(view, R.id.cancel_pwd);
        phoneInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear view is shown whenever there is text and removed (GONE) when the field
                // is empty. This happens whether or not the field has focus.
                if (s.length() > 0) {
                    clearPhoneView.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneView.setVisibility(View.GONE);
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus changes the clear view shows only when the field is focused and not
                // empty. Losing focus always hides it.
                if (hasFocus && phoneInput.getText().toString().length() > 0) {
                    clearPhoneView.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneView.setVisibility(View.GONE);
                }
            }
        });
        newPwdInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password clear view uses INVISIBLE instead of GONE, so it keeps its layout
                // space when hidden, unlike the phone and code clear views.
                if (s.length() > 0) {
                    clearPwdView.setVisibility(View.VISIBLE);
                } else {
                    clearPwdView.setVisibility(View.INVISIBLE);
                }
            }
        });
        newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Follows the same focus rule as the phone field, hiding with INVISIBLE.
                if (hasFocus && newPwdInput.getText().toString().length() > 0) {
                    clearPwdView.setVisibility(View.VISIBLE);
                } else {
                    clearPwdView.setVisibility(View.INVISIBLE);
                }
            }
        });


        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    clearCodeView.setVisibility(View.GONE);
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && codeInput.getText().length() > 0) {
                    clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    clearCodeView.setVisibility(View.GONE);
                }
            }
        });
        clearPhoneView.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Setting empty text fires the TextWatcher above, which hides this clear view
                // again.
                phoneInput.setText("");
            }
        });
        clearCodeView.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                codeInput.setText("");
            }
        });
        clearPwdView.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                newPwdInput.setText("");
            }
        });
        bindClick($(view, R.id.v_retrieve_show_pwd), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Focus moves to the password field so that the cursor placed at the end below
                // applies to it.
                newPwdInput.requestFocus();
                if(pwdVisible){
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    view.setBackgroundResource(R.drawable.ic_show_pwd);
                }else{
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    view.setBackgroundResource(R.drawable.ic_hide_pwd);
                }
                pwdVisible = !pwdVisible;
                // Requests a redraw so the new masking shows at once.
                newPwdInput.postInvalidate();
                CharSequence text = newPwdInput.getText();
                // The cursor goes after the last character, so typing continues at the end once
                // the masking changes.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
        bindClick(sendCodeButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                // After trimming, an empty number or one under 11 characters is rejected; for
                // example "1380013800" (10 characters) gives msg_phone_invalid. Longer input
                // passes, and the characters themselves are not checked.
                if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                    ToastUtils.show(getActivity(), R.string.msg_phone_invalid);
                } else {
                    // The button is disabled before the request so repeated taps do not send
                    // again. It comes back through showEmpty or at the end of the countdown.
                    setSendCodeEnabled(false);
                    presenter.onSearchResult(phoneInput.getText().toString().trim());
                }
            }
        });
        bindClick(commitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                String code =codeInput.getText().toString().trim();
                String pwd = newPwdInput.getText().toString().trim();
                // Checks run in order: phone, then code, then password. Only the first failure is
                // shown. The phone number here only needs to be non-empty, not 11 characters long.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(getActivity(), R.string.msg_phone_is_null);
                } else if(TextUtils.isEmpty(code)) {
                    ToastUtils.show(getActivity(), R.string.msg_code_invalid);
                } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    ToastUtils.show(getActivity(), R.string.msg_pwd_invalid);
                } else {//开始提交
                    presenter.onSearchFiltered(phone,code,pwd);
                }
            }
        });
        // The presenter is created after every listener is bound, and it receives the callback
        // through which its replies arrive.
        presenter = new UserInfoPresenterImpl(new ApplyRemote(), callback);
        return view;
    }

    /**
     * "Selected" marks the disabled look: enabled=false makes the button selected and not
     * clickable, and enabled=true reverses both.
     */
    private void setSendCodeEnabled(boolean enabled) {
        sendCodeButton.setSelected(!enabled);
        sendCodeButton.setClickable(enabled);
    }


    @Override
    protected String getPageName() {
        return RetrievePwdFragment.class.getSimpleName();
    }

}
