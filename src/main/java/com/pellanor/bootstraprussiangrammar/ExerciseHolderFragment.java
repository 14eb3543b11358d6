/*
 * Hosts the phrase builder as a child fragment and walks it through a run of examples, either one
 * topic's or the Study List's, with examplePosition as the shared cursor. ShowExample turns a
 * position into a topic and example index, builds the child's arguments, swaps in a new child and
 * resets the progress bar and feedback bar. The child's callbacks drive ShowFeedback. Its
 * completion callback drives ExampleFinished, which saves the score, broadcasts it and schedules
 * the next ShowExample three seconds later. Closing, by a tap on the top view or a fling on the
 * content, cancels that pending step, tells the child and the listener, and removes this fragment
 * once its fade-out ends.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.ContentValues;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Overlay that runs the phrase builder over the examples of one topic, or of the Study List when
 * topicindex is -1. It shows feedback for every tap, stores each finished example's score and
 * moves on to the next example.
 */
public class ExerciseHolderFragment extends Fragment {
    /**
     * Read from the arguments in onCreate and passed unchanged to every child and every stored
     * score.
     */
    private String channelid;
    /**
     * -1 selects Study List mode; any other value is a topic index within channelid.
     */
    private int topicindex;
    /**
     * Fixed in onCreate as the topic's example count or the Study List's length at that moment; it
     * bounds the shuffle, the progress bar and the wrap-around in ExampleFinished.
     */
    private int numExamples;
    /**
     * Position of the example now showing, in 0..numExamples-1; ExampleFinished's delayed step
     * compares against it to tell whether the user has moved on meanwhile.
     */
    private int examplePosition = 0;
    /**
     * The child now showing, or null before the first ShowExample; each replacement and each close
     * calls closing() on it first.
     */
    private ExercisePhraseBuilderFragment phraseBuilderFragment;
    private GestureDetectorCompat mDetector;
    /**
     * The main-thread handler whose only queued work here is the delayed advance, which
     * animateClose clears.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // gesture detector class
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Any fling on the content, in any direction and at any speed, closes the overlay.
            animateClose(getView());
            return true;
        }
    }

    public ExerciseHolderFragment() {
        // Required empty public constructor
    }

    private ExerciseHolderFragmentListener listener = null;
    public interface ExerciseHolderFragmentListener {
        void swipeClose();
        void scoreUpdate(int currentScore, int maxScore, boolean closeRequested);
    }

    public void setExerciseHolderFragmentListener(ExerciseHolderFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channelid = getArguments().getString("channelid");
        topicindex = getArguments().getInt("topicindex");
        if (topicindex != -1) {
            numExamples = WordFileClass.getInstance(null).WordsFileGetNumExamples(channelid, topicindex);
        } else {
            numExamples = StudyListDataClass.getInstance(null).NumberOnStudyList();
        }

        // Fed by the content layout's touch listener set up in onViewCreated.
        mDetector = new GestureDetectorCompat(this.getContext(), new MyGestureListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exerciseholder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View topView = view.findViewById(R.id.exerciseHolderTopView);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap during the 250 ms close animation cannot start
                // another close and removal.
                topView.setEnabled(false);
                animateClose(view);
            }
        });

        ((TextView) view.findViewById(R.id.exerciseHolderTitleTextView)).setText("Phrase Builder");

        ImageButton shuffleButton = view.findViewById(R.id.exerciseHolderShuffleImageButton);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to a random example other than the one showing.
                if (numExamples > 1) {
                    // Draws uniformly until the draw differs from the current position. For
                    // example, with 4 examples at position 2, draws of 2 are thrown away and 0, 1
                    // or 3 is kept. The guard above stops this looping forever when there is only
                    // one example.
                    int position = examplePosition;
                    while (position == examplePosition) {
                        position = (int) (Math.random() * numExamples);
                    }
                    ShowExample(position);
                }
            }
        });

        LinearLayout mainLayout = view.findViewById(R.id.exerciseHolderMainLayout);
        // Fades the whole overlay in over 250 ms while the content grows, the reverse of the close
        // in animateClose.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(250);
        mainLayout.startAnimation(alphaAnim);

        LinearLayout contentLayout = view.findViewById(R.id.exerciseHolderContentLayout);
        // Scales only vertically, from 1% to full height, pivoting on the content's bottom edge,
        // so the panel rises from the bottom.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.01f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(250);
        contentLayout.startAnimation(anim);

        // Gesture detection
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);
                // Returning true claims the whole touch stream, so the detector also receives the
                // move and up events it needs to recognise a fling.
                return true;
            }
        });

        // With no examples, no child is added and the frame stays empty.
        if (numExamples > 0) ShowExample(0);
    }

    /**
     * The topic and example index of a position in the exercise. In Study List mode the position
     * is a row of the Study List.
     */
    private int[] TopicAndExample(int position) {
        // Topic mode maps the position straight to the example index, so position 3 of topic 5 is
        // {5, 3}.
        if (topicindex != -1) {
            return new int[]{topicindex, position};
        }
        // Study List mode reads the stored row for that position, so each position may come from a
        // different topic.
        ContentValues row = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(position);
        return new int[]{row.getAsInteger("topicindex"), row.getAsInteger("exampleindex")};
    }

