/*
 * Edits one text value for a record and returns it to the page that started this one.
 * getContentView reads the title, type, current content, position and required flag from the
 * arguments, finishing at once when the title is empty, and then sets input limits by type. Save
 * returns the trimmed text together with the same position. Back, from the title bar or the
 * system, goes through confirmDiscardChanges, which asks before dropping edited text.
 */
package com.valrodor.uzenith.module.profile.info.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * Write info fragment
 */
public class WriteInfoFragment extends TitleBarFragment {
    private TextView limitLabel;
    private int inputType;
    private EditText contentInput;
    private TextView wordCountView;
    private String title;
    private String originalContent;
    private int position;
    private boolean required;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater layoutInflater) {
        View view = null;

        if (TextUtils.isEmpty(getArguments().getString("title"))) {
            finish();
        } else {
            title = getArguments().getString("title");
            inputType = getArguments().getInt("type");
            originalContent = getArguments().getString("input_content");
            position = getArguments().getInt("position");
            required = getArguments().getBoolean("is_must");

            setTitle(title);
            setLeftViewListener(new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // confirmDiscardChanges returns true when it has shown its dialog, and the
                    // dialog then finishes the page on confirm.
                    if (!confirmDiscardChanges()) {
                        finish();
                    }
                }
            });

            setRightView(getString(R.string.save), new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Required fields reject blank or whitespace-only text, while optional fields
                    // may return an empty string.
                    if (TextUtils.isEmpty(contentInput.getEditableText().toString().trim()) && required) {
                        ToastUtils.show(getActivity(), R.string.msg_content_not_null);
                    } else {
                        Intent data = new Intent();
                        data.putExtra("position", position);
                        data.putExtra("input_content", contentInput.getEditableText().toString().trim());
                        getActivity().setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            });

            view = layoutInflater.inflate(R.layout.layout_personal_write_info, null);
            contentInput = $(view, R.id.detail_write_content);
            wordCountView = $(view, R.id.detail_write_number);
            limitLabel = $(view, R.id.detail_write_count);
            // Set inputType and limit text
            switch (inputType) {
                case 10:
                    limitLabel.setText("/30");
                    contentInput.setFilters(new InputFilter[]{ViewHelper.createEmojiFilter(), new InputFilter.LengthFilter(30)});
                    break;
                case 11:
                    contentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    contentInput.setMinLines(6);
                    limitLabel.setText("/25");
                    contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                    break;
                default:
                    contentInput.setFilters(new InputFilter[]{ViewHelper.createEmojiFilter(), new InputFilter.LengthFilter(100)});
                    break;
            }

            if (inputType == 11) {
                contentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // The hint is built from the page title.
            contentInput.setHint(new StringBuffer().append("请输入").append(title).append("...").toString());
            // The counter is set here only for prefilled text; otherwise it keeps the layout's
            // value until the first edit.
            if (!TextUtils.isEmpty(originalContent)) {
                contentInput.setText(originalContent);
                wordCountView.setText("" + contentInput.getText().length());
                // The cursor is placed at the end of the prefilled text.
                contentInput.setSelection(contentInput.getText().length());
            }
            contentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This counts the characters that remain after the input filters have applied.
                    wordCountView.setText("" + s.length());
                }
            });
        }
        return view;

    }

    @Override
    public boolean onBackPressed() {
        return confirmDiscardChanges();
    }

    private boolean confirmDiscardChanges() {
        // The dialog appears only when the trimmed text is non-empty and differs from the
        // original. For example, original "abc" and text "abc " trim to equal values, so there is
        // no prompt. Text cleared to blank also closes without a prompt.
        if (!TextUtils.isEmpty(contentInput.getEditableText().toString().trim())
                && !StringUtils.equalsNullSafe(contentInput.getEditableText().toString().trim(), originalContent)) {
            DialogUtils.showTitledConfirmDialog(getActivity(),
                    getString(R.string.tip_not_save_content),
                    getString(R.string.label_abort),
                    getString(R.string.cancel),
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            // Returning true tells callers the dialog now decides whether the page finishes.
            return true;
        }
        // Returning false lets the title bar handler finish the page, and lets onBackPressed pass
        // the back press on.
        return false;
    }

    @Override
    protected String getPageName() {
        return "PersonalDetailWriteInfoFragment";
    }
}
