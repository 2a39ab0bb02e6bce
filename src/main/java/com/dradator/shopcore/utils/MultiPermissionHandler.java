/*
 * Adapts Dexter's multi-permission callbacks to a PermissionUtil. Rationale requests go to its
 * rationale dialog. A completed check ends either in the listener's success or fail call followed
 * by dismissHint, or in the settings dialog when some permission is permanently denied.
 */
package com.dradator.shopcore.utils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public final class MultiPermissionHandler implements MultiplePermissionsListener {
    public final PermissionUtil permissionUtil;

    public MultiPermissionHandler(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> rationales, PermissionToken requestToken) {
        PermissionUtil.showRationaleDialog(permissionUtil, requestToken, rationales);
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        // Success only when the number of granted responses equals the length of the requested
        // permissions array. One denial among three requests takes the fail or settings path.
        if (report.getGrantedPermissionResponses().size() == PermissionUtil.getPermissions(permissionUtil).length) {
            permissionUtil.listener.onPermissionSuccess();
            PermissionUtil.dismissHint(permissionUtil);
        } else {
            // The settings dialog opens only when isRequesting is false and some permission is
            // permanently denied. It receives every denied name, not only the permanent ones, and
            // the return skips the listener and dismissHint.
            if (!PermissionUtil.isRequesting(permissionUtil) && report.isAnyPermissionPermanentlyDenied()) {
                ArrayList<String> permissions = new ArrayList<>();
                for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                    permissions.add(response.getPermissionName());
                }
                PermissionUtil.showSettingDialog(permissionUtil, permissions);
                return;
            }
            permissionUtil.listener.onPermissionFail();
            PermissionUtil.dismissHint(permissionUtil);
        }
    }
}
