/*
 * Declares one callback carrying a grant flag and its request code.
 */
package com.wm.voicetoword.utils;

public interface PermissonCheckResultListener {
    void checkResult(boolean granted, int requestCode);
}
