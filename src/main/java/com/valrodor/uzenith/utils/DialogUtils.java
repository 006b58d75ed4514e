/*
 * Builds and shows the app's popup dialogs: loading spinner, reject-reason input, password check,
 * QR code, confirms, document-name input, picture preview, info card and gesture dialogs. Most
 * popups come from createPopupDialog and are kept in one of two static slots, currentDialog or
 * confirmDialog. Each show method first dismisses whatever sits in its slot, so only one dialog
 * per slot is open at a time. The dismiss listener installed by createPopupDialog clears a slot
 * once its dialog closes. Button handlers dismiss the dialog before calling the caller's callback,
 * and exceptions from show or dismiss are printed rather than thrown.
 */
package com.valrodor.uzenith.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ResponseCallback;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.module.BaseDialog;
import com.valrodor.uzenith.module.profile.ProfileChooserDialog;
import com.valrodor.uzenith.module.profile.ProfileChooserDialog.OnProfileSelectedListener;
import com.valrodor.uzenith.module.session.GestureSetupDialog;
import com.valrodor.uzenith.module.session.GestureSetupDialog.SetupListener;
import com.valrodor.uzenith.module.session.GestureUnlockDialog;
import com.valrodor.uzenith.module.session.GestureUnlockDialog.UnlockListener;
import com.valrodor.uzenith.module.session.UserSession;

public class DialogUtils
{
	/**
	 * Slot shared by every popup except the configurable confirm; replaced by each show call and
	 * cleared by the dismiss listener from createPopupDialog.
	 */
	private static BaseDialog currentDialog;
	/**
	 * Separate slot so the configurable confirm dialog can stay open on top of whatever
	 * currentDialog holds.
	 */
	private static BaseDialog confirmDialog;

