/*
 * Shows one topic's examples, or the user's study list when topicindex is -1, as a scrolling list
 * under a title and a description. Tapping a row decodes its base64 MP3 and plays the whole
 * example. Tapping the same row again steps through its words, playing and highlighting one word
 * per tap, and restarts the whole example after the last word. The tap handlers share clickedView,
 * clickedExampleIndex, playingwordposition and exampleWordValues. The receiver and adapter live
 * from onViewCreated to onDestroyView, while the MediaPlayer lives from onCreate to onDestroy.
 * Score broadcasts refresh the matching row.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class TopicFragment extends Fragment {

    /**
     * Read from the "channelid" argument and passed to every word file lookup, including
     * study-list rows, which bring their own topic index.
     */
    private String channelid = null;
    private int topicindex = -1;         // of a topic in a channel, -1 for the study list
    /**
     * Adapter position of the row last tapped or reached by NextExample; -1 means none, which
     * ExampleClick also uses to restart a row as if freshly tapped.
     */
    private int clickedExampleIndex = -1;

    /**
     * Row view last tapped; ExampleClick compares the tapped view with it to choose between
     * playing a new row whole and stepping to the next word.
     */
    private View clickedView;

    private RecyclerView topicExamplesRecyclerView;
    private TopicExamplesRecyclerViewAdapter topicExamplesRecyclerViewAdapter;

    private MediaPlayer mediaPlayer;

    /**
     * Word count returned by CreateExampleWordSplit for the tapped row; playingwordposition
     * reaching it restarts the example.
     */
    int nNumWordsInExample;
    /**
     * One entry per word of the last split example, rebuilt by every CreateExampleWordSplit call,
     * so the long-click listener rebuilds it for the tapped row afterwards.
     */
    ArrayList<ContentValues> exampleWordValues;

    /**
     * Row last long-clicked; a long-click callback with position -1 turns this row back to plain
     * text and then clears it.
     */
    private int longClickedIndex = -1;

    /**
     * Row count that NextExample wraps at; the study-list removal listener decrements it so
     * wrapping stays within the remaining rows.
     */
    private int numExamples = -1;
    private int examplesPointer = -1;

    int playingwordposition = -1;       // set to -1 when whole example clicked, first word is 0

    /**
     * Counts the two one-shot global-layout callbacks; fixLayoutProportions runs when the count
     * reaches 2.
     */
    int nNumViewsLaidOut = 0;

    /**
     * Set by NextExample to the row it started and reset to -1 when playback completes.
     */
    int positionPlaying;    // position of example that is playing


    public TopicFragment() {
        // Required empty public constructor
    }


    /**
     * Reads the arguments and makes the single MediaPlayer that every clip reuses, so it survives
     * view recreation until onDestroy releases it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.channelid = getArguments().getString("channelid");
        this.topicindex = getArguments().getInt("topicindex");

        mediaPlayer = new MediaPlayer();
        // Clears the adapter's playing highlight when a clip ends; the adapter is created in
        // onViewCreated, before any clip can play.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                topicExamplesRecyclerViewAdapter.SetPlayingSndStopped();
                positionPlaying = -1;
            }
        });

        // Row count comes from the topic data or from the study list; for example, 5 study-list
        // entries make NextExample wrap from row 4 back to 0.
        if (this.topicindex != -1) {
            this.numExamples = TopicsDataClass.getInstance(getContext()).GetNumExamples(this.channelid, this.topicindex);
        } else {
            this.numExamples = StudyListDataClass.getInstance(getContext()).NumberOnStudyList();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_topic, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // a view made again counts its two layouts again
        nNumViewsLaidOut = 0;

        String strTitle;
        if (this.topicindex != -1) {
            strTitle = WordFileClass.getInstance(null).WordsFileGetTitle(this.channelid, this.topicindex);
        } else {
            // Passed through Html.fromHtml below like the topic titles, so the tags render as
            // bold.
            strTitle = "<strong>Your Study List</strong>";
        }
        TextView topicTitleTextView = getView().findViewById(R.id.topicTitleTextView);
        topicTitleTextView.setText(Html.fromHtml(strTitle, Html.FROM_HTML_MODE_COMPACT));

        String strDesc;
        if (this.topicindex != -1) {
            strDesc = WordFileClass.getInstance(null).WordsFileGetDescription(this.channelid, this.topicindex);
        } else {
            // The study-list hint depends on whether the list is empty at the time the view is
            // made.
            if (StudyListDataClass.getInstance(null).NumberOnStudyList() > 0) {
                strDesc = "Long tap or tap the star on any topic example to add it to your Study List. " +
                        "Likewise on any example below to remove it from your Study List.";
            } else {
                strDesc = "There are currently no examples on your Study List.\n" +
                        "Long tap or tap the star on any topic example to add it to your Study List.";
            }
        }
        Spannable spannableDescription = MiscClass.getInstance().DoDescriptionSpannable(strDesc);

        TextView topicDescTextView = getView().findViewById(R.id.topicDescriptionTextView);
        // SPANNABLE buffer type keeps the spans built by DoDescriptionSpannable on the text.
        topicDescTextView.setText(spannableDescription, TextView.BufferType.SPANNABLE);


        this.topicExamplesRecyclerView = view.findViewById(R.id.topicExamplesRecyclerView);
        topicExamplesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same channel and topic index, so it resolves study-list rows the
        // same way as this fragment.
        this.topicExamplesRecyclerViewAdapter = new TopicExamplesRecyclerViewAdapter(getActivity(), this.channelid, this.topicindex);
        this.topicExamplesRecyclerView.setAdapter(topicExamplesRecyclerViewAdapter);
        this.topicExamplesRecyclerViewAdapter.setClickListener(new TopicExamplesRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ExampleClick(view, position);
            }
        });


        // Any position other than -1 records the row, vibrates for 10 ms and shows every word of
        // it accented. Position -1 returns the remembered row to plain text.
        topicExamplesRecyclerViewAdapter.setLongClickListener(new TopicExamplesRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (position != -1) {
                    longClickedIndex = position;

                    // short vibration
                    Vibrator vibr = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibr.vibrate(10);
                }
                ContentValues values;
                if (topicindex != -1) {
                    values = WordFileClass.getInstance(null).WordsFileGetExample(channelid, topicindex, longClickedIndex);
                } else {
                    // A study-list position maps to its own topic and example indexes, and the
                    // word file is read with those instead of this fragment's topicindex.
                    ContentValues valuesStudyList = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(longClickedIndex);
                    int nRowTopicIndex = valuesStudyList.getAsInteger("topicindex");
                    int nRowExampleIndex = valuesStudyList.getAsInteger("exampleindex");
                    values = WordFileClass.getInstance(null).WordsFileGetExample(channelid, nRowTopicIndex, nRowExampleIndex);
                }
                String strExample = values.getAsString("example");
                if (position != -1) {
                    // Passes the fragment's topicindex, -1 for the study list, so the split
                    // resolves the row exactly as above.
                    CreateExampleWordSplit(channelid, topicindex, longClickedIndex);
                    topicExamplesRecyclerViewAdapter.SetAllAccented(view, longClickedIndex, strExample, exampleWordValues);
                    // The tapped example keeps its own words for the next tap on it
                    if (clickedExampleIndex != -1) CreateExampleWordSplit(channelid, topicindex, clickedExampleIndex);
                } else {
                    topicExamplesRecyclerViewAdapter.SetAllNormal(view, longClickedIndex, strExample);
                    longClickedIndex = -1;
                }


            }
        });

        topicExamplesRecyclerViewAdapter.setStudyListClickListener(new TopicExamplesRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // short vibration
                Vibrator vibr = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibr.vibrate(10);
            }
        });

        // A removed study-list row lowers numExamples, so NextExample does not step past the new
        // end.
        topicExamplesRecyclerViewAdapter.setStudyListItemRemovedListener(new TopicExamplesRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                numExamples--;
                if (position == examplesPointer) {
                    examplesPointer--;
                    if (examplesPointer > 0) {
                        examplesPointer = 0;
                    }
                }
            }
        });


        // Toggles the description between VISIBLE and GONE, giving the example list the freed
        // height.
        LinearLayout topMaxisizeLinearLayout = view.findViewById(R.id.exampleMaxisizeLayout);
        topMaxisizeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedLayout) {
                ScrollView descriptionScrollView = view.findViewById(R.id.descriptionScrollView);

                if (descriptionScrollView.getVisibility() == View.VISIBLE) {    // toggle the visibility
                    descriptionScrollView.setVisibility(View.GONE);
                } else {
                    descriptionScrollView.setVisibility(View.VISIBLE);
                }
            }
        });


        LinearLayout topicLinearLayout = getView().findViewById(R.id.topicLinearLayout);
        // Each listener removes itself on its first call, so each adds exactly one to
        // nNumViewsLaidOut per view.
        topicLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topicLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                nNumViewsLaidOut++;
                if (nNumViewsLaidOut == 2) {
                    fixLayoutProportions();
                }

            }
        });

        ScrollView descScrollView = getView().findViewById(R.id.descriptionScrollView);
        // Whichever of the two callbacks runs second brings the count to 2 and triggers
        // fixLayoutProportions, so the heights it reads come from a finished layout.
        topicLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                descScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                nNumViewsLaidOut ++;
                if (nNumViewsLaidOut == 2) {
                    fixLayoutProportions();
                }

            }
        });


        // Registered per view and unregistered in onDestroyView, so no broadcast reaches an
        // adapter whose view is gone.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scoreUpdateMessageReceiver,
                new IntentFilter("scoreupdate"));

        ShowInstructions();

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The receiver is removed before the adapter is closed, so no score update reaches a
        // closing adapter.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scoreUpdateMessageReceiver);
        topicExamplesRecyclerViewAdapter.Closing();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Released here rather than in onDestroyView because onCreate, not onViewCreated, made the
        // player.
        mediaPlayer.release();
    }


    /**
     * A tap on a different view plays the whole example and sets playingwordposition to -1. Each
     * repeat tap on that view moves one word on. With 3 words the taps play whole, word 0, word 1,
     * word 2, and then the whole example again.
     */
    private void ExampleClick(View view, int position) {
        if (this.clickedView != view) {       // not clicked view again, or first click
            // remove play highlighting from previously clicked one
            if ((this.clickedExampleIndex != -1) && (this.clickedExampleIndex != position) && (this.clickedView != null)) {
                ContentValues valuesCE;
                if (this.topicindex != -1) {
                    valuesCE = WordFileClass.getInstance(null).WordsFileGetExample(this.channelid, this.topicindex, this.clickedExampleIndex);
                } else {
                    ContentValues valuesStudyList = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(this.clickedExampleIndex);
                    int nRowTopicIndex = valuesStudyList.getAsInteger("topicindex");
                    int nRowExampleIndex = valuesStudyList.getAsInteger("exampleindex");
                    valuesCE = WordFileClass.getInstance(null).WordsFileGetExample(this.channelid, nRowTopicIndex, nRowExampleIndex);
                }
                String strExample = valuesCE.getAsString("example");

                mediaPlayer.stop();
                topicExamplesRecyclerViewAdapter.ResetPhraseNotPlaying(this.clickedView, strExample, position);
            }

            // Scrolls the tapped row fully into view.
            topicExamplesRecyclerView.smoothScrollToPosition(position);

            this.clickedView = view;
            this.clickedExampleIndex = position;

            playingwordposition = -1;  // so it will set to first word


            // Kept for the repeat taps that follow, which read their word locations from
            // exampleWordValues.
            nNumWordsInExample = CreateExampleWordSplit(this.channelid, this.topicindex, this.clickedExampleIndex);

            String strMP3Base64;
            if (this.topicindex != -1) {
                strMP3Base64 = WordFileClass.getInstance(null).WordsFileGetMP3(this.channelid, this.topicindex, this.clickedExampleIndex);
            } else {
                ContentValues valuesStudyList = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(this.clickedExampleIndex);
                int nRowTopicIndex = valuesStudyList.getAsInteger("topicindex");
                int nRowExampleIndex = valuesStudyList.getAsInteger("exampleindex");
                strMP3Base64 = WordFileClass.getInstance(null).WordsFileGetMP3(this.channelid, nRowTopicIndex, nRowExampleIndex);
            }
            PlayBase64(strMP3Base64);

            topicExamplesRecyclerViewAdapter.SetWholePhrasePlaying(this.clickedView, this.clickedExampleIndex);

            // Records the action as "topicindex | position", for example "-1 | 3" for the fourth
            // study-list row.
            UserDataClass.getInstance().SetLastAction("play example", this.topicindex + " | " + position);
            UserDataClass.getInstance().IncrementSessionActions(false);


        } else {       // clicked same one, need to spot word click
            playingwordposition++;

            // past the last word, start the whole example again
            if (playingwordposition == nNumWordsInExample) {
                // Clearing both fields sends the recursive call down the first branch and skips
                // its reset of a previous row.
                clickedExampleIndex = -1;
                clickedView = null;
                ExampleClick(view, position);
                return;
            }

            ContentValues values = exampleWordValues.get(playingwordposition);
            int nLocationInPhrase = values.getAsInteger("location");
            String strPlainWord = values.getAsString("word");
            String strPlayWord = values.getAsString("accentedword");
            int nWordLength = strPlayWord.length();

            // Word audio is looked up by the plain word; with no audio the word is still
            // highlighted, just silently.
            String strMP3Base64 = ExampleWordsClass.getInstance(null).returnMP3Base64(strPlainWord);
            if (strMP3Base64 != null) PlayBase64(strMP3Base64);

            ContentValues valuesCE;
            if (this.topicindex != -1) {
                valuesCE = WordFileClass.getInstance(null).WordsFileGetExample(this.channelid, this.topicindex, this.clickedExampleIndex);
            } else {
                ContentValues valuesStudyList = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(this.clickedExampleIndex);
                int nRowTopicIndex = valuesStudyList.getAsInteger("topicindex");
                int nRowExampleIndex = valuesStudyList.getAsInteger("exampleindex");
                valuesCE = WordFileClass.getInstance(null).WordsFileGetExample(this.channelid, nRowTopicIndex, nRowExampleIndex);
            }
            String strExample = valuesCE.getAsString("example");

            // Removing the '#' markers matches the text CreateExampleWordSplit searched, so the
            // stored locations index this string.
            String strExampleStripped = strExample.replace("#", "");

            // first word of a sentence needs to be capitalized, i.e. a word preceded by a .?! and a space,
            // for cases like this:
            //  русский, полезный. Он говорит что
            if (nLocationInPhrase > 2) {
                // Checks two characters before the word, past one space. In "полезный. Он" the
                // word "Он" has a space before it and a '.' before that, so its accented form gets
                // an upper-case first letter. Locations of 2 or less are never checked.
                char charPreceding = strExampleStripped.charAt(nLocationInPhrase - 2);
                if ((charPreceding == '.') || (charPreceding == '?') || (charPreceding == '!')) {
                    strPlayWord = Character.toUpperCase(strPlayWord.charAt(0)) + strPlayWord.substring(1);
                }
            }

            // The highlight uses the stripped example, the plain word to find and the display form
            // with its length at the stored location.
            topicExamplesRecyclerViewAdapter.SetOneWordPlaying(this.clickedView, this.clickedExampleIndex, strExampleStripped, strPlainWord, strPlayWord, nLocationInPhrase, nWordLength);
        }
    }


    // splits the example into words and fills the ArrayList with each word, its location and its accented form
    private int CreateExampleWordSplit(String channelid, int topicindex, int examplePosition) {
        // Builds one ContentValues per word, holding "word", "location" and "accentedword", and
        // returns how many there are. Words are separated by runs of spaces, and spaces left at
        // either end, as after a leading "...", give no word.
        exampleWordValues = null;
        exampleWordValues = new ArrayList<ContentValues>();
        ContentValues values;
        if (topicindex != -1) {
            values = WordFileClass.getInstance(null).WordsFileGetExample(channelid, topicindex, examplePosition);
        } else {
            ContentValues valuesStudyList = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(examplePosition);
            int nRowTopicIndex = valuesStudyList.getAsInteger("topicindex");
            int nRowExampleIndex = valuesStudyList.getAsInteger("exampleindex");
            values = WordFileClass.getInstance(null).WordsFileGetExample(channelid, nRowTopicIndex, nRowExampleIndex);
        }
        String strExample = values.getAsString("example");

        // Only commas, question marks, exclamation marks and full stops are removed, so "Да, да."
        // gives "Да да"; any other marks stay attached to their words.
        String str = strExample.replace(",", "").replace("?", "").replace("!", "").replace(".", "");


        // Trimming before splitting on runs of spaces means "  Я  знаю " gives exactly ["Я",
        // "знаю"].
        List<String> words = new ArrayList<String>(Arrays.asList(str.trim().split(" +")));
        List<String> accentedwords = new ArrayList<String>();
        for (int i=0; i<words.size(); i++) {
            String strWord = words.get(i);
            // if first character is marked with # for capitalization, remove the marker and keep the case
            String oneword;
            // A '#' keeps the word's own case. Every other word is lowercased with Locale.ROOT,
            // independent of the device locale.
            if (strWord.charAt(0) == '#') {
                oneword = strWord.substring(1);
            } else {
                oneword = strWord.toLowerCase(Locale.ROOT);
            }

            String strAccentedWord = ExampleWordsClass.getInstance(getContext()).returnAccentedWord(oneword);
            // a word with no row in the words table is shown as it is
            if (strAccentedWord == null) strAccentedWord = oneword;
            words.set(i, oneword);
            accentedwords.add(strAccentedWord);
        }


        // A negative start index makes String.indexOf search from 0. Each later search starts
        // after the previous word's end, so repeated words take successive occurrences.
        int nLastIndexPos = -1;
        int nIndex = 0;

        // Locations are taken in the '#'-stripped original, punctuation included, so they index
        // the text as displayed.
        String strStrippedExample = values.getAsString("example").replace("#", "");
        for (String word : words) {
            ContentValues rowValues = new ContentValues();
            rowValues.put("word", word);

            int nIndexPos = strStrippedExample.indexOf(word, nLastIndexPos);
            String strCapitalWord = Character.toUpperCase(word.charAt(0)) + word.substring(1);
            // In "Он и он" the words are "он", "и", "он". The first "он" is found at 5, but "Он"
            // at 0 is earlier, so 0 is used. "и" is at 3, and the second "он" is searched from 4
            // and lands at 5.
            int nCapitalPos = strStrippedExample.indexOf(strCapitalWord, nLastIndexPos);
            // try again if word is capitalized in example
            if (nIndexPos == -1 || (nCapitalPos != -1 && nCapitalPos < nIndexPos)) {
                // Lowercased words are not found where the example capitalises them, for example
                // at the start of a sentence, so a second search is made with an upper-case first
                // letter, from the same place. The form found first is the word's.
                word = strCapitalWord;
                nIndexPos = nCapitalPos;
            }
            rowValues.put("location", nIndexPos);

            // accentedwords runs parallel to words, so nIndex picks the accented form of this
            // word.
            rowValues.put("accentedword", accentedwords.get(nIndex));
            exampleWordValues.add(rowValues);
            // Uses the length of the form actually found, so the next search starts just past it.
            nLastIndexPos = nIndexPos + word.length();

            nIndex ++;
        }

        return this.exampleWordValues.size();
    }


    // Limits the topic description to at most half of the layout height
    private void fixLayoutProportions() {
        LinearLayout topicLinearLayout = getView().findViewById(R.id.topicLinearLayout);
        ScrollView descScrollView = getView().findViewById(R.id.descriptionScrollView);
        int nCanvasHeight = topicLinearLayout.getHeight();

        float scrollY = descScrollView.getHeight();

        // With a 1200 px layout, an 800 px description is cut to 600 px, and a 500 px one is left
        // as it is.
        float half = (float) (nCanvasHeight * 0.5);
        if (scrollY > half) {
            ViewGroup.LayoutParams layoutParams = descScrollView.getLayoutParams();
            layoutParams.height = (int)half;
            descScrollView.setLayoutParams(layoutParams);
        }
    }



    public String getChannelid() {
        return this.channelid;
    }
    public int getTopicindex() { return this.topicindex; }


    /**
     * Advances to the next row, wrapping after numExamples - 1; with 4 rows, index 3 goes to 0,
     * and -1 goes to 0. It highlights that row and plays it whole.
     */
    public void NextExample() {
        if (this.clickedExampleIndex < (this.numExamples-1)) {
            this.clickedExampleIndex++;
        } else {
            this.clickedExampleIndex = 0;
        }

        // No row is being stepped through now, so the next tap on any row plays it whole
        this.clickedView = null;

        topicExamplesRecyclerView.scrollToPosition(clickedExampleIndex);
        topicExamplesRecyclerViewAdapter.SetPlaying(this.clickedExampleIndex );

        String strMP3Base64;
        if (this.topicindex != -1) {
            strMP3Base64 = WordFileClass.getInstance(null).WordsFileGetMP3(this.channelid, this.topicindex, this.clickedExampleIndex);
        } else {
            ContentValues valuesStudyList = StudyListDataClass.getInstance(null).GetExampleAtStudyListPosition(this.clickedExampleIndex);
            int nRowTopicIndex = valuesStudyList.getAsInteger("topicindex");
            int nRowExampleIndex = valuesStudyList.getAsInteger("exampleindex");
            strMP3Base64 = WordFileClass.getInstance(null).WordsFileGetMP3(this.channelid, nRowTopicIndex, nRowExampleIndex);
        }

        positionPlaying = this.clickedExampleIndex;
        PlayBase64(strMP3Base64);
    }



    /**
     * Decodes the base64 text and writes the bytes to a temporary file in the cache directory. The
     * player reads that file through its descriptor, prepares synchronously and starts. Caught I/O
     * errors are only printed, and nothing plays.
     */
    private void PlayBase64(String strData)
    {
        try
        {
            byte[] bytes = Base64.getDecoder().decode(strData.getBytes("UTF-8"));

            File tempMp3 = File.createTempFile("kurchina", "mp3", getActivity().getCacheDir());
            // deleteOnExit is a backstop; the file is normally deleted below once the player holds
            // its descriptor.
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(bytes);
            fos.close();

            // reset puts the reused player back in the idle state, which setDataSource needs after
            // an earlier clip played or completed.
            mediaPlayer.reset();
            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());
            // The player keeps its own copy of the descriptor, so the file can go
            fis.close();
            tempMp3.delete();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Any stored value other than 1 adds InstructionsFragment over mainframeLayout with a fade-in,
     * then stores 1 so the instructions appear only the first time.
     */
    private void ShowInstructions() {
        int nInstructionsShown = UserDataClass.getInstance().GetPrefInteger("cp_showedinstructions");
        if (nInstructionsShown != 1) {
            InstructionsFragment instructionsFragment = new InstructionsFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, 0);
            transaction.add(R.id.mainframeLayout, instructionsFragment);
            transaction.commit();

            UserDataClass.getInstance().SetPrefInteger("cp_showedinstructions", 1);
        }
    }




    // When an example's score changes, update its row in the RecyclerView
    private BroadcastReceiver scoreUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1 when absent.
            int nTopicIndex = intent.getIntExtra("topicindex", -1);
            int nExampleIndex = intent.getIntExtra("exampleindex", -1);

            // A topic view refreshes only for its own topic and uses the example index directly as
            // the row position. The study list maps the topic and example pair to its row first.
            if (topicindex != -1) {
                if (topicindex == nTopicIndex) {
                    topicExamplesRecyclerViewAdapter.notifyItemChanged(nExampleIndex);
                }
            } else {
                int nIndex = StudyListDataClass.getInstance(null).GetRowForStudyListExample(nTopicIndex, nExampleIndex);
                topicExamplesRecyclerViewAdapter.notifyItemChanged(nIndex);
            }
        }
    };




    /**
     * nTopicIndex is not used; the row at nExamplesIndex is refreshed whatever topic is shown.
     */
    public void updateScore(int nTopicIndex, int nExamplesIndex) {
        topicExamplesRecyclerViewAdapter.notifyItemChanged(nExamplesIndex);
    }

    /**
     * Returns false for every topic.
     */
    public boolean isTopicLocked() {
        return false;
    }

}
