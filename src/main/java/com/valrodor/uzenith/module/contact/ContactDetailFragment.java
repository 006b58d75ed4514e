/*
 * Shows the details of one contact that arrives as a parcelable under the "contact" argument.
 * getContentView reads that contact, then builds a BasePresenter from dataProvider and
 * contactCallback and calls loadData. dataProvider answers any fetch by passing the same stored
 * contact to the callback's onSuccess. showData fills the layout from a contact: avatar, name, an
 * info line and rows built by formatLabel. It also wires throttled click handlers that confirm and
 * place calls, open an email, or show the large avatar. The rootView and contact fields are set in
 * getContentView before the presenter is created.
 */
package com.valrodor.uzenith.module.contact;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.base.BasePresenter;
import com.valrodor.uzenith.base.MvpContract.ModelCallback;
import com.valrodor.uzenith.base.MvpContract.ModelContract;
import com.valrodor.uzenith.base.MvpContract.ModelRepository;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.Contact;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.DialogUtils.ConfirmCallback;
import com.valrodor.uzenith.utils.ToastUtils;

public class ContactDetailFragment extends TitleBarFragment {

    /**
     * Contact read from the arguments in getContentView; dataProvider hands this object back
     * whatever model id it is asked for.
     */
    private Contact contact;
    private View rootView;

