package com.wm.voicetoword.utils;

import io.reactivex.functions.Consumer;

/**
 * Consumer of a permission request result, where false means denied.
 */
class PermissionUtil$4$1
        implements Consumer<Boolean> {
    final PermissionUtil$4 outer;

    PermissionUtil$4$1(PermissionUtil$4 outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Boolean aBoolean)
            throws Exception {
        // On denial, a stored true under the permission key reports failure at once. Otherwise
        // access$000 receives the same context, permission, code, listener and flag.
        if (!aBoolean.booleanValue()) {
            boolean isNeverShowRequestTip = ((Boolean) SharedPreferencesUtils.get(this.outer.val$context, this.outer.val$permission, Boolean.valueOf(false))).booleanValue();
            if (isNeverShowRequestTip) {
                if (this.outer.val$resultListener != null) {
                    this.outer.val$resultListener.checkResult(false, this.outer.val$REQUEST_PERMISSIONS_CODE);
                }
            }
            else {
                PermissionUtil.access$000(this.outer.val$context, this.outer.val$permission, this.outer.val$REQUEST_PERMISSIONS_CODE, this.outer.val$resultListener, this.outer.val$shouldShowTip);
            }
        }
        else if (this.outer.val$resultListener != null) {
            this.outer.val$resultListener.checkResult(true, this.outer.val$REQUEST_PERMISSIONS_CODE);
        }
    }
}