	/**
	 * Returns the loading dialog even when show threw, so callers can always pass it to
	 * dismissDialog later.
	 */
	public static Dialog showLoadingDialog(final Context context)
	{
		dismissPopup(currentDialog);
		currentDialog = createPopupDialog(context, R.style.LoadingPopupDialogTheme, R.layout.layout_loading, -1, false, false, R.style.Animation_Fade);
		try
		{
			currentDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return currentDialog;
	}

	/**
	 * Null-tolerant dismiss for any dialog, including ones not held in a slot, such as the loading
	 * dialog handed out to callers.
	 */
	public static void dismissDialog(Dialog dialog)
	{
		if (dialog != null)
		{
			try
			{
				dialog.dismiss();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * labelsType 1 or 2 replaces all three quick labels, 3 replaces two and hides the third, and
	 * any other value keeps the texts from the layout.
	 */
	public static void showRejectReasonDialog(final Context context, int labelsType, final RejectReasonCallback callback)
	{
		dismissPopup(currentDialog);
		currentDialog = createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_reject_reason, -1, false, true, R.style.Animation_Popup);
		final EditText reason = (EditText) ViewHelper.findDialogView(currentDialog, R.id.input_reject);
		final TextView label1 = (TextView) ViewHelper.findDialogView(currentDialog, R.id.label1);
		final TextView label2 = (TextView) ViewHelper.findDialogView(currentDialog, R.id.label2);
		final TextView label3 = (TextView) ViewHelper.findDialogView(currentDialog, R.id.label3);
		View confirm = ViewHelper.findDialogView(currentDialog, R.id.confirm);
		View cancel = ViewHelper.findDialogView(currentDialog, R.id.cancel);
		switch (labelsType)
		{
			case 1:
				label1.setText("时间太长");
				label2.setText("影响工作");
				label3.setText("不符合公司规定");
				break;
			case 2:
				label1.setText("暂缓");
				label2.setText("工作无法排期");
				label3.setText("没有必要");
				break;
			case 3:
				label1.setText("理由不充分");
				label2.setText("时间异常");
				label3.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		// A tapped label's text is appended to the trimmed input, with a comma only when the input
		// is already non-empty. Example: empty input, tap label1 then label2, and the field reads
		// "label1text,label2text".
		OnClickListener labelClick = new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				switch (v.getId())
				{
					case R.id.label1:
					case R.id.label2:
					case R.id.label3:
						TextView tv = (TextView) v;
						if (TextUtils.isEmpty(reason.getText().toString().trim()))
						{
							reason.setText(new StringBuffer().append(reason.getText().toString().trim()).append(tv.getText()));
						}
						else
						{
							reason.setText(new StringBuffer().append(reason.getText().toString().trim()).append(",").append(tv.getText()));
						}
						// Moves the cursor after the appended text so further typing continues at
						// the end.
						reason.setSelection(reason.getText().length());
						break;
					default:
						break;
				}
			}
		};
		label1.setOnClickListener(labelClick);
		label2.setOnClickListener(labelClick);
		label3.setOnClickListener(labelClick);
		confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					// A blank or whitespace-only reason shows a toast and returns, leaving the
					// dialog open and the callback uncalled.
					if (TextUtils.isEmpty(reason.getText().toString().trim()))
					{
						ToastUtils.show(context, R.string.msg_empty_reason);
						return;
					}
					else
					{
						currentDialog.dismiss();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				// Runs even if dismiss threw, because the exception is caught above; the callback
				// receives the trimmed reason.
				if (callback != null)
				{
					callback.onConfirm(reason.getText().toString().trim());
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					currentDialog.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		try
		{
			currentDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Asks for the password and checks it with the server before reporting onSuccess, onFailure or
	 * onCancel to the caller.
	 */
	public static Dialog showPwdInputDialog(final Context context, final PwdInputCallback callback)
	{
		dismissPopup(currentDialog);
		currentDialog = createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_input_pwd, -1, false, true, R.style.Animation_Popup);
		final EditText password = (EditText) ViewHelper.findDialogView(currentDialog, R.id.input_pwd);
		View confirm = ViewHelper.findDialogView(currentDialog, R.id.confirm);
		View cancel = ViewHelper.findDialogView(currentDialog, R.id.cancel);
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					currentDialog.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				String pwd = password.getEditableText().toString().trim();
				// An empty trimmed password only shows a toast; no request is sent and the dialog
				// stays open.
				if (TextUtils.isEmpty(pwd))
				{
					ToastUtils.show(context, R.string.msg_empty_pwd);
				}
				else
				{
					final Dialog dialog = showLoadingDialog(context);
					// Sends the trimmed password with UserSession.getOrg(); the loading dialog
					// returned just above is closed in every outcome branch.
					ServerApi.validatePassword(UserSession.getOrg(), pwd, new ResponseCallback<Result>()
					{
						@Override
						public void onSuccess(Result object)
						{
							// Success needs all three conditions: a non-null result, code equal to
							// Result.CODE_SUCCESS and a non-empty detail; anything else is treated
							// as failure.
							if (object != null && object.code == Result.CODE_SUCCESS && !TextUtils.isEmpty(object.detail))
							{
								dismissDialog(dialog);
								try
								{
									currentDialog.dismiss();
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
								if (callback != null)
								{
									callback.onSuccess();
								}
							}
							else
							{
								// Prefers the server's own message and falls back to the generic
								// error string when the result is null or has no msg.
								if (object != null && !TextUtils.isEmpty(object.msg))
								{
									ToastUtils.show(context, object.msg);
								}
								else
								{
									ToastUtils.show(context, context.getString(R.string.msg_generic_error));
								}
								dismissDialog(dialog);
								if (callback != null)
								{
									callback.onFailure();
								}
							}
						}

						@Override
						public void onError(int errorCode, String errorMessage)
						{
							dismissDialog(dialog);
							// Transport errors show the error text when present, otherwise the
							// wrong-password string.
							if (!TextUtils.isEmpty(errorMessage))
							{
								ToastUtils.show(context, errorMessage);
							}
							else
							{
								ToastUtils.show(context, context.getString(R.string.msg_error_pwd));
							}
							if (callback != null)
							{
								callback.onFailure();
							}
						}
					}, pwd);
				}
			}
		});
		// Covers back-key cancelling. Dialog.cancel fires this listener but a plain dismiss does
		// not, so the cancel button path above does not call onCancel twice.
		currentDialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		try
		{
			currentDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return currentDialog;
	}

	public static Dialog showQrCodeDialog(Context context)
	{
		dismissPopup(currentDialog);
		// Can be closed by touching outside or by back, since both flags are true.
		currentDialog = createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_qrcode, -2, true, true, R.style.Animation_Popup);
		try
		{
			currentDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return currentDialog;
	}

	/**
	 * The profile chooser is not stored in either slot, so later show calls never dismiss it; the
	 * listener is set only when non-null.
	 */
	public static Dialog showActionSheet(Activity context, OnProfileSelectedListener listener)
	{
		ProfileChooserDialog actionSheet = new ProfileChooserDialog(context);
		actionSheet.setWindowAnimation(R.style.Animation_Popup);
		if (listener != null)
		{
			actionSheet.setSelectionListener(listener);
		}
		try
		{
			actionSheet.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return actionSheet;
	}

	/**
	 * Passes null title and button texts down, so the layout's own title and button labels stay in
	 * place.
	 */
	public static void showSimpleConfirmDialog(Context context, String content, final ConfirmCallback callback)
	{
		showTitledConfirmDialog(context, content, null, null, callback);
	}

	/**
	 * interrupted drives three things at once: outside-touch cancelling, back-key cancelling, and
	 * whether confirm closes the dialog. With false the dialog stays open after confirm and only
	 * the cancel button closes it.
	 */
	public static void showConfigurableConfirmDialog(Context context, final boolean interrupted, String title, String content, String confirm, String cancel, final ConfirmCallback callback)
	{
		dismissPopup(confirmDialog);
		confirmDialog = createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_confirm, -2, interrupted, interrupted, R.style.Animation_Popup);
		TextView confirmTitle = (TextView) ViewHelper.findDialogView(confirmDialog, R.id.confirm_title);
		TextView confirmContent = (TextView) ViewHelper.findDialogView(confirmDialog, R.id.confirm_content);
		// The title is made visible and set only for non-empty text; otherwise it keeps the
		// layout's visibility.
		if (!TextUtils.isEmpty(title))
		{
			confirmTitle.setVisibility(View.VISIBLE);
			confirmTitle.setText(title);
		}
		confirmContent.setText(TextUtils.isEmpty(content) ? "" : content);
		Button confirmBtn = (Button) ViewHelper.findDialogView(confirmDialog, R.id.confirm);
		TextView cancelBtn = (TextView) ViewHelper.findDialogView(confirmDialog, R.id.cancel);
		// Empty or null button texts keep the labels defined in the layout.
		if (!TextUtils.isEmpty(confirm))
		{
			confirmBtn.setText(confirm);
		}
		if (!TextUtils.isEmpty(cancel))
		{
			cancelBtn.setText(cancel);
		}
		confirmBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				if (interrupted)
				{
					try
					{
						confirmDialog.dismiss();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				if (callback != null)
				{
					callback.onConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					confirmDialog.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		try
		{
			confirmDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Synchronized on the class, so concurrent builds are serialized; the dialog is returned
	 * unshown and callers must call show themselves.
	 */
	public synchronized static BaseDialog createPopupDialog(Context mContext, int themeResId, int layoutResId, int width, boolean canceledOnTouchOutside, boolean cancelable, int windowAnimations)
	{
		BaseDialog dialog = new BaseDialog(mContext, themeResId);
		dialog.setContentView(layoutResId);
		dialog.setWidth(width);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setCancelable(cancelable);
		dialog.setGravity(Gravity.CENTER);
		dialog.setPosition(0, 0);
		dialog.setWindowAnimation(windowAnimations);
		// Clears the static slot that still holds this dialog once it is dismissed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				// Compares identity so that a replaced dialog whose dismiss arrives after the slot
				// was reassigned does not clear the newer dialog. Example: slot holds A, a new
				// call dismisses A and stores B; when A's dismiss is delivered, currentDialog ==
				// B, so it stays.
				if (currentDialog == d)
				{
					currentDialog = null;
				}
				if (confirmDialog == d)
				{
					confirmDialog = null;
				}
			}
		});
		return dialog;
	}

	/**
	 * Routes to showTwoButtonConfirmDialog with no title.
	 */
	public static void showTitledConfirmDialog(Context context, String content, String confirm, String cancel, final ConfirmCallback callback)
	{
		showTwoButtonConfirmDialog(context, null, content, confirm, cancel, callback);
	}

	/**
	 * Uses currentDialog, so it replaces any popup in that slot, and its content text is centered.
	 * Both buttons dismiss before calling the callback.
	 */
	public static void showTwoButtonConfirmDialog(Context context, String title, String content, String confirm, String cancel, final ConfirmCallback callback)
	{
		dismissPopup(currentDialog);
		currentDialog = createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_confirm, -2, true, true, R.style.Animation_Popup);
		TextView confirmTitle = (TextView) ViewHelper.findDialogView(currentDialog, R.id.confirm_title);
		TextView confirmContent = (TextView) ViewHelper.findDialogView(currentDialog, R.id.confirm_content);
		confirmContent.setGravity(Gravity.CENTER);
		if (!TextUtils.isEmpty(title))
		{
			confirmTitle.setVisibility(View.VISIBLE);
			confirmTitle.setText(title);
		}
		confirmContent.setText(TextUtils.isEmpty(content) ? "" : content);
		Button confirmBtn = (Button) ViewHelper.findDialogView(currentDialog, R.id.confirm);
		TextView cancelBtn = (TextView) ViewHelper.findDialogView(currentDialog, R.id.cancel);
		if (!TextUtils.isEmpty(confirm))
		{
			confirmBtn.setText(confirm);
		}
		if (!TextUtils.isEmpty(cancel))
		{
			cancelBtn.setText(cancel);
		}
		confirmBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					currentDialog.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if (callback != null)
				{
					callback.onConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					currentDialog.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		try
		{
			currentDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * docSize is a StringBuffer, which TextUtils.isEmpty and setText accept as CharSequence. The
	 * reminder, size and input views are made visible only when their text is non-empty.
	 */
	public static void showInputDocNameDialog(Context context, String reminderText, StringBuffer docSize, String defaultName, String confirm, String cancel, final DocNameCallback callback)
	{
		dismissPopup(currentDialog);
		currentDialog = createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_input_doc_name, -2, true, true, R.style.Animation_Popup);
		TextView reminder = (TextView) ViewHelper.findDialogView(currentDialog, R.id.reminder_text);
		TextView size = (TextView) ViewHelper.findDialogView(currentDialog, R.id.doc_size);
		final EditText input = (EditText) ViewHelper.findDialogView(currentDialog, R.id.input_name);
		Button confirmBtn = (Button) ViewHelper.findDialogView(currentDialog, R.id.confirm);
		TextView cancelBtn = (TextView) ViewHelper.findDialogView(currentDialog, R.id.cancel);
		if (!TextUtils.isEmpty(reminderText))
		{
			reminder.setVisibility(View.VISIBLE);
			reminder.setText(reminderText);
		}
		if (!TextUtils.isEmpty(docSize))
		{
			size.setVisibility(View.VISIBLE);
			size.setText(docSize);
		}
		if (!TextUtils.isEmpty(defaultName))
		{
			input.setVisibility(View.VISIBLE);
			input.setText(defaultName);
		}
		if (!TextUtils.isEmpty(confirm))
		{
			confirmBtn.setText(confirm);
		}
		if (!TextUtils.isEmpty(cancel))
		{
			cancelBtn.setText(cancel);
		}
		confirmBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					currentDialog.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if (callback != null)
				{
					// Passes the trimmed input, which may be empty since no check is made here.
					callback.onConfirm(input.getText().toString().trim());
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				try
				{
					currentDialog.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		try
		{
			currentDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * An empty or null url shows nothing, leaves the current popup open and returns null.
	 */
	public static Dialog showPicDialog(Context context, String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			dismissPopup(currentDialog);
			currentDialog = createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_pic, -1, true, true, R.style.Animation_Popup);
			SimpleDraweeView picDraweeView = (SimpleDraweeView) ViewHelper.findDialogView(currentDialog, R.id.single_pic);
			// Sizes the image as a square as wide as the screen, taken from the application
			// context rather than the passed context.
			int width = DeviceUtils2.getScreenWidth(UZenithApplication.sGlobalContext);
			picDraweeView.getLayoutParams().width = width;
			picDraweeView.getLayoutParams().height = width;
			picDraweeView.setImageURI(Uri.parse(url));
			picDraweeView.setOnClickListener(new OnClickListener()
			{
				@Override
				@Instrumented
				public void onClick(View v)
				{
					VdsAgent.onClick(this, v);
					// Tapping the picture closes the preview.
					currentDialog.dismiss();
				}
			});
			try
			{
				currentDialog.show();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return currentDialog;
		}
		return null;
	}

	/**
	 * Same as dismissDialog but private and limited to the slot dialogs.
	 */
	private static void dismissPopup(BaseDialog dialog)
	{
		if (dialog != null)
		{
			try
			{
				dialog.dismiss();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Gesture dialogs are kept out of both slots, so other popups never dismiss them.
	 */
	public static void showGestureSetupDialog(Activity activity, SetupListener listener)
	{
		GestureSetupDialog dialog = new GestureSetupDialog(activity);
		dialog.setWindowAnimation(R.style.Animation_Popup);
		dialog.setSetupListener(listener);
		try
		{
			dialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void showGestureUnlockDialog(Activity activity, UnlockListener listener)
	{
		GestureUnlockDialog dialog = new GestureUnlockDialog(activity);
		dialog.setWindowAnimation(R.style.Animation_Popup);
		dialog.setUnlockListener(listener);
		try
		{
			dialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the guide only once: the "gui_set_ge_p" flag is written before the dialog is shown, so
	 * it stays set even if showing fails.
	 */
	public static void showGestureGuideDialog(final Activity activity)
	{
		if (!PreferenceUtils.getBoolean("gui_set_ge_p", false))
		{
			PreferenceUtils.putBoolean("gui_set_ge_p", true);
			showInfoDialog(activity, activity.getString(R.string.label_guide_set_gesture_pwd), R.drawable.bg_guide_set_pwd, activity.getString(R.string.label_set_gesture_pwd), new InfoCallback()
			{
				@Override
				public void onButtonClick(Dialog dialog)
				{
					// Starting the gesture setup from the guide's button; on completion "ge_lo" is
					// stored as true and cancelling changes no preference.
					showGestureSetupDialog(activity, new SetupListener()
					{
						@Override
						public void onSetupCancelled()
						{
						}

						@Override
						public void onSetupComplete()
						{
							PreferenceUtils.putBoolean("ge_lo", true);
						}
					});
				}
			});
		}
	}

	/**
	 * Does nothing unless pic is a positive drawable resource id. The close button only dismisses;
	 * the action button dismisses and then calls the callback.
	 */
	public static void showInfoDialog(Context context, String content, int pic, String button, final InfoCallback callback)
	{
		if (pic > 0)
		{
			dismissPopup(currentDialog);
			currentDialog = DialogUtils.createPopupDialog(context, R.style.PopupDialogTheme, R.layout.layout_info_dialog, -2, true, true, R.style.Animation_Popup);
			SimpleDraweeView photo = (SimpleDraweeView) ViewHelper.findDialogView(currentDialog, R.id.info_pic);
			TextView info = (TextView) ViewHelper.findDialogView(currentDialog, R.id.info_text);
			Button actionBtn = (Button) ViewHelper.findDialogView(currentDialog, R.id.info_button);
			Button closeBtn = (Button) ViewHelper.findDialogView(currentDialog, R.id.info_close);
			info.setText(StringUtils.nullToEmpty(content));
			photo.setHierarchy(buildRoundedHierarchy(context, context.getResources().getDrawable(pic)));
			// The action button is hidden when its text is empty, so the callback can only fire
			// when a label was given.
			actionBtn.setVisibility(TextUtils.isEmpty(button) ? View.GONE : View.VISIBLE);
			actionBtn.setText(button);
			closeBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				@Instrumented
				public void onClick(View v)
				{
					VdsAgent.onClick(this, v);
					try
					{
						currentDialog.dismiss();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			actionBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				@Instrumented
				public void onClick(View v)
				{
					VdsAgent.onClick(this, v);
					try
					{
						currentDialog.dismiss();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					if (callback != null)
					{
						callback.onButtonClick(currentDialog);
					}
				}
			});
			try
			{
				currentDialog.show();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Uses the drawable as placeholder and rounds only the top two corners by 4 dp; bottom-right
	 * and bottom-left stay square.
	 */
	private static GenericDraweeHierarchy buildRoundedHierarchy(Context context, Drawable drawable)
	{
		return new GenericDraweeHierarchyBuilder(context.getResources()).setPlaceholderImage(drawable).setRoundingParams(RoundingParams.fromCornersRadii(DensityUtils.dpToPx(4.0F), DensityUtils.dpToPx(4.0F), 0.0F, 0.0F)).build();
	}

	/**
	 * Reports the trimmed name on confirm, or cancel from the cancel button.
	 */
	public interface DocNameCallback
	{
		void onCancel();

		void onConfirm(String name);
	}

	/**
	 * onConfirm receives a non-empty trimmed reason; empty input never reaches it.
	 */
	public interface RejectReasonCallback
	{
		void onCancel();

		void onConfirm(String reason);
	}

	/**
	 * Shared by all confirm dialogs; onCancel fires only from the cancel button, not from back or
	 * outside touch.
	 */
	public interface ConfirmCallback
	{
		void onConfirm();

		void onCancel();
	}

	/**
	 * Receives the dialog after it has already been dismissed.
	 */
	public interface InfoCallback
	{
		void onButtonClick(Dialog dialog);
	}

	/**
	 * onSuccess after a successful server check, onFailure on a failed result or request error,
	 * onCancel from the cancel button or a back-key cancel.
	 */
	public interface PwdInputCallback
	{
		void onSuccess();

		void onFailure();

		void onCancel();
	}
}
