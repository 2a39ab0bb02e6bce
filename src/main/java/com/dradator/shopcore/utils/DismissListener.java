/*
 * Whenever the dialog it is attached to closes, by any route, this hides the permission hint bar
 * through PermissionUtil.dismissHint.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final PermissionUtil permissionUtil;

    public DismissListener(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PermissionUtil.dismissHint(permissionUtil);
    }
}
