package com.quarero.lib.litepermissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarero.carnet.m.main.avn.R;

/**
 * Dialog explaining why permissions are needed, with a cancel button.
 */
public class AppSettingsDialog {

    /**
     * The builder's requestCode defaults to -1, not to this value.
     */
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    public AlertDialog mDialog;

    /**
     * Only rationale, perms, cancelable, negativeButtonText and listener shape the dialog built
     * here. object, positiveButtonText and requestCode do not reach it.
     */
    public AppSettingsDialog(@NonNull final Object object,
                              @NonNull Context context,
                              @Nullable String rationale,
                              @Nullable boolean cancelable,
                              @Nullable String positiveButtonText,
                              @Nullable String negativeButtonText,
							  @Nullable final View.OnClickListener listener,
                              @NonNull final int requestCode,
                              @NonNull final String... perms) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.liteTheme);

		// Inflated with a null root because the builder's view slot attaches it.
		View liteView = LayoutInflater.from(context).inflate(R.layout.permisson_dialog, null);
		TextView titleTv = liteView.findViewById(R.id.tv_rational_message);
		// A non-empty rationale is shown as given; otherwise the text is derived from perms.
		titleTv.setText(getRationaleMessage(context, rationale, perms));

		Button negativeButton = liteView.findViewById(R.id.btn_cancel);
		negativeButton.setText(negativeButtonText);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs. listener must be non-null or
				// this click throws.
				dismiss();
				listener.onClick(v);
			}
		});
		builder.setView(liteView);
        // With cancelable false, back and outside touches do not close it, so the cancel button is
        // the only exit and the listener always runs.
        builder.setCancelable(cancelable);
        mDialog = builder.create();
    }

    public final String getRationaleMessage(@NonNull Context context, @Nullable String rationale,
                                       @NonNull String... permissions) {
        if (!TextUtils.isEmpty(rationale)) {
            return rationale;

        } else {
            Resources res = context.getResources();
            String[] allPermissions = res.getStringArray(R.array.dangerous_permissions);
            String[] allPermissionsPrompt = res.getStringArray(R.array.dangerous_permissions_prompt);
            // permissions must be non-null when the rationale is empty. dangerous_permissions and
            // dangerous_permissions_prompt are paired by index and need the same order and length.
            // On duplicates the last match wins; an unmatched permission formats with no prompt
            // text.
            if (permissions.length == 1) {
            	String prompt = "";
            	for (int i = 0; i < allPermissions.length; i++) {
                    if (allPermissions[i].equals(permissions[0])) {
                        prompt = allPermissionsPrompt[i];
                    }
                }
                // The prompt is substituted into the format_rationale_one string.
                return String.format(res.getString(R.string.format_rationale_one), prompt);
            } else {
            	// Zero or several permissions all get the same generic text.
            	return res.getString(R.string.format_rationale_other);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void startForResult(Object object, Intent intent, int requestCode) {
        // Dispatches by host type; any other object is silently ignored.
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, requestCode);

        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, requestCode);

        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, requestCode);
        }
    }

    public void dismiss(){
        mDialog.dismiss();
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Builder for an {@link AppSettingsDialog}.
     */
    public static class Builder {

        public boolean cancelable;
        public String positiveButtonText;
        public String negativeButtonText;
        public View.OnClickListener negativeListener;
        /**
         * -1 unless setRequestCode is called.
         */
        public int requestCode = -1;
        public Object object;
        public Context context;
        public String rationale;
        public String[] permissions;

        /**
         * Create a new Builder for an {@link AppSettingsDialog}.
         *
         * @param activity  the {@link Activity} in which to display the dialog.
         * @param rationale message to display in the dialog.
         */
        public Builder(@NonNull Activity activity, @NonNull String rationale) {
            object = activity;
            context = activity;
            this.rationale = rationale;
        }

		/**
		 * rationale stays null here until setRationale, so the message falls back to these
		 * permissions.
		 */
		public Builder(@NonNull Activity activity, @NonNull String... permissions) {
            object = activity;
            context = activity;
            this.permissions = permissions;
        }

        /**
         * Create a new Builder for an {@link AppSettingsDialog}.
         *
         * @param fragment  the {@link android.app.Fragment} in which to display the dialog.
         * @param rationale message to display in the dialog.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public Builder(@NonNull android.app.Fragment fragment, @NonNull String rationale) {
            object = fragment;
            // getActivity() is null while the fragment is detached, and building the dialog then
            // fails.
            context = fragment.getActivity();
            this.rationale = rationale;
        }

        /**
         * Create a new Builder for an {@link AppSettingsDialog}.
         *
         * @param fragment  the {@link Fragment} in which to display the dialog.
         * @param rationale message to display in the dialog.
         */
        public Builder(@NonNull Fragment fragment, @NonNull String rationale) {
            object = fragment;
            context = fragment.getContext();
            this.rationale = rationale;
        }

        /**
         * Set the custom rationale message to display to the user in the dialog.
         */
        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /**
         * Set the positive button text.
         */
        public Builder setPositiveButton(String positive) {
            this.positiveButtonText = positive;
            return this;
        }

        /**
         * Set the custom negative message to display in the dialog.
         */
        public Builder setNegativeButton(String negative, View.OnClickListener listener) {
        	this.negativeButtonText = negative;
            this.negativeListener = listener;
        	return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
		
		/**
         * Set the request code. The default value is -1.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Create the {@link AppSettingsDialog}.
         */
        public AppSettingsDialog create() {
            // Each call builds a new dialog; the builder's fields are passed through unchanged.
            return new AppSettingsDialog(object, context, rationale, cancelable, positiveButtonText, negativeButtonText, negativeListener, requestCode, permissions);
		}
	}
}
