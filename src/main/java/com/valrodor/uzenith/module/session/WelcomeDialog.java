/*
 * Shows a full-screen welcome dialog after login. It loads a welcome page in a WebView, lets the
 * user switch company when more than one is available, and offers buttons to enter personal info
 * and to continue. The constructor wires the views and WebView clients, then creates a
 * LoginPresenterImpl with viewCallback and calls onLoginStarted and onAccountChecked with the
 * session org. The presenter answers through viewCallback: showCompanies fills the shared
 * companies list that the title popup reads, showLoginResult and showSavedLogin load the welcome
 * URL, and onSubmitEnd dismisses the dialog, destroys the WebView and notifies the
 * WelcomeListener. Picking a company records its uuid and asks the presenter to log in again for
 * it.
 */
package com.valrodor.uzenith.module.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.PopupMenu;
import com.valrodor.uzenith.contract.LoginContract;
import com.valrodor.uzenith.data.model.Company;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.logic.api.VolleyRequests;
import com.valrodor.uzenith.module.BaseDialog;
import com.valrodor.uzenith.module.profile.info.PersonalInfoFragment;
import com.valrodor.uzenith.presenter.LoginPresenterImpl;
import com.valrodor.uzenith.utils.CompatUtils;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WelcomeDialog extends BaseDialog {
    private WebView webView;
    /**
     * Refilled in place by showCompanies and read by position in the popup's item handler, so a
     * popup position maps to the same index here.
     */
    private List<Company> companies = Collections.synchronizedList(new ArrayList<Company>());
    private PopupMenu companyPopup;
    private TextView companyTitle;
    private ProgressBar progressBar;
    private Button enterButton;
    private View bottomLayout;
    private Button inputInfoButton;
    /**
     * Set true by onReceivedError; while it is true, reaching full progress does not reveal the
     * bottom layout.
     */
    private boolean loadFailed;
    /**
     * Stays null until showCompanies finds the session org or the user picks a company;
     * indexOfCompany treats a missing match as position 0.
     */
    private String selectedCompanyUuid;
    private WelcomeListener listener;
    private LoginContract.LoginActions presenter;
    public void setListener(WelcomeListener listener) {
        this.listener = listener;
    }

    private LoginContract.LoginView viewCallback = new LoginContract.LoginView() {

        @Override
        public void onSubmitStart() {

        }

        @Override
        public void onSubmitEnd() {
            // Any exception from dismiss is printed and ignored, so the WebView teardown and
            // listener call still run.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cancel listener may already have destroyed the WebView and set it to null, hence
            // the check.
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
            PreferenceUtils.removeDefault("updev");
            if (getContext().getApplicationContext() != null) {
                UZenithApplication.sendDevId();
            }
            if (null != listener) {
                listener.onLoginComplete();
            }
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void attachPresenter(LoginContract.LoginActions presenter) {
            WelcomeDialog.this.presenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public void setLoading(boolean loading) {
            WelcomeDialog.this.setLoading(loading);
        }

        @Override
        public void showEmpty() {

        }

        @Override
        public void showSavedLogin(LoginResult data) {
            if (data.imporvePersonalInfo) {
                inputInfoButton.setVisibility(View.VISIBLE);
            } else {
                inputInfoButton.setVisibility(View.GONE);
            }
            // The welcome page is requested with the app's common request headers.
            webView.loadUrl(data.welcomeUrl, VolleyRequests.buildCommonHeaders());
        }

        @Override
        public void retry() {

        }

        @Override
        public void showCompanies(List<Company> result) {
            // The list is cleared first, so a null result leaves it empty.
            companies.clear();
            if (null != result) {
                companies.addAll(result);
            }
            // With fewer than two companies no arrow is drawn, and the title click handler also
            // returns early, so the popup opens only when the arrow is shown.
            if (null == companies || companies.size() < 2) {
                companyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                companyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_solid_gray, 0);
                companyTitle.setCompoundDrawablePadding(DensityUtils.dpToPx(10.0F));
                // The first company whose uuid equals the session org becomes selected; if none
                // matches, the earlier selection is kept.
                for (Company c : companies) {
                    if (StringUtils.equalsNullSafe(c.uuid, UserSession.getOrg())) {
                        selectedCompanyUuid = c.uuid;
                        break;
                    }
                }
            }
        }

        @Override
        public void showLoginResult(LoginResult result) {
            // A null result changes nothing. The WebView may already be destroyed, in which case
            // only the session is updated.
            if (null != result) {
                if (webView != null) {
                    webView.loadUrl(result.welcomeUrl, VolleyRequests.buildCommonHeaders());
                }
                UserSession.setLoginResult(result);
            }
        }

        @Override
        public String getTag() {
            return getPageName();
        }
    };

    public WelcomeDialog(final Activity activity) {
        super(activity, R.style.StyleableDialogTheme);
        setContentView(R.layout.welcome_view_layout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rectangle= new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Same sizing as the login dialog: the full display width, and the display height minus
        // the top of the visible frame.
        lp.height = dm.heightPixels - rectangle.top;
        lp.width = dm.widthPixels;
        companyPopup = new PopupMenu(activity);
        companyPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the down arrow that the title click swapped for an up arrow when
                // opening the popup.
                companyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_solid_gray, 0);
            }
        });
        companyTitle = (TextView) findView(R.id.title);
        if (UserSession.isLoggedIn() && UserSession.getEmployee() != null
                && !TextUtils.isEmpty(UserSession.getEmployee().comp)) {
            companyTitle.setText(UserSession.getEmployee().comp);
        } else {
            companyTitle.setText(R.string.label_banboo);
        }
        companyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Ignores taps when there is nothing to choose between, meaning zero or one
                // company.
                if (null == companies || companies.size() <= 1) {
                    return;
                }
                companyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_solid_gray, 0);
                // The popup highlights the current selection, or the first entry when the selected
                // uuid is not found.
                companyPopup.show(companyTitle, companyNames(companies), indexOfCompany(companies, selectedCompanyUuid), new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int pos) {
                        // pos indexes the companies list, because the popup's names were built
                        // from that list in the same order.
                        Company company = companies.get(pos);
                        if (company != null) {
                            selectedCompanyUuid = company.uuid;
                            companyTitle.setText(company.name);
                            // Re-runs login for the chosen company under the current session org.
                            presenter.onLoginRequested(UserSession.getOrg(), selectedCompanyUuid);
                        }
                    }
                });
            }
        });
        webView = (WebView) findView(R.id.content_web_view);
        progressBar = (ProgressBar) findView(R.id.web_progress);
        bottomLayout = findView(R.id.bottom_layout);
        inputInfoButton = (Button) findView(R.id.input_info);
        // Initial visibility comes from the session's stored login result; refreshInfoButton and
        // showSavedLogin apply the same rule later.
        if (UserSession.getLoginResult().imporvePersonalInfo) {
            inputInfoButton.setVisibility(View.VISIBLE);
        } else {
            inputInfoButton.setVisibility(View.GONE);
        }
        enterButton = (Button) findView(R.id.enter);
        // The bottom bar takes a third of the screen height; for example, 1920 px gives 640 px.
        bottomLayout.getLayoutParams().height = DeviceUtils2.getScreenHeight(UZenithApplication.sGlobalContext) / 3;
        setupWebChrome();
        setupWebClient();
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the welcome page.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        inputInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the personal-info page for a result on the hosting activity.
                PageNavigator.startSinglePageForResultFromActivity(activity, PersonalInfoFragment.class, null, 53);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Continuing is left to the presenter; the dialog closes through onSubmitEnd.
                presenter.onLoginCompleted();
            }
        });

        // Notifies the listener first, then tears down the web view and sets the field to null.
        // onSubmitEnd also stops and destroys the web view after its dismiss.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (null != listener) {
                    listener.onCancel();
                }
                // After teardown the field is set to null, so later callbacks that check it skip
                // the WebView.
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                    webView.stopLoading();
                    webView.removeAllViews();

                    if (CompatUtils.shouldFreeMemory()) {
                        webView.freeMemory();
                    }
                    webView.destroy();
                    webView = null;
                    System.gc();
                }
            }
        });
        // Created after all views exist, then immediately started, with onLoginStarted called
        // before onAccountChecked.
        presenter = new LoginPresenterImpl(new UserRepository(), viewCallback);
        presenter.onLoginStarted();
        presenter.onAccountChecked(UserSession.getOrg());
    }

    public interface WelcomeListener {
        void onLoginComplete();

        void onCancel();
    }

    /**
     * Re-reads the session's login result, so callers can re-sync the button after that result
     * changes.
     */
    public void refreshInfoButton() {
        if (UserSession.getLoginResult().imporvePersonalInfo) {
            inputInfoButton.setVisibility(View.VISIBLE);
        } else {
            inputInfoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first index whose non-empty uuid equals uuid, else 0. For example, uuids [a, b,
     * c] with "b" give 1, while "z" or a null uuid give 0.
     */
    private int indexOfCompany(List<Company> companies, String uuid) {
        if (companies == null || companies.size() == 0) {
            return 0;
        }
        for (int i = 0; i < companies.size(); i++) {
            Company company = companies.get(i);
            if (company != null && !TextUtils.isEmpty(company.uuid) && company.uuid.equals(uuid)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Names keep the list's order, which lets popup positions map back to companies indices.
     */
    private List<String> companyNames(List<Company> companies) {
        List<String> langNames = new ArrayList<>();
        if (companies == null || companies.size() == 0) {
            return langNames;
        }
        for (Company company : companies) {
            langNames.add(company.name);
        }
        return langNames;
    }


    private void setupWebChrome() {
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The bottom layout appears only once progress reaches 100 and no load error has
                // been recorded.
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
                if (progress >= 100 && !loadFailed) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // A null message returns false without reaching the default handler.
                return message != null && super.onConsoleMessage(message);
            }

        };
        if (webView instanceof WebView) {
            VdsAgent.setWebChromeClient((WebView)webView, webChromeClient);
        } else {
            webView.setWebChromeClient(webChromeClient);
        }
    }


    private void setupWebClient() {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag is set before the error page loads, so that page's own full progress
                // does not reveal the bottom layout.
                loadFailed = true;
                view.loadUrl("file:///android_asset/html/error_page.html");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                // The progress bar is shown when a page starts and hidden in onPageFinished.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load rather than continuing it.
                if (handler != null) {
                    handler.cancel();
                }
            }
        };
        webView.setWebViewClient(webViewClient);
    }
}
