package com.pellanor.bootstraprussiangrammar;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Logs every example of every "russian" topic and runs the word split on each. getInstance(null)
 * relies on the singletons having been created earlier with a real context.
 */
public class TestClass
{
    private ArrayList<ContentValues> exampleWordValues;

    public void DoTest()
    {
        int numExercises = TopicsDataClass.getInstance(null).GetNumberOfTopicsForChannel("russian");
        for (int topicIndx=0; topicIndx<numExercises; topicIndx++)
        {
            int numExamples = WordFileClass.getInstance(null).WordsFileGetNumExamples("russian", topicIndx);
            for (int exmxIndx=0; exmxIndx<numExamples; exmxIndx++)
            {
                Log.d("declan_log", topicIndx + " " + exmxIndx + "  " + WordFileClass.getInstance(null).WordsFileGetExample("russian", topicIndx, exmxIndx).getAsString("example"));


                CreateExampleWordSplit("russian", topicIndx, exmxIndx);
            }
        }
    }

    /**
     * Splits an example into words and finds each word's character offset in the sentence with '#'
     * removed. A topic of -1 makes parmExample a study-list position. Returns the word count.
     */
    private int CreateExampleWordSplit(String channelId, int topic, int parmExample)
    {
        exampleWordValues = null;
        exampleWordValues = new ArrayList<>();
        ContentValues lookupValues;
        if(topic != -1)
        {
            lookupValues = WordFileClass.getInstance(null).WordsFileGetExample(channelId, topic, parmExample);
        }
        else
        {
            ContentValues row = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(parmExample);
            int topicIndx = row.getAsInteger("topicindex");
            int exmxIndx = row.getAsInteger("exampleindex");

            lookupValues = WordFileClass.getInstance(null).WordsFileGetExample(channelId, topicIndx, exmxIndx);
        }
        Log.d("declan_log", ">>>> CreateExampleWordSplit WordFileClass >> exampleValues = " + lookupValues.getAsString("example") );

        String example = lookupValues.getAsString("example");
        // These marks are removed anywhere, while '?' and '!' are removed below only when a space
        // precedes them.
        example = example.replaceAll("[.,,:«»]","");
        example = example.replace(" ?", "");
        example = example.replace(" : ", " ");
        example = example.replace(" !", "");
        example = example.replace(" - ", " ");
        // "-t-" is parked as ≠ so the split on '-' keeps it in one word; it is restored per word
        // below.
        example = example.replace("-t-", "≠");          // protect any - that are part of the word

        example = example.replaceAll("\\s{2,}", " "); // 2 or more spaces
        Log.d("declan_log", "example = " + example);

        // Splits on runs of spaces and hyphens, so "a-b c" becomes [a, b, c]. Spaces left at either
        // end, as after a leading "...", give no word.
        List<String> words = new ArrayList<String>(Arrays.asList(example.trim().split("[ -]+")));
        Log.d("declan_log", "phraseWords = " + words);

        for(int i=0; i<words.size(); i++)
        {
            String str = words.get(i);
            str = str.replace("≠", "-t-"); // get back the - that was part of the word
            // Words marked with a leading '#' keep their case; all other words are lowercased.
            if(str.charAt(0) == '#')      // get rid of the #
            {
                str = str.substring(1);
            }
            else
            {
                str = str.toLowerCase(Locale.ROOT);
            }
            words.set(i, str);
        }

        example = lookupValues.getAsString("example");         // search the original sentence with the # removed
        example = example.replace("#", "");
        int idx = -1;
        for(String word : words)
        {
            ContentValues wordValues = new ContentValues();
            wordValues.put("word", word);

            // The search starts where the previous word ended, so repeated words map to successive
            // occurrences. A negative start counts as 0.
            int found = example.indexOf(word, idx);
            if(found == -1)
            {
                // Retries with the first letter capitalised for sentence-initial words, from the
                // same place. If neither form is found, location is stored as -1 and the next word
                // is searched from where this one was.
                String theWordWithCapital = Character.toUpperCase(word.charAt(0)) + word.substring(1);
                found = example.indexOf(theWordWithCapital, idx);
            }

            wordValues.put("location", found);
            exampleWordValues.add(wordValues);
            if(found != -1) idx = found + word.length();
        }

        return exampleWordValues.size();
    }
}
