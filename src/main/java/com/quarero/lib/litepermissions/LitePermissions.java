package com.quarero.lib.litepermissions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.quarero.carnet.m.main.avn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Helpers for checking and requesting Android runtime permissions from an Activity or Fragment.
 * Results are reported through {@link PermissionCallbacks}.
 */
public class LitePermissions {

    public static final String TAG = "LitePermissions";

    /**
     * Callback for when a permission is requested.
     */
    public interface PermissionCallbacks {
        /**
         *
         * @param requestCode The request code passed in
         *     {@link #requestPermissions(Object, int, String...)}.
         *
         * @param deniedPermissions The permissions which were denied.
         */
        void onPermissionCallback(int requestCode, List<String> deniedPermissions, boolean denied);
    }

    /**
     * Check that the caller is using a valid type.
     *
     * @param object Activity or Fragment host of the permission request
     */
    public static void checkCallerType(@Nullable Object object) {
        // A null host throws NullPointerException with this message.
        Objects.requireNonNull(object,"Activity or Fragment should not be null");

        final boolean isActivity = object instanceof Activity;
        final boolean isLegacyFragment = object instanceof Fragment;
        final boolean isNativeFragment = object instanceof android.app.Fragment;
        // android.app.Fragment only has requestPermissions from API 23, so that host is accepted
        // only on M and above. Any Activity and any androidx Fragment pass on every level.
        final boolean isVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (!isLegacyFragment && !isActivity && (!isNativeFragment || !isVersionCode)) {
            if (isNativeFragment)
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            else
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsCompat(
            @NonNull Object object, @NonNull String[] perms, int requestCode) {
        checkCallerType(object);
        // The result arrives in onRequestPermissionsResult of the host passed here, so a fragment
        // receives its own result.
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(perms, requestCode);
        }
    }

    /**
     *
     * Get activity from either an Activity or a Fragment.
     *
     * @param object Activity or Fragment host of the permission request
     * @return Activity instance
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Activity getActivity(@NonNull Object object) {
        // Returns null for an unsupported type or a fragment not yet attached.
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        }
        return null;
    }

    /**
     * Get context from either an Activity or a Fragment.
     *
     * @param object Activity or Fragment host of the permission request
     * @return Context instance
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Context getContext(@NonNull Object object) {
        // android.app.Fragment.getContext exists only from API 23, hence the M target. Returns
        // null for other types or a detached fragment.
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getContext();
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getContext();
        } else if (object instanceof Context) {
            return (Context) object;
        }
        return null;
    }

    /**
     * Collect the permissions that are not granted.
     *
     * @param object Activity or Fragment host of the permission request
     * @param deniedPermissions Permissions to check.
     * @return List of denied permissions
     */
    public static List<String> getDeniedPermissions(@NonNull Object object, @NonNull String... deniedPermissions) {
        // Empty input yields an empty list. Below M every permission counts as granted, so the
        // list is always empty there.
        final List<String> deniedPermissionsList = new ArrayList<>(1);
        for (String deniedPermission : deniedPermissions) {
            // The host's context is checked one permission at a time, keeping the input order in
            // the result.
            if (!hasPermissions(getContext(object), deniedPermission))
                deniedPermissionsList.add(deniedPermission);
        }
        return deniedPermissionsList;
    }

    /**
     * Request a set of permissions.
     *
     * @param object Activity or Fragment requesting permissions.
     * @param requestCode Request code/id for this request. This will be used in your
     *     Activity or Fragment's onRequestPermissionsResult method.
     * @param permissions Set of permissions required.
     */
    @SuppressLint("NewApi")
    public static void requestPermissions(@NonNull Object object, int requestCode, @NonNull String... permissions) {
        // requestPermissionsCompat repeats this check, so an invalid caller throws before anything
        // is requested.
        checkCallerType(object);
        requestPermissionsCompat(object, permissions, requestCode);
    }

    /**
     * Check if the calling context has a set of permissions, requesting them if one is missing.
     *
     * @param object Activity or Fragment host of the permission request
     * @param requestCode Request code used when the permissions are requested.
     * @param perms Permissions to check.
     * @return true if all permissions are already granted, false if at least one permission
     *     is not yet granted.
     */
    public static boolean hasPermissions(@NonNull Object object, int requestCode, @NonNull String... perms) {
        // Return true for SDK < M (runtime permissions not enforced)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M nothing is requested and the permissions are reported as held.
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        Context context = getContext(object);
        for (String perm : perms) {
            // Only an exact PERMISSION_GRANTED passes; an app-op denial counts as missing too. On
            // the first missing permission the whole perms set is requested, granted ones
            // included, and false means a request is now pending.
            if (PermissionChecker.checkPermission(context,perm, Process.myPid(), Process.myUid(),context.getPackageName()) != PermissionChecker.PERMISSION_GRANTED) {
                requestPermissions(object, requestCode, perms);
                return false;
            }
        }

        // Empty perms returns true without requesting anything.
        return true;
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param object Activity, Fragment or Context to check with
     * @param perms Permissions to check.
     * @return true if all permissions are already granted, false if at least one permission
     *     is not yet granted.
     */
    public static boolean hasPermissions(@NonNull Object object, @NonNull String... perms) {
        // Return true for SDK < M (runtime permissions not enforced)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        // Empty perms returns true.
        Context context = getContext(object);
        for (String perm : perms) {
            // Unlike the overload with a request code, this one only checks and never triggers a
            // request.
            boolean hasPerm =  PermissionChecker.checkPermission(context,perm, Process.myPid(), Process.myUid(),context.getPackageName())
                    == PermissionChecker.PERMISSION_GRANTED;

            if (!hasPerm) {
                return false;
            }
        }

        return true;
    }

    /**
     * Handle the result of a permission request. If any permission is denied, a dialog with
     * the rationale is shown and the callback runs when it is cancelled; otherwise
     * {@link PermissionCallbacks#onPermissionCallback(int, List, boolean)} is called directly.
     *
     * @param object Object requesting the permissions
     * @param rationale message shown in the dialog.
     * @param requestCode requestCode argument to permission result callback.
     * @param permissions permissions argument to permission result callback.
     * @param grantResults grantResults argument to permission result callback.
     * @param callbacks PermissionCallbacks for added callback methods.
     */
    public static void processResult(@NonNull Object object,
                                     final String rationale,
                                     @NonNull final int requestCode,
                                     @NonNull final String permissions[],
                                     @NonNull int[] grantResults,
                                     @NonNull final PermissionCallbacks callbacks) {

        // Denial is recomputed from the current grant state rather than read from grantResults.
        final List<String> deniedPermissions = getDeniedPermissions(object, permissions);
        if (!deniedPermissions.isEmpty()) {

			// The host must be attached, since a null activity makes getString throw below.
			Activity activity = getActivity(object);
            // The permissions are passed so that a null or empty rationale still yields a message
            // derived from them.
            new AppSettingsDialog.Builder(activity,permissions)
                    .setRationale(rationale)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.permission_btn_settings))
                    .setNegativeButton(activity.getString(R.string.permission_btn_cancel),new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								callbacks.onPermissionCallback(requestCode,deniedPermissions,true);
							}
						}
                    )
                    .setRequestCode(requestCode)
                    .create()
                    .show();
		
		}else{
            // All permissions were granted
			callbacks.onPermissionCallback(requestCode,deniedPermissions,deniedPermissions.size() != 0);
        }
    }

    /**
     * Handle the result of a permission request without showing a dialog and report the
     * denied permissions through {@link PermissionCallbacks#onPermissionCallback(int, List, boolean)}.
     *
     * @param object Object requesting the permissions
     * @param requestCode requestCode argument to permission result callback.
     * @param permissions permissions argument to permission result callback.
     * @param grantResults grantResults argument to permission result callback.
     * @param callbacks PermissionCallbacks for added callback methods.
     */
    public static void processResultNoRationale(@NonNull Object object,
                                                @NonNull final int requestCode,
                                                @NonNull final String permissions[],
                                                @NonNull int[] grantResults,
                                                @NonNull final PermissionCallbacks callbacks) {

        // The flag is true whenever a permission is still not granted; grantResults is not
        // consulted.
        final List<String> deniedPermissions = getDeniedPermissions(object, permissions);
        callbacks.onPermissionCallback(
                requestCode, deniedPermissions,deniedPermissions.size() != 0);
    }
}
