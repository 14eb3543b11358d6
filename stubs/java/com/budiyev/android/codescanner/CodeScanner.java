/*
 * Stand-in for the code-scanner library, which no registry here serves: the preview comes from
 * android.hardware.Camera and each preview frame is decoded with zxing on a worker thread, where
 * the decode callback is called, as in the library.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the preview on the first camera and decodes its frames until one holds a QR code. The
 * first result goes to the decode callback and the preview stops; startPreview scans again.
 */
public class CodeScanner {
    private final CodeScannerView scannerView;
    private final QRCodeReader reader = new QRCodeReader();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private DecodeCallback decodeCallback;
    private Camera camera;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        this.scannerView = scannerView;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public synchronized void startPreview() {
        if (camera != null) return;
        camera = Camera.open();
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(scannerView.getPreviewHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera frameCamera) {
                decoder.execute(new Runnable() {
                    @Override
                    public void run() {
                        decodeFrame(data, width, height);
                    }
                });
            }
        });
        camera.startPreview();
    }

    /** Preview frames are NV21, whose first width x height bytes are the luminance plane. */
    private void decodeFrame(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            reader.reset();
        }
        synchronized (this) {
            if (camera == null) return; // released, or a result already went out
            releaseResources();
        }
        if (decodeCallback != null) decodeCallback.onDecoded(result);
    }

    public synchronized void releaseResources() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
