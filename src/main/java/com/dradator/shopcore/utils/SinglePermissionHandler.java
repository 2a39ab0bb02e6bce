/*
 * Adapts Dexter's single-permission callbacks to a PermissionUtil the same way the
 * multi-permission handler does. A grant calls onPermissionSuccess and then dismissHint. A
 * rationale request goes to the shared rationale dialog, and a denial leads to the settings dialog
 * or to onPermissionFail.
 */
package com.dradator.shopcore.utils;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;

public final class SinglePermissionHandler implements PermissionListener {
    public final PermissionUtil permissionUtil;

    public SinglePermissionHandler(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public final void onPermissionDenied(PermissionDeniedResponse response) {
        // The settings dialog opens only when isRequesting is false and the denial is permanent,
        // and that path leaves the listener and hint untouched. Any other denial reports failure
        // and dismisses the hint.
        if (!PermissionUtil.isRequesting(permissionUtil) && response.isPermanentlyDenied()) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(response.getPermissionName());
            PermissionUtil.showSettingDialog(permissionUtil, permissions);
        } else {
            permissionUtil.listener.onPermissionFail();
            PermissionUtil.dismissHint(permissionUtil);
        }
    }

    @Override
    public final void onPermissionGranted(PermissionGrantedResponse response) {
        permissionUtil.listener.onPermissionSuccess();
        PermissionUtil.dismissHint(permissionUtil);
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(PermissionRequest rationale, PermissionToken token) {
        // Wrapped in a one-item list so the showRationaleDialog used for multiple permissions can
        // handle it.
        ArrayList<PermissionRequest> rationales = new ArrayList<>();
        rationales.add(rationale);
        PermissionUtil.showRationaleDialog(permissionUtil, token, rationales);
    }
}
