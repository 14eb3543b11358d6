/*
 * Stand-in for the code-scanner library, which no registry here serves: the preview comes from
 * android.hardware.Camera and each preview frame is decoded with zxing.
 */
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
