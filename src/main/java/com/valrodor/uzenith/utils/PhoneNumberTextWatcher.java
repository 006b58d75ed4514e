/*
 * Formats a phone number typed into an EditText as groups of 3, 4 and the rest, separated by
 * spaces, and shows the clear button only while there is text. A key listener set in the
 * constructor flags a pressed delete key, and the next afterTextChanged consumes that flag to trim
 * a trailing space instead of reformatting. The constructor installs only that key listener,
 * replacing any earlier one; the watcher itself still has to be added to the same EditText.
 */
package com.valrodor.uzenith.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * 电话号码输入自动添加空格
 * 
 */
public class PhoneNumberTextWatcher implements TextWatcher {

	/**
	 * Held weakly so the watcher does not keep the view alive; later uses skip the update once the
	 * view is gone.
	 */
	private WeakReference<EditText> editTextRef;

	private boolean deleteKeyPressed;

	private View clearButton;

	public PhoneNumberTextWatcher(EditText editText, View clearButton) {
		this.clearButton = clearButton;
		editTextRef = new WeakReference<EditText>(editText);
		// Returning false leaves the delete key to its normal handling; only the flag is recorded.
		editTextRef.get().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					deleteKeyPressed = true;
				}
				return false;
			}
		});
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (clearButton != null) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
			// Without this branch, deleting the "1" from "138 1" leaves "138 ", which reformatting
			// would turn straight back into "138 ", so the cursor could never get past the space;
			// trimming gives "138".
			if (deleteKeyPressed) {
				deleteKeyPressed = false;
				String value = s.toString();
				// 删除空格
				if (value.endsWith(" ")) {
					EditText editText = editTextRef.get();
					if (editText != null) {
						// Detaching first keeps setText from re-entering afterTextChanged; the
						// watcher is re-added right after.
						editText.removeTextChangedListener(this);
						editText.setText(value.trim());
						editText.setSelection(editText.getText().toString()
								.length());
						editText.addTextChangedListener(this);
					}
				}
			} else {
				String iphoneValue = s.toString();
				String p1 = "";
				String p2 = "";
				String p3 = "";
				if (iphoneValue != null && iphoneValue.length() > 0) {
					// Spaces are stripped and the digits split at 3 and 7, e.g. "13812345678"
					// becomes "138 1234 5678". A full group gets its trailing space even with
					// nothing after it, so "1381234" becomes "138 1234 "; digits past the seventh
					// all go into the last group.
					String tempValue = iphoneValue.replace(" ", "");// 将空格清除
					if (tempValue.length() >= 3) {
						p1 = new String(tempValue.substring(0, 3));
					} else if (tempValue.length() < 3) {
						p1 = new String(tempValue.substring(0, tempValue
								.length()));
					}

					if (tempValue.length() >= 7) {
						p2 = new String(tempValue.substring(3, 7));
						p3 = new String(tempValue.substring(7, tempValue
								.length()));
					} else if (tempValue.length() > 3 && tempValue.length() < 7) {
						p2 = new String(tempValue.substring(3, tempValue
								.length()));
					}

					StringBuffer sb = new StringBuffer();

					if (p1 != null && p1.length() > 0) {
						sb.append(p1);
						if (p1.length() == 3) {
							sb.append(" ");
						}
					}

					if (p2 != null && p2.length() > 0) {
						sb.append(p2);
						if (p2.length() == 4) {
							sb.append(" ");
						}
					}

					if (p3 != null && p3.length() > 0) {
						sb.append(p3);
					}

					EditText editText = editTextRef.get();
					if (editText != null) {
						editText.removeTextChangedListener(this);
						editText.setText(sb.toString());
						// The cursor is always moved to the end of the rebuilt text, wherever the
						// edit happened.
						editText.setSelection(editText.getText().toString()
								.length());
						editText.addTextChangedListener(this);
					}
				} else {
					EditText editText = editTextRef.get();
					if (editText != null) {
						editText.removeTextChangedListener(this);
						editText.setText("");
						editText.addTextChangedListener(this);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
