/*
 * Tests of the topic screen: opening a topic from the list, the one-time instructions overlay,
 * tapping and long-pressing example rows, the Next button, system back, the study list and a
 * locked topic. Each test launches the main activity, opens a list index through AppDriver and
 * reads text and drawables back from the example rows. In the expected texts, stress marks are
 * U+0301 combining acute accents placed after the stressed vowel, so a plain string compare checks
 * where the stress falls. The imageOf helper compares a row's icon by the resource ID its drawable
 * was created from.
 */
package com.pellanor.bootstraprussiangrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicScreenTest {

    private static int imageOf(View row, int id) {
        // getCreatedFromResId comes from the drawable's shadow, so the comparison holds only for
        // drawables that were created from a resource ID.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void topicOpensWithItsExamplesAndTheInstructionsOnlyTheFirstTime() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        Fragment topic = AppDriver.openFromList(frame, 0);
        // List index 0 opens as a TopicFragment that shows four examples.
        assertTrue(topic instanceof TopicFragment);
        View view = topic.getView();
        assertEquals("Personal pronouns: я, ты, она, мы", AppDriver.text(view, R.id.topicTitleTextView));
        assertTrue(AppDriver.text(view, R.id.topicDescriptionTextView).startsWith("Russian personal pronouns work much like English ones"));
        RecyclerView examples = view.findViewById(R.id.topicExamplesRecyclerView);
        assertEquals(4, examples.getAdapter().getItemCount());
        View row = AppDriver.row(examples, 1);
        assertEquals("Ты мой друг.", AppDriver.text(row, R.id.phraseTextView));
        assertEquals("You are my friend.", AppDriver.text(row, R.id.englishTextView));
        // The notes text has a zero-width space, U+200B, after the word, and the check includes
        // it.
        assertTrue(AppDriver.text(row, R.id.notesTextView).contains("друг\u200b means friend"));

        // The instructions overlay appears on the first topic opened and loads its page from
        // assets; after it is closed and a second topic is opened it does not return, so it is
        // shown only once.
        InstructionsFragment instructions = (InstructionsFragment) AppDriver.overlay(frame, InstructionsFragment.class);
        assertNotNull(instructions);
        assertEquals("file:///android_asset/instructions.html",
                shadowOf((android.webkit.WebView) instructions.getView().findViewById(R.id.instructionsWebView)).getLastLoadedUrl());
        instructions.getView().findViewById(R.id.instructionsButtonLeft).performClick();
        AppDriver.pass(300);
        assertNull(AppDriver.overlay(frame, InstructionsFragment.class));

        frame.findViewById(R.id.backImageButton).performClick();
        AppDriver.waitFor(() -> AppDriver.title(frame).equals("Russian"));
        AppDriver.pass(300);
        AppDriver.openFromList(frame, 1);
        assertNull(AppDriver.overlay(frame, InstructionsFragment.class));
    }

    @Test
    public void examplesPlayStepWordByWordShowStressAndMoveOnWithNext() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        TopicFragment topic = (TopicFragment) AppDriver.openFromList(frame, 0);
        RecyclerView examples = topic.getView().findViewById(R.id.topicExamplesRecyclerView);

        View row = AppDriver.row(examples, 2);
        // The first tap plays the whole clip and turns the speaker green; AppDriver.pass(1100)
        // gives the clip time to finish, and the icon turns back.
        row.performClick();
        assertEquals(R.mipmap.example_speaker_green, imageOf(row, R.id.topicExampleRowSpeaker));
        AppDriver.pass(1100);
        // The clip has played to its end.
        assertEquals(R.mipmap.example_speaker, imageOf(row, R.id.topicExampleRowSpeaker));

        // The second tap shows the first word stressed.
        row.performClick();
        assertEquals("Она\u0301 учитель.", AppDriver.text(row, R.id.phraseTextView));

        // A long press shows all the stressed forms of a row until the press ends, by a lift or
        // by a cancel.
        View last = AppDriver.row(examples, 3);
        last.performLongClick();
        assertEquals("Мы до\u0301ма.", AppDriver.text(last, R.id.phraseTextView));
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Мы дома.", AppDriver.text(last, R.id.phraseTextView));
        last.performLongClick();
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals("Мы дома.", AppDriver.text(last, R.id.phraseTextView));
        last.performLongClick();
        assertEquals("Мы до\u0301ма.", AppDriver.text(last, R.id.phraseTextView));
        // The last press is ended with ACTION_UP so that no stressed state carries into the taps
        // that follow.
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // The tapped row goes on with its own words.
        row.performClick();
        assertEquals("Она учи\u0301тель.", AppDriver.text(row, R.id.phraseTextView));
        // From the second word, two taps bring back the first stressed word, so one other step
        // lies between the end of the words and a new pass.
        row.performClick();
        row.performClick();
        assertEquals("Она\u0301 учитель.", AppDriver.text(row, R.id.phraseTextView));

        // Next moves playback to the row after the last one tapped, row 3, and resets row 2, whose
        // next tap plays the whole clip again before its first word.
        frame.findViewById(R.id.mainFrameNextButton).performClick();
        AppDriver.pass(300);
        assertEquals(R.mipmap.example_speaker_green, imageOf(AppDriver.row(examples, 3), R.id.topicExampleRowSpeaker));
        // After Next, a tap on the row tapped before plays it whole, then steps through its words.
        row = AppDriver.row(examples, 2);
        row.performClick();
        assertEquals(R.mipmap.example_speaker_green, imageOf(row, R.id.topicExampleRowSpeaker));
        row.performClick();
        assertEquals("Она\u0301 учитель.", AppDriver.text(row, R.id.phraseTextView));

        // Next after the new tap on row 2 again goes to row 3.
        frame.findViewById(R.id.mainFrameNextButton).performClick();
        AppDriver.pass(300);
        assertEquals(R.mipmap.example_speaker_green, imageOf(AppDriver.row(examples, 3), R.id.topicExampleRowSpeaker));
        // From row 3, the last of four rows, Next wraps round to row 0.
        frame.findViewById(R.id.mainFrameNextButton).performClick();
        AppDriver.pass(300);
        assertEquals(R.mipmap.example_speaker_green, imageOf(AppDriver.row(examples, 0), R.id.topicExampleRowSpeaker));
    }

    @Test
    public void wordsAreStressedWhereTheyStandInThePhrase() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // Topic index 9 gets a new description and two example phrases before it is opened, and
        // each text is built for one of the cases below.
        AppDriver.writeTopic(9, "Говорить gives ты говоришь", "Это книга, это стол.", "... Ты знаешь ответ?");
        TopicFragment topic = (TopicFragment) AppDriver.openFromList(frame, 9);
        // The Russian words of the description are bold, up to its very end.
        Spanned description = (Spanned) ((TextView) topic.getView().findViewById(R.id.topicDescriptionTextView)).getText();
        // One StyleSpan over the final character shows that the bold reaches the last word of the
        // description.
        assertEquals(1, description.getSpans(description.length() - 1, description.length(), StyleSpan.class).length);

        // A sentence's first word that comes again in lower case is stressed in both places.
        RecyclerView examples = topic.getView().findViewById(R.id.topicExamplesRecyclerView);
        View row = AppDriver.row(examples, 0);
        // The long press stresses both forms of это, although the first one is capitalised.
        row.performLongClick();
        assertEquals("Э\u0301то кни\u0301га, э\u0301то стол.", AppDriver.text(row, R.id.phraseTextView));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The first tap plays the clip, the second stresses Это, and each later tap moves one word
        // on, with the comma after книга not stopping the step.
        row.performClick();
        row.performClick();
        assertEquals("Э\u0301то книга, это стол.", AppDriver.text(row, R.id.phraseTextView));
        row.performClick();
        assertEquals("Это кни\u0301га, это стол.", AppDriver.text(row, R.id.phraseTextView));
        row.performClick();
        assertEquals("Это книга, э\u0301то стол.", AppDriver.text(row, R.id.phraseTextView));

        // The space after a leading "..." makes no word, and a word missing from the word list
        // shows as it is.
        ExampleWordsClass.getInstance(null).getWritableDatabase().delete("russian_examplewords_table", "word = ?", new String[]{"ответ"});
        View second = AppDriver.row(examples, 1);
        // Three taps reach знаешь, one for the clip and one per word, so the leading dots and
        // their space count as no word; the fourth tap reaches ответ, which is shown unstressed.
        second.performClick();
        second.performClick();
        second.performClick();
        assertEquals("... Ты зна\u0301ешь ответ?", AppDriver.text(second, R.id.phraseTextView));
        second.performClick();
        assertEquals("... Ты знаешь ответ?", AppDriver.text(second, R.id.phraseTextView));
    }

    @Test
    public void systemBackLeavesATopicForTheListAndTheListForHome() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // In each of two rounds, a topic is opened and system back returns to the list.
        for (int topic = 0; topic < 2; topic++) {
            AppDriver.openFromList(frame, topic);
            frame.onBackPressed();
            AppDriver.waitFor(() -> AppDriver.title(frame).equals("Russian"));
            AppDriver.pass(300);
            assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout) instanceof SelectTopicFragment);
        }
        // Each return to the list leaves the back stack as it was.
        assertEquals(1, frame.getSupportFragmentManager().getBackStackEntryCount());
        // With the list showing, system back finishes the activity.
        frame.onBackPressed();
        assertTrue(frame.isFinishing());
    }

    @Test
    public void starredExampleGoesOnTheStudyListAndCanBeRemovedThere() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        TopicFragment topic = (TopicFragment) AppDriver.openFromList(frame, 0);
        RecyclerView examples = topic.getView().findViewById(R.id.topicExamplesRecyclerView);
        View star = AppDriver.row(examples, 1).findViewById(R.id.topicExampleRowStudyList);
        // Starring row 1 adds it to the study list, turns its star yellow and sets the frame's
        // counter to 1.
        star.performClick();
        AppDriver.pass(10);
        assertEquals("Example added to your Study List.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.yellow_star, imageOf(AppDriver.row(examples, 1), R.id.topicExampleRowStudyList));
        assertEquals("1", AppDriver.text(frame.getWindow().getDecorView(), R.id.mainFrameStudyListText));

        frame.findViewById(R.id.backImageButton).performClick();
        AppDriver.pass(300);
        frame.findViewById(R.id.mainFrameStudyListButton).performClick();
        AppDriver.waitFor(() -> AppDriver.title(frame).equals("Study List"));
        AppDriver.pass(300);
        // The study list is shown in a TopicFragment with topic index -1.
        TopicFragment studyList = (TopicFragment) frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout);
        assertEquals(-1, studyList.getTopicindex());
        RecyclerView listed = studyList.getView().findViewById(R.id.topicExamplesRecyclerView);
        assertEquals(1, listed.getAdapter().getItemCount());
        View entry = AppDriver.row(listed, 0);
        assertEquals("Ты мой друг.", AppDriver.text(entry, R.id.phraseTextView));

        // Unstarring the entry there removes its row at once and sets the counter back to 0.
        entry.findViewById(R.id.topicExampleRowStudyList).performClick();
        AppDriver.pass(10);
        assertEquals("Example removed from your Study List.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed.getAdapter().getItemCount());
        assertEquals("0", AppDriver.text(frame.getWindow().getDecorView(), R.id.mainFrameStudyListText));
    }

    @Test
    public void boughtTopicOpensLockedWithItsPurchaseButton() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // List index 10 opens as a TopicLockedFragment with its title and description, and with
        // the loading card hidden.
        Fragment locked = AppDriver.openFromList(frame, 10);
        assertTrue(locked instanceof TopicLockedFragment);
        assertEquals("The accusative case", AppDriver.text(locked.getView(), R.id.topicLockedTitleTextView));
        assertTrue(AppDriver.text(locked.getView(), R.id.topicLockedDescriptionTextView).startsWith("The direct object of a verb"));
        assertEquals(View.GONE, locked.getView().findViewById(R.id.topicLockedLoadingCardView).getVisibility());

        // The exercise button offers nothing on a locked topic.
        frame.findViewById(R.id.mainFrameExerciseButton).performClick();
        AppDriver.pass(10);
        assertNull(AppDriver.overlay(frame, ExerciseHolderFragment.class));

        // The locked button opens the purchase sheet overlay.
        locked.getView().findViewById(R.id.topicLockedButton).performClick();
        AppDriver.pass(10);
        assertNotNull(AppDriver.overlay(frame, InAppPurchaseFragment.class));

        // Back from the locked screen returns to the list, where the back button is disabled.
        frame.findViewById(R.id.backImageButton).performClick();
        AppDriver.waitFor(() -> AppDriver.title(frame).equals("Russian"));
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout) instanceof SelectTopicFragment);
        assertFalse(frame.findViewById(R.id.backImageButton).isEnabled());
    }
}