    private void ShowExample(int position) {
        // Set before anything else so that a delayed advance queued for an earlier position sees
        // the change and does nothing.
        examplePosition = position;
        final int[] topicAndExample = TopicAndExample(position);

        Bundle args = new Bundle();
        args.putString("channelid", channelid);
        args.putInt("topicindex", topicAndExample[0]);
        args.putInt("exampleindex", topicAndExample[1]);
        // The musts and only-ones lists belong to the example's own topic, which is not
        // necessarily topicindex, and are left out of the arguments when the word file returns
        // null.
        ArrayList<String> musts = WordFileClass.getInstance(null).WordFileGetMusts(channelid, topicAndExample[0]);
        if (musts != null) args.putStringArrayList("mustslist", musts);
        ArrayList<String> onlyOnes = WordFileClass.getInstance(null).WordFileGetOnlyOnes(channelid, topicAndExample[0]);
        if (onlyOnes != null) args.putStringArrayList("onlyoneslist", onlyOnes);

        // The outgoing child is told it is closing before the transaction replaces it.
        if (phraseBuilderFragment != null) phraseBuilderFragment.closing();
        phraseBuilderFragment = new ExercisePhraseBuilderFragment(getContext());
        phraseBuilderFragment.setArguments(args);
        // The listener keeps this call's topicAndExample, so each child's completion scores its
        // own example.
        phraseBuilderFragment.setExercisePhraseBuilderFragmentListener(new ExercisePhraseBuilderFragment.ExercisePhraseBuilderFragmentListener() {
            @Override
            public void started() {
            }

            @Override
            public void keepGoing() {
                ShowFeedback(R.drawable.feedback_back_blue, R.color.colorFeedbackBlue, R.drawable.feedback_correct, "Correct!", "Tap the next word.");
            }

            @Override
            public void correctNow() {
                ShowFeedback(R.drawable.feedback_back_orange, R.color.colorFeedbackOrange, R.drawable.feedback_correct, "Correct", "Keep going, tap the next word.");
            }

            @Override
            public void incorrect() {
                ShowFeedback(R.drawable.feedback_back_red, R.color.colorFeedbackRed, R.drawable.feedback_incorrect, "Incorrect", "That is not the next word. Try again.");
            }

            @Override
            public void readyForNext(boolean nDontLogIncorrect) {
                // A true flag means the phrase was built with no incorrect tap, giving a green
                // Well done and a score of 1; otherwise it gives an orange Completed and a score
                // of 0.
                if (nDontLogIncorrect) {
                    ShowFeedback(R.drawable.feedback_back_green, R.color.colorFeedbackGreen, R.drawable.feedback_welldone, "Well done!", "You built the phrase without a mistake.");
                } else {
                    ShowFeedback(R.drawable.feedback_back_orange, R.color.colorFeedbackOrange, R.drawable.feedback_welldone, "Completed", "Try this phrase again later.");
                }
                ExampleFinished(topicAndExample[0], topicAndExample[1], nDontLogIncorrect);
            }
        });

        // The child lives in this fragment's child manager, so it goes when this overlay is
        // removed.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.exerciseHolderFrame, phraseBuilderFragment);
        fragmentTransaction.commit();

        ProgressBar progressBar = getView().findViewById(R.id.exerciseHolderFrameProgressBar);
        // Progress is 1-based, so position 0 of 4 fills one quarter of the bar.
        progressBar.setMax(numExamples);
        progressBar.setProgress(position + 1);

        // Image resource 0 hides the feedback image for this neutral prompt.
        ShowFeedback(R.drawable.feedback_back_blue, R.color.colorFeedbackBlue, 0, "Example " + (position + 1) + " of " + numExamples, "Tap the words in the right order.");
    }

