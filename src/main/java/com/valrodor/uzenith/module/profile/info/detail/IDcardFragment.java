/*
 * Lets the user attach front and back pictures of a card, or a single picture depending on the
 * "type" argument, upload them, delete them, and return the resulting image map to the caller.
 * Tapping a picture sets currentSide and opens a camera/gallery sheet; ImageGetterLauncher reports
 * the chosen path to onErrorMessage, which checks its size and starts CropActivity. The cropped
 * file arrives in onActivityResult and goes to the IdcardPresenter. The presenter answers through
 * uploadCallback, which stores or clears the URL and document id for the side held in currentSide.
 * Leaving always sets RESULT_OK with the map and position.
 */
package com.valrodor.uzenith.module.profile.info.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.contract.IdcardContract;
import com.valrodor.uzenith.data.model.Idcard;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.IdcardPresenter;
import com.valrodor.uzenith.data.remote.EmployeeRepository;
import com.valrodor.uzenith.utils.BottomSheetUtils;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.image.ImageGetterLauncher;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传身份证与工资卡打开此Frm
 */
public class IDcardFragment extends TitleBarFragment implements ImageGetterLauncher.ImagePickCallback {

    private String title;
    private int position;
    /**
     * Keys "idcard_forward" and "idcard_back" hold image URLs and the matching "_id" keys hold
     * document ids; this same map is returned in the result and may be null.
     */
    private Map<String, String> idCardImages;

    private int currentSide;        //forward=1,back=2
    /**
     * Path of the last cropped file; showIdcard displays it after an upload succeeds instead of
     * loading the returned URL.
     */
    private String localImagePath;
    /**
     * From the arguments; picks the hint text and layout, and is passed to every upload.
     */
    private int type;

    private SimpleDraweeView forwardImageView;
    private SimpleDraweeView backImageView;

    private View forwardDeleteButton;
    private View backDeleteButton;

