/*
 * Lets the user replace their avatar and edit their motto, prefilled from the "avatar" and
 * "profile" arguments. A picked gallery or camera image arrives in onErrorMessage, goes to
 * CropActivity under request code 5, and the cropped path comes back in onActivityResult.
 * Publishing saves the text through onSettingSaved only when it differs from the original. When
 * the presenter answers through showEmpty, a picked avatar is then uploaded with onSettingReset.
 * The presenter and viewCallback share the presenter field, and presenter replies end the screen
 * with a success toast.
 */
package com.valrodor.uzenith.module.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.contract.SettingsContract;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.AccountPresenter;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;

import java.io.File;

/**
 * 描述: 个人信息修改(个性头像 + 文案)
 */
public class ProfileEditFragment extends TitleBarFragment implements ImageGetterLauncher.ImagePickCallback {
  /**
   * Motto passed in by the caller; publish compares the trimmed edit text against it to decide
   * whether the text needs saving.
   */
  private String originalProfile = null;
  /**
   * Set only by a crop result; while empty, publishing skips the avatar upload entirely.
   */
  private String pickedAvatarPath;
  private SimpleDraweeView avatarView;
  private View tipsView;
  private EditText profileEdit;
  /**
   * Callback the presenter reports through; it reads the presenter field, which getContentView
   * assigns after this object exists.
   */
  private SettingsContract.SettingsView viewCallback = new SettingsContract.SettingsView() {

    @Override
    public void retry() {

    }

    @Override
    public void showEmpty() {
      // Chains the avatar upload after a text save, so text and avatar go out one after the other;
      // with no new avatar the screen simply closes.
      if (!TextUtils.isEmpty(pickedAvatarPath)) {
        presenter.onSettingReset(UserSession.getOrg(), pickedAvatarPath);
      } else {
        ToastUtils.show(getActivity(), getString(R.string.msg_mod_success));
        finish();
      }
    }

    @Override
    public void onSubmitStart() {
      ToastUtils.show(getActivity(), getString(R.string.msg_mod_success));
      finish();
    }

    @Override
    public void onSubmitEnd() {

    }

    @Override
    public void attachPresenter(SettingsContract.SettingsActions actions) {
      // Lets the presenter replace the field assigned in getContentView; a null argument throws
      // instead of being stored.
      presenter = Preconditions.checkNotNull(actions);
    }

    @Override
    public String getTag() {
      return getFragmentId();
    }

    @Override
    public void setLoading(boolean loading) {
      showLoading(loading);
    }
  };
  private SettingsContract.SettingsActions presenter;

  @Override
  protected boolean isTitleVisibleDefault() {
    return true;
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    View toReturn = inflater.inflate(R.layout.layout_profile_edit, null, false);
    setTitle(getString(R.string.label_profile_edit));
    setRightViewVisible(true);
    String currentProfile = null;
    if (getArguments() != null) {
      currentProfile = getArguments().getString("avatar");
      originalProfile = getArguments().getString("profile");
    }

    avatarView = (SimpleDraweeView) $(toReturn, R.id.edit_avatar);
    tipsView = $(toReturn, R.id.edit_tips);
    profileEdit = (EditText) $(toReturn, R.id.edit_profile);
    View choosePhoto = $(toReturn, R.id.edit_photo);
    View inputMain = $(toReturn, R.id.edit_main);
    TextView chooseProfile = (TextView) $(toReturn, R.id.edit_choose_profile);
    chooseProfile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    // The avatar is a square sized to the screen width minus both side paddings of the container
    // and the photo row, each doubled from its left padding; e.g. 1080 px width, 32 px and 16 px
    // left paddings give 1080 - 64 - 32 = 984.
    int width = DeviceUtils2.getScreenWidth(UZenithApplication.sGlobalContext);
    int padding = inputMain.getPaddingLeft() * 2;
    int sidePadding = choosePhoto.getPaddingLeft() * 2;

    int targetWidth = width - padding - sidePadding;
    avatarView.getLayoutParams().width = targetWidth;
    avatarView.getLayoutParams().height = targetWidth;

    bindClick(choosePhoto, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.add_picture_list, new DialogInterface.OnClickListener() {
          @Override
          @Instrumented
          public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            // which is compared against menu item ids from R.menu.add_picture_list, so other items
            // do nothing.
            switch (which) {
              case R.id.photo:
                ImageGetterLauncher.startGallery(getActivity(), ProfileEditFragment.this);
                break;
              case R.id.camera:
                ImageGetterLauncher.startCamera(getActivity(), ProfileEditFragment.this);
                break;
              default:
                break;
            }
          }
        });
      }
    });
    bindClick(chooseProfile, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        DialogUtils.showActionSheet(getActivity(), new ProfileChooserDialog.OnProfileSelectedListener() {
          @Override
          public void onProfileSelected(String profile) {
            // An empty selection leaves the current text as it is.
            if (!TextUtils.isEmpty(profile))
              profileEdit.setText(profile);
          }
        });
      }
    });
    setRightView(getString(R.string.label_publish), new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        // Trimming makes whitespace-only edits compare equal to the original.
        String newProfile = profileEdit.getEditableText().toString().trim();
        // When the original motto is empty this branch is never taken, so the text is saved even
        // if it is still empty.
        if (!TextUtils.isEmpty(originalProfile) && originalProfile.equals(newProfile)) {
          if (!TextUtils.isEmpty(pickedAvatarPath)) {
            presenter.onSettingReset(UserSession.getOrg(), pickedAvatarPath);
          } else {
            ToastUtils.show(getActivity(), getString(R.string.msg_mod_success));
            finish();
          }
        } else {
          presenter.onSettingSaved(UserSession.getOrg(), newProfile);
        }
      }
    });
    // Despite its name, currentProfile holds the avatar URI; with none, the tips view is shown
    // over an empty image.
    if (TextUtils.isEmpty(currentProfile)) {
      avatarView.setImageURI((Uri) null);
      tipsView.setVisibility(View.VISIBLE);
    } else {
      avatarView.setImageURI(Uri.parse(currentProfile));
      tipsView.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(originalProfile)) {
      profileEdit.setText(originalProfile);
    }
    // Listeners above read presenter only when clicked, so creating it last is enough.
    presenter = new AccountPresenter(new UserRepository(), viewCallback);
    return toReturn;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // result of the crop screen
      case 5:
        if (data != null) {
          pickedAvatarPath = data.getStringExtra(MediaStore.EXTRA_OUTPUT);
          tipsView.setVisibility(View.GONE);
          avatarView.setImageURI(Uri.parse("file://" + pickedAvatarPath));
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected String getPageName() {
    return "ProfileEditFragment";
  }

  /**
   * Error codes are ignored here; only onErrorMessage acts.
   */
  @Override
  public void onError(int errorCode) {
  }

  /**
   * Images within the size limit with codes 9998 or 9999 go to cropping under request code 5,
   * which must match onActivityResult; any other code does nothing.
   */
  @Override
  public void onErrorMessage(int code, String path) {
    File file = new File(path);
    // images of 5 MB or more are rejected
    if (file.length() >= 5242880L) {
      ToastUtils.show(getActivity(), getString(R.string.msg_file_size_overload));
    } else {
      switch (code) {
        case 9998:
        case 9999:
          Bundle extra = new Bundle();
          extra.putString("src_path", path);
          PageNavigator.startActivityForResultFromFragment(this, CropActivity.class, extra, 5);
          break;
      }
    }
  }
}
