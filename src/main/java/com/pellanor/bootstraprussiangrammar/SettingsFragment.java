/*
 * Shows a settings panel that grows up from the bottom over the activity and lists its entries
 * through SettingsRecyclerViewAdapter. Taps on positions 0 to 4 go to the options, sharing,
 * contact email, privacy policy and terms screens. When the "animateup" argument is 1, the panel
 * opens with a fade and an upward zoom. It closes with the reverse animation on a tap of the top
 * area or a fling on the content, or at once when an "onpause" local broadcast arrives; each close
 * removes the fragment through a transaction. The receiver registered in onViewCreated is
 * unregistered by whichever close path runs first.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SettingsFragment extends Fragment {

    /**
     * 1 when the opening animation should play; read from the arguments in onCreate.
     */
    private int nAnimateUp;

    private RecyclerView settingsRecyclerView;
    private SettingsRecyclerViewAdapter settingsRecyclerViewAdapter;

    private GestureDetectorCompat mDetector;

    public interface SettingsFragmentListener {
        public void swipeClose();
    }

    private SettingsFragmentListener listener = null;

    public void setSettingsFragmentListener(SettingsFragmentListener listener) {
        this.listener = listener;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle; a missing "animateup" key reads
        // as 0 and skips the opening animation.
        nAnimateUp = getArguments().getInt("animateup");

        // Built once and fed from the content layout's touch listener; only its fling callback is
        // overridden.
        mDetector = new GestureDetectorCompat(getContext(), new MyGestureListener());
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered against the activity; the matching unregister happens in OnPauseReceiver or
        // animateClose.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(OnPauseReceiver, new IntentFilter("onpause"));

        final View settingsTopView = view.findViewById(R.id.settingsTopView);
        settingsTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view stops a second tap from starting another close animation and
                // another remove transaction.
                settingsTopView.setEnabled(false);
                animateClose(view);
            }
        });

        settingsRecyclerView = view.findViewById(R.id.settingsRecyclerView);
        settingsRecyclerView.setLayoutManager( new LinearLayoutManager(getActivity()) );
        settingsRecyclerViewAdapter = new SettingsRecyclerViewAdapter(getActivity());
        settingsRecyclerView.setAdapter(settingsRecyclerViewAdapter);
        settingsRecyclerViewAdapter.setClickListener(new SettingsRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions map to actions by order, so they must follow the row order of
                // SettingsRecyclerViewAdapter; any other position does nothing.
                if (position == 0) Options();
                else if (position == 1) Share();
                else if (position == 2) ContactUs();
                else if (position == 3) ShowPrivacy("Privacy policy", "privacy.html");
                else if (position == 4) ShowPrivacy("Terms and conditions", "eula.html");

            }
        });

        LinearLayout settingsContentLayout = view.findViewById(R.id.settingsContentLayout);
        settingsContentLayout.setOnTouchListener(new View.OnTouchListener() {
                                                     @Override
                                                     public boolean onTouch(View v, MotionEvent event) {
                                                         // Returning true consumes every event, including
                                                         // ACTION_DOWN, which lets the detector receive the
                                                         // rest of the gesture and recognise a fling; touches
                                                         // on the content therefore never reach views beneath
                                                         // it.
                                                         mDetector.onTouchEvent(event);
                                                         return true;
                                                     }
                                                 }
        );

        if (nAnimateUp == 1) {
            LinearLayout settingsMainLayout = view.findViewById(R.id.settingsMainLayout);
            AlphaAnimation fadeinAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeinAnim.setDuration(250);
            settingsMainLayout.startAnimation(fadeinAnim);

            // Scales height from 1% to full while keeping the width, pivoting on the bottom edge
            // (relative Y 1.0), so the content grows upward over the same 250 ms as the fade.
            Animation zoomAnim = new ScaleAnimation(
                    1f, 1f,
                    .01f, 1f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 1f);
            zoomAnim.setDuration(250);

            settingsContentLayout.startAnimation(zoomAnim);
        }

        TextView versionTextView = view.findViewById(R.id.settingsVersionTextView);
        try {
            // Shows versionName followed by versionCode in parentheses; if the package lookup
            // fails, the text view keeps its layout text.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionTextView.setText("Version " + packageInfo.versionName +  " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void Options() {
        SettingsOptionsFragment fragment = new SettingsOptionsFragment();
        // replace swaps out whatever mainframeLayout holds; the four animations are enter, exit,
        // pop enter and pop exit.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.mainframeLayout, fragment);
        fragmentTransaction.commit();
    }

    private void ShowPrivacy(String title, String file) {
        // Shared by the privacy and terms entries, which differ only in the title and HTML file
        // name passed as arguments.
        SettingsLegalFragment fragment = new SettingsLegalFragment();
        Bundle arguments = new Bundle();
        arguments.putString( "titleText", title);
        arguments.putString( "htmlFile", file);
        fragment.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.mainframeLayout, fragment);
        fragmentTransaction.commit();
    }

    private void Share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The message names the language from _GlobalVariables and builds the page link from its
        // language code.
        String languageName = _GlobalVariables.getInstance().returnAppGrammarLanguageName();
        String language = _GlobalVariables.getInstance().returnAppGrammarLanguage();
        String text = "I'm using Bootstrap " + languageName + " Grammar to learn " + languageName + ". I'm making great progress!\n\nCheck it out here: https://www.company.example/" + language + "grammar.html?referrer=ANDAPP";

        String subject = "Bootstrap " + languageName + " Grammar";

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        // Wrapping the intent in a chooser shows the app picker every time instead of using a
        // remembered default.
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    protected void ContactUs() {
        // The mailto: selector limits the chooser to apps that handle email links, while the
        // ACTION_SEND intent carries the address, subject and empty body.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});

        final String strSubject = "Bootstrap " + _GlobalVariables.getInstance().returnAppGrammarLanguageName() + " Grammar - Support Enquiry";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);

        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        emailIntent.setSelector(selectorIntent);

        getActivity().startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    private BroadcastReceiver OnPauseReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
        // Unregistering first means a repeated "onpause" broadcast cannot run a second removal;
        // this path removes the panel immediately, without the closing animation.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(OnPauseReceiver);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(SettingsFragment.this);
        fragmentTransaction.commit();
    }};

    private void animateClose(View view) {
        // The receiver is dropped before animating so an "onpause" broadcast during the 250 ms
        // animation cannot remove the fragment a second time.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(OnPauseReceiver);

        LinearLayout settingsContentLayout = view.findViewById(R.id.settingsContentLayout);
        // The reverse of the opening zoom: height shrinks from full to 1% toward the bottom edge.
        Animation zoomAnim = new ScaleAnimation(
                1f, 1f,
                1f, .01f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        zoomAnim.setDuration(250);
        settingsContentLayout.startAnimation(zoomAnim);

        LinearLayout settingsMainLayout = view.findViewById(R.id.settingsMainLayout);
        AlphaAnimation fadeoutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeoutAnim.setDuration(250);
        // Removal waits for the fade to finish, so the panel stays attached until it has fully
        // faded out.
        fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() == null) return; // already gone with its activity
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(SettingsFragment.this);
                fragmentTransaction.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        settingsMainLayout.startAnimation(fadeoutAnim);
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            animateClose(getView());
            return true;
        }
    }
}
