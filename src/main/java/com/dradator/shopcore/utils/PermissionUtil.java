/*
 * Drives a runtime permission request for one activity through Dexter. The constructor stores the
 * activity, listener and permission array and runs checkPermissions at once. If everything is
 * already granted, that calls listener.onPermissionSuccess; otherwise it starts a Dexter check
 * with SinglePermissionHandler or MultiPermissionHandler, and when AppInfoUtil.isHuaweiDevice()
 * returns true it shows a hint through SnackbarHelper. The static helpers take an instance and
 * share its fields: showRationaleDialog and showSettingDialog build dialogs whose buttons resolve
 * the Dexter token or open settings, and dismissHint clears the hint. permissionLabel supplies the
 * labels for all of them.
 */
package com.dradator.shopcore.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import app.ui.AppContextHolder;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterBuilder;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.dradator.shopcore.R;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {
    public Activity activity;
    /**
     * Keeps rationale dialogs from stacking: the first showRationaleDialog call sets it, and later
     * calls return early while it stays true. In this file only the constructor sets it to false.
     */
    public boolean requesting;
    public String[] permissions;

    /**
     * Set only when the hint is shown; dismissHint uses it to decide whether to call
     * SnackbarHelper.dismiss().
     */
    public SnackbarHelper hintBar;

    public PerListener listener;

    // From Android 13 on, READ_EXTERNAL_STORAGE is replaced by the media permissions
    public static String[] convertPermissions(String[] permissions) {
        // Applies only when both the device and the app's targetSdkVersion are at API 33 or
        // higher; otherwise the same array is returned.
        if (CommonUtil.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            if (AppContextHolder.appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                List<String> list = new ArrayList<>();
                for (String permission : permissions) {
                    if (TextUtils.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
                        // Each READ_EXTERNAL_STORAGE expands in place into two entries, so
                        // {CAMERA, READ_EXTERNAL_STORAGE} becomes {CAMERA, READ_MEDIA_IMAGES,
                        // READ_MEDIA_VIDEO}.
                        list.add(Manifest.permission.READ_MEDIA_IMAGES);
                        permission = Manifest.permission.READ_MEDIA_VIDEO;
                    }
                    list.add(permission);
                }
                permissions = list.toArray(new String[0]);
            }
        }
        return permissions;
    }

    public PermissionUtil(Activity activity, PerListener listener, String... permissions) {
        this(activity, listener, permissions, 0);
    }

    /**
     * The array is stored unconverted, so applying convertPermissions is left to the caller.
     * checkPermissions runs before the constructor returns, so onPermissionSuccess can fire before
     * the caller holds the instance.
     */
    public PermissionUtil(Activity activity, PerListener listener, String[] permissions, int reserved) {
        this.activity = activity;
        this.listener = listener;
        this.permissions = permissions;
        requesting = false;
        checkPermissions();
    }

    public final void checkPermissions() {
        // Returns silently, calling no listener method, if any of the three fields is null.
        if (permissions == null || activity == null || listener == null) {
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            listener.onPermissionSuccess();
        } else {
            // No hint is shown if any denied permission has no label
            String[] hintText = new String[2];
            StringBuilder sb = new StringBuilder();
            for (String permission : deniedPermissions) {
                String name = permissionLabel(permission, true);
                if (TextUtils.isEmpty(name)) {
                    hintText = null;
                    break;
                }
                // A label already in the text, even as part of a longer label, is skipped;
                // READ_MEDIA_IMAGES and READ_MEDIA_VIDEO share a label, so it appears only once.
                if (!sb.toString().contains(name)) {
                    sb.append(name).append("、");
                }
            }
            if (hintText != null) {
                // Removes the single trailing "、" separator; the builder is never empty here,
                // because at least one denied permission had a label.
                sb.deleteCharAt(sb.length() - 1);
                hintText[0] = sb.toString();
                // The second placeholder is the first denied permission's description, or the
                // listener's description when descriptionRes is non-zero.
                hintText[1] = permissionLabel(deniedPermissions.get(0), false);
            }

            DexterBuilder dexterBuilder;
            // Dexter receives the full permission array, including permissions already granted,
            // not just the denied list.
            if (this.permissions.length == 1) {
                dexterBuilder = Dexter.withContext(activity).withPermission(this.permissions[0]).withListener(new SinglePermissionHandler(this));
            } else {
                dexterBuilder = Dexter.withContext(activity).withPermissions(this.permissions).withListener(new MultiPermissionHandler(this));
            }
            dexterBuilder.check();

            // The hint appears after check() starts the request, and only when every denied
            // permission had a label.
            if (hintText != null && AppInfoUtil.isHuaweiDevice()) {
                hintBar = SnackbarHelper.makeSnackbar(activity.getWindow().getDecorView(), activity.getString(R.string.shop_core_permission_hint, hintText[0], hintText[1])).setTopGravity();
                SnackbarHelper.show();
            }
        }
    }

    /**
     * With shortName true this returns the short name; with false it returns the description. A
     * non-zero listener resource replaces the description for every permission. Unknown
     * permissions give null. The listener must be non-null.
     */
    public final String permissionLabel(String permission, boolean shortName) {
        String sentence;
        if (!shortName && listener.descriptionRes() != 0) {
            return activity.getString(listener.descriptionRes());
        }
        switch (permission) {
            case Manifest.permission.READ_MEDIA_IMAGES:
            case Manifest.permission.READ_MEDIA_VIDEO:
                sentence = shortName ? activity.getString(R.string.shop_core_photos) : activity.getString(R.string.shop_core_permission_photo_desc);
                break;
            case Manifest.permission.CAMERA:
                sentence = shortName ? activity.getString(R.string.shop_core_camera) : activity.getString(R.string.shop_core_permission_photo_desc);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                sentence = shortName ? activity.getString(R.string.shop_core_storage) : activity.getString(R.string.shop_core_permission_photo_desc);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                sentence = shortName ? activity.getString(R.string.shop_core_location) : activity.getString(R.string.shop_core_permission_loc_desc);
                break;
            // Shares the storage short name with WRITE_EXTERNAL_STORAGE, so the callers' dedupe
            // shows it once, but its description is a different string.
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                sentence = shortName ? activity.getString(R.string.shop_core_storage) : activity.getString(R.string.shop_core_share_save);
                break;
            default:
                sentence = null;
        }
        return sentence;
    }

    /**
     * descriptionRes returns a string resource id, or 0 for none.
     */
    public interface PerListener {
        void onPermissionSuccess();
        void onPermissionFail();
        @StringRes
        int descriptionRes();
    }

    public static void dismissHint(PermissionUtil util) {
        // hintBar only decides whether the call is made; SnackbarHelper.dismiss() is static and is
        // not given this bar.
        if (util.hintBar != null) {
            SnackbarHelper.dismiss();
        }
    }

    public static boolean isRequesting(PermissionUtil util) {
        return util.requesting;
    }

    public static String[] getPermissions(PermissionUtil util) {
        return util.permissions;
    }

    /**
     * The title lists the unique short names of the requested permissions and silently skips
     * unknown ones; the message is shown only when the listener supplies a description.
     */
    public static void showRationaleDialog(PermissionUtil util, final PermissionToken token, List<PermissionRequest> permissions) {
        if (util.requesting) {
            return;
        }
        util.requesting = true;
        StringBuilder sb = new StringBuilder();
        for (PermissionRequest permission : permissions) {
            String name = util.permissionLabel(permission.getName(), true);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (!sb.toString().contains(name)) {
                sb.append(name).append("、");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(util.activity);
        if (util.listener.descriptionRes() != 0) {
            builder.setMessage(util.listener.descriptionRes());
        }
        builder.setTitle(util.activity.getString(R.string.shop_core_need_this_permission, sb.toString()));
        builder.setCancelable(true);
        // Confirm lets Dexter continue to the system prompt and Cancel abandons the request, both
        // through the same token.
        builder.setPositiveButton(R.string.shop_core_confirm, new ContinueClickListener(token));
        builder.setNegativeButton(R.string.shop_core_cancel, new CancelClickListener(token));
        builder.create();
        builder.show();
    }

    /**
     * Formats the unique short names into shop_core_open_setting as the title. Confirm opens the
     * app-details screen, and any dismissal, by button or otherwise, hides the hint bar through
     * DismissListener.
     */
    public static void showSettingDialog(PermissionUtil util, ArrayList<String> permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(util.activity);
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            String name = util.permissionLabel(permission, true);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (!sb.toString().contains(name)) {
                sb.append(name).append("、");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        builder.setTitle(util.activity.getString(R.string.shop_core_open_setting, sb.toString()));
        builder.setPositiveButton(R.string.shop_core_confirm, new OpenSettingListener(util));
        builder.setNegativeButton(R.string.shop_core_cancel, new DismissClickListener());
        builder.setOnDismissListener(new DismissListener(util));
        builder.create();
        builder.show();
    }
}
