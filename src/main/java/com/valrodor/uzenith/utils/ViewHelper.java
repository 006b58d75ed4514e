package com.valrodor.uzenith.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valrodor.uzenith.common.view.DrawableTouchListener;

/**
 * View lookups and small view behaviours shared by screens, adapters and dialogs.
 */
public class ViewHelper {

    /**
     * Alpha of a view while it is pressed.
     */
    private static final float PRESSED_ALPHA = 0.6f;

    private ViewHelper() {
    }

    /**
     * The cast is unchecked; a wrong target type throws ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }

    /**
     * Looks the view up in the dialog's content, the same way as findView.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findDialogView(Dialog dialog, int viewId) {
        return (T) dialog.findViewById(viewId);
    }

    /**
     * 按下时半透明，抬起或取消时恢复
     * <br/>The touch listener returns false, so the view's click handling is unchanged. A null
     * view is ignored.
     */
    public static void setPressFeedback(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 隐藏软键盘
     * @param view 当前持有输入焦点的控件，用于取得窗口
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 输入框有内容时在右侧显示清除图标，点击图标清空内容
     * <br/>The icon shows only while the text is not empty. Other compound drawables of the view
     * are kept.
     */
    public static void setClearIcon(final TextView textView) {
        if (textView == null) {
            return;
        }
        final Drawable clearIcon = textView.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Scaled to the text height, e.g. a 42 px line gets a 42 x 42 icon.
        int size = textView.getLineHeight() > 0 ? textView.getLineHeight() : clearIcon.getIntrinsicHeight();
        clearIcon.setBounds(0, 0, size, size);
        updateClearIcon(textView, clearIcon);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon(textView, clearIcon);
            }
        });
        textView.setOnTouchListener(new DrawableTouchListener() {
            @Override
            public boolean onDrawableClick(MotionEvent event, int drawableIndex) {
                // Index 2 is the right drawable, which is the clear icon whenever there is text.
                if (drawableIndex == 2) {
                    textView.setText("");
                }
                return true;
            }
        });
    }

    private static void updateClearIcon(TextView textView, Drawable clearIcon) {
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable right = TextUtils.isEmpty(textView.getText()) ? null : clearIcon;
        textView.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    /**
     * 过滤表情字符的输入过滤器
     * <br/>Removes characters outside the basic multilingual plane (most emoji), the symbol and
     * dingbat block U+2600 to U+27FF (for example ☀ and ✌) and the joiners of emoji sequences;
     * everything else is kept as typed.
     */
    public static InputFilter createEmojiFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                int i = start;
                while (i < end) {
                    int codePoint = Character.codePointAt(source, i);
                    int length = Character.charCount(codePoint);
                    boolean emoji = isEmoji(codePoint);
                    if (emoji && kept == null) {
                        kept = new StringBuilder(end - start);
                        kept.append(source, start, i);
                    } else if (!emoji && kept != null) {
                        kept.append(source, i, i + length);
                    }
                    i += length;
                }
                // null keeps the source unchanged.
                return kept == null ? null : kept.toString();
            }
        };
    }

    private static boolean isEmoji(int codePoint) {
        if (Character.isSupplementaryCodePoint(codePoint)) {
            return true;
        }
        // Variation selector-16 and the zero-width joiner glue emoji sequences together.
        if (codePoint == 0xFE0F || codePoint == 0x200D || codePoint == 0x20E3) {
            return true;
        }
        return codePoint >= 0x2600 && codePoint <= 0x27FF;
    }
}
