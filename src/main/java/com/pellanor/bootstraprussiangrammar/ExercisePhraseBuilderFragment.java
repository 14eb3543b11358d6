package com.pellanor.bootstraprussiangrammar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExercisePhraseBuilderFragment extends Fragment
{
    public interface ExercisePhraseBuilderFragmentListener
    {
        /** Called whenever the user taps a word */
         void started();

        /** Correct word, but incorrect attempts are currently NOT 0 */
         void correctNow();

        /** User tapped an incorrect word */
         void incorrect();

        /** Correct word and ZERO incorrect attempts so far */
         void keepGoing();

        /** Exercise is finished; the flag is true if there were no incorrect attempts */
         void readyForNext(boolean nDontLogIncorrect);
    }

    private ExercisePhraseBuilderFragmentListener listener = null;
    private Context context = null; // Used for the display metrics

    public ExercisePhraseBuilderFragment(Context context)
    {
        this.context = context;
    }

    public ExercisePhraseBuilderFragment()
    {
        // Used when Android recreates the fragment; onCreate then takes the context
    }

    public void setExercisePhraseBuilderFragmentListener(ExercisePhraseBuilderFragmentListener listener)
    {
        this.listener = listener;
    }

    // Passed from the calling class

    private String channelid;
    private int topicindex;
    private int exampleindex;
    private ArrayList<String> mustsList = null;
    private ArrayList<String> onlyOnesList = null;

    // True if the user finished this exercise

    private boolean completed = false;

    // false if no errors

    private boolean wasError = false;

    boolean closing = false;

    // speaker related

    MediaPlayer mediaPlayer;

    // All text views

    /** Number of views are currently measured */
     int nNumTextViewsMeasured = 0;

    /** Array of all the words, their text views and location rects */
    ArrayList<WordBitsDataClass> wordBitsDataArray = new ArrayList<WordBitsDataClass>();

    /** Padding used when placing the correct words */
    private int PLACE_PADDING_X;
    private int PLACE_PADDING_Y;

    private int nPlacePositionX;
    private int nPlacePositionY;

    // Word counters

    private int totalAllWords;
    private int totalExampleWords;
    private int numWordCorrectlyPlaced;
    private int nCorrectPointer;

    String exampleStr;
    String mp3Str;

    RelativeLayout phraseBuilderRelativeLayout;
    String meaningStr;

    Rect meaningTextViewRect;

    // Layout positions etc.

    Rect placeRect;
    /* Used in placing words */  Rect holderRect;

     boolean nHolderSizeCalculated = false;
     boolean nPlacerSizeCalculated = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (context == null) context = requireContext();

        numWordCorrectlyPlaced = 0;

        PLACE_PADDING_X = convertDpToPixel(12.0f);
        PLACE_PADDING_Y = convertDpToPixel(8.0f);

        channelid = getArguments().getString("channelid");
        topicindex = getArguments().getInt("topicindex");
        exampleindex = getArguments().getInt("exampleindex");

        mustsList = new ArrayList<String>();
        if(getArguments().containsKey("mustslist"))
        {
            mustsList.addAll(getArguments().getStringArrayList("mustslist"));
        }

        onlyOnesList = new ArrayList<>();
        if(getArguments().containsKey("onlyoneslist"))
        {
            onlyOnesList.addAll(getArguments().getStringArrayList("onlyoneslist"));
        }

        // Examples

        ContentValues examplesCV = WordFileClass.getInstance(null).WordsFileGetExample(channelid, topicindex, exampleindex);

        exampleStr = examplesCV.getAsString("example");

        // MUST words

        String notesWordsStr = examplesCV.getAsString("notes");
        if (notesWordsStr.contains("⇒"))
        {
            List<String> words = Arrays.asList(notesWordsStr.split("; "));
            for (String s : words)
            {
                if (s.contains("⇒"))
                {
                    List<String> splitNotes = Arrays.asList(s.split(" ⇒ "));

                    String cleanNote1 = CleanUpNotePair(splitNotes.get(0));
                    String cleanNote2 = CleanUpNotePair(splitNotes.get(1));

                    if (!mustsList.contains(cleanNote1))
                        mustsList.add(cleanNote1);

                    if (!mustsList.contains(cleanNote2))
                        mustsList.add(cleanNote2);

                    // Only the first pair is used
                    break;
                }
            }
        }

        meaningStr = examplesCV.getAsString("english");

        mp3Str = WordFileClass.getInstance(null).WordsFileGetMP3(channelid, topicindex, exampleindex);
    }

    /**
     * Keep only the part before " : ". Then 1. remove (string) in brackets
     * 2. remove all ASCII chars 3. remove punctuation 4. remove
     * numbers
     */
    private String CleanUpNotePair(String tempString)
    {
        // often these "notes" have a meaning after the colon that is not in the sentence. I only want the first word.
        if (tempString.contains(" : "))
        {
            tempString = tempString.substring(0, tempString.indexOf(" : "));
        }

        // 1. remove all text in brackets
        tempString = tempString.replaceAll("\\(.*\\)", "");

        // 2. remove all ASCII chars
        tempString = tempString.replaceAll("[\\u0000-\\u007f]", "");

        // 3. remove punctuation
        tempString = tempString.replaceAll("\\p{Punct}", "");

        // 4. remove numbers
        tempString = tempString.replaceAll("\\d", "");

        return tempString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_phrasebuilder, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Listen for audio playback completion

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer player)
            {
            }
        });

        // Starting positions in which to place the first word

        nPlacePositionX = PLACE_PADDING_X;
        nPlacePositionY = PLACE_PADDING_Y;

        // Pointer to which word we are looking for in turn

        nCorrectPointer = 0;

        // Meaning aka English Line

        final TextView phraseBuilderMeaning = view.findViewById(R.id.phraseBuilderMeaning);
        phraseBuilderMeaning.setText(meaningStr);

        // Set the size of the section

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = (int)convertPixelsToDp(metrics.heightPixels);

        phraseBuilderMeaning.measure(0, 0);
        int toShareCalc = ((int)convertPixelsToDp(phraseBuilderMeaning.getMeasuredHeight()) * 100) / screenHeight;

        if(toShareCalc > 40)
        {
            phraseBuilderMeaning.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPixel(17.0f));
        }
        else if(toShareCalc > 20)
        {
            phraseBuilderMeaning.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPixel(22.0f));
        }

        ViewTreeObserver vto_PhraseBuilderMeaning = phraseBuilderMeaning.getViewTreeObserver();
        vto_PhraseBuilderMeaning.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                phraseBuilderMeaning.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int x = phraseBuilderMeaning.getLeft();
                final int y = phraseBuilderMeaning.getTop();
                final int width = phraseBuilderMeaning.getMeasuredWidth();
                final int height = phraseBuilderMeaning.getMeasuredHeight();

                meaningTextViewRect = new Rect(x, y, width, height);
            }
        });

        // The layout the words are placed in

        phraseBuilderRelativeLayout = view.findViewById(R.id.phraseBuilderRelativeLayout);

        ViewTreeObserver vto_PhraseBuilderRelativeLayout = phraseBuilderRelativeLayout.getViewTreeObserver();
        vto_PhraseBuilderRelativeLayout.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                phraseBuilderRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = phraseBuilderRelativeLayout.getMeasuredWidth();
                int height = phraseBuilderRelativeLayout.getMeasuredHeight();

                placeRect = new Rect(0, 0, width, height);
                nPlacerSizeCalculated = true;

                if (nHolderSizeCalculated && nPlacerSizeCalculated)
                {
                    setupTextViews(view);
                }
            }
        });

        // The holder Frame Background

        final FrameLayout phraseBuilderHolderFrameLayout = view.findViewById(R.id.phraseBuilderHolderFrameLayout);

        ViewTreeObserver vto_PhraseBuilderHolderFrameLayout = phraseBuilderHolderFrameLayout.getViewTreeObserver();
        vto_PhraseBuilderHolderFrameLayout.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                phraseBuilderHolderFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = phraseBuilderHolderFrameLayout.getMeasuredWidth();
                int height = phraseBuilderHolderFrameLayout.getMeasuredHeight();

                holderRect = new Rect(0, 0, width, height);
                nHolderSizeCalculated = true;

                if (nHolderSizeCalculated && nPlacerSizeCalculated)
                {
                    setupTextViews(view);
                }
            }
        });
        phraseBuilderHolderFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                 if (completed)
                 {
                     PlayBase64(mp3Str);
                     setAllTextViewColor(getResources().getColor(R.color.colorAudioGreen));
                 }
            }
        });

        // The speaker button stays hidden until the exercise is completed

        final ImageButton phraseBuilderSpeakerImageButton = view.findViewById(R.id.phraseBuilderSpeakerImageButton);
        phraseBuilderSpeakerImageButton.setVisibility(View.GONE);

        phraseBuilderSpeakerImageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                 if (completed)
                 {
                     PlayBase64(mp3Str);
                     setAllTextViewColor(getResources().getColor(R.color.colorAudioGreen));
                 }
            }
        });
    }

    /* Create a text view for every word of the example,
     * for every must word and for the decoys, and add them
     * to the layout. The user taps them one by one to
     * assemble the correct phrase.
    */
    private void setupTextViews(View myView)
    {
        // The words may only be placed below the holder and above the bottom margin
        placeRect.top = holderRect.bottom + convertDpToPixel(15.0f);
        placeRect.bottom -= convertDpToPixel(15.0f);

        // U+200B zero width space before each slash marks the word as attached to the next one

        String zeroWidthString = String.valueOf((char) 8203) + "/";

        exampleStr = exampleStr.replace("/", zeroWidthString);

        List<String> exampleArr = new ArrayList<String>(Arrays.asList(exampleStr.split("[\\s/]+"))); // split on whitespace and slashes

        // When MUST words are already in the exampleArr, remove them from mustslist.

        if (mustsList!=null && mustsList.size() > 0)
        {
            for (int i = 0; i < exampleArr.size(); i++)
            {
                String str = exampleArr.get(i).toLowerCase();

                str = str.replaceAll("[.,//?//!//#]+", "");

                if (mustsList.contains(str))
                    mustsList.remove(str);
            }
        }

        // Decoys fill up the musts to two extra words, with one decoy when there are more musts

        int nNumDecoys = (2 - mustsList.size());
        if (nNumDecoys < 0)
            nNumDecoys = 1;

        totalAllWords = (exampleArr.size() + mustsList.size() + nNumDecoys);

        // Strings for dupe checking

        final ArrayList<String> viewStringArray = new ArrayList<String>();

        // Add every word of the example

        totalExampleWords = exampleArr.size();
        int index = 0;

        for (int i = 0; i < totalExampleWords; i++)
        {
            WordBitsDataClass wbdc = new WordBitsDataClass(index);
            wordBitsDataArray.add(wbdc);

            final String finalExample = exampleArr.get(i);

            final char lastChar = finalExample.charAt(finalExample.length() - 1);

            if ('.' == lastChar || '!' == lastChar || '?' == lastChar || ',' == lastChar)
            {
                // Found punctuation on the END of the string

                wordBitsDataArray.get(i).setPunctuation("", String.valueOf(lastChar));

            }
            else if (lastChar== (char)8203)
            {
                // Found zero width space on the END of the string, attached logic
                wordBitsDataArray.get(i).setAttached(true);
            }

            String finalString = finalExample;

            if (('.' == lastChar) || ('!' == lastChar) || ('?' == lastChar) || (',' == lastChar))
            {
                // Take off the punctuation, it is added back once the word is placed

                finalString = finalString.substring(0, finalString.length() - 1);

                String viewString = finalString;

                final char firstChar = viewString.charAt(0);

                if ('#' == firstChar)
                {
                    // The CASING is used as a visual clue

                    viewString = viewString.substring(1);

                    finalString = viewString;
                }
                else
                {
                    // A normal word that should be shown lowercase

                    viewString = viewString.toLowerCase(); // view string
                }

                // Save the strings

                wordBitsDataArray.get(i).setFinalString(finalString);
                wordBitsDataArray.get(i).setViewString(viewString);

                // Create a text view for this final string

                final TextView textView = createTextView(index, viewString);

                // Add it to the layout

                phraseBuilderRelativeLayout.addView(textView);

                // Count words

                index++;

                // Save the strings ready to check for possible dupes with decoys

                viewStringArray.add(viewString);
            }
            else
            {
                // No punctuation on the end

                final char firstChar = finalString.charAt(0);
                String viewString;

                if ('#' == firstChar)
                {
                    // The CASING is used as a visual clue

                    viewString = finalString.substring(1);

                    finalString = viewString;
                }
                else
                {
                    // A normal word that should be shown lowercase

                    viewString = finalString.toLowerCase(); // view string
                }

                // Save the strings

                wordBitsDataArray.get(i).setFinalString(finalString);
                wordBitsDataArray.get(i).setViewString(viewString);

                // Create a text view for this final string

                final TextView textView = createTextView(index, viewString);

                // Add it to the layout

                phraseBuilderRelativeLayout.addView(textView);

                // Count words

                index++;

                // Save the strings ready to check for possible dupes with decoys

                viewStringArray.add(viewString);
            }
        }

        // Add the must words, without view or final strings

        for (int i = 0; i < mustsList.size(); i++)
        {
            final String finalExample = mustsList.get(i);

            WordBitsDataClass wbdc = new WordBitsDataClass(index);
            wordBitsDataArray.add(wbdc);

            // Create a text view for this final string

            final TextView textView = createTextView(index, finalExample);

            // Add it to the layout

            phraseBuilderRelativeLayout.addView(textView);

            // Count words

            index++;

            // Save the strings ready to check for possible dupes with decoys

            viewStringArray.add(finalExample);
        }

        // Add the appropriate number of decoys.
        // When adding decoys, add them straight to viewStringArray so that the dupe checker
        // will not find these words again.

        // A topic may hold no unseen word to use, so the search gives up after a number of tries
        int i = 0;
        int nTries = 0;
        while (i < nNumDecoys && nTries++ < 50)
        {
            final String decoyString = returnDecoy(viewStringArray);

            if (decoyString != null)
            {
                // Add the decoy, without view or final strings

                WordBitsDataClass wbdc = new WordBitsDataClass(index);
                wordBitsDataArray.add(wbdc);

                // Create a text view for this final string

                final TextView textView = createTextView(index, decoyString);

                // Add it to the layout

                phraseBuilderRelativeLayout.addView(textView);

                // Count words

                index++;
                i++;

                // Save the strings ready to check for possible dupes with decoys

                viewStringArray.add(decoyString);
            }
        }

        // Fewer decoys than planned when the search gave up
        totalAllWords = index;
    }

    private String returnDecoy(List<String> viewStringArray)
    {
        // Number of examples in this topic

        WordFileClass wordFileClass = WordFileClass.getInstance(null);
        int nMaxExample = wordFileClass.WordsFileGetNumExamples(channelid, topicindex);

        // Get a random example, do not use target examples
        // Get a random word from that

        int nDecoyExample = exampleindex;
        while (nDecoyExample == exampleindex && nMaxExample > 1)
        {
            nDecoyExample = (int) (Math.random() * nMaxExample);
        }

        ContentValues contentValues = wordFileClass.WordsFileGetExample(channelid, topicindex, nDecoyExample);
        String decoyExampleStr = contentValues.getAsString("example");

        // Split the example into array of words

        List<String> decoyArray = new ArrayList<String>(Arrays.asList(decoyExampleStr.split("[\\s/]+")));
        String decoyString = decoyArray.get((int)(Math.random() * decoyArray.size()));
        decoyString = decoyString.replace("?","");
        decoyString = decoyString.replace("!","");
        decoyString = decoyString.replace(".","");
        decoyString = decoyString.replace(",","");

        if (decoyString.charAt(0)!='#') // < Normal string, set to lower
        {
            decoyString = decoyString.toLowerCase();
        }
        else
        {
            // Remove the casing character
            decoyString = decoyString.substring(1);
        }

        // Check for dupes

        if (!viewStringArray.contains(decoyString ))
        {
            // Final dupe check for all the unacceptable decoys IF any (yet)

            if (!onlyOnesList.contains(decoyString))
                return decoyString;
        }
        return null;
    }

    private TextView createTextView(final int index, String viewString)
    {
        // Create the text view and set it DEFAULT stuff that doesn't change

        final TextView textView = new TextView(getActivity());
        textView.setText(viewString);
        textView.setTextColor(getResources().getColor(R.color.colorYaarnBlue));
        textView.setTypeface(Typeface.create("sans-serif-bold", Typeface.BOLD));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPixel(19.0f));

        // Set the padding for accurate measurements

        int horizontalPadding = convertDpToPixel(10.0f);
        int verticalPadding = convertDpToPixel(7.0f);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setBackgroundResource(R.drawable.inapppurchase_buttonback);
        textView.setVisibility(View.INVISIBLE);

        // Save the textview

        wordBitsDataArray.get(index).setTextView(textView);

        // Measure the view once it has been laid out

        textView.post(new Runnable()
        {
            public void run()
            {
                final int width = textView.getWidth();
                final int height = textView.getHeight();

                final Rect rect  = new Rect(0, 0, width, height);

                // Save the Rectangle

                wordBitsDataArray.get(index).setRect(rect);

                // Count how many views have been measured

                nNumTextViewsMeasured++;

                // See if we've done all of them

                if (totalAllWords == nNumTextViewsMeasured)
                {
                    placeTextViews();
                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // See if the tapped word is the correct one

                handleTapped(v);
            }
        });
        return textView;
    }

    private void placeTextViews()
    {
        // Sort all the text views and their Rectangles so the widest views are first

        Collections.sort(wordBitsDataArray, new WordBitsDataClassWidthComparator());

        // Find a random free position for every view

        for (int this_wdc_index = 0; this_wdc_index < totalAllWords; this_wdc_index++)
        {
            Rect origThisRect = wordBitsDataArray.get(this_wdc_index).rect;

            boolean nIntersects = false;
            int nAttempts = 0;
            while (true)
            {
                // Try this random position for this view
                int nPlaceWidth = placeRect.width();
                int nPlaceHeight = placeRect.height();
                int nTryX = (int) (Math.random() * ((nPlaceWidth) - origThisRect.width()));
                int nTryY = placeRect.top + (int) (Math.random() * ((nPlaceHeight + 40) - origThisRect.height())); /* 40 is the overlap adjustment */

                // See if the rectangle intersects any of the already placed ones
                origThisRect.offsetTo(nTryX, nTryY);

                for (int that_wdc_index = 0; that_wdc_index < this_wdc_index; that_wdc_index++)
                {
                    Rect origThatRect = new Rect(wordBitsDataArray.get(that_wdc_index).rect);

                    // Grow the other rectangle to keep some space between the words
                    origThatRect.inset(-20, -20);

                    // Did we intersect ?

                    nIntersects = Rect.intersects(origThatRect, origThisRect);
                    if (nIntersects)
                    {
                        // No need to check the rest
                        break;
                    }
                }

                // check to see if we should abort the endless loop

                if (nAttempts > 1000)
                {
                    // Give up and put the rectangle in the top left corner
                    origThisRect.offsetTo(0,  placeRect.top);
                    nIntersects = false;

                    UserDataClass.getInstance().SetLastAction("########## nAttempts > 1000", exampleStr);
                }

                // If this random position did not intersect anything, we can stop the loop for this view.
                if (!nIntersects)
                {
                    // Save the updated Rectangle!

                    wordBitsDataArray.get(this_wdc_index).setRect(origThisRect);
                    break;
                }
                nAttempts++;
            }
        }

        // Now set the positions of all the TextViews in their LayoutParams
        // and make them visible

        for (int i = 0; i < totalAllWords; i++)
        {
            Rect rect = wordBitsDataArray.get(i).rect;
            TextView tv = wordBitsDataArray.get(i).textView;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;

            tv.setLayoutParams(layoutParams);
            tv.setVisibility(View.VISIBLE);
        }

        // Now shift the views up as far as they can go

        rearrange();
    }

    private void shiftUpSingle(int this_wdc_index)
    {
        Rect origThisRect = wordBitsDataArray.get(this_wdc_index).rect;

        // Move the view up one pixel at a time until it hits something

        boolean nHit = false;
        while (!nHit)
        {
            origThisRect.offset(0, -1);

            // See if we hit any of the Rects before this one, or the top of placeRect
            for (int that_wdc_index = 0; that_wdc_index < (this_wdc_index - 1); that_wdc_index++)
            {
                // Grow the other rectangle vertically by 20
                Rect origThatRect = new Rect(wordBitsDataArray.get(that_wdc_index).rect);
                origThatRect.inset(0, -20);

                if (Rect.intersects(origThatRect, origThisRect) || origThisRect.top <= placeRect.top)
                {
                    nHit = true;
                    break;
                }
            }

            // Never move into the negative Y space
            if (origThisRect.top < 0)
                break;
        }

        // save the new location
        wordBitsDataArray.get(this_wdc_index).setRect(origThisRect);
    }

    private void rearrange()
    {
        // Sort the array so that the views are shifted up starting with the top one.
        // NOTHING moves horizontally.

        int this_wdc_index;
        boolean nHit;

        Collections.sort(wordBitsDataArray, new WordBitsDataClassTopComparator());

        // Push every view up until it hits another view or the top of placeRect

        for (this_wdc_index = 0; this_wdc_index < totalAllWords; this_wdc_index++)
        {
            Rect origThisRect = wordBitsDataArray.get(this_wdc_index).rect;

            nHit = false;
            while (!nHit)
            {
                // Move one pixel up
                origThisRect.offset(0, -1);

                // Did we hit the roof?
                if (origThisRect.top < placeRect.top)
                    nHit = true;

                // See if we hit any of the other Rects
                if (!nHit)
                {
                    for (int that_wdc_index = 0; that_wdc_index < totalAllWords; that_wdc_index++)
                    {
                        if (that_wdc_index == this_wdc_index)
                            continue;   // Try another Rect

                        // Grow the other rectangle vertically by 20
                        Rect origThatRect = new Rect(wordBitsDataArray.get(that_wdc_index).rect);
                        origThatRect.inset(0, -20);

                        // Did we intersect ?
                        nHit = Rect.intersects(origThatRect, origThisRect);
                        if  (nHit)
                        {
                            break;
                        }
                    }
                }
            }

            // save the new location
            wordBitsDataArray.get(this_wdc_index).setRect(origThisRect);
        }

        int nPlaceWidth = placeRect.width();

        // Final arrangement, off to the right so the views can be animated in from the right

        for (int i = 0; i < totalAllWords; i++)
        {
            final Rect rect = wordBitsDataArray.get(i).rect;
            final TextView tv = wordBitsDataArray.get(i).textView;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.leftMargin = rect.left + nPlaceWidth;
            layoutParams.topMargin = rect.top;

            tv.setLayoutParams(layoutParams);
            tv.setVisibility(View.VISIBLE);

            ObjectAnimator anim = ObjectAnimator.ofFloat(tv, "translationX", -nPlaceWidth);
            anim.setStartDelay(250);
            anim.setDuration(250);
            anim.start();
        }

        // Sort back to the original order so the views can be looked up when tapped

        Collections.sort(wordBitsDataArray, new WordBitsDataClassIndexComparator());
    }

    private void handleTapped(View v)
    {
        listener.started();

        final TextView tv = (TextView) v;

        // First off, see which word was tapped

        int i;

        for (i = 0; i < wordBitsDataArray.size(); i++)
        {
            if (tv == wordBitsDataArray.get(i).textView)
            {
                break;
            }
        }

        // See if the correct word was pressed

        if (wordBitsDataArray.get(nCorrectPointer).viewstring.equals(wordBitsDataArray.get(i).viewstring))
        {
            // Correct word

            final TextView textView = wordBitsDataArray.get(i).textView;

            // This needs to be first before we start messing up the text view

            textView.setOnClickListener(null);
            textView.setClickable(false);

            // Set the text view to the FINAL string

            textView.setText(wordBitsDataArray.get(nCorrectPointer).finalstring);

            // Measure the new text and set its width into the Rectangle

            textView.measure(0, 0);
            int nNewWidth = textView.getMeasuredWidth();
            Rect thisRect = wordBitsDataArray.get(i).updateWidth(nNewWidth);

            // Now remove the padding

            textView.setPadding(0, 0, 0, 0);
            textView.setBackgroundResource(R.color.colorTransparent);
            textView.bringToFront();

            // If we have punctuation, we need to add it to the view and extend the width in the Rect

            String str = wordBitsDataArray.get(nCorrectPointer).endPunctuation;
            if (str.length()>0)
            {
                textView.setText(textView.getText() + str);

                Rect tempRect = new Rect();
                textView.getPaint().getTextBounds(str, 0, str.length(), tempRect);

                final int nExtend = tempRect.width();

                thisRect.right += nExtend;
            }

            // Are we too far over to the right to fit this now?

            if ((nPlacePositionX + thisRect.width() - convertDpToPixel(14.0f)) > placeRect.width())
            {
                // Start a new line

                nPlacePositionY += (thisRect.height() - convertDpToPixel(16.0f));

                nPlacePositionX = PLACE_PADDING_X;
            }

            // Animate the word into its place

            AnimatorSet enterAnimatorSet = new AnimatorSet();
            enterAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(textView, "x", nPlacePositionX),
                    ObjectAnimator.ofFloat(textView, "y", nPlacePositionY)
                );
            enterAnimatorSet.setDuration(150);
            enterAnimatorSet.start();

            // Move right along to the next position

            nPlacePositionX += (thisRect.width() - convertDpToPixel(14.0f));

            // Attached words sit closer to the next word

            if(wordBitsDataArray.get(nCorrectPointer).attached)
            {
                nPlacePositionX -= convertDpToPixel(4.0f);
            }

            // See if this was the last word in the set of correct answers

            numWordCorrectlyPlaced++;

            if (numWordCorrectlyPlaced == totalExampleWords)
            {
                completed = true;

                hideAllDecoys();

                // Play the finished sound

                final MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.correct);

                int volume = 50;
                final float log1 = (float)(Math.log(100-volume)/Math.log(100));
                mPlayer.setVolume(1-log1, 1-log1);

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        // Show Speaker Button

                        if (!closing)
                        {
                            ImageButton phraseBuilderSpeakerImageButton = getView().findViewById(R.id.phraseBuilderSpeakerImageButton);
                            phraseBuilderSpeakerImageButton.setVisibility(View.VISIBLE);

                            // Now play the sentence

                            PlayBase64(mp3Str);
                            setAllTextViewColor(getResources().getColor(R.color.colorAudioGreen));
                        }

                        mPlayer.release();
                    }
                });
                mPlayer.start(); // no need to call prepare(); create() does that for you

                // Inform the parent whether this was a clean run

                listener.readyForNext(!wasError);
                return;
            }

            // Play "next" sound

            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.next);

            int volume = 40;
            final float log1 = (float)(Math.log(100-volume)/Math.log(100));
            mediaPlayer.setVolume(1-log1, 1-log1);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    player.release();
                }
            });

            mediaPlayer.start(); // no need to call prepare(); create() does that for you

            // Next word

            nCorrectPointer++;

            if (!wasError)
                listener.keepGoing();
            else
                listener.correctNow();
        }
        else
        {
            // Incorrect word

            wasError = true;

            final MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.incorrect);

            int volume = 50;
            final float log1 = (float)(Math.log(100-volume)/Math.log(100));
            mPlayer.setVolume(1-log1, 1-log1);

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    // As a courtesy, play the example now
                    PlayBase64(mp3Str);
                    mPlayer.release();
                }
            });
            mPlayer.start(); // no need to call prepare(); create() does that for you

            // Inform the parent

            listener.incorrect();
        }
    }

    private void hideAllDecoys()
    {
        // Animate all of the decoys FADING away

        for (int i = totalExampleWords; i < totalAllWords; i++)
        {
            final TextView tv = wordBitsDataArray.get(i).textView;
            tv.setClickable(false);

            AlphaAnimation a = new AlphaAnimation(1.00f, 0.00f); // Fade out
            a.setDuration(250);
            a.setFillAfter(true);
            tv.startAnimation(a);
        }
    }

    private void setAllTextViewColor(int color)
    {
        // Set the color of all the example words

        for (int i = 0; i < totalExampleWords; i++)
        {
            wordBitsDataArray.get(i).textView.setTextColor(color);
        }
    }

    private void PlayBase64(final String audioBase64Str)
    {
        if (!closing)
        {

            // Change speaker now

            final ImageButton phraseBuilderSpeakerImageButton = getView().findViewById(R.id.phraseBuilderSpeakerImageButton);
            phraseBuilderSpeakerImageButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.example_speaker_green));

            // Now do the play of the exercise

            try {

                byte[] fileAudioBytes = Base64.getDecoder().decode(audioBase64Str.getBytes("UTF-8"));

                File tempMp3 = File.createTempFile("voiceclip", "mp3", getActivity().getCacheDir());
                tempMp3.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempMp3);
                fos.write(fileAudioBytes);
                fos.close();

                mediaPlayer.reset();

                FileInputStream fis = new FileInputStream(tempMp3);
                mediaPlayer.setDataSource(fis.getFD());
                // The player keeps its own copy of the descriptor, so the file can go
                fis.close();
                tempMp3.delete();
                mediaPlayer.prepare();
                mediaPlayer.start();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        setAllTextViewColor(getResources().getColor(R.color.colorYaarnBlue));

                        // Back to normal speaker color

                        phraseBuilderSpeakerImageButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.example_speaker));
                    }
                });

            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    public void closing()
    {
        closing = true;

        // Abort all media and do not attempt to speak

        if(mediaPlayer != null)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
            try
            {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            catch(Exception e)
            {
                Log.d("Nitif Activity", e.toString());
            }
        }
    }

    private int convertDpToPixel(float dp)
    {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public float convertPixelsToDp(float px)
    {
        return px / ((float) this.context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public class WordBitsDataClass
    {
        private String viewstring;
        private String finalstring;

        private int index;

        private TextView textView;
        private Rect rect;

        private String startPunctuation = "";
        private String endPunctuation = "";

        private boolean attached = false;

        public WordBitsDataClass(int index)
        {
            super();

            this.index = index;
        }

        public void setViewString(String s)
        {
            viewstring = s;
        }
        public void setFinalString(String s)
        {
            finalstring = s;
        }

        public void setRect(Rect r)
        {
            rect = new Rect(r);
        }

        public Rect updateWidth(int n)
        {
            rect.right = rect.left + n;

            return rect;
        }

        public void setTextView(TextView tv)
        {
            textView = tv;
        }
        public void setPunctuation(String s1, String s2)
        {
            startPunctuation = s1;
            endPunctuation = s2;
        }
        public void setAttached(boolean b)
        {
            attached = b;
        }

        public void swapDetails(WordBitsDataClass other)
        {
            logD("............ This BEFORE swap");

            // Save copy of the other

            WordBitsDataClass wdbCopy = new WordBitsDataClass(9999);
            wdbCopy.setAttached(other.attached);
            wdbCopy.setPunctuation(other.startPunctuation, other.endPunctuation);
            wdbCopy.setRect(other.rect);

            // Overwrite the other with this
            other.setAttached(this.attached);
            other.setPunctuation(this.startPunctuation, this.endPunctuation);
            other.setRect(this.rect);

            // Overwrite this with the saved copy

            this.setAttached(wdbCopy.attached);
            this.setPunctuation(wdbCopy.startPunctuation, wdbCopy.endPunctuation);
            this.setRect(wdbCopy.rect);

            logD("............ This AFTER swap");
        }

        public void logS(String message)
        {
            // Logging is disabled
        }

        public void logD(String message)
        {
            // Logging is disabled
        }
    }

    class WordBitsDataClassWidthComparator implements Comparator<WordBitsDataClass>
    {
        @Override
        public int compare(WordBitsDataClass lhs, WordBitsDataClass rhs)
        {
            return rhs.rect.width() - lhs.rect.width();
        }
    }
    class WordBitsDataClassTopComparator implements Comparator<WordBitsDataClass>
    {
        @Override
        public int compare(WordBitsDataClass lhs, WordBitsDataClass rhs)
        {
            return  lhs.rect.top - rhs.rect.top;
        }
    }
    class WordBitsDataClassIndexComparator implements Comparator<WordBitsDataClass>
    {
        @Override
        public int compare(WordBitsDataClass lhs, WordBitsDataClass rhs)
        {
            return  lhs.index - rhs.index;
        }
    }
}
