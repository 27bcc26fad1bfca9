// Stands in for FFmpegAndroid's LoadBinaryResponseHandler (Android-only binaries): callbacks that do nothing.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
