/*
 * Robolectric tests that drive the phrase builder exercise through the app's own screens. Each
 * test launches the app, opens a topic and the exercise overlay, taps word tiles by their text,
 * and checks the feedback bar, the stored score, the Study List and the topic's example row. The
 * helpers share one path: openExercise opens the overlay, laidOut waits for the tiles, words
 * collects them, tap presses one and feedback reads the top feedback line. Further tests cover a
 * recreated activity, a topic with a single example and the locked-topic alert.
 */
package com.pellanor.bootstraprussiangrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {

    /** Opens the exercise on a topic and waits until its words are laid out. */
    static View openExercise(MainFrameActivity frame, int topic) throws Exception {
        AppDriver.openFromList(frame, topic);
        frame.findViewById(R.id.mainFrameExerciseButton).performClick();
        AppDriver.pass(100);
        return laidOut(AppDriver.overlay(frame, ExerciseHolderFragment.class).getView());
    }

    /** Waits until the exercise's words are laid out. */
    static View laidOut(View holder) throws Exception {
        // Each poll lets 100 ms pass so timers and animations advance, and the wait ends once a
        // first tile exists and is visible; 600 ms more then pass before the holder is returned.
        AppDriver.waitFor(() -> {
            AppDriver.pass(100);
            return !words(holder).isEmpty() && words(holder).get(0).getVisibility() == View.VISIBLE;
        });
        AppDriver.pass(600);
        return holder;
    }

    /** The word tiles of the phrase builder. */
    static List<TextView> words(View holder) {
        List<TextView> words = new ArrayList<>();
        ViewGroup tiles = holder.findViewById(R.id.phraseBuilderRelativeLayout);
        // A missing tile layout gives an empty list rather than an error, and only TextView
        // children count as tiles.
        for (int i = 0; tiles != null && i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i) instanceof TextView) words.add((TextView) tiles.getChildAt(i));
        }
        return words;
    }

    static void tap(View holder, String word) {
        for (TextView tile : words(holder)) {
            // Tiles without a click listener are passed over, so the first tappable tile with that
            // text is pressed; if none matches, an AssertionError names the word.
            if (tile.getText().toString().equals(word) && tile.hasOnClickListeners()) {
                tile.performClick();
                AppDriver.pass(10);
                return;
            }
        }
        throw new AssertionError("no tile " + word);
    }

    static String feedback(View holder) {
        return ((TextView) holder.findViewById(R.id.exerciseHolderFeedBackTopTextView)).getText().toString();
    }

    @Test
    public void buildingThePhraseInOrderScoresTheExampleAndColoursItsRow() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        View holder = openExercise(frame, 0);
        assertEquals("I am a student.", ((TextView) holder.findViewById(R.id.phraseBuilderMeaning)).getText().toString());
        // The two words of the phrase and two decoys from the topic's other examples.
        assertEquals(4, words(holder).size());

        tap(holder, "я");
        // The first right word of a clean run shows the keepGoing text.
        assertEquals("Correct!", feedback(holder));
        tap(holder, "студент");
        assertEquals("Well done!", feedback(holder));
        // A clean run stores 1 for channel russian, topic 0, example 0.
        assertEquals(1, ExerciseScoresDataClass.getInstance(null).GetScore("russian", 0, 0));

        // Lets 300 ms pass before reading the row's number background, which should be the green
        // one.
        AppDriver.pass(300);
        TopicFragment topic = (TopicFragment) frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout);
        View row = AppDriver.row(topic.getView().findViewById(R.id.topicExamplesRecyclerView), 0);
        assertEquals(R.drawable.background_examplenumber_green,
                shadowOf(row.findViewById(R.id.examplenumTextView).getBackground()).getCreatedFromResId());
        assertFalse(StudyListDataClass.getInstance(null).IsOnStudyList(0, 0));

        // The exercise then moves on to the next example.
        AppDriver.pass(3000);
        // The 3000 ms above matches ExampleFinished's delay; the wait then holds until the second
        // example's meaning shows.
        AppDriver.waitFor(() -> ((TextView) holder.findViewById(R.id.phraseBuilderMeaning)).getText().toString().equals("You are my friend."));
    }

    @Test
    public void aWrongWordScoresZeroAndPutsTheExampleOnTheStudyList() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        UserDataClass.getInstance().SetPrefBoolean("cp_autostudylist", true);
        View holder = openExercise(frame, 0);
        List<String> phrase = Arrays.asList("я", "студент");
        String decoy = null;
        // Keeps the last tile whose text is not a word of the phrase, to use as a wrong tap.
        for (TextView tile : words(holder)) {
            if (!phrase.contains(tile.getText().toString())) decoy = tile.getText().toString();
        }
        tap(holder, decoy);
        assertEquals("Incorrect", feedback(holder));
        tap(holder, "я");
        // After a mistake, a right word gives the correctNow text, "Correct" without the
        // exclamation mark.
        assertEquals("Correct", feedback(holder));
        tap(holder, "студент");
        assertEquals("Completed", feedback(holder));
        // One wrong tap is enough for a score of 0 and, with cp_autostudylist set, a Study List
        // entry; the main frame's counter then reads 1.
        assertEquals(0, ExerciseScoresDataClass.getInstance(null).GetScore("russian", 0, 0));
        assertTrue(StudyListDataClass.getInstance(null).IsOnStudyList(0, 0));
        assertEquals("1", ((TextView) frame.findViewById(R.id.mainFrameStudyListText)).getText().toString());
    }

    @Test
    public void anExerciseAfterTheStudyListWasOpenScoresWithoutError() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // Opens and then leaves the Study List, so the exercise runs after that screen has been
        // used.
        frame.findViewById(R.id.mainFrameStudyListButton).performClick();
        AppDriver.waitFor(() -> AppDriver.title(frame).equals("Study List"));
        AppDriver.pass(300);
        frame.findViewById(R.id.backImageButton).performClick();
        AppDriver.pass(1000);

        View holder = openExercise(frame, 3);
        String example = WordFileClass.getInstance(null).WordsFileGetExample("russian", 3, 0).getAsString("example");
        // Turns the phrase into the tiles' texts by lowering case, dropping . , ? and !, and
        // splitting on whitespace; e.g. "Я студент." gives "я" then "студент".
        for (String word : example.toLowerCase().replaceAll("[.,?!]", "").split("\\s+")) {
            tap(holder, word);
        }
        assertEquals("Well done!", feedback(holder));
        assertEquals(1, ExerciseScoresDataClass.getInstance(null).GetScore("russian", 3, 0));
    }

    @Test
    public void aTopicWithNoSpareWordsStillGivesItsExercise() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // Puts a one-example word file for topic 9 on the device before the exercise opens.
        AppDriver.writeTopic(9, "One example.", "Я студент.");
        View holder = openExercise(frame, 9);
        // No word is left for a decoy, so the phrase's own words are all there is.
        assertEquals(2, words(holder).size());
        tap(holder, "я");
        tap(holder, "студент");
        assertEquals("Well done!", feedback(holder));
    }

    @Test
    public void anExerciseGoesOnWhenItsScreenIsRecreated() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        openExercise(frame, 0);
        // The device is turned.
        MainFrameActivity recreated = AppDriver.controller.recreate().get();
        // The overlay is found again in the recreated activity, and its tiles are awaited afresh
        // before any tap.
        View holder = laidOut(AppDriver.overlay(recreated, ExerciseHolderFragment.class).getView());
        tap(holder, "я");
        tap(holder, "студент");
        assertEquals("Well done!", feedback(holder));
    }

    @Test
    public void theTopicListOffersNoExercise() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // The topic list is still showing, with no topic open.
        frame.findViewById(R.id.mainFrameExerciseButton).performClick();
        AppDriver.pass(10);
        // The button brings up the alert instead, and no exercise overlay is added.
        YSAlertFragment alert = AppDriver.overlay(frame, YSAlertFragment.class);
        assertNotNull(alert);
        assertEquals("Premium Content", AppDriver.text(alert.getView(), R.id.alertMainTextView));
        assertEquals("The exercises are not available in the locked topics.", AppDriver.text(alert.getView(), R.id.alertSecondTextView));
        assertNull(AppDriver.overlay(frame, ExerciseHolderFragment.class));
    }
}