    private void ShowFeedback(int backgroundRes, int colorRes, int imageRes, String topText, String bottomText) {
        View view = getView();
        // Callbacks may arrive after the view is gone, in which case nothing is updated.
        if (view == null) return;
        view.findViewById(R.id.exerciseHolderFeedBackLayout).setBackgroundResource(backgroundRes);
        ImageView imageView = view.findViewById(R.id.exerciseHolderFeedBackImageView);
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView topTextView = view.findViewById(R.id.exerciseHolderFeedBackTopTextView);
        topTextView.setText(topText);
        // colorRes is a colour resource, resolved against the current context before use.
        topTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        ((TextView) view.findViewById(R.id.exerciseHolderFeedBackBottomTextView)).setText(bottomText);
    }

    /**
     * Stores 1 for a clean run and 0 otherwise, refreshes the example's row, puts a missed example
     * on the Study List when that option is on, then moves on to the next example.
     */
    private void ExampleFinished(int exTopicIndex, int exExampleIndex, boolean clean) {
        ExerciseScoresDataClass.getInstance(getContext()).SetScore(channelid, exTopicIndex, exExampleIndex, clean ? 1 : 0);

        // Broadcasts the example's topic and example index under the action "scoreupdate" on the
        // app-local bus.
        Intent intent = new Intent("scoreupdate");
        intent.putExtra("topicindex", exTopicIndex);
        intent.putExtra("exampleindex", exExampleIndex);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        if (listener != null) listener.scoreUpdate(exTopicIndex, exExampleIndex, false);

        // Adds only a missed example, only when the cp_autostudylist preference is set, and never
        // adds it twice.
        if (!clean && UserDataClass.getInstance().GetPrefBool("cp_autostudylist")
                && !StudyListDataClass.getInstance(null).IsOnStudyList(exTopicIndex, exExampleIndex)) {
            StudyListDataClass.getInstance(null).PutOnStudyList(exTopicIndex, exExampleIndex);
        }

        // Records the last action as "topic | example | score", e.g. "0 | 2 | 1" for a clean run
        // of topic 0's third example.
        UserDataClass.getInstance().SetLastAction("exercise", exTopicIndex + " | " + exExampleIndex + " | " + (clean ? 1 : 0));

        // Leaves time to hear the phrase before the next one.
        final int finishedPosition = examplePosition;
        // Runs after 3000 ms only if this fragment is still attached and no shuffle or other
        // ShowExample has changed the position. The modulo wraps the last example to the first, so
        // finishing position 3 of 4 shows position 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && examplePosition == finishedPosition) {
                    ShowExample((finishedPosition + 1) % numExamples);
                }
            }
        }, 3000);
    }

    private void animateClose(View view) {
        // Drops the pending advance first so that no new child is shown while the overlay closes.
        handler.removeCallbacksAndMessages(null);
        if (phraseBuilderFragment != null) phraseBuilderFragment.closing();
        if (listener != null) listener.swipeClose();

        LinearLayout contentLayout = view.findViewById(R.id.exerciseHolderContentLayout);
        // The reverse of the opening scale: the content shrinks to 1% height toward its bottom
        // edge.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(250);
        contentLayout.startAnimation(anim);

        LinearLayout mainLayout = view.findViewById(R.id.exerciseHolderMainLayout);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(250);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() == null) return; // already gone with its activity
                // Removal waits for the fade to end, so the overlay stays drawn until it is
                // invisible.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(ExerciseHolderFragment.this);
                fragmentTransaction.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mainLayout.startAnimation(alphaAnim);
    }
}
