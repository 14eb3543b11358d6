/*
 * Settings card holding the automatic study list switch and a button that resets all exercise
 * scores; it closes the same way as the legal card. The switch mirrors the cp_autostudylist
 * preference held by UserDataClass and writes each change straight back to it. The reset button
 * stacks a YSAlertFragment on top of the main frame, and only that alert's left button clears the
 * scores for the russian channel through ExerciseScoresDataClass. Tapping the top area or flinging
 * on the options layout runs animateClose, which removes this fragment when its fade ends. The
 * image button replaces the main frame with a new SettingsFragment.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SettingsOptionsFragment extends Fragment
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

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built here, before onViewCreated, because the touch listener on the options layout
        // forwards every event to it.
        this.mDetector = new GestureDetectorCompat(getContext(), new MyGestureListener());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settingsoptions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        View settingsOptionsTopView = view.findViewById(R.id.settingsOptionsTopView);
        settingsOptionsTopView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disabled at once so that repeated taps during the 250 ms animation do not start
                // more closes or queue a second remove.
                settingsOptionsTopView.setEnabled(false);

                animateClose(view);
            }
        });

        Switch settingsOptionsStudyListSwitch = view.findViewById(R.id.settingsOptionsStudyListSwitch);
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write the preference back.
        settingsOptionsStudyListSwitch.setChecked(UserDataClass.getInstance().GetPrefBool("cp_autostudylist"));
        settingsOptionsStudyListSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserDataClass.getInstance().SetPrefBoolean("cp_autostudylist", isChecked);
            }
        });

        ImageButton settingsOptionsImageButton = view.findViewById(R.id.settingsOptionsImageButton);
        settingsOptionsImageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SettingsFragment theFragment = new SettingsFragment();
                Bundle args = new Bundle();
                // Same navigation as the legal card: the new SettingsFragment gets animateup 0 and
                // replaces everything in mainframeLayout with a slide transition.
                args.putInt("animateup", 0);
                theFragment.setArguments(args);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentTransaction.replace(R.id.mainframeLayout, theFragment);
                fragmentTransaction.commit();
            }
        });

        LinearLayout optionsView = view.findViewById(R.id.settingsOptionsLayout);
        optionsView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming every event, the first down included, lets the detector follow the
                // whole gesture and report flings.
                mDetector.onTouchEvent(event);
                return true;
            }
        });

        Button settingsResetButton = view.findViewById(R.id.settingsResetButton);
        settingsResetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The alert is shown with add rather than replace, so this card stays underneath
                // and its reset button can still be disabled once the scores are cleared.
                YSAlertFragment theFragment = new YSAlertFragment();
                theFragment.setYSAlertFragmentListener(new YSAlertFragment.YSAlertFragmentListener()
                {
                    @Override
                    public void leftButtonClick()
                    {
                        ExerciseScoresDataClass.getInstance(getActivity());
                        // Resets all scores for the russian channel. The button is then disabled,
                        // so the reset can run only once while this card is shown.
                        ExerciseScoresDataClass.getInstance(getActivity()).ResetAllScores("russian");
                        settingsResetButton.setEnabled(false);
                    }

                    @Override
                    public void rightButtonClick()
                    {
                    }
                });

                Bundle args = new Bundle();
                args.putString("mainText", "Are you sure you want to reset all the scores for all the topic exercises?");
                args.putString("buttonLeftText", "Yes");
                args.putString("buttonRightText", "Cancel");
                theFragment.setArguments(args);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // The 0 means no exit animation when the alert is later removed.
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                fragmentTransaction.add(R.id.mainframeLayout, theFragment);
                fragmentTransaction.commit();
            }
        });
    }

    private void animateClose(View view)
    {
        // animate the card
        LinearLayout legalContent = view.findViewById(R.id.settingsOptionsLayout);
        // Shrinks the options card vertically, from full height to 1%, toward its bottom edge over
        // 250 ms, in step with the fade.
        Animation contentScale = new ScaleAnimation(1f, 1f, 1f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        contentScale.setDuration(250);
        legalContent.startAnimation(contentScale);

        // alpha the main container
        LinearLayout customView = (LinearLayout) view;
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
                // Skips the remove when the fragment is no longer attached to an activity by the
                // time the fade ends.
                if (getActivity() == null) return; // already gone with its activity
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(SettingsOptionsFragment.this);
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
            // getView returns the root that was given to onViewCreated, so both close paths
            // animate the same views.
            animateClose(getView());

            return true;
        }
    }
}