    /**
     * Receives presenter answers; each branch acts on whichever side currentSide holds when the
     * answer arrives, and a currentSide other than 1 or 2 changes nothing.
     */
    private IdcardContract.IdcardView uploadCallback = new IdcardContract.IdcardView() {
        @Override
        public void setLoading(boolean show) {
            showLoading(show);
        }

        @Override
        public void showIdcard(Idcard card) {
            ToastUtils.show(getActivity(), getString(R.string.msg_uploading_success));

            if (currentSide == 1) {
                idCardImages.put("idcard_forward", card.idNumberImgUrl);
                idCardImages.put("idcard_forward_id", card.docInfoUuid
                );

                forwardImageView.setImageURI(Uri.parse("file://" + localImagePath));
                forwardDeleteButton.setVisibility(View.VISIBLE);
            } else if (currentSide == 2) {
                idCardImages.put("idcard_back", card.idNumberImgUrl);
                idCardImages.put("idcard_back_id", card.docInfoUuid
                );

                backImageView.setImageURI(Uri.parse("file://" + localImagePath));
                backDeleteButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void showEmpty() {

        }

        @Override
        public void showIdcardNumber(String number) {
            // Reached after a delete request; drops both keys for the side and clears its picture
            // and delete button.
            ToastUtils.show(getActivity(), getString(R.string.msg_delete_success));

            if (currentSide == 1) {
                idCardImages.remove("idcard_forward");
                idCardImages.remove("idcard_forward_id");
                forwardImageView.setImageURI((Uri) null);
                forwardDeleteButton.setVisibility(View.GONE);
            } else if (currentSide == 2) {
                idCardImages.remove("idcard_back");
                idCardImages.remove("idcard_back_id");
                backImageView.setImageURI((Uri) null);
                backDeleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void retry() {

        }

        @Override
        public void attachPresenter(IdcardContract.IdcardActions presenter) {
            // Replaces uploadPresenter with the one handed in and fails fast on null.
            uploadPresenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };
    private IdcardContract.IdcardActions uploadPresenter;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    /**
     * Finishes and returns null when the "title" argument is missing or empty. Otherwise it reads
     * position, type and the optional "idcard" map, fits the layout to type, shows stored pictures
     * and wires the handlers. The presenter is created last, before the view is returned.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    protected View getContentView(LayoutInflater inflater) {
        if (TextUtils.isEmpty(getArguments().getString("title"))) {
            finish();
            return null;
        }

        this.title = getArguments().getString("title");
        position = getArguments().getInt("position");
        type = getArguments().getInt("type");

        // A value of another type fails the cast; the catch only logs it and leaves the map null.
        try {
            Serializable serializable = getArguments().getSerializable("idcard");
            if (serializable != null) {
                // The map stays null when no "idcard" argument is given, until a cropped picture
                // comes back. The null checks below depend on that.
                this.idCardImages = (HashMap<String, String>) serializable;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle(title);
        setLeftViewListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!finishWithResult()) finish();
            }
        });

        View view = inflater.inflate(R.layout.layout_personal_info_detail_id_card, null);

        RelativeLayout picture1Layout = (RelativeLayout) $(view, R.id.picture1_layout);
        RelativeLayout picture2Layout = (RelativeLayout) $(view, R.id.picture2_layout);
        TextView remindMsgView = (TextView) $(view, R.id.remind_msg);
        forwardImageView = (SimpleDraweeView) $(view, R.id.idcard_forward);
        backImageView = (SimpleDraweeView) $(view, R.id.idcard_back);
        forwardDeleteButton = $(view, R.id.delete_ic_idcard_forward);
        backDeleteButton = $(view, R.id.delete_ic_idcard_back);

        // Any type other than 14 or 12 keeps both slots and the default hint text.
        if (type == 14) {
            remindMsgView.setText(String.format(getString(R.string.msg_send_id_card), "证件照"));
        } else if (type == 12) {
            // only one picture: widen the remaining slot to half the screen
            remindMsgView.setText(String.format(getString(R.string.msg_send_id_card), "工资卡"));
            picture2Layout.setVisibility(View.GONE);
            // On a 1080-pixel-wide screen the slot becomes 540 pixels; weight 0 keeps the layout
            // from sharing extra width with it.
            int screenWidth = DeviceUtils2.getScreenWidth(UZenithApplication.sGlobalContext);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picture1Layout.getLayoutParams();
            params.width = screenWidth / 2;
            params.weight = 0;
        }

        if (idCardImages != null && !TextUtils.isEmpty(idCardImages.get("idcard_forward"))) {
            // Appending the current time as a URI fragment gives each opening of the page a
            // different URI for the same stored picture.
            String imgUrl = idCardImages.get("idcard_forward") + "#" + DateTimeUtils.getGmt8Calendar()
                    .getTimeInMillis();
            forwardImageView.setImageURI(Uri.parse(imgUrl));
            forwardDeleteButton.setVisibility(View.VISIBLE);
        }
        if (idCardImages != null && !TextUtils.isEmpty(idCardImages.get("idcard_back"))) {
            String imgUrl = idCardImages.get("idcard_back") + "#" + DateTimeUtils.getGmt8Calendar()
                    .getTimeInMillis();
            backImageView.setImageURI(Uri.parse(imgUrl));
            backDeleteButton.setVisibility(View.VISIBLE);
        }

        // Both slots share the chooser; the side set here decides where the later upload answer
        // lands.
        bindClick(forwardImageView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                currentSide = 1;
                showPictureChooser();
            }
        });
        bindClick(backImageView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                currentSide = 2;
                showPictureChooser();
            }
        });
        bindClick(forwardDeleteButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_delete_picture), new
                        DialogUtils.ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                // Without a stored document id nothing is sent.
                                if (idCardImages == null || TextUtils.isEmpty(idCardImages.get("idcard_forward_id"))) {
                                    return;
                                }
                                currentSide = 1;
                                // Sets currentSide before the request so showIdcardNumber clears
                                // this side when the presenter answers.
                                uploadPresenter.onIdcardVerified(UserSession.getOrg(),
                                        idCardImages.get("idcard_forward_id"));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        bindClick(backDeleteButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_delete_picture), new
                        DialogUtils.ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                // Same as the front delete, keyed to the back side.
                                if (idCardImages == null || TextUtils.isEmpty(idCardImages.get("idcard_back_id"))) {
                                    return;
                                }
                                currentSide = 2;
                                uploadPresenter.onIdcardVerified(UserSession.getOrg(),
                                        idCardImages.get("idcard_back_id"));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        // Built with uploadCallback as its view, so presenter answers reach the callback above.
        uploadPresenter = new IdcardPresenter(new EmployeeRepository(), uploadCallback);

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return finishWithResult();
    }

    /**
     * Sets RESULT_OK every time, even when nothing changed; the map is null if no argument was
     * given and no picture was cropped. Always returns true, so the left-button check never calls
     * finish a second time.
     */
    private boolean finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("idcard", (Serializable) idCardImages);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();

        return true;
    }

    /**
     * The bottom sheet reports the tapped menu item id as which, so only camera and photo do
     * anything; both hand this fragment over as the callback for the picked path.
     */
    private void showPictureChooser() {
        BottomSheetUtils.showBottomSheet(getActivity(), null, R.menu.add_picture_list, new DialogInterface
                .OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                // Reports the click to the GrowingIO agent before the item is handled.
                VdsAgent.onClick(this, dialog, which);
                switch (which) {
                    case R.id.camera:
                        ImageGetterLauncher.startCamera(getActivity(), IDcardFragment.this);
                        break;
                    case R.id.photo:
                        ImageGetterLauncher.startGallery(getActivity(), IDcardFragment.this);
                        break;
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "PersonalInfoDetailIDcardFragment";
    }

    /**
     * Receives the path of the picked image. Files of 5 * 1024 * 1024 = 5,242,880 bytes or more
     * are rejected with a toast; request codes 9998 and 9999 go to cropping and any other code is
     * ignored.
     */
    @Override
    public void onErrorMessage(int requestCode, String path) {
        File file = new File(path);
        if (file.length() >= 5 * 1024 * 1024) {
            ToastUtils.show(getActivity(), getString(R.string.msg_file_size_overload));
            return;
        }

        switch (requestCode) {
            case 9998:
            case 9999:
                Bundle bundle = new Bundle();
                bundle.putString("src_path", path);
                // With a screen width of 1080, target height is 1080 / 4 * 3 = 810, clip height
                // 800 and clip width 1070; integer division runs first, so a width of 1082 also
                // gives 810.
                bundle.putInt("target_height", DeviceUtils2.getScreenWidth(getActivity()
                        .getApplicationContext()) / 4 * 3);
                bundle.putInt("clip_height", DeviceUtils2.getScreenWidth(getActivity()
                        .getApplicationContext()) / 4 * 3 - 10);
                bundle.putInt("clip_width", DeviceUtils2.getScreenWidth(getActivity()
                        .getApplicationContext()) - 10);

                // With currentSide still 0 no file title is set.
                if (currentSide == 1) {
                    bundle.putString("file_title", "idcard_forward");
                } else if (currentSide == 2) {
                    bundle.putString("file_title", "idcard_back");
                }
                PageNavigator.startActivityForResultFromFragment(this, CropActivity.class, bundle, 5);

                break;
        }
    }

    @Override
    public void onError(int requestCode) {

    }

    /**
     * Only request 5, the crop started in onErrorMessage, is handled; a null data intent leaves
     * everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5:
                // cropped new id card image
                if (data != null) {
                    String filePath = data.getStringExtra("output");
                    // Saved before the upload starts because showIdcard reads it when the
                    // presenter answers.
                    localImagePath = filePath;
                    // Created here so the lookups below and the puts in showIdcard have a map to
                    // work on.
                    if (idCardImages == null) {
                        idCardImages = new HashMap<String, String>();
                    }

                    // Passes the side's stored document id, or "0" when that side has none yet.
                    if (currentSide == 1) {
                        uploadPresenter.onIdcardSaved(type, UserSession.getOrg(), filePath, UserSession
                                                .getEmployeeUuid(),
                                TextUtils.isEmpty(idCardImages.get("idcard_forward_id")) ? "0" :
                                        idCardImages.get("idcard_forward_id")
                        );
                    } else if (currentSide == 2) {
                        uploadPresenter.onIdcardSaved(type, UserSession.getOrg(), filePath, UserSession
                                                .getEmployeeUuid(),
                                TextUtils.isEmpty(idCardImages.get("idcard_back_id")) ? "0" :
                                        idCardImages.get("idcard_back_id")
                        );
                    }
                }
                break;
        }
    }
}
