/*
 * Shows the bundled help.html page in a WebView as an overlay. On opening, the overlay fades in
 * while its content panel grows up from the bottom, and both animations take 250 ms. Closing
 * starts from a tap on the top view or a fling on the content panel. Both paths go through
 * animateClose, which tells the optional listener at once, plays the reverse animations and
 * removes the fragment from the activity when the fade-out ends.
 */
package com.pellanor.bootstraprussiangrammar;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class HelpFragment extends Fragment {
    private int titleImageID;
    private String titleText;
    private String language;
    /**
     * Built in onCreate, which runs before onViewCreated attaches the touch listener that feeds it
     * events.
     */
    private GestureDetectorCompat mDetector;

    // gesture detector class
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Any fling closes the help, whatever its direction or speed.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // We only have one fling, so we'll close
            animateClose(getView());
            return true;
        }
    }

    public HelpFragment() {
        // Required empty public constructor
    }

    private HelpFragmentListener listener = null;
    /**
     * Notified through swipeClose as soon as closing begins, before the animations run, for both
     * tap and fling.
     */
    public interface HelpFragmentListener {
        void swipeClose();
    }

    public void setHelpFragmentListener(HelpFragmentListener listener) {
        this.listener = listener;
    }

    // Gesture detection
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDetector = new GestureDetectorCompat(this.getContext(),new MyGestureListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View helpView = view.findViewById(R.id.helpTopView);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view stops further taps from starting a second close while the
                // animations run.
                helpView.setEnabled(false);
                animateClose(view);
            }
        });

        WebView helpWebView = view.findViewById(R.id.keyboardhelpWebView);
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.loadUrl("file:///android_asset/help.html");

        LinearLayout mainLayout = view.findViewById(R.id.helpMainLayout);
        AlphaAnimation aplhaAnim = new AlphaAnimation(0.0f, 1.0f);
        aplhaAnim.setDuration(250);
        mainLayout.startAnimation(aplhaAnim);

        LinearLayout contentLayout = view.findViewById(R.id.helpContentLayout);
        // Y scales from 0.01 to 1 with X fixed and the pivot at the bottom-right corner, so the
        // panel grows upward from its bottom edge.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.01f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(250);
        contentLayout.startAnimation(anim);

        // Gesture detection
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);
                // Returning true also consumes ACTION_DOWN, which the view needs in order to keep
                // receiving the rest of the gesture; without the later events the detector could
                // never see a fling.
                return true;
            }
        });
    }

    private void animateClose(View view) {
        if (listener != null) listener.swipeClose();

        LinearLayout contentLayout = view.findViewById(R.id.helpContentLayout);
        // Mirror of the opening scale: the panel shrinks back toward its bottom edge.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(250);
        contentLayout.startAnimation(anim);

        LinearLayout mainLayout = view.findViewById(R.id.helpMainLayout);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(250);
        // Removal waits for the fade to finish so the closing animations stay visible; the fade
        // and the scale both run for 250 ms.
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (getActivity() == null) return; // already gone with its activity
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(HelpFragment.this);
                fragmentTransaction.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mainLayout.startAnimation(alphaAnim);
    }
}
