/*
 * Launch-time tests, each starting from the fresh singletons that AppDriver.launch sets up. They
 * check the topic list's rows and locks, the shipped topic and word data as read through the data
 * classes, and that a splash closed before its hand-over opens no main screen.
 */
package com.pellanor.bootstraprussiangrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheTopicListWithLocksOnBoughtTopicsOnly() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        RecyclerView list = frame.findViewById(R.id.selectTopicRecyclerView);
        // Twelve topics; each row's texts are the number, the title and the example count, in that
        // order.
        assertEquals(12, list.getAdapter().getItemCount());

        List<String> first = AppDriver.texts(AppDriver.row(list, 0));
        assertEquals("1", first.get(0));
        assertEquals("Personal pronouns: я, ты, она, мы", first.get(1));
        assertEquals("4 example phrases", first.get(2));
        assertEquals("3 example phrases", AppDriver.texts(AppDriver.row(list, 1)).get(2));
        for (int i = 0; i < 12; i++) {
            View lock = AppDriver.row(list, i).findViewById(R.id.topicImageViewLock);
            // The lock shows exactly on rows 11 and 12, i = 10 and 11, and the message names the
            // failing row.
            assertEquals("row " + (i + 1), i >= 10, lock.getVisibility() == View.VISIBLE);
        }
        assertEquals("12", AppDriver.texts(AppDriver.row(list, 11)).get(0));
        assertEquals("0", ((android.widget.TextView) frame.findViewById(R.id.mainFrameStudyListText)).getText().toString());
    }

    @Test
    public void shippedDataLoadsThroughTheDataClasses() throws Exception {
        AppDriver.launch();
        TopicsDataClass topics = TopicsDataClass.getInstance(null);
        assertEquals(12, topics.GetNumberOfTopicsForChannel("russian"));
        for (int i = 0; i < 12; i++) {
            ContentValues topic = topics.GetTopicForChannelAtIndex("russian", i);
            assertEquals("russian_" + i + ".xml", topic.getAsString("filename"));
            // The download status reads 9 for the first ten topics and 0 for the last two.
            assertEquals(i < 10 ? 9 : 0, topics.GetDownloadStatusForID("russian", i));
        }
        // An index past the last topic gives null.
        assertNull(topics.GetTopicForChannelAtIndex("russian", 12));
        // The QR code rg03 resolves to topic index 2.
        assertEquals(2, topics.GetTopicIndexForQRCode("russian", "rg03"));

        WordFileClass words = WordFileClass.getInstance(null);
        // Loading topic 2's word file succeeds, and its title keeps its HTML bold tags.
        assertTrue(words.WordsFileLoad("russian", 2));
        assertEquals("Noun gender: <b>он, она, оно</b>", words.WordsFileGetTitle("russian", 2));
        assertEquals(3, words.WordsFileGetNumExamples("russian", 2));
        ContentValues example = words.WordsFileGetExample("russian", 2, 1);
        assertEquals("Это книга.", example.getAsString("example"));
        assertEquals("This is a book.", example.getAsString("english"));
        assertNotNull(words.WordsFileGetMP3("russian", 2, 1));
        // The bought topics' files are not on the device until they are downloaded.
        assertTrue(!words.WordsFileLoad("russian", 10));
        // Once the file is there, the topic loads on its next use.
        Files.copy(Paths.get("stubs/server/wordfiles/russian1.1.7/russian_10.xml"),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "russian/russian_10.xml").toPath());
        assertEquals("The accusative case", words.WordsFileGetTitle("russian", 10));
    }

    @Test
    public void aSplashLeftBeforeItEndsOpensNoMainScreen() throws Exception {
        // launch sets the app up; a second splash is then built from the same launcher intent.
        AppDriver.launch();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The user presses back at once.
        splash.pause().stop().destroy();
        // 1500 ms is what launch lets pass before the splash hands over; here the splash was
        // destroyed first, so no activity is started.
        AppDriver.pass(1500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