    /**
     * Presenter created in getContentView; attachPresenter can also replace it, but only with a
     * non-null one.
     */
    private BasePresenter<Contact> loader;
    /**
     * View side of the presenter: only showData and attachPresenter do any work, and the loading
     * and error callbacks are left empty.
     */
    private final ModelContract<Contact> contactCallback = new ModelContract<Contact>() {

        @Override
        public String getTag() {
            return getFragmentId();
        }

        @Override
        public void setLoading(boolean isLoading) {

        }

        @Override
        public void showData(Contact data) {
            // A null result returns early and leaves every view as inflated.
            if (data == null) {
                return;
            }

            final Contact contact = data;
            SimpleDraweeView contactAvatarView = (SimpleDraweeView) $(rootView, R.id.contact_avatar);
            TextView contactAvatarTextView = (TextView) $(rootView, R.id.contact_avatar_text);
            // With a small avatar URL the image loads from it; otherwise ContactUtils picks a
            // placeholder from the name and shows the name's last two characters over it.
            if (!TextUtils.isEmpty(contact.smallAvatar)) {
                contactAvatarView.setImageURI(Uri.parse(contact.smallAvatar));
            } else {
                contactAvatarView.getHierarchy().setPlaceholderImage(ContactUtils.pickAvatarBackground(contact.name));
                contactAvatarTextView.setText(ContactUtils.lastTwoChars(contact.name));
            }

            TextView nameView = (TextView) $(rootView, R.id.contact_name);
            nameView.setText(contact.name);

            TextView infoView = (TextView) $(rootView, R.id.contact_info);
            // The info line is dept, two spaces, then title, with empty fields replaced by "".
            // With only the title "Engineer", the text is "  Engineer".
            StringBuilder sb = new StringBuilder();
            sb.append(TextUtils.isEmpty(contact.dept) ? "" : contact.dept);
            sb.append("  ");
            sb.append(TextUtils.isEmpty(contact.title) ? "" : contact.title);
            infoView.setText(sb.toString());

            TextView profileView = (TextView) $(rootView, R.id.contact_profile);
            profileView.setText(contact.profile);

            View sexView = $(rootView, R.id.contact_sex);
            // Only a sex value of 2 picks the female icon; any other value, including 0, picks the
            // male one.
            sexView.setBackgroundResource(contact.sex == 2 ? R.drawable.ic_contact_detail_female_pressed : R.drawable.ic_contact_detail_male_pressed);

            TextView jobNumView = (TextView) $(rootView, R.id.contact_job_num);
            // Empty fields are passed as "" so that formatLabel still renders the label, followed
            // by its four-space gap.
            jobNumView.setText(formatLabel(R.string.label_job_num, TextUtils.isEmpty(contact.jobNum) ? "" : contact.jobNum));

            TextView deptView = (TextView) $(rootView, R.id.contact_dept);
            deptView.setText(formatLabel(R.string.label_dept, TextUtils.isEmpty(contact.dept) ? "" : contact.dept));

            TextView titleView = (TextView) $(rootView, R.id.contact_title);
            titleView.setText(formatLabel(R.string.label_title, TextUtils.isEmpty(contact.title) ? "" : contact.title));

            TextView telView = (TextView) $(rootView, R.id.contact_tel);
            telView.setText(formatLabel(R.string.label_tel, TextUtils.isEmpty(contact.tel) ? "" : contact.tel));

            TextView mobileView = (TextView) $(rootView, R.id.contact_mobile);
            mobileView.setText(formatLabel(R.string.label_mobile, TextUtils.isEmpty(contact.mobile) ? "" : contact.mobile));

            TextView emailView = (TextView) $(rootView, R.id.contact_email);
            emailView.setText(formatLabel(R.string.label_email, TextUtils.isEmpty(contact.email) ? "" : contact.email));

            LinearLayout birthdayLayout = (LinearLayout) $(rootView, R.id.contact_birthday_layout);
            // The birthday rows are filled and made visible only when showBirthday is set;
            // otherwise the layout keeps the visibility given by the inflated XML.
            if (contact.showBirthday) {
                birthdayLayout.setVisibility(View.VISIBLE);
                TextView birthdayView = (TextView) $(rootView, R.id.contact_birthday);
                birthdayView.setText(formatLabel(R.string.label_birthday, TextUtils.isEmpty(contact.birthday) ? "" : contact.birthday));

                TextView constallationView = (TextView) $(rootView, R.id.contact_constellation);
                constallationView.setText(formatLabel(R.string.label_constellation, TextUtils.isEmpty(contact.constellation) ? "" : contact.constellation));

                SimpleDraweeView icView = (SimpleDraweeView) $(rootView, R.id.contact_constellation_ic);
                // The constellation icon is loaded only for a non-empty URL.
                if (!TextUtils.isEmpty(contact.constellationUrl)) {
                    icView.setImageURI(Uri.parse(contact.constellationUrl));
                }
            }

            ImageView mobileIc = (ImageView) $(rootView, R.id.contact_mobile_ic);
            // The mobile icon is shown and the row made clickable only when showMobile is set. The
            // click still rechecks the number, because the flag and the number are separate
            // fields.
            if (contact.showMobile) {
                mobileIc.setVisibility(View.VISIBLE);
                View mobileLayout = $(rootView, R.id.contact_mobile_layout);
                bindClick(mobileLayout, new OnThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (TextUtils.isEmpty(contact.mobile)) {
                            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_phone_invalid);
                        } else {
                            // Asks for confirmation with msg_call_confirm formatted with the
                            // number. Any exception thrown by callPhone becomes a "call failed"
                            // toast instead of propagating.
                            DialogUtils.showSimpleConfirmDialog(getActivity(),
                                    String.format(getString(R.string.msg_call_confirm), contact.mobile), new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            try {
                                                DeviceUtils2.callPhone(getActivity(), contact.mobile);
                                            } catch (Exception e) {
                                                ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_call_fail);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                        }
                    }
                });
            }

