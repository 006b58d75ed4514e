/*
 * Profile tab home page showing the signed-in employee's name, department and title, motto, avatar
 * and a completion percentage, with rows opening the related sub-pages. All displayed data is read
 * from UserSession. On onResume while visible, or on reinteFragment, it redraws the percentage
 * from preferences and calls presenter.checkLogin. A non-null result then arrives in showData, is
 * written back into UserSession and redraws everything including the avatar. The hidden flag, set
 * by outFragment and cleared by reinteFragment, keeps a hidden tab from refreshing on resume.
 */
package com.valrodor.uzenith.module.profile;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.dictionary.AppUrls;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.BaseTabFragment;
import com.valrodor.uzenith.module.contact.ContactUtils;
import com.valrodor.uzenith.module.profile.info.PersonalInfoFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.web.UrlRouter;
import com.valrodor.uzenith.presenter.LoginPresenter2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;

/**
 * 描述:个人模块主页
 */
public class ProfileFragment extends BaseTabFragment {

  private SimpleDraweeView avatarView;
  private TextView avatarTextView;
  private TextView nameView;
  private TextView infoView;
  private TextView profileView;
  private TextView progressView;
  /**
   * True between outFragment and reinteFragment; onResume checks it to skip refreshing while the
   * tab is not shown.
   */
  private boolean hidden = false;
  /**
   * onResume and reinteFragment call into it without a check, so both rely on getContentView
   * having already run.
   */
  private LoginPresenter2 presenter;
  private ModelListView<LoginPresenter2, LoginResult> viewCallback = new ModelListView<LoginPresenter2, LoginResult>() {

    @Override
    public void showError() {
    }

    @Override
    public String getTag() {
      return getFragmentId();
    }

    @Override
    public void showData(LoginResult loginResult) {
      // A null result leaves the session and the displayed values as they were.
      if (loginResult != null) {
        UserSession.setLoginResult(loginResult);
        // Passing true redraws the avatar too, which the initial fill in getContentView skips.
        refreshUserInfo(true);
      }
    }

    @Override
    public void attachPresenter(LoginPresenter2 presenter) {
      ProfileFragment.this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setLoading(boolean loading) {

    }
  };

  @Override
  protected boolean isTitleVisibleDefault() {
    return true;
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    setTitle(R.string.label_profile);
    setLeftViewVisible(false);
    View toReturn = inflater.inflate(R.layout.layout_profile, null, false);
    avatarView = (SimpleDraweeView) $(toReturn, R.id.profile_avatar);
    avatarTextView = (TextView) $(toReturn, R.id.profile_avatar_text);
    nameView = (TextView) $(toReturn, R.id.profile_name);
    infoView = (TextView) $(toReturn, R.id.profile_info);
    profileView = (TextView) $(toReturn, R.id.profile_profile);
    progressView = (TextView) $(toReturn, R.id.info_progress);
    View personalInfo = $(toReturn, R.id.profile_personal);
    View salary = $(toReturn, R.id.profile_salary);
    View social = $(toReturn, R.id.profile_social_insurance);
    View accumulation = $(toReturn, R.id.profile_accumulation_fund);
    View medical_insurance = $(toReturn, R.id.profile_medical_insurance);
    View settings = $(toReturn, R.id.profile_settings);
    View help = $(toReturn, R.id.profile_help);
    View feedback = $(toReturn, R.id.profile_feedback);
    View like = $(toReturn, R.id.profile_like);

    // Fills the text from whatever the session already holds; the avatar waits for the first
    // showData after checkLogin.
    refreshUserInfo(false);
    bindClick(personalInfo, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        PageNavigator.startSinglePage(ProfileFragment.this, PersonalInfoFragment.class, null);
      }
    });
    bindClick(salary, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        PageNavigator.startSinglePage(ProfileFragment.this, SalaryFragment.class, null);
      }
    });

    bindClick(social, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        Bundle args = new Bundle();
        // Both payment rows open the same fragment and differ only in this value, 1 here and 2 for
        // the accumulation row.
        args.putInt("payment_type", 1);
        PageNavigator.startSinglePage(ProfileFragment.this, PaymentRecordFragment.class, args);
      }
    });
    bindClick(accumulation, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        Bundle args = new Bundle();
        args.putInt("payment_type", 2);
        PageNavigator.startSinglePage(ProfileFragment.this, PaymentRecordFragment.class, args);
      }
    });
    bindClick(medical_insurance, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        Bundle args = new Bundle();
        // The page title travels in args alongside the URL handed to UrlRouter.
        args.putString("title", getString(R.string.label_medical_insurance));
        UrlRouter.openUrl(getActivity(), "browser://http://shanghaicity.openservice.kankanews.com/public/civil/shyb", args, false);
      }
    });
    bindClick($(toReturn, R.id.profile_detail), new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        Bundle avatar = new Bundle();
        // When not logged in an empty bundle is sent, so the edit page shows its tips view and an
        // empty motto.
        if (UserSession.isLoggedIn() && UserSession.getEmployee() != null) {
          avatar.putString("avatar", UserSession.getEmployee().largeAvatar);
          avatar.putString("profile", UserSession.getEmployee().profile);
        }
        PageNavigator.startSinglePage(ProfileFragment.this, ProfileEditFragment.class, avatar);
      }
    });
    bindClick(settings, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        PageNavigator.startSinglePage(ProfileFragment.this, SettingsFragment.class, null);
      }
    });
    bindClick(help, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.label_help));
        UrlRouter.openUrl(getActivity(), AppUrls.activeQaUrl, args);
      }
    });
    bindClick(feedback, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        PageNavigator.startSinglePage(ProfileFragment.this, FeedbackFragment.class, null);
      }
    });
    bindClick(like, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        DialogUtils.showQrCodeDialog(getActivity());
      }
    });
    presenter = new LoginPresenter2(new UserRepository(), viewCallback);
    return toReturn;
  }

  /**
   * super is not called, so no state of this fragment or its base classes is written to outState.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // fragment state is not saved
  }

  private void refreshUserInfo(boolean updateAvatar) {
    // Nothing is updated when logged out or without an employee record; the views keep their
    // previous content.
    if (UserSession.isLoggedIn() && UserSession.getEmployee() != null) {
      StringBuilder info = new StringBuilder();
      // Two spaces always separate department and title, so dept "Sales" with no title shows
      // "Sales  ".
      info.append(TextUtils.isEmpty(UserSession.getEmployee().dept) ? "" : UserSession.getEmployee().dept).append("  ");
      info.append(TextUtils.isEmpty(UserSession.getEmployee().title) ? "" : UserSession.getEmployee().title);
      infoView.setText(info.toString());
      nameView.setText(TextUtils.isEmpty(UserSession.getEmployee().name) ? "" : UserSession.getEmployee().name);
      // An empty motto shows a fixed placeholder text instead of a blank line.
      profileView.setText(TextUtils.isEmpty(UserSession.getEmployee().profile) ? "未输入座右铭..." : UserSession.getEmployee().profile);
      if (updateAvatar) {
        // Without a small avatar the image is cleared and a placeholder derived from the name is
        // shown behind text from lastTwoChars of the name.
        if (TextUtils.isEmpty(UserSession.getEmployee().smallAvatar)) {
          avatarView.setImageURI((Uri) null);
          avatarView.getHierarchy().setPlaceholderImage(ContactUtils.pickAvatarBackground(UserSession.getEmployee().name));
          avatarTextView.setText(ContactUtils.lastTwoChars(UserSession.getEmployee().name));
        } else {
          avatarView.setImageURI(Uri.parse(UserSession.getEmployee().smallAvatar));
          // The overlay text is cleared so it does not sit over a real image.
          avatarTextView.setText("");
        }
      }
    }
  }

  @Override
  protected String getPageName() {
    return "ProfileFragment";
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!hidden) {
      updateProgress();
      presenter.checkLogin();
    }
  }

  @Override
  public void reinteFragment() {
    super.reinteFragment();
    // Cleared before refreshing so later onResume calls refresh again.
    hidden = false;
    updateProgress();
    presenter.checkLogin();
  }

  private void updateProgress() {
    StringBuffer buffer = new StringBuffer();
    // Reads the stored percentage, defaulting to 0, and appends "%": a stored 60 shows "60%", a
    // missing value "0%".
    buffer.append(String.valueOf(PreferenceUtils.getInt(UserSession.getEmpImprovePrefs(), UserSession.getProgressKey(), 0))).append("%");
    progressView.setText(buffer.toString());
  }

  @Override
  public void outFragment() {
    // Set before super runs, so a resume triggered during or after the switch away does not
    // refresh.
    hidden = true;
    super.outFragment();
  }
}
