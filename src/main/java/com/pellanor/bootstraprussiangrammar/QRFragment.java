/*
 * Shows a camera QR scanner as an overlay: it fades in, grows its content up from the bottom edge,
 * and closes on a tap on the top view, a fling on the content, or a valid scan. Scanned text is
 * checked through TopicsDataClass.GetValidQRCode; a valid code is passed to the QRCodeListener
 * before the overlay closes, and an invalid one brings up a YSAlertFragment offering another scan.
 * The camera preview starts only with the camera feature and permission present, and is released
 * in onPause and when closing.
 */
package com.pellanor.bootstraprussiangrammar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

public class QRFragment extends Fragment {
    private CodeScanner mCodeScanner;
    /**
     * Must be set through SetQRCodeListener before a valid code can be scanned, as the scan
     * callback calls it without a null check.
     */
    private QRCodeListener qrCodeListener;
    public interface QRCodeListener {
        public boolean onQRCode(String qr_code);
    }
    public QRFragment() {}
    public void SetQRCodeListener(QRCodeListener arg_qrcode) {qrCodeListener = arg_qrcode;}
    private GestureDetectorCompat mDetector;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Made in onCreate, which runs before onViewCreated, so it exists when the content
        // layout's touch listener first uses it.
        mDetector = new GestureDetectorCompat(this.getContext(), new MyGestureListener());

    }
    /**
     * Any fling in any direction closes the overlay; other gestures are ignored.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            animateClose(getView());
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final View qrtopview = view.findViewById(R.id.qrTopView);
        qrtopview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on the first tap so further taps during the close animation do not
                // start it again.
                qrtopview.setEnabled(false);
                animateClose(view);
            }
        });

        LinearLayout mainlayout = view.findViewById(R.id.qrMainLayout);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(250);
        mainlayout.startAnimation(anim);

        LinearLayout contentlayout = view.findViewById(R.id.qrContentLayout);
        // Scales only the height, from 1% to full, with the pivot at the bottom edge, so the
        // content rises from the bottom.
        Animation contentAnim = new ScaleAnimation(1.0f, 1.0f, 0.01f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        contentAnim.setDuration(250);
        contentlayout.startAnimation(contentAnim);

        contentlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true takes every touch on the content, so none reach views behind the
                // overlay and the detector sees the whole gesture.
                mDetector.onTouchEvent(event);
                return true;
            }
        });

        CodeScannerView scannerView = view.findViewById(R.id.qrCodeScannerView);
        // Made here rather than in onCreate because it needs the scanner view from the inflated
        // layout.
        mCodeScanner = new CodeScanner(getContext(), scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // GetValidQRCode gets the raw scanned text, and its result, not the raw text, goes
                // to the listener.
                String qr_code = TopicsDataClass.getInstance(getContext()).GetValidQRCode(result.getText());
                // A null result from GetValidQRCode is treated as an invalid scan. Decoding runs on
                // the scanner's own thread, so both answers are posted to the main looper.
                if (qr_code!=null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener hears of the code before the close starts, which then
                            // releases the camera and removes this fragment.
                            qrCodeListener.onQRCode(qr_code);
                            animateClose(getView());
                        }
                    });
                } else
                {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            YSAlertFragment ysalert = new YSAlertFragment();
                            ysalert.setYSAlertFragmentListener(new YSAlertFragment.YSAlertFragmentListener() {
                                @Override
                                public void leftButtonClick() {
                                    // Choosing to scan again restarts the preview, since decoding
                                    // a code has stopped it.
                                    mCodeScanner.startPreview();
                                }
                                @Override
                                public void rightButtonClick() {
                                    animateClose(getView());
                                }
                            });
                            Bundle args = new Bundle();
                            args.putString("mainText","Invalid QR Code");
                            args.putString("secondText","Would you like to scan again?");
                            args.putString("buttonLeftText","Yes");
                            args.putString("buttonRightText","Close");
                            ysalert.setArguments(args);
                            // The alert is added on top in the activity's mainframeLayout
                            // container, not inside this fragment's views.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.fade_in, 0);
                            transaction.add(R.id.mainframeLayout, ysalert);
                            transaction.commit();
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            }
        });

        Context mContext = getActivity();
        // With no camera only a toast is shown; a missing permission asks for it, and the preview
        // then starts from onRequestPermissionsResult.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) Toast.makeText(getActivity(), "This device does not have a camera.", Toast.LENGTH_SHORT).show();
        else if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) requestPermissions(new String[]{Manifest.permission.CAMERA},PERMISSION_REQUEST_CODE);
        else mCodeScanner.startPreview();
    }
    /**
     * Runs after onViewCreated too, so on first show the preview may be started by both.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The camera given up in onPause is taken again once permission has been given
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // The camera is let go before the fragment pauses so it is not held while the screen is
        // hidden.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult so only this
     * request's answer starts the preview.
     */
    private static final int PERMISSION_REQUEST_CODE = 978645;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                    mCodeScanner.startPreview();
                } else {
                    Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                }
            }
        }
    }

    private void animateClose(View view) {
        // The camera is released first, so no scan can arrive while the close animation plays.
        mCodeScanner.releaseResources();
        LinearLayout contentlayout = view.findViewById(R.id.qrContentLayout);
        // Reverse of the opening scale: the height shrinks to 1% toward the bottom edge over the
        // same 250 ms.
        Animation contentAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        contentAnim.setDuration(250);
        contentlayout.startAnimation(contentAnim);

        final LinearLayout mainlayout = view.findViewById(R.id.qrMainLayout);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() == null) return; // already gone with its activity
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The fragment is taken out only after the fade ends, so the closing animation is
                // seen in full.
                transaction.remove(QRFragment.this);
                transaction.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        mainlayout.startAnimation(anim);
    }
}
