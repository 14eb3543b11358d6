/*
 * Shows a help screen that sets a fixed title, loads a bundled HTML page from the app's assets
 * into a WebView, and grows its content panel upward from the bottom as it opens. The left button
 * logs a "dismissed instructions" action and then closes the screen. Closing shrinks the panel
 * back toward its bottom while the whole layout fades over 250 ms, and the fragment removes itself
 * from the activity only once that fade ends.
 */
package com.pellanor.bootstraprussiangrammar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class InstructionsFragment  extends Fragment {

    private InstructionsFragmentListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instructions, container, false);
    }

    @Override
    public void onViewCreated(final View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView)view.findViewById(R.id.instructionsTitleTextView)).setText("How to use\nRussian Bootstrap Grammar");

        WebView webview= view.findViewById(R.id.instructionsWebView);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAllowFileAccess(true);
        // The android_asset path reads instructions.html from the assets packaged with the app.
        webview.loadUrl("file:///android_asset/instructions.html");

        Button leftbutton = view.findViewById(R.id.instructionsButtonLeft);
        leftbutton.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick( View v) {

                UserDataClass.getInstance().SetLastAction("dismissed instructions","");

                // Only the fade's end listener in animateClose removes the fragment, so the click
                // just starts the animation.
                animateClose( view);
            }
        });

        LinearLayout contentlayout = view.findViewById(R.id.instructionsContentLayout);
        // Scales only the height, from 0.01 to 1, with the pivot at the bottom edge, mirroring the
        // shrink in animateClose.
        ScaleAnimation scaleAnimation = new ScaleAnimation( 1f, 1f, 0.01f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f );
        scaleAnimation.setDuration(250);
        contentlayout.startAnimation(scaleAnimation);

    }

    /**
     * Runs the shrink and the fade together; the fade's end listener removes this fragment, and it
     * returns early if the activity has already gone.
     */
    private void animateClose(View view) {

        LinearLayout contentlayout = view.findViewById(R.id.instructionsContentLayout);
        ScaleAnimation scaleAnimation = new ScaleAnimation( 1f, 1f, 1.0f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f );
        scaleAnimation.setDuration(250);
        contentlayout.startAnimation(scaleAnimation);

        RelativeLayout mainlayout = view.findViewById(R.id.instructionsMainLayout);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // close fragment
                if (getActivity() == null) return; // already gone with its activity
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove( InstructionsFragment.this);
                ft.commit();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mainlayout.startAnimation(alphaAnimation);

    }

    public interface InstructionsFragmentListener {
        void leftButtonClick();
    }

}
