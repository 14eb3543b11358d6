/*
 * Runs the app's main screen. A holder frame swaps between the topic list and a single topic,
 * which is either open or locked. An overlay frame receives added fragments: settings, help,
 * search, book, QR scanner, exercises, purchase, what's-new and alerts. ShowTopicFragment and
 * ShowSelectTopicFragment share topicFragment, topicLockedFragment and nTopicIndexShowing: showing
 * a topic sets exactly one of the two fragments, and returning to the list clears both, which is
 * how onBackPressed decides between going back and finishing. Title and bar changes run after
 * Timer delays and are posted back to the UI thread. Local broadcasts update the study-list
 * counter and can close the app's task.
 */
package com.pellanor.bootstraprussiangrammar;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainFrameActivity extends AppCompatActivity implements SearchFragment.OnTopicSelectedListener {

    /**
     * Created on the first return to the list and reused afterwards, so the list keeps its
     * fragment instance across visits to topics.
     */
    private SelectTopicFragment selectTopicFragment;
    /**
     * Set only while an open topic is shown; the exercise and next buttons act on it and do
     * nothing useful while it is null.
     */
    private TopicFragment topicFragment;
    /**
     * Set only while a locked or waiting topic is shown; it is always closed and nulled before an
     * open topic or the list takes its place.
     */
    private TopicLockedFragment topicLockedFragment;
    /**
     * Holds the 50 dp bar height converted once to pixels for this device's density.
     */
    private int nButtonBarHeightPixels;
    /**
     * Holds the index passed to the last ShowTopicFragment call that got past the download check,
     * with -1 meaning the study list. The purchase screen and the locked fragment's swap read it
     * after the call returns.
     */
    private int nTopicIndexShowing = -1;

    private boolean bolWasInBackground = true;

    /**
     * Builds the screen in the list state, wires every button, shows the list, then starts
     * downloads, logging, the purchase restore check, the study-list counter, the receivers and
     * the shutdown check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nButtonBarHeightPixels = convertDpToPixel(50, this);

        setContentView(R.layout.activity_mainframe);

        // Starts in the list state with the topics bar hidden and the back button hidden and
        // disabled. ShowTopicFragment's delayed task reveals them, and DoBack and
        // ShowSelectTopicFragment hide them again.
        findViewById(R.id.mainFrameTopicsBarLayout).setVisibility(View.GONE);
        ImageButton backImageButton = findViewById(R.id.backImageButton);
        backImageButton.setVisibility(View.GONE);
        backImageButton.setClickable(false);
        backImageButton.setEnabled(false);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoBack();
            }
        });

        // The tool buttons add their fragment over mainframeLayout instead of replacing the
        // holder, so the list or topic underneath stays in place. Settings alone receives the
        // "animateup" argument.
        ImageButton inappButton = findViewById(R.id.mainFrameOptionsButton);
        inappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives a 10 ms vibration as tap feedback. Every tool button and DoBack does the
                // same before acting.
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(10);

                SettingsFragment settingsFragment = new SettingsFragment();
                Bundle args = new Bundle();
                args.putInt("animateup", 1);
                settingsFragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                fragmentTransaction.add(R.id.mainframeLayout, settingsFragment);
                fragmentTransaction.commit();

            }
        });

        ImageButton helpButton = findViewById(R.id.mainFrameHelpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(10);

                HelpFragment helpFragment = new HelpFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                fragmentTransaction.add(R.id.mainframeLayout, helpFragment);
                fragmentTransaction.commit();
            }
        });

        ImageButton searchButton = findViewById(R.id.mainFrameSearchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(10);

                SearchFragment searchFragment = new SearchFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                fragmentTransaction.add(R.id.mainframeLayout, searchFragment);
                fragmentTransaction.commit();
            }
        });

        ImageButton bookButton = findViewById(R.id.mainFrameBookButton);
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(10);

                BookFragment bookFragment = new BookFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                fragmentTransaction.add(R.id.mainframeLayout, bookFragment);
                fragmentTransaction.commit();
            }
        });

        ImageButton qrButton = findViewById(R.id.mainFrameQRButton);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(10);

                QRFragment qrFragment = new QRFragment();

                // The QR result is mapped to a topic index in the fixed channel. A result with no
                // matching topic gives -1, so nothing opens, but the attempt is still logged with
                // that index and the callback still returns true.
                qrFragment.SetQRCodeListener(new QRFragment.QRCodeListener() {
                    @Override
                    public boolean onQRCode(String result) {
                        String channelID = "russian";
                        int topicIndex = TopicsDataClass.getInstance(null).GetTopicIndexForQRCode(channelID, result);
                        UserDataClass.getInstance().SetLastAction("qrcode", result + " > topicindex = " + topicIndex);
                        if (topicIndex > -1) {
                            ShowTopicFragment(channelID, topicIndex);
                        }
                        return true;
                    }
                });

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                fragmentTransaction.add(R.id.mainframeLayout, qrFragment);
                fragmentTransaction.commit();
            }
        });

        ImageButton exerciseButton = findViewById(R.id.mainFrameExerciseButton);
        exerciseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refuses with an alert when no open topic is showing, either on the list or on a
                // locked topic. In that case there is no vibration and no fragment.
                if (topicFragment == null || topicFragment.isTopicLocked()) {
                    ShowAlert("Premium Content", "The exercises are not available in the locked topics.");
                    return;
                }

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(10);

                // The exercises take their channel and topic from the open topic fragment, so they
                // always match the topic on screen.
                Bundle args = new Bundle();
                args.putString("channelid", topicFragment.getChannelid());
                args.putInt("topicindex", topicFragment.getTopicindex());

                final ExerciseHolderFragment eFragment = new ExerciseHolderFragment();
                eFragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                fragmentTransaction.add(R.id.mainframeLayout, eFragment);
                fragmentTransaction.commit();

                // commit only schedules the transaction on the main thread, so attaching the
                // listener right after it still happens before the fragment runs.
                eFragment.setExerciseHolderFragmentListener(new ExerciseHolderFragment.ExerciseHolderFragmentListener() {
                    @Override
                    public void swipeClose() {

                    }

                    @Override
                    public void scoreUpdate(int currentScore, int maxScore, boolean closeRequested) {
                        // Each score change is pushed into the topic fragment the field holds when
                        // the callback fires. The closeRequested flag is not used here.
                        topicFragment.updateScore(currentScore, maxScore);
                    }
                });

            }
        });

        ImageButton nextButton = findViewById(R.id.mainFrameNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances to the next example of the open topic; this does nothing on the list or
                // on a locked topic.
                if (topicFragment != null) topicFragment.NextExample();
            }
        });


        // The first show uses the forward animation, like every later return, and the only back
        // stack entry.
        ShowSelectTopicFragment(true);

        // Word-file downloads for the channel start only when its subscription status is 1, the
        // same value ShowTopicFragment treats as unlocked.
        String channelID = "russian";
        if (1 == UserDataClass.getInstance().GetChannelSubStatus(channelID)) {
            //Start checking for downloads, if we need too!
            TopicsDataClass.getInstance(null).StartDownloadWordFilesForChannel(channelID);
        }

        // Collects device, screen, OS and build details into one line for the last-action log. For
        // example, the result looks like "Device: M: X | Screen: 2340x1080 | OS: 12 (31) |
        // Version: ...".
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        int apiversion = Build.VERSION.SDK_INT;
        String vComment = "Device: " + manufacturer + ": " + model;
        vComment += " | Screen: " + height + "x" + width;
        vComment += " | OS: " + version + " (" + apiversion + ")";
        vComment += " | Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
        UserDataClass.getInstance().SetLastAction("openned app", vComment);

        // Restores purchases at most once per day. Recording the check time right away makes the
        // next launch within 86400 seconds skip it.
        if (UserDataClass.getInstance().GetCheckedInAppAgo() > 60*60*24) {       //one day, in seconds
            InAppPurchaseClass inapp = InAppPurchaseClass.getInstance(this, "russian");
            inapp.TryRestorePurchases(true);
            UserDataClass.getInstance().SetCheckedInAppNow();
        }

        //STUDY LIST
        TextView textView = findViewById(R.id.mainFrameStudyListText);
        // Seeds the counter from the stored list size; later changes arrive through
        // studyListChangeMessageReceiver.
        textView.setText(Integer.toString(StudyListDataClass.getInstance(this).NumberOnStudyList()));

        ImageButton studyListButton = findViewById(R.id.mainFrameStudyListButton);
        studyListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(10);
                // Index -1 opens the study list. ShowTopicFragment treats that index as always
                // unlocked and already loaded, so it never shows the locked screen.
                ShowTopicFragment(channelID, -1);
                UserDataClass.getInstance().SetLastAction("Start StudyList", "");
            }
        });

        // Both receivers are registered for each created activity and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(studyListChangeMessageReceiver, new IntentFilter("studylistchange"));

        LocalBroadcastManager.getInstance(this).registerReceiver(OnNukeReceiver, new IntentFilter("onnuke"));

        // When the stored "cp_nuke" value is positive, the whole task is finished after a random
        // delay. Math.random gives 0 up to just under 1, so the delay is between 0 and just under
        // 5000 ms.
        if (UserDataClass.getInstance().GetPrefLong("cp_nuke") > 0) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    finishAffinity();
                }
            }, (long)(Math.random() * 5000));
        }
    }

    /**
     * Shows a one-button alert over the current screen; its OK button only dismisses it.
     */
    private void ShowAlert(String mainText, String secondText) {
        YSAlertFragment ysaFragment = new YSAlertFragment();
        ysaFragment.setYSAlertFragmentListener(new YSAlertFragment.YSAlertFragmentListener() {

            @Override
            public void rightButtonClick() {

            }

            public void leftButtonClick() {
                //OK

            }

        });

        Bundle args = new Bundle();
        args.putString("mainText", mainText);
        args.putString("secondText", secondText);
        args.putString("buttonLeftText", "OK");

        ysaFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
        fragmentTransaction.add(R.id.mainframeLayout, ysaFragment);
        fragmentTransaction.commit();
    }

    //Convert dp to pixels
    private static int convertDpToPixel(float dp, Context context) {
        // Scales dp by density relative to the 160 dpi baseline and rounds the result. For
        // example, 50 dp at 480 dpi is 50 × 3.0 = 150 px, and at 240 dpi it is 75 px.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Returns from a topic to the list. The list swap happens at once, while the bar and title
     * reset and the review prompt follow on timers.
     */
    private void DoBack() {

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(10);

        ShowSelectTopicFragment(true);

        // After 260 ms the title goes back to "Russian", the topics bar hides and the bottom bar
        // shows. Timer runs tasks on its own thread, so the view changes are posted to the UI
        // thread.
        Timer timerA = new Timer();
        timerA.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        TextView textView = findViewById(R.id.mainFrameTitleTextView);
                        textView.setText("Russian");
                        findViewById(R.id.mainFrameTopicsBarLayout).setVisibility(View.GONE);

                        findViewById(R.id.mainFrameBottomBarLayout).setVisibility(View.VISIBLE);
                    }
                });

            }
        }, 260);

        // The review prompt is tried 1260 ms after going back, once the list is settled.
        Timer timerB = new Timer();
        timerB.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        UserDataClass.getInstance().TryAppReviewPrompt(MainFrameActivity.this);
                    }
                });

            }
        }, 1260);


    }

    /**
     * Announces the pause as an "onpause" local broadcast so other receivers in the app can react
     * to it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Intent intent = new Intent("onpause");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Announces each start as an "onstart" local broadcast, the counterpart of "onpause".
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent("onstart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // The receivers registered in onCreate go with this activity; a recreated one has its own
        LocalBroadcastManager.getInstance(this).unregisterReceiver(studyListChangeMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(OnNukeReceiver);
        super.onDestroy();
    }

    /**
     * System back does what the back button does on a topic, and leaves the app from the list.
     */
    @Override
    public void onBackPressed() {
        if (topicFragment != null || topicLockedFragment != null) {
            DoBack();
        } else {
            finish();
        }
    }

    /**
     * Receives a topic picked in SearchFragment and opens it in the fixed channel, just as a tap
     * in the list does.
     */
    public void onTopicSelected(int topicIndex) {
        String channelID = "russian";
        ShowTopicFragment(channelID, topicIndex);
    }

    /**
     * Puts the shared list fragment into the holder and resets the state left by a topic: the back
     * button, the click listener, and both topic fields. A what's-new check follows 500 ms later.
     */
    private void ShowSelectTopicFragment(boolean animateForward) {

        if (selectTopicFragment == null) {
            selectTopicFragment = new SelectTopicFragment();
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // With the forward flag, the list enters using the mirror of the animation pair
        // ShowTopicFragment uses; every caller in this class passes true.
        if (animateForward) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // The list's first show is pushed onto the back stack, which keeps the list fragment
        // while topics replace it; later returns and the topic fragments are not.
        fragmentTransaction.replace(R.id.holderFrameLayout, selectTopicFragment);
        if (fragmentManager.getBackStackEntryCount() == 0) fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        ImageButton backImageButton = findViewById(R.id.backImageButton);
        backImageButton.setVisibility(View.GONE);
        backImageButton.setClickable(false);
        backImageButton.setEnabled(false);

        // The click listener is set again on each show. A tap opens the topic and counts one use
        // and one session action.
        selectTopicFragment.SetTopicClickListener(new SelectTopicFragment.TopicClickListener() {
            @Override
            public boolean onItemClick(View view, int topicIndex) {
                String channelID = "russian";
                ShowTopicFragment(channelID, topicIndex);
                UserDataClass.getInstance().IncrementNumUses();
                UserDataClass.getInstance().IncrementSessionActions(true);
                return true;
            }
        });


        // Clearing both topic fields makes the next onBackPressed finish the activity, and closing
        // the locked fragment releases it before it is dropped.
        topicFragment = null;
        if (topicLockedFragment != null) {
            topicLockedFragment.Close();
            topicLockedFragment = null;
        }

        // The what's-new check runs on every return to the list, but its stored preference lets it
        // show at most once per app version.
        Timer timerC = new Timer();
        timerC.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        TryShowWhatsNew();
                    }
                });

            }
        }, 500);

    }

    /**
     * Tells the user a topic failed to set up. Its OK button queues the topic for another download
     * attempt.
     */
    private void ShowDownloadErrorAlert(final int topicIndex) {

        YSAlertFragment ysaFragment = new YSAlertFragment();
        ysaFragment.setYSAlertFragmentListener(new YSAlertFragment.YSAlertFragmentListener() {

            @Override
            public void rightButtonClick() {

            }

            public void leftButtonClick() {

                // Resets the topic's download status and pushes it to the front of the download
                // queue. It then broadcasts a "statuschange" of type "downloaderror" with the
                // channel and index, so other receivers can refresh.
                TopicsDataClass.getInstance(getBaseContext()).ResetDownloadStatus("russian", topicIndex);
                TopicsDataClass.getInstance(getBaseContext()).InsertPriorityDownload("russian", topicIndex);

                Intent intent = new Intent("statuschange");
                intent.putExtra("type", "downloaderror");
                intent.putExtra("channelid", "russian");
                intent.putExtra("index", topicIndex);
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

            }

        });

        Bundle args = new Bundle();
        args.putString("mainText", "Setup Error");
        args.putString("secondText", "There was an error setting up this topic.\n\nTap OK to try again.");
        args.putString("buttonLeftText", "OK");
        ysaFragment.setArguments(args);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
        fragmentTransaction.add(R.id.mainframeLayout, ysaFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows the given topic, or the study list for index -1, choosing between the open and locked
     * fragments. It returns false only when the topic is in download status 11, leaving the
     * current screen and fields unchanged; otherwise it returns true.
     */
    private boolean ShowTopicFragment(String channelID, final int topicIndex) {

        boolean bolHasWords = false;
        int subStatus = 0;

        // Only real topics check download status, load their word file and read the subscription;
        // the study list is forced to have words and to count as subscribed.
        if (topicIndex != -1) {
            int downloadStatus = TopicsDataClass.getInstance(this).GetDownloadStatusForID(channelID, topicIndex);
            if (downloadStatus == 11) {
                ShowDownloadErrorAlert(topicIndex);
                return false;
            }
            // Returns whether the topic's words are loaded; false means they still need
            // downloading.
            bolHasWords = WordFileClass.getInstance(null).WordsFileLoad(channelID, topicIndex);
            subStatus = UserDataClass.getInstance().GetChannelSubStatus(channelID);

        } else {

            bolHasWords = true;
            subStatus = 1;
        }

        Bundle args = new Bundle();
        args.putString("channelid", channelID);
        args.putInt("topicindex", topicIndex);
        // The locked fragment receives the same "unlocked" flag, so it can tell a paying user who
        // is waiting apart from one who must buy.
        args.putBoolean("unlocked", subStatus == 1 ? true : false);

        // Recorded before the branch, so the purchase screen and the later swap see this index
        // even when the locked screen is shown.
        nTopicIndexShowing = topicIndex;
        // Opens the topic when it is among the first ten, or the channel is subscribed, and its
        // words are loaded. For example, topic 3 unsubscribed with words opens, while topic 12
        // unsubscribed with words is locked. Any topic without words is locked regardless of
        // subscription.
        if ((topicIndex < 10 | subStatus == 1) & bolHasWords) {
            topicFragment = new TopicFragment();
            topicFragment.setArguments(args);
            if (topicLockedFragment != null) {
                topicLockedFragment.Close();
                topicLockedFragment = null;
            }
        } else {
            // A topic without words is moved up the download queue. "waiting" is true only for a
            // subscriber who lacks the words; the unsubscribed case shows the plain locked screen.
            if (!bolHasWords)
                TopicsDataClass.getInstance(null).InsertPriorityDownload(channelID, topicIndex);
            args.putBoolean("waiting", (subStatus == 1 && !bolHasWords) ? true : false);
            topicLockedFragment = new TopicLockedFragment();
            topicLockedFragment.setArguments(args);
            topicFragment = null;

        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Topics enter with the opposite slide pair from the list's forward return. This replace
        // is not added to the back stack, so the list's single back-stack entry is left untouched.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        if (topicFragment != null) {
            fragmentTransaction.replace(R.id.holderFrameLayout, topicFragment);
        } else {
            fragmentTransaction.replace(R.id.holderFrameLayout, topicLockedFragment);
        }
        fragmentTransaction.commit();



        // Only the locked fragment receives callbacks, for buying, swapping in the open topic once
        // ready, and closing.
        if (topicLockedFragment != null) {
            topicLockedFragment.SetInAppClickListener(new TopicLockedFragment.InAppClickListener() {
                @Override
                public boolean onItemClick(View view, int topicIndex) {
                    ShowInAppPurchaseFragment();
                    return true;
                }

                // Swaps the locked screen for an open topic without animation. It reloads words
                // for nTopicIndexShowing rather than the callback's argument and re-reads the
                // subscription, so it works after a purchase or a finished download.
                @Override
                public boolean SwapTopicFragment(int topicIndex) {

                    if (topicLockedFragment != null) {

                        //Load the words for the topic now showing
                        WordFileClass.getInstance(null).WordsFileLoad(channelID, nTopicIndexShowing);
                        int subStatus = UserDataClass.getInstance().GetChannelSubStatus(channelID);
                        Bundle args = new Bundle();
                        args.putString("channelid", channelID);
                        args.putInt("topicindex", nTopicIndexShowing);
                        args.putBoolean("unlocked", subStatus == 1 ? true : false);
                        topicFragment = new TopicFragment();
                        topicFragment.setArguments(args);

                        topicLockedFragment.Close();
                        topicLockedFragment = null;

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.holderFrameLayout, topicFragment);
                        fragmentTransaction.commit();

                    }
                    return true;
                }

                // Closing the locked screen behaves exactly like the back button.
                @Override
                public boolean CloseMe() {

                    DoBack();
                    return true;
                }
            });
        }


        // After 260 ms the back button is enabled, the title is set, the topics bar shows and the
        // bottom bar hides, undoing what DoBack sets.
        Timer timerA = new Timer();
        timerA.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {

                        ImageButton backImageButton = findViewById(R.id.backImageButton);
                        backImageButton.setVisibility(View.VISIBLE);
                        backImageButton.setClickable(true);
                        backImageButton.setEnabled(true);

                        TextView textView = findViewById(R.id.mainFrameTitleTextView);
                        // Titles are 1-based: index 0 shows "Topic 1" and index 9 shows "Topic
                        // 10".
                        if (topicIndex != -1) {
                            textView.setText("Topic " + (topicIndex + 1));
                        } else {
                            textView.setText("Study List");
                        }
                        findViewById(R.id.mainFrameTopicsBarLayout).setVisibility(View.VISIBLE);

                        findViewById(R.id.mainFrameBottomBarLayout).setVisibility(View.GONE);
                    }
                });

            }
        }, 260);

        // Logs the selection, with the study list recorded as "-1".
        UserDataClass.getInstance().SetLastAction("selected topic", String.valueOf(topicIndex));

        return true;
    }


    /**
     * Opens the purchase screen over the current topic without an animation, passing the fixed
     * channel and the index held in nTopicIndexShowing.
     */
    private void ShowInAppPurchaseFragment() {



        InAppPurchaseFragment inappFragment = new InAppPurchaseFragment();

        Bundle args = new Bundle();
        args.putString("channelid", "russian");
        args.putInt("topicindex", nTopicIndexShowing);
        inappFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.mainframeLayout, inappFragment);
        fragmentTransaction.commit();

    }

    private void ShowBottomBar(boolean show) {


                final LinearLayout mainFrameBottomBarLayout = findViewById(R.id.mainFrameBottomBarLayout);
                final ImageButton mainFrameOptionsButton = findViewById(R.id.mainFrameOptionsButton);
                final ImageButton mainFrameHelpButton = findViewById(R.id.mainFrameHelpButton);

                if (show) {
                    Timer timerD = new Timer();
                    timerD.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    ViewGroup.LayoutParams params = mainFrameBottomBarLayout.getLayoutParams();
                                    params.height = 0;
                                    mainFrameBottomBarLayout.setLayoutParams(params);
                                    mainFrameBottomBarLayout.setVisibility(View.VISIBLE);

                                    ValueAnimator va = ValueAnimator.ofInt(0, nButtonBarHeightPixels);
                                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int value = (Integer) animation.getAnimatedValue();

                                            ViewGroup.LayoutParams params1 = mainFrameBottomBarLayout.getLayoutParams();
                                            params1.height = value;
                                            mainFrameBottomBarLayout.setLayoutParams(params1);
                                        }
                                    });
                                    va.setDuration(250);
                                    va.start();

                                    mainFrameOptionsButton.animate().alpha(1f).setDuration(150).setStartDelay(250);
                                    mainFrameHelpButton.animate().alpha(1f).setDuration(150).setStartDelay(250);

                                }
                            });

                        }
                    }, 260);
                } else {

                    runOnUiThread(new Runnable() {
                        public void run() {

                        ValueAnimator va = ValueAnimator.ofInt(nButtonBarHeightPixels, 0);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (Integer) animation.getAnimatedValue();

                                ViewGroup.LayoutParams params1 = mainFrameBottomBarLayout.getLayoutParams();
                                params1.height = value;
                                mainFrameBottomBarLayout.setLayoutParams(params1);

                            }
                        });
                            va.setDuration(250);
                        va.start();

                        mainFrameOptionsButton.animate().alpha(0f).setDuration(50);
                        mainFrameHelpButton.animate().alpha(0f).setDuration(50);

                        }
                        });
                }


    }

    private void TryShowWhatsNew() {

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = pInfo.versionName;

        // The shown-once flag is kept per version name; for example, version "1.2.1" uses the key
        // "cp_whatsnew_1.2.1".
        String verpref = "cp_whatsnew_" + version;

        String pref = UserDataClass.getInstance().GetPrefString(verpref);
        // The first call for a version stores the flag and goes on, and every later call returns
        // here. The flag is stored even when the version has no text to show.
        if (pref == null) {
            UserDataClass.getInstance().SetPrefString(verpref, "true");
        } else {
            return;
        }

        final WhatsNewFragment newFragment = new WhatsNewFragment();

        String topText = "";
        String bottomText = "";
        int imgres = -1;

        // Only versions "1.1", "1.2" and "1.2.1" have text; any other version leaves topText
        // empty.
        if (version.equals("1.1")) {
            topText =   "We are happy to announce that <b>Bootstrap Russian Grammar</b> now features <b>exercises</b> to help you better learn and memorise the grammar introduced in each topic.\n" +
                        "The exercises are accessible by tapping the 'heart-plus' button in the bottom blue button bar after selecting any topic:";
            imgres = R.mipmap.exercise_button;
            bottomText =    "We really hope you are learning alot and find <b>Bootstrap Russian Grammar</b> useful. We'd love to hear from you - your comments, " +
                            "suggestions and feedback are very welcome. And please don't hesitate to <b>share with your friends!</b>";
        } else if (version.equals("1.2")) {
            topText =   "On the latest version (1.2) of <b>Bootstrap Russian Grammar</b> we have added a '<b>Study List</b>' feature. Tap on the grey star of" +
                        "new Toas any topic example and that phrase will be added to the 'Study List'.\n" +
                        "The 'Study List' is accessible by tapping the 'star' in the topic selection screen.";
            imgres = R.mipmap.white_star;
            bottomText =    "We really hope you are learning alot and find <b>Bootstrap Russian Grammar</b> useful. We'd love to hear from you - your comments, " +
                            "suggestions and feedback are very welcome. And please don't hesitate to <b>share with your friends!</b>";
        } else if (version.equals("1.2.1")) {
            topText =   "By popular demand - Search!";
            imgres = R.mipmap.search_button;
            bottomText =    "You can now search for the topic you need and go straight there by tapping the search result.";
        }


        // With no text nothing is added, but the version is already marked as shown.
        if (topText.length() > 0) {

            newFragment.setWhatsNewFragmentListener(new WhatsNewFragment.WhatsNewFragmentListener() {

                @Override
                public void rightButtonClick() {

                    // The right button opens a system share chooser with a subject and body built
                    // from the app's language name and language code, then logs the share.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String langName = _GlobalVariables.getInstance().returnAppGrammarLanguageName();
                    String langString = _GlobalVariables.getInstance().returnAppGrammarLanguage();
                    String subject = "Bootstrap " + langName + " Grammar";
                    String body =   "I'm using Bootstrap " + langName + " Grammar to learn " + langName + ". I'm making great progress!\n\n" +
                                    "Check it out here: https://www.grammarapp.example/" + langString + "grammar.html?referrer=ANDAPP_WHATSNEW";
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));

                    UserDataClass.getInstance().SetLastAction("WhatsNew", "SHARE");
                }

                @Override
                public void leftButtonClick() {

                }


            });

            // The fragment receives the version, both texts and the image resource, with -1 when
            // no image was chosen.
            Bundle args = new Bundle();
            args.putString("version", version);
            args.putString("toptext", topText);
            args.putInt("imgres", imgres);
            args.putString("bottomtext", bottomText);
            newFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
            fragmentTransaction.add(R.id.mainframeLayout, newFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Shows the size carried in each "studylistchange" broadcast. A broadcast without the "number"
     * extra displays "-1".
     */
    private BroadcastReceiver studyListChangeMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int nValue = intent.getIntExtra("number", -1);

            TextView textView = findViewById(R.id.mainFrameStudyListText);
            textView.setText(Integer.toString(nValue));

        }
    };

    /**
     * On an "onnuke" broadcast it logs the event, then after 1500 ms shows an alert whose OK
     * button finishes this activity and the ones below it in the task.
     */
    private BroadcastReceiver OnNukeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            UserDataClass.getInstance().SetLastAction("NUKED!", "");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {

                    YSAlertFragment ysaFragment = new YSAlertFragment();
                    ysaFragment.setYSAlertFragmentListener(new YSAlertFragment.YSAlertFragmentListener() {

                        public void rightButtonClick() {
                        }

                        public void leftButtonClick() {
                            //OK
                            finishAffinity();
                        }

                    });

                    Bundle args = new Bundle();
                    args.putString("mainText", "Alert");
                    args.putString("secondText", "Irregularity detected!");
                    args.putString("buttonLeftText", "OK");

                    ysaFragment.setArguments(args);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
                    fragmentTransaction.add(R.id.mainframeLayout, ysaFragment);
                    fragmentTransaction.commit();

                }
            }, 1500);
        }
    };

}
