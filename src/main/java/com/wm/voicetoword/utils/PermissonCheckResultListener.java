package com.wm.voicetoword.utils;

/**
 * Callback carrying the grant result and the caller's request code.
 */
public abstract interface PermissonCheckResultListener {
    public abstract void checkResult(boolean granted, int requestCode);
}
