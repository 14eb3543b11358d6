package com.pellanor.bootstraprussiangrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheTopicListWithLocksOnBoughtTopicsOnly() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        RecyclerView list = frame.findViewById(R.id.selectTopicRecyclerView);
        assertEquals(12, list.getAdapter().getItemCount());

        List<String> first = AppDriver.texts(AppDriver.row(list, 0));
        assertEquals("1", first.get(0));
        assertEquals("Personal pronouns: я, ты, она, мы", first.get(1));
        assertEquals("4 example phrases", first.get(2));
        assertEquals("3 example phrases", AppDriver.texts(AppDriver.row(list, 1)).get(2));
        for (int i = 0; i < 12; i++) {
            View lock = AppDriver.row(list, i).findViewById(R.id.topicImageViewLock);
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
            assertEquals(i < 10 ? 9 : 0, topics.GetDownloadStatusForID("russian", i));
        }
        assertNull(topics.GetTopicForChannelAtIndex("russian", 12));
        assertEquals(2, topics.GetTopicIndexForQRCode("russian", "rg03"));

        WordFileClass words = WordFileClass.getInstance(null);
        assertTrue(words.WordsFileLoad("russian", 2));
        assertEquals("Noun gender: <b>он, она, оно</b>", words.WordsFileGetTitle("russian", 2));
        assertEquals(3, words.WordsFileGetNumExamples("russian", 2));
        ContentValues example = words.WordsFileGetExample("russian", 2, 1);
        assertEquals("Это книга.", example.getAsString("example"));
        assertEquals("This is a book.", example.getAsString("english"));
        assertNotNull(words.WordsFileGetMP3("russian", 2, 1));
        // The bought topics' files are not on the device until they are downloaded.
        assertTrue(!words.WordsFileLoad("russian", 10));
    }
}