            ImageView telIc = (ImageView) $(rootView, R.id.contact_tel_ic);
            if (contact.showTel) {
                telIc.setVisibility(View.VISIBLE);
                View telLayout = $(rootView, R.id.contact_tel_layout);
                bindClick(telLayout, new OnThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (TextUtils.isEmpty(contact.tel)) {
                            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_tel_invalid);
                        } else {
                            DialogUtils.showSimpleConfirmDialog(getActivity(),
                                    String.format(getString(R.string.msg_call_confirm), contact.tel), new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            try {
                                                // Dashes are stripped before dialing: "010-1234"
                                                // becomes "0101234". The stripped value is written
                                                // back into contact.tel, so later dialogs show it
                                                // without dashes.
                                                contact.tel = contact.tel.replace("-", "");
                                                DeviceUtils2.callPhone(getActivity(), contact.tel);
                                            } catch (Exception e) {
                                                ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_call_fail);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                        }
                    }
                });
            }

            ImageView emailIc = (ImageView) $(rootView, R.id.contact_email_ic);
            if (contact.showEmail) {
                emailIc.setVisibility(View.VISIBLE);
                View emallLayout = $(rootView, R.id.contact_emall_layout);
                bindClick(emallLayout, new OnThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (TextUtils.isEmpty(contact.email)) {
                            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_email_invalid);
                        } else {
                            try {
                                // Opens an email to the contact with an empty subject and body;
                                // any exception is turned into a toast.
                                DeviceUtils2.sendEmail(getActivity(), contact.email, "", "");
                            } catch (Exception e) {
                                ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_send_email_fail);
                            }
                        }
                    }
                });
            }

            // Tapping the avatar opens the large image in a dialog only when largeAvatar is
            // non-empty; otherwise the tap does nothing.
            bindClick($(rootView, R.id.contact_avatar_container), new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (!TextUtils.isEmpty(contact.largeAvatar)) {
                        DialogUtils.showPicDialog(getActivity(), contact.largeAvatar);
                    }
                }
            });
        }

        @Override
        public void attachPresenter(BasePresenter<Contact> loader) {
            // checkNotNull throws NullPointerException for a null presenter, so the field is never
            // replaced with null here.
            ContactDetailFragment.this.loader = com.google.common.base.Preconditions.checkNotNull(loader);
        }

        @Override
        public void showError() {

        }
    };

    /**
     * Ignores modelId and, when a callback is given, reports the contact field as a success inside
     * fetchModel itself, with no remote lookup.
     */
    private final ModelRepository<Contact> dataProvider = new ModelRepository<Contact>() {
        @Override
        public void fetchModel(String modelId, ModelCallback<Contact> callback) {
            if (callback != null) {
                callback.onSuccess(contact);
            }
        }
    };

    @Override
    protected String getPageName() {
        return "ContactDetailFragment";
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(R.string.label_contact_detail);
        // The layout is inflated before the argument checks, so rootView is set even when the page
        // finishes early.
        rootView = inflater.inflate(R.layout.layout_contact_detail, null);
        // A missing "contact" key or a null parcelable finishes the page and returns no content
        // view. No presenter is built in either case.
        if (!getArguments().containsKey("contact")) {
            finish();
            return null;
        }

        contact = getArguments().getParcelable("contact");
        if (contact == null) {
            finish();
            return null;
        }

        // The presenter is built only after contact is known to be non-null, because dataProvider
        // returns that field.
        loader = new BasePresenter<>(dataProvider, contactCallback);
        loader.loadData("");

        return rootView;
    }

    /**
     * Builds "label    content" with four spaces between the two parts. It colours [0,
     * labelLength) with btn_main4 and the rest, spaces included, with text1. For the label "Tel"
     * and content "123", fullContent is "Tel    123" (10 chars), so the spans cover 0–3 and 3–10.
     */
    private SpannableStringBuilder formatLabel(int labelRes, String content) {
        String label = getResources().getString(labelRes);
        String fullContent = label + "    " + content;

        SpannableStringBuilder builder = new SpannableStringBuilder(fullContent);
        int labelLength = label.length();
        ForegroundColorSpan fcsLabel = new ForegroundColorSpan(getResources().getColor(R.color.btn_main4));
        ForegroundColorSpan fcsContent = new ForegroundColorSpan(getResources().getColor(R.color.text1));
        builder.setSpan(fcsLabel, 0, labelLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(fcsContent, labelLength, fullContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }
}
