/*
 * Collects one emergency contact's name, phone and address and returns it to the calling activity
 * as a result. Each row opens WriteInfoFragment for result with its own request code (86 name, 103
 * phone, 120 address), and onActivityResult puts the returned "input_content" text into the
 * matching TextView. Submit reads the three views, requires name and phone, and fills the
 * EmergencyContact from the arguments, or a new one. It then sets RESULT_OK with "contact" and the
 * unchanged "position". The back button and the title-bar left button both go through
 * confirmDiscardIfEdited, which asks before leaving whenever any field holds text.
 */
package com.valrodor.uzenith.module.profile.info.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.EmergencyContact;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ToastUtils;

/**
 * 紧急联系人填写信息
 */
public class EmergencyContactFragment extends TitleBarFragment {
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private Button submitButton;
    private String title;
    /**
     * Read from the arguments and copied into the result intent untouched.
     */
    private int position;
    /**
     * Prefills the views when given; on submit it is filled in, or created if null, and returned
     * in the result.
     */
    private EmergencyContact contact;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    /**
     * Finishes and returns null when the "title" argument is missing or empty, so no view is
     * built; otherwise it reads the arguments, inflates the layout and wires the three row
     * handlers and the submit handler.
     */
    @Override
    protected View getContentView(LayoutInflater inflater) {
        View nameLayout;
        View phoneLayout;
        View addressLayout;

        if (TextUtils.isEmpty(getArguments().getString("title"))) {
            finish();
            return null;
        }

        this.title = getArguments().getString("title");
        position = getArguments().getInt("position");
        this.contact = getArguments().getParcelable("contact");

        setTitle(title);
        // Leaves at once only when every field is empty; otherwise the confirm dialog decides.
        setLeftViewListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!confirmDiscardIfEdited()) {
                    finish();
                }
            }
        });

        View view = inflater.inflate(R.layout.layout_personal_info_detail_emergency_contact, null);
        nameLayout = $(view, R.id.emergency_contact_name_layout);
        nameView = (TextView) $(view, R.id.emergency_contact_name);
        phoneLayout = $(view, R.id.emergency_contact_phone_layout);
        phoneView = (TextView) $(view, R.id.emergency_contact_phone);
        addressLayout = $(view, R.id.emergency_contact_address_layout);
        addressView = (TextView) $(view, R.id.emergency_contact_address);
        submitButton = (Button) $(view, R.id.submit);


        // Prefill comes only from the passed contact; with none the fields start empty.
        if (contact != null) {
            nameView.setText(contact.name);
            phoneView.setText(contact.phone);
            addressView.setText(contact.address);
        }

        bindClick(nameLayout, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle b = new Bundle();
                // getString needs an attached fragment, so a detached one passes an empty title
                // instead.
                b.putString("title", isAdded() ? getString(R.string.label_name) : "");

                // This request code must match the case in onActivityResult that fills the name
                // view; 103 and 120 below pair the same way with phone and address.
                PageNavigator.startSinglePageForResult(EmergencyContactFragment.this, WriteInfoFragment.class, b, 86);
            }
        });
        bindClick(phoneLayout, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle b = new Bundle();
                b.putString("title", isAdded() ? getString(R.string.label_phone) : "");
                PageNavigator.startSinglePageForResult(EmergencyContactFragment.this, WriteInfoFragment.class, b, 103);
            }
        });
        bindClick(addressLayout, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Bundle b = new Bundle();
                b.putString("title", isAdded() ? getString(R.string.label_address) : "");
                PageNavigator.startSinglePageForResult(EmergencyContactFragment.this, WriteInfoFragment.class, b, 120);
            }
        });
        bindClick(submitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // Trimmed values are both checked and stored, so "  a  " is saved as "a" and a
                // name made only of spaces counts as empty.
                String name = nameView.getText().toString().trim();
                String phone = phoneView.getText().toString().trim();
                String address = addressView.getText().toString().trim();

                // Name is checked before phone, so with both empty only the name tip shows;
                // address may stay empty.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_name);
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(getActivity(), R.string.tip_input_phone);
                } else {
                    if (contact == null) contact = new EmergencyContact();
                    contact.name = name;
                    contact.phone = phone;
                    contact.address = address;

                    Intent intent = new Intent();
                    intent.putExtra("contact", contact);
                    intent.putExtra("position", position);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return confirmDiscardIfEdited();
    }

    /**
     * Returns true when it has shown the confirm dialog and false when all three trimmed fields
     * are empty. Confirming finishes the page and cancelling keeps it open. Values prefilled from
     * the passed contact count as content too.
     */
    private boolean confirmDiscardIfEdited() {
        if (!TextUtils.isEmpty(nameView.getText().toString().trim())
                || !TextUtils.isEmpty(phoneView.getText().toString().trim())
                || !TextUtils.isEmpty(addressView.getText().toString().trim())) {
            DialogUtils.showTitledConfirmDialog(getActivity(), getString(R.string.tip_not_save_content),
                    getString(R.string.label_abort), getString(R.string.cancel), new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            EmergencyContactFragment.this.finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results leave the fields as they are.
        if (data != null && resultCode == Activity.RESULT_OK) {
            String input = data.getStringExtra("input_content");
            // An empty reply is ignored, so it never clears a field that is already filled.
            if (TextUtils.isEmpty(input)) return;

            switch (requestCode) {
                case 103:
                    phoneView.setText(input);
                    break;
                case 86:
                    nameView.setText(input);
                    break;
                case 120:
                    addressView.setText(input);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getPageName() {
        return "EmergencyContactFragment";
    }
}
