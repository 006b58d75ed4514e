/*
 * Home screen that runs the startup sequence and then hosts five tab fragments. One second after
 * creation it checks for a version change and may show a guide page, then checks login. A missing
 * stored username shows a login dialog, while a stored one continues directly. Either path can
 * pass through a welcome dialog before the tabs are built, and an update check is started. The
 * tabs share one container: selectTab hides all fragments, shows or creates the chosen one by tag,
 * and notifies the one being left. Back needs two presses within two seconds to exit.
 */
package com.valrodor.uzenith.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.logic.AppUpdateChecker;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.logic.service.GrayService;
import com.valrodor.uzenith.module.calendar.CalendarFragment;
import com.valrodor.uzenith.module.contact.ContactFragment;
import com.valrodor.uzenith.module.guide.GuidePageLauncher;
import com.valrodor.uzenith.module.index.IndexFragment;
import com.valrodor.uzenith.module.message.MsgClassifyFragment;
import com.valrodor.uzenith.module.profile.ProfileFragment;
import com.valrodor.uzenith.module.session.LoginDialog;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.session.WelcomeDialog;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.TrackingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseTitleActivity {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Static, so the last selected tab tag outlives this activity instance; selectTab uses it to
     * find the fragment that is being left.
     */
    private static String currentTag;
    /**
     * True for two seconds after the first back press; a second press within that window finishes
     * the activity.
     */
    private boolean isExiting;
    private FragmentManager fragmentManager;
    //底部TAB
    private View tabBanbuView, tabMainView, tabContactView, tabCalendarView, tabProfileView;
    //fragments
    private MsgClassifyFragment msgClassifyFragment;
    private CalendarFragment calendarFragment;
    private IndexFragment indexFragment;
    private ContactFragment contactFragment;
    private ProfileFragment profileFragment;
    /**
     * Login dialog shown while no username is stored; onActivityResult fills it in with a returned
     * phone number.
     */
    private LoginDialog phoneDialog;
    /**
     * Welcome dialog shown after login while the login result has not marked it as shown.
     */
    private WelcomeDialog welcomeDialog;
    //显示引导页期间为true，此时onNewIntent不重新检查登录
    private boolean pendingReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(UZenithApplication.sGlobalContext, GrayService.class));
        // setupWindow delays the startup checks by one second, so login and tabs are not ready
        // when onCreate returns.
        setupWindow();
        TrackingUtils.initTracking(UZenithApplication.sGlobalContext);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Skipped while a guide page is up, because the guide's completion callback calls
        // checkLogin itself.
        if (!pendingReload) {
            checkLogin();
            // A clickable main tab means another tab is currently selected, since selectTab makes
            // the selected tab unclickable, so the switch back happens only in that case.
            if (tabMainView != null && tabMainView.isClickable()) {
                //屏蔽数据自动刷新
                if (indexFragment != null) {
                    indexFragment.disableAutoRefresh();
                }
                tabMainView.performClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocationHelper.stopLocation();
        super.onDestroy();
    }

    private void setupWindow() {
        // The window background is cleared now; the root view gets a white background only when
        // the delayed task runs, together with the version check.
        getWindow().setBackgroundDrawable(null);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                View contentLayout = findView(R.id.main_root);
                contentLayout.setBackgroundColor(Color.WHITE);
                checkAppStatus();
            }
        }, 1000);
    }

    /**
     * Both overrides skip the superclass, so no instance state, including fragment state, is
     * written when the activity is stopped.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected boolean showsTitleBar() {
        return false;
    }

    private void checkLogin() {
        // Resets the guide flag, since this method is also the guide's completion callback.
        pendingReload = false;
        String username = PreferenceUtils.getString("u", "");
        // The username stored under key "u" decides the path: an empty value shows the login
        // dialog, a non-empty one reuses the saved session.
        if (TextUtils.isEmpty(username)) {
            phoneDialog = UserSession.showLoginDialog(this, new LoginDialog.LoginListener() {
                @Override
                public void onLoginSuccess(LoginResult loginResult) {
                    // A login result that lacks a token or config counts as a failure and closes
                    // the activity.
                    if (loginResult == null || TextUtils.isEmpty(loginResult.token) || loginResult.config == null) {
                        ToastUtils.show(getApplicationContext(), R.string.msg_login_fail);
                        finish();
                    } else {
                        UserSession.reportEmployeeTags(loginResult.employee);
                        initAfterLogin();
                    }
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            // The update check starts while the login dialog is still open, so cancelling the
            // update dialog can dismiss the login dialog and finish.
            observeSession();
        } else {
            UserSession.reportEmployeeTags(UserSession.getEmployee());
            initAfterLogin();
            observeSession();
        }
    }

    private void initAfterLogin() {
        // The welcome dialog appears only while welcomeShown is false. Its completion builds the
        // tabs, and cancelling it finishes the activity.
        if (!UserSession.getLoginResult().welcomeShown) {
            // Dismisses a previous welcome dialog so that at most one is showing.
            if (welcomeDialog != null && welcomeDialog.isShowing()) {
                welcomeDialog.dismiss();
            }
            welcomeDialog = UserSession.showSetupDialog(this, new WelcomeDialog.WelcomeListener() {
                @Override
                public void onLoginComplete() {
                    initTabs();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            if (getApplicationContext() != null) {
                UZenithApplication.sendDevId();
            }
            initTabs();
            // Sends the reload_index broadcast to local listeners. It is sent only on this path,
            // not after the welcome dialog completes.
            LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext).sendBroadcast(new Intent("com.valrodor.uzenith.reload_index"));
        }
    }

    private void initTabs() {
        // Runs only once per activity because fragmentManager doubles as the "already initialized"
        // flag, so later checkLogin calls do not inflate the stub again.
        if (fragmentManager == null) {
            ViewStub stub = findView(R.id.main_content);
            stub.setLayoutResource(R.layout.layout_main_content);
            stub.inflate();

            tabBanbuView = findView(R.id.main_tab_banbu);
            tabMainView = findView(R.id.main_tab_main);
            tabContactView = findView(R.id.main_tab_contact);
            tabCalendarView = findView(R.id.main_tab_calendar);
            tabProfileView = findView(R.id.main_tab_profile);

            fragmentManager = getSupportFragmentManager();
            // Each tab passes a fixed tag from TAG1 to TAG5. selectTab maps the tag to a fragment
            // and also uses it as that fragment's tag in the manager.
            setClickListenerSafe(tabBanbuView, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    selectTab(view, "TAG1");
                }
            });
            setClickListenerSafe(tabCalendarView, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    selectTab(view, "TAG2");
                }
            });
            setClickListenerSafe(tabMainView, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    selectTab(view, "TAG3");
                }
            });
            setClickListenerSafe(tabContactView, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    selectTab(view, "TAG4");
                }
            });
            setClickListenerSafe(tabProfileView, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    selectTab(view, "TAG5");
                }
            });
            // The main tab is selected first, so IndexFragment is the first fragment created.
            if (tabMainView != null) {
                tabMainView.performClick();
            }
        }
    }

    private void resetTabs() {
        // Assumes initTabs has run and every tab view exists in the inflated layout.
        tabBanbuView.setSelected(false);
        tabMainView.setSelected(false);
        tabContactView.setSelected(false);
        tabCalendarView.setSelected(false);
        tabProfileView.setSelected(false);

        tabBanbuView.setClickable(true);
        tabMainView.setClickable(true);
        tabContactView.setClickable(true);
        tabCalendarView.setClickable(true);
        tabProfileView.setClickable(true);
    }

    private void selectTab(View view, String tag) {
        resetTabs();
        view.setSelected(true);
        // Making the selected tab unclickable marks it as current; onNewIntent reads that state.
        view.setClickable(false);

        FragmentTransaction fransaction = fragmentManager.beginTransaction();
        hideAllFragments(fransaction);
        int index;
        // For example, TAG3 maps to index 2, which finds or creates IndexFragment under tag TAG3.
        // Any other tag gives -1, and every fragment stays hidden.
        switch (tag) {
            case "TAG1":
                index = 0;
                break;
            case "TAG2":
                index = 1;
                break;
            case "TAG3":
                index = 2;
                break;
            case "TAG4":
                index = 3;
                break;
            case "TAG5":
                index = 4;
                break;
            default:
                index = -1;
        }

        switch (index) {
            case 0:
                // An existing fragment is reused and reinteFragment is called on it; a new one is
                // added to the shared container under the tag. Each case repeats this pattern.
                msgClassifyFragment = (MsgClassifyFragment) fragmentManager.findFragmentByTag(tag);
                if (msgClassifyFragment == null) {
                    msgClassifyFragment = new MsgClassifyFragment();
                    fransaction.add(R.id.main_framen, msgClassifyFragment, tag);
                } else {
                    msgClassifyFragment.reinteFragment();
                }
                fransaction.show(msgClassifyFragment);
                break;
            case 1:
                calendarFragment = (CalendarFragment) fragmentManager.findFragmentByTag(tag);
                if (calendarFragment == null) {
                    calendarFragment = new CalendarFragment();
                    fransaction.add(R.id.main_framen, calendarFragment, tag);
                } else {
                    calendarFragment.reinteFragment();
                }
                fransaction.show(calendarFragment);
                break;
            case 2:
                indexFragment = (IndexFragment) fragmentManager.findFragmentByTag(tag);
                if (indexFragment == null) {
                    indexFragment = new IndexFragment();
                    fransaction.add(R.id.main_framen, indexFragment, tag);
                } else {
                    indexFragment.reinteFragment();
                }
                fransaction.show(indexFragment);
                break;
            case 3:
                contactFragment = (ContactFragment) fragmentManager.findFragmentByTag(tag);
                if (contactFragment == null) {
                    contactFragment = new ContactFragment();
                    fransaction.add(R.id.main_framen, contactFragment, tag);
                } else {
                    contactFragment.reinteFragment();
                }
                fransaction.show(contactFragment);
                break;
            case 4:
                profileFragment = (ProfileFragment) fragmentManager.findFragmentByTag(tag);
                if (profileFragment == null) {
                    profileFragment = new ProfileFragment();
                    fransaction.add(R.id.main_framen, profileFragment, tag);
                } else {
                    profileFragment.reinteFragment();
                }
                fransaction.show(profileFragment);
                break;
        }
        // currentTag still holds the previous tab here, so outFragment goes to the fragment being
        // left. If no fragment carries that tag, nothing is called.
        BaseTabFragment fragment = (BaseTabFragment) fragmentManager.findFragmentByTag(currentTag);
        if (fragment != null) {
            fragment.outFragment();
        }

        try {
            // commitAllowingStateLoss does not throw after state is saved, so switches triggered
            // from onNewIntent or delayed callbacks still commit. currentTag moves on only if the
            // commit returned normally.
            fransaction.commitAllowingStateLoss();
            currentTag = tag;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏所有Fragment
     */
    public void hideAllFragments(FragmentTransaction fransaction) {
        // Only fragments already created by selectTab are non-null, so only those are hidden.
        if (msgClassifyFragment != null)
            fransaction.hide(msgClassifyFragment);
        if (calendarFragment != null)
            fransaction.hide(calendarFragment);
        if (indexFragment != null)
            fransaction.hide(indexFragment);
        if (contactFragment != null)
            fransaction.hide(contactFragment);
        if (profileFragment != null)
            fransaction.hide(profileFragment);
    }

    /**
     * 检查是否需要显示启动引导画面。
     */
    private void checkAppStatus() {
        AppUpdateChecker.checkVersionChange(new AppUpdateChecker.VersionChangeListener() {
            @Override
            public void onVersionChange(int type, int oldVersion, int newVersion) {
                // Types 0 and 1 both show the guide page first, set pendingReload, and leave
                // checkLogin to the guide's completion. Type 2 checks login at once. Any other
                // type does nothing, so login is not checked.
                switch (type) {
                    case 0:
                        pendingReload = true;
                        GuidePageLauncher.show(MainActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                checkLogin();
                            }
                        });
                        break;
                    case 1:
                        pendingReload = true;
                        GuidePageLauncher.show(MainActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                checkLogin();
                            }
                        });
                        break;
                    case 2:
                        checkLogin();
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, or not RESULT_OK, are ignored once the superclass has routed any
        // fragment results.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 37:
                // Request 37 puts the returned phone number into the open login dialog and clears
                // its password.
                String phone = data.getExtras().getString("phone");
                if (phoneDialog != null && phoneDialog.isShowing()) {
                    phoneDialog.setUsername(phone);
                    phoneDialog.setPassword("");
                }
                break;
            case 53:
                // Request 53 refreshes the open welcome dialog and closes the index fragment's
                // welcome dialog.
                if (welcomeDialog != null && welcomeDialog.isShowing()) {
                    welcomeDialog.refreshInfoButton();
                }
                if (indexFragment != null) {
                    indexFragment.dismissWelcomeDialog();
                }
                break;
        }
    }

    private void observeSession() {
        // Passes the page name along with the callback; of the callback methods, only the
        // dismissal callback acts.
        AppUpdateChecker.checkUpdate(this, new AppUpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateAvailable(boolean needUpdate) {

            }

            @Override
            public void onNoUpdate() {

            }

            @Override
            public void onUpdateError() {

            }

            @Override
            public void onDialogDismissed(boolean canceled) {
                // Cancelling the update dialog closes any open login or welcome dialog and ends
                // the activity.
                if (canceled) {
                    if (phoneDialog != null && phoneDialog.isShowing()) {
                        phoneDialog.dismiss();
                    }
                    if (welcomeDialog != null && welcomeDialog.isShowing()) {
                        welcomeDialog.dismiss();
                    }
                    finish();
                }
            }
        }, getPageName());
    }

    /**
     * 退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is redirected to the double-press exit, and this method returns false for every
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    private void handleBackPress() {
        if (!isExiting) {
            isExiting = true;
            ToastUtils.show(this, "再按一次退出程序");
            Timer tExit;
            tExit = new Timer();
            // The Timer runs its task on its own background thread, not the main thread.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExiting = false; // 取消退出
                }
            }, 2000); // 2秒后重置退出状态
        } else {
            finish();
        }
    }
}
