/*
 * Provides a settings screen with a gesture-lock switch, sign-in and sign-out reminder switches
 * and times, and entries for changing the password, the guide, the update check, the about page
 * and logout. Reminder flags and times are read from and written to UserSession system values. The
 * gesture-lock state lives in PreferenceUtils under "ge_lo", and the switch is synced back from
 * that value whenever a gesture dialog closes. Logout uses a ConfigPresenter built with a
 * UserRepository at the end of getContentView. Local session cleanup and the return to
 * MainActivity follow one second later.
 */
package com.valrodor.uzenith.module.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.dictionary.AppUrls;
import com.valrodor.uzenith.logic.AppUpdateChecker;
import com.valrodor.uzenith.module.MainActivity;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.guide.GuidePageLauncher;
import com.valrodor.uzenith.module.session.GestureSetupDialog;
import com.valrodor.uzenith.module.session.GestureUnlockDialog;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.web.UrlRouter;
import com.valrodor.uzenith.presenter.ConfigPresenter;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PickerDialogs;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.ThreadUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;

public class SettingsFragment extends TitleBarFragment {


    private ToggleButton gestureSwitch;
    private ConfigPresenter presenter;
    /**
     * A 24-hour pattern, so a 17:05 reminder reads "17:05".
     */
    private String timeFormat;
    /**
     * The view side given to ConfigPresenter. showData and showError do nothing, and setLoading
     * drives the loading indicator.
     */
    private ModelView<ConfigPresenter, String> callback = new ModelView<ConfigPresenter, String>() {
        @Override
        public void attachPresenter(ConfigPresenter configPresenter) {
            presenter = com.google.common.base.Preconditions.checkNotNull(configPresenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }

        @Override
        public void showData(String data) {

        }

        @Override
        public void setLoading(boolean loading) {
            showLoading(loading);
        }

        @Override
        public void showError() {

        }
    };

    /**
     * The current reminder times. Each is shown in its text view, used as the picker's starting
     * value, and replaced by the picker's selection.
     */
    private Calendar signInTime = null;
    private Calendar signOutTime = null;

    public SettingsFragment() {
        timeFormat = "HH:mm";
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }


    /**
     * Toggles only when the switch differs from the wanted state, so a matching state leaves it
     * untouched.
     */
    private void applyToggleState(boolean state, ToggleButton toggleButton) {
        if (state && !toggleButton.isToggleOn()) {
            toggleButton.toggleOn();
        } else if (!state && toggleButton.isToggleOn()) {
            toggleButton.toggleOff();
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_settings, null, false);
        setTitle(getString(R.string.label_settings));

        View modPwd = $(view, R.id.settings_mod_pwd);
        View guide = $(view, R.id.settings_guide);
        View update = $(view, R.id.settings_update);
        View about = $(view, R.id.settings_about);
        View logout = $(view, R.id.settings_logout);

        gestureSwitch = (ToggleButton) $(view, R.id.settings_switch_gesture);
        ToggleButton signInRemindSwitch = (ToggleButton) $(view, R.id.sign_in_settings_switch);
        ToggleButton signOutRemindSwitch = (ToggleButton) $(view, R.id.sign_out_settings_switch);

        View signInRemindTimeVp = $(view, R.id.sign_in_settings_time_container);
        View signOutRemindTimeVp = $(view, R.id.sign_out_settings_time_container);

        TextView signInTimeText = (TextView) $(view, R.id.sign_in_settings_time);
        TextView signOutTimeText = (TextView) $(view, R.id.sign_out_settings_time);

        // 上班状态
        boolean siginRemind = UserSession.getSystemInt("sign_in_rmind", 1) == 0;
        // Stored reminder flags use 0 for on and 1 for off. The default of 1 means a reminder
        // starts off until one is saved.
        boolean signOutRemind = UserSession.getSystemInt("sign_out_rmind", 1) == 0;
        // Fallback times from DateTimeUtils.getGmt8Calendar, used when there is no org config.
        signInTime = DateTimeUtils.getGmt8Calendar();
        signOutTime = DateTimeUtils.getGmt8Calendar();
        applyToggleState(siginRemind, signInRemindSwitch);
        applyToggleState(signOutRemind, signOutRemindSwitch);

        if (UserSession.getOrgConfig() != null ) {
            // With an org config, a saved time in milliseconds wins; otherwise the sign-in
            // reminder defaults to the config's start of today and the sign-out reminder to its
            // end.
            signInTime = DateTimeUtils.toCalendar(UserSession.getSystemLong("sing_in_rmind_t", UserSession.getOrgConfig().getTodayStart().getTimeInMillis()));
            signOutTime = DateTimeUtils.toCalendar(UserSession.getSystemLong("sing_out_rmind_t", UserSession.getOrgConfig().getTodayEnd().getTimeInMillis()));
        }
        signInTimeText.setText(DateTimeUtils.formatCalendar(signInTime, timeFormat));
        signOutTimeText.setText(DateTimeUtils.formatCalendar(signOutTime, timeFormat));

        bindClick(signInRemindTimeVp, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Only startCal is used from the picker; the minute, second and duration arguments
                // are ignored. Choosing a time saves it, switches the reminder on and stores flag
                // 0.
                PickerDialogs.showRemindPicker(getActivity(), signInTime, new PickerDialogs.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(Calendar startCal, int startMinutes, int startSeconds, int endMinutes, int endSeconds, int duration) {
                        signInTime = startCal;
                        signInTimeText.setText(DateTimeUtils.formatCalendar(signInTime, timeFormat));
                        UserSession.putSystemLong("sing_in_rmind_t", signInTime.getTimeInMillis());
                        signInRemindSwitch.toggleOn();
                        UserSession.putSystemInt("sign_in_rmind", 0);
                    }
                });
            }
        });
        bindClick(signOutRemindTimeVp, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Mirrors the sign-in picker, using the sign-out keys and views.
                PickerDialogs.showRemindPicker(getActivity(), signOutTime, new PickerDialogs.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(Calendar startCal, int startMinutes, int startSeconds, int endMinutes, int endSeconds, int duration) {
                        signOutTime = startCal;
                        signOutTimeText.setText(DateTimeUtils.formatCalendar(signOutTime, timeFormat));
                        UserSession.putSystemLong("sing_out_rmind_t", signOutTime.getTimeInMillis());
                        signOutRemindSwitch.toggleOn();
                        UserSession.putSystemInt("sign_out_rmind", 0);

                    }
                });
            }
        });


        // 同步手势锁的开关状态
        refreshGestureSwitch();

        bindClick(modPwd, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PageNavigator.startSinglePage(SettingsFragment.this, ModPwdFragment.class, null);
            }
        });
        bindClick(update, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {// 应用更新监测

                // The loading indicator stays up until one of the three result callbacks hides it.
                // A dismissed update dialog closes this screen only when updateCancelled is true.
                showLoading(true);
                AppUpdateChecker.checkUpdate(getActivity(), new AppUpdateChecker.UpdateCallback() {
                    @Override
                    public void onUpdateAvailable(boolean forceUpgrade) {// 有新版本
                        showLoading(false);

                    }

                    @Override
                    public void onNoUpdate() {// 已经是新版了
                        showLoading(false);
                        ToastUtils.show(UZenithApplication.sGlobalContext, UZenithApplication.sGlobalContext.getString(R.string.msg_is_new_version));

                    }

                    @Override
                    public void onUpdateError() {
                        showLoading(false);
                    }

                    @Override
                    public void onDialogDismissed(boolean updateCancelled) {
                        if (updateCancelled) {
                            finish();
                        }
                    }
                }, getFragmentId());

            }
        });


        bindClick(about, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.label_about));
                // The app version name is appended to the about-page URL after "#".
                UrlRouter.openUrl(getActivity(), AppUrls.activeAboutUsUrl + "#" + UZenithApplication.sVersionName, bundle);
            }
        });
        bindClick(logout, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.label_logout_confirm), new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The server logout starts while the session still holds the user. The
                        // local logout and the restart of MainActivity follow 1000 ms later.
                        presenter.logout();
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserSession.logout();
                                // Restarts MainActivity with the clear-top flag set to true, after
                                // the local session has been logged out.
                                PageNavigator.startActivityMaybeClearTop(getActivity(), MainActivity.class, null, true);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });

        bindClick(guide, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                GuidePageLauncher.show(getActivity(),null);
            }
        });


        gestureSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Turning the switch on opens gesture setup; turning it off first requires a
                // gesture unlock. Every outcome resyncs the switch from "ge_lo", so cancelling
                // either dialog puts the switch back.
                if (on) {
                    DialogUtils.showGestureSetupDialog(getActivity(), new GestureSetupDialog.SetupListener() {
                        @Override
                        public void onSetupComplete() {
                            // 手势密码设置成功，更新手势锁本地数据
                            PreferenceUtils.putBoolean("ge_lo", true);
                            refreshGestureSwitch();
                        }

                        @Override
                        public void onSetupCancelled() {
                            refreshGestureSwitch();
                        }
                    });
                } else {
                    DialogUtils.showGestureUnlockDialog(getActivity(), new GestureUnlockDialog.UnlockListener() {
                        @Override
                        public void onUnlocked() {
                            // The lock is turned off only after a successful unlock.
                            PreferenceUtils.putBoolean("ge_lo", false);
                            refreshGestureSwitch();
                        }

                        @Override
                        public void onUnlockCancelled() {
                            refreshGestureSwitch();
                        }
                    });
                }
            }
        });


        // 打开/关闭 上班提醒
        signInRemindSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Writes the same 0-on / 1-off encoding that getContentView reads at start-up.
                UserSession.putSystemInt("sign_in_rmind", on ? 0 : 1);
            }
        });

        // 打开/关闭 下班提醒
        signOutRemindSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                UserSession.putSystemInt("sign_out_rmind", on ? 0 : 1);
            }
        });


        // Created after every listener is bound. The logout confirm handler calls it without a
        // null check.
        presenter = new ConfigPresenter(new UserRepository(), callback);
        return view;
    }

    @Override
    protected String getPageName() {
        return SettingsFragment.class.getSimpleName();
    }

    /**
     * Does nothing until gestureSwitch is assigned. Otherwise it moves the switch to match the
     * stored "ge_lo" value, toggling only when the two differ.
     */
    private void refreshGestureSwitch() {
        if (gestureSwitch != null) {
            boolean gestureOn = PreferenceUtils.getBoolean("ge_lo", false);
            if (gestureOn && !gestureSwitch.isToggleOn()) {
                gestureSwitch.toggleOn();
            } else if (!gestureOn && gestureSwitch.isToggleOn()) {
                gestureSwitch.toggleOff();
            }
        }
    }
}
