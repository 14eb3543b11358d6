/*
 * Shows a legal document as a card. onCreate reads the title and the asset file name from the
 * fragment arguments, and onViewCreated sets the title, loads that HTML file from the app's assets
 * into a WebView and wires the controls. Tapping the top area or flinging on the card runs
 * animateClose, which collapses the card, fades the whole layout and removes this fragment once
 * the fade ends. The image button instead swaps the main frame's content for a new
 * SettingsFragment with slide animations. The gesture detector is built in onCreate because the
 * touch listener set in onViewCreated needs it to exist already.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SettingsLegalFragment extends Fragment
{
    public interface SettingsLegalFragmentListener
    {
        void swipeClose();
    }
    private SettingsLegalFragmentListener listener = null;
    public void setHelpFragmentListener(SettingsLegalFragmentListener aListener)
    {
        listener = aListener;
    }
    private String titleText;
    private String htmlFile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both keys must be in the arguments bundle, since onViewCreated uses them for the title
        // and the asset path.
        titleText = getArguments().getString("titleText");
        htmlFile = getArguments().getString("htmlFile");

        this.mDetector = new GestureDetectorCompat(getContext(), new MyGestureListener());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_legal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView legalTitleTextView = view.findViewById(R.id.settingsLegalTitleTextView);
        legalTitleTextView.setText(titleText);

        String fileName = "file:///android_asset/" + htmlFile;
        WebView myWebView = view.findViewById(R.id.settingsLegalWebView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.loadUrl(fileName);

        View settingsLegalTopView = view.findViewById(R.id.settingsLegalTopView);
        settingsLegalTopView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disabling the view stops a second tap from starting another close animation and
                // a second remove transaction.
                settingsLegalTopView.setEnabled(false);

                animateClose(view);
            }
        });

        ImageButton settingsLegalImageButton = view.findViewById(R.id.settingsLegalImageButton);
        settingsLegalImageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SettingsFragment theFragment = new SettingsFragment();
                Bundle args = new Bundle();
                // The new settings screen gets animateup 0, and replace drops every fragment
                // currently added to mainframeLayout, this one included.
                args.putInt("animateup", 0);
                theFragment.setArguments(args);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentTransaction.replace(R.id.mainframeLayout, theFragment);
                fragmentTransaction.commit();
            }
        });

        LinearLayout legalView = view.findViewById(R.id.settingsLegalContentLayout);
        legalView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every event, the first down included, so the detector
                // sees the whole gesture it needs to report a fling.
                mDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private void animateClose(View view)
    {
        // animate the card
        LinearLayout legalContent = view.findViewById(R.id.settingsLegalContentLayout);
        // Scales only the Y axis, from 1 to 0.01, with the pivot at the card's own bottom-right
        // corner, so the card shrinks down onto its bottom edge over 250 ms while the fade below
        // runs at the same time.
        Animation contentScale = new ScaleAnimation(1f, 1f, 1f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        contentScale.setDuration(250);
        legalContent.startAnimation(contentScale);

        // alpha the main container
        LinearLayout customView = view.findViewById(R.id.settingsLegalMainLayout);
        AlphaAnimation topAlpha = new AlphaAnimation(1.0f, 0.0f );
        topAlpha.setDuration(250);
        Animation.AnimationListener animationListener =  new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The fragment is removed only after the fade ends, and this check skips the
                // transaction when the fragment is no longer attached to an activity.
                if (getActivity() == null) return; // already gone with its activity
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(SettingsLegalFragment.this);
                fragmentTransaction.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        };
        topAlpha.setAnimationListener(animationListener);
        customView.startAnimation(topAlpha);
    }

    GestureDetectorCompat mDetector;
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            // Any fling closes the card, whatever its direction or speed.
            animateClose(getView());

            return true;
        }
    }
}
