/*
 * Binds the example phrases of one topic, or of the user's study list, to rows showing number,
 * phrase, English, formatted notes, a speaker icon and a study-list star. A topicindex of -1 puts
 * the adapter in study-list mode, where rows come from StudyListDataClass instead of a topic's
 * examples. Callers drive playback display through the Set* methods, which record the playing row
 * in shared fields so that onBindViewHolder can repaint it and SetPlayingSndStopped can restore
 * it. Row clicks, long presses, their release and star taps go out through four ItemClickListener
 * callbacks set by the owner.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TopicExamplesRecyclerViewAdapter extends RecyclerView.Adapter<TopicExamplesRecyclerViewAdapter.ViewHolder> {

    /**
     * Four callbacks for tap, long press (and its release, sent with position -1), star toggle in
     * topic mode, and row removal in study-list mode; the long-press and star ones are called
     * without a null check, so they must be set before rows are touched.
     */
    private ItemClickListener mClickListener;
    private ItemClickListener mLongClickListener;
    private ItemClickListener mStudyListClickListener;
    private ItemClickListener mStudyListItemRemovedListener;
    private LayoutInflater mInflater;
    String channelid;
    Context g_context;
    /**
     * -1 selects study-list mode; any other value is the topic whose examples are listed.
     */
    int topicindex = -1;
    /**
     * Position of the row shown as playing, or -1 when none; onBindViewHolder compares against it
     * to repaint that row after rebinding.
     */
    int playingposition = -1;
    /**
     * Start and length of the single highlighted word, or -1 when the whole phrase is playing.
     */
    int playingwordlocation = -1;
    int playingwordlength = -1;
    /**
     * Plain text of the playing phrase, kept so the normal colouring can be restored when sound
     * stops.
     */
    String playingPhrase;
    boolean bolSubbed = false;
    /**
     * Views of the row currently painted as playing, so stopping can reset them without looking
     * the row up again.
     */
    ImageView playingSpeaker = null;
    TextView playingTextView = null;
    /**
     * Snapshot of study-list entries, filled only in study-list mode, each holding "topicindex"
     * and "exampleindex".
     */
    ArrayList<ContentValues> studyListArray = null;

    /**
     * The study list is copied once here; later removals through the star keep it in step by
     * deleting the matching entry.
     */
    TopicExamplesRecyclerViewAdapter(Context c,String chid,int ti) {
        g_context = c;
        channelid = chid;
        topicindex = ti;
        if (topicindex == -1) {
            studyListArray = StudyListDataClass.getInstance(c).GetAllStudyListExamples();
        }
        mInflater = LayoutInflater.from(c);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.element_topicexamplerow, parent, false);
        return new ViewHolder(view);
    }

    /**
     * One flag for the whole adapter, not per row, so only one long press is reported until some
     * row's finger is lifted or the gesture is cancelled.
     */
    private boolean isLongPressing = false;

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView examplenumTextView;
        TextView phraseTextView;
        ImageView speakerButton;
        TextView englishTextView;
        TextView notesTextView;
        ImageButton topicExampleRowStudyList;

        /**
         * Looks up the row's views once and wires the star, long-press, tap and touch handlers.
         */
        ViewHolder(View itemView) {
            super(itemView);

            examplenumTextView = itemView.findViewById(R.id.examplenumTextView);
            phraseTextView = itemView.findViewById(R.id.phraseTextView);
            englishTextView = itemView.findViewById(R.id.englishTextView);
            notesTextView = itemView.findViewById(R.id.notesTextView);
            speakerButton = itemView.findViewById(R.id.topicExampleRowSpeaker);
            topicExampleRowStudyList = itemView.findViewById(R.id.topicExampleRowStudyList);
            topicExampleRowStudyList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than bind time, so it stays correct
                    // after earlier rows have been removed.
                    int myposition = getAdapterPosition();
                    StudyListClick(v, myposition, topicExampleRowStudyList);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View itemView){
                    // Guards against a second long-press report before the release handler clears
                    // the flag.
                    if (!isLongPressing)
                    {
                        isLongPressing = true;
                        int myposition = getAdapterPosition();
                        mLongClickListener.onItemClick(itemView, myposition);
                    }
                    return true;
                }
            });
            itemView.setOnClickListener(this);
            // The touch listener is needed because a long-press listener gets no event when the
            // finger lifts.
            itemView.setOnTouchListener(speakTouchListener);
        }

        private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View itemView, MotionEvent event) {
                // The event is handed to the view's own handling first, so tap and long-press
                // detection keep working alongside this listener.
                itemView.onTouchEvent(event);
                // A long press that ends in a cancel, as when the list scrolls, ends the same way.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isLongPressing)
                    {
                        isLongPressing = false;
                        // Position -1 tells the owner that the long press has ended rather than
                        // started.
                        mLongClickListener.onItemClick(itemView,-1);
                    }
                    // Returning true marks the release as handled here, so the view does not
                    // process it a second time.
                    return true;
                }
                return false;
            }
        };
        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    /**
     * In topic mode the star toggles the example on or off the list and the row stays; in
     * study-list mode a tap always removes the row.
     */
    private void StudyListClick(View itemView,int myposition,ImageButton imgbut) {
        if (topicindex != -1) {
            if (!StudyListDataClass.getInstance(g_context).IsOnStudyList(topicindex, myposition)) {
                imgbut.setImageDrawable(ContextCompat.getDrawable(g_context, R.mipmap.yellow_star));
                StudyListDataClass.getInstance(g_context).PutOnStudyList(topicindex, myposition);
                Toast quickToast = Toast.makeText(g_context, "Example added to your Study List.", Toast.LENGTH_SHORT);
                quickToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
                quickToast.show();
            } else {
                imgbut.setImageDrawable(ContextCompat.getDrawable(g_context, R.mipmap.grey_star));
                StudyListDataClass.getInstance(g_context).TakeOffStudyList(topicindex, myposition);
                Toast quickToast = Toast.makeText(g_context, "Example removed from your Study List.", Toast.LENGTH_SHORT);
                quickToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
                quickToast.show();
            }
            // The owner is told after the store has changed, so it sees the new state.
            mStudyListClickListener.onItemClick(itemView, myposition);
        } else {
            // Disabling the row keeps a second tap during the removal animation from removing a
            // different entry at the same index.
            itemView.setFocusable(false); // prevents all further click events
            itemView.setClickable(false);
            // The entry is read before it is removed from the snapshot, since its indices are
            // needed to update the store.
            ContentValues examplecv = studyListArray.get(myposition);
            studyListArray.remove(myposition);
            int st_topic = examplecv.getAsInteger("topicindex");
            int st_example = examplecv.getAsInteger("exampleindex");
            // The store must shrink before notifyItemRemoved, because getItemCount reads the count
            // from the store in this mode.
            StudyListDataClass.getInstance(g_context).TakeOffStudyList(st_topic, st_example);
            notifyItemRemoved(myposition);
            Toast quickToast = Toast.makeText(g_context, "Example removed from your Study List.", Toast.LENGTH_SHORT);
            quickToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            quickToast.show();
            mStudyListItemRemovedListener.onItemClick(itemView, myposition);
        }
    }
    public void SetWholePhrasePlaying(View itemView,int myposition) {
        // highlights the whole phrase and the speaker icon as playing
        playingposition = myposition;
        // -1 for both word fields marks the whole phrase as playing.
        playingwordlocation = -1;
        playingwordlength = -1;
        playingSpeaker = itemView.findViewById(R.id.topicExampleRowSpeaker);
        playingSpeaker.setImageDrawable(ContextCompat.getDrawable(g_context,R.mipmap.example_speaker_green));
        playingTextView = itemView.findViewById(R.id.phraseTextView);
        // The current text is captured so SetPlayingSndStopped can put it back in the normal
        // colour.
        playingPhrase = playingTextView.getText().toString();
        Spannable allWhite = new SpannableString(playingPhrase);
        allWhite.setSpan(new ForegroundColorSpan(Color.parseColor("#00BB00")), 0, playingPhrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        playingTextView.setText(allWhite, TextView.BufferType.SPANNABLE);
    }
    /**
     * Swaps one word for its accented form at a known index. Example: phrase "Он дома", word
     * "дома", accented "до́ма", location 3 gives "Он " + "до́ма" + "" = "Он до́ма", since the
     * ending starts at 3+4=7, the end of the phrase.
     */
    private String PutAccentedWord(String thephrase,String theword,String accentedword,int thelocation) {
        String beginning = thephrase.substring(0,thelocation);
        int thelength = theword.length();
        String word_to_put = accentedword;
        // At index 0 the word begins the sentence, so the accented form gets an upper-case first
        // letter to match.
        if (thelocation == 0) {
            // put in a capital word instead
            word_to_put = accentedword.substring(0,1).toUpperCase()+accentedword.substring(1);
        }
        String ending = thephrase.substring(thelocation+thelength);
        String newphrase = beginning + word_to_put + ending;
        return newphrase;
    }
    public void SetOneWordPlaying(View itemView,int myposition,String thephrase,String theword,String accentedword,int thelocation,int thelength) {
        // shows the accented form of one word and highlights that word in the phrase
        playingposition = myposition;
        playingwordlocation = thelocation;
        playingwordlength = thelength;
        // The unaccented phrase is stored, so stopping restores the original wording as well as
        // the colour.
        playingPhrase = thephrase;
        playingSpeaker = itemView.findViewById(R.id.topicExampleRowSpeaker);
        playingSpeaker.setImageDrawable(ContextCompat.getDrawable(g_context,R.mipmap.example_speaker_green));
        playingTextView = itemView.findViewById(R.id.phraseTextView);
        String newphrase = PutAccentedWord(thephrase,theword,accentedword,thelocation);
        Spannable wordtoSpan = new SpannableString(newphrase);
        // The whole phrase gets the normal colour first; the second span then covers thelength
        // characters from thelocation in the rebuilt phrase with the highlight colour.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3A6698")), 0, newphrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#00BB00")), thelocation, thelocation+thelength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        playingTextView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
    }
    public void SetAllAccented(View itemView,int myposition,String theoriginalphrase,ArrayList<ContentValues> wordarray) {
        // replaces each word of the phrase with its accented form
        String thephrase = theoriginalphrase.replace("#","");
        // startpos keeps each search after the previous replacement, so the words are expected in
        // phrase order.
        int startpos = 0;
        int thelocation = 0;
        int thelength = 0;
        String theword = "";
        String accentedword = "";
        for (ContentValues cv : wordarray) {
            theword = cv.getAsString("word");
            accentedword = cv.getAsString("accentedword");
            thelocation = thephrase.indexOf(theword,startpos);
            thelength = theword.length();
            // A capitalised form is searched too because a sentence-initial word appears
            // capitalised in the phrase.
            String capitalword = Character.toUpperCase(theword.charAt(0)) + theword.substring(1);
            int capitallocation = thephrase.indexOf(capitalword,startpos);
            // A word at the start of a sentence is capitalised in the phrase, so a lowercase miss,
            // or a lowercase form found after the capitalised one, takes a capital first letter
            // for both forms.
            if (thelocation == -1 || (capitallocation != -1 && capitallocation < thelocation))
            {
                // try again with word starting with a capital
                theword = capitalword;
                accentedword = Character.toUpperCase(accentedword.charAt(0)) + accentedword.substring(1);
                thelocation = capitallocation;
            }
            // Example: "Мама дома" with word "мама" and accented "ма́ма": the lower-case search
            // misses, the capital form is found at 0, so the result is "Ма́ма дома" and startpos
            // becomes 0+5=5.
            thephrase = thephrase.substring(0,thelocation) + accentedword + thephrase.substring(thelocation+thelength);
            // startpos moves past the accented word just put in, so a later word is not found
            // inside it.
            startpos = thelocation + accentedword.length();
        }
        TextView currentTextView = itemView.findViewById(R.id.phraseTextView);
        Spannable wordtoSpan = new SpannableString(thephrase);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#4169E1")), 0, thephrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentTextView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

    }
    public void SetAllNormal(View itemView,int myposition,String theoriginalphrase) {
        // shows the phrase in the normal colour without markers
        String thephrase = theoriginalphrase.replace("#","");
        TextView currentTextView = itemView.findViewById(R.id.phraseTextView);
        Spannable wordtoSpan = new SpannableString(thephrase);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3A6698")), 0, thephrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentTextView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

    }
    /**
     * Only records the position and rebinds the row; onBindViewHolder then paints it and captures
     * its views into playingTextView and playingSpeaker.
     */
    public void SetPlaying(int pos) {
        playingposition = pos;
        playingwordlocation = -1;
        playingwordlength = -1;
        notifyItemChanged(pos);
    }
    /**
     * Clears all playing markers and redraws the given row directly, without a rebind.
     */
    public void ResetPhraseNotPlaying(View itemView,String phr,int myposition) {
        playingposition = -1;
        playingwordlocation = -1;
        playingwordlength = -1;
        SetAllNormal(itemView,myposition,phr);
        ImageView thissp = itemView.findViewById(R.id.topicExampleRowSpeaker);
        thissp.setImageDrawable(ContextCompat.getDrawable(g_context,R.mipmap.example_speaker));
    }
    /**
     * Each part is reset only if it is still held, and its reference is dropped so a second call
     * does nothing.
     */
    public void SetPlayingSndStopped()
    {
        if (playingSpeaker != null)
        {
            playingSpeaker.setImageDrawable(ContextCompat.getDrawable(g_context,R.mipmap.example_speaker));
            playingSpeaker = null;
        }
        if (playingTextView != null)
        {
            Spannable wordtoSpan = new SpannableString(playingPhrase);
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3A6698")), 0, playingPhrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            playingTextView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            playingTextView = null;
        }
    }

    /**
     * A subscription broadcast sets bolSubbed and rebinds every row.
     */
    private BroadcastReceiver topicSubscribed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bolSubbed = true;
            notifyDataSetChanged();
        }
    };
    private BroadcastReceiver topicFileDownloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bolSubbed = true;
            // The downloaded example's position comes in the "index" extra, and only that row is
            // rebound.
            int dlindex = intent.getIntExtra("index",-1);
            notifyItemChanged(dlindex);
        }
    };
    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public void setLongClickListener(ItemClickListener itemLongClickListener) {
        this.mLongClickListener = itemLongClickListener;
    }
    public void setStudyListClickListener(ItemClickListener itemStudyListClickListener) {
        this.mStudyListClickListener = itemStudyListClickListener;
    }
    public void setStudyListItemRemovedListener(ItemClickListener itemStudyListRemovedListener) {
        this.mStudyListItemRemovedListener = itemStudyListRemovedListener;
    }

    // binds the data to the textView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // In topic mode the row position is the example index; in study-list mode the position is
        // mapped through the store to a topic and example pair.
        int m_topicindex = -1;
        int m_exampleindex = position;
        if (topicindex != -1) {
            m_topicindex = topicindex;
            m_exampleindex = position;
        } else {
            ContentValues studyListvalues = StudyListDataClass.getInstance(g_context).GetExampleAtStudyListPosition(position);
            m_topicindex = studyListvalues.getAsInteger("topicindex");
            m_exampleindex = studyListvalues.getAsInteger("exampleindex");
        }
        ContentValues cv = WordFileClass.getInstance(null).WordsFileGetExample(channelid, m_topicindex, m_exampleindex);
        // A score of 1 paints the number green and 0 paints it red; any other value leaves the
        // background unchanged.
        int correct = ExerciseScoresDataClass.getInstance(null).GetScore(channelid, m_topicindex, m_exampleindex);
        String phrase = cv.getAsString("example");
        // # markers are removed for display.
        phrase = phrase.replace("#", "");
        String english = cv.getAsString("english");
        String notes = cv.getAsString("notes");
        String text = "";

        holder.examplenumTextView.setText(Integer.toString(position + 1));
        if (correct == 1)
            holder.examplenumTextView.setBackgroundResource(R.drawable.background_examplenumber_green);
        else if (correct == 0)
            holder.examplenumTextView.setBackgroundResource(R.drawable.background_examplenumber_red);
        holder.phraseTextView.setText(phrase);
        // A rebound playing row is repainted in the highlight colour, and its fresh views replace
        // the stored ones so stopping resets the visible row.
        if (playingposition == position)
        {
            playingTextView = holder.phraseTextView;
            playingSpeaker = holder.speakerButton;
            playingPhrase = phrase;
            Spannable allWhite = new SpannableString(playingPhrase);
            allWhite.setSpan(new ForegroundColorSpan(Color.parseColor("#00BB00")), 0, playingPhrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.phraseTextView.setText(allWhite, TextView.BufferType.SPANNABLE);
            playingSpeaker.setImageDrawable(ContextCompat.getDrawable(g_context,R.mipmap.example_speaker_green));
        }

        holder.englishTextView.setText(english);
        // Notes are "; "-separated items; each goes on its own line, prefixed by a placeholder
        // character later replaced by an icon.
        if ((notes != null) && (notes.length() > 0)) {
            // put the notes in with a hidden character around the words to be made bold
            String notetoadd = "";
            String noteplaceholder = "\u00b6";  // note symbol
            String rulerplaceholder = "\u00a7";   // ruler symbol
            String hiddentext = "\u200b";
            // ZERO WIDTH SPACE U+200B, which takes up no width
            String[] noteitems = notes.split("; ");
            for (int i=0;i < noteitems.length;i++) {
                // mark the explained word with hidden characters so it can be made bold
                String noteitem = noteitems[i];
                // Example: "кот means cat" becomes ¶ + ZWSP + "кот" + ZWSP + " means cat", so only
                // "кот" is bold; when the part before " means" has "(", the split is at the first
                // " (" instead, bolding the text before the bracket.
                if (noteitem.contains("means")) {
                    notetoadd = noteplaceholder;
                    String[] andmean = noteitem.split(" means");
                    if (andmean[0].contains("(")) {
                        String[] accounts = noteitem.split(" [(]",2);
                        noteitem = hiddentext+accounts[0] + hiddentext+" (" + accounts[1];
                    }
                    else
                        noteitem = hiddentext+andmean[0] + hiddentext+" means" + andmean[1];
                }
                else
                    notetoadd =  rulerplaceholder;
                // Every '/' also becomes a bold marker, so slashes in an item pair up to bold the
                // text between them.
                noteitem = noteitem.replace('/',hiddentext.charAt(0));
                text += (notetoadd +noteitem);
                if (i < noteitems.length - 1)
                    text += "\n";
            }
            Spannable allGreen = new SpannableString(text);
            // Turn particular words bold (i.e. between the hidden characters)
            int boldstartpos = -1;
            int boldendpos = -1;
            // Markers pair up in order: the first opens a run and the next closes it; an unpaired
            // last marker gets no span.
            for (int pos = 0; pos < text.length();pos ++) {
                if (text.charAt(pos) == hiddentext.charAt(0)) {
                    if (boldstartpos == -1)
                        boldstartpos = pos;
                    else {
                        boldendpos = pos;
                        StyleSpan wordspan = new StyleSpan(Typeface.BOLD); // Span to make text bold
                        // The span runs from just after the opening marker through the closing
                        // one. Example: markers at 1 and 5 bold characters 2 to 5.
                        allGreen.setSpan(wordspan, boldstartpos + 1, boldendpos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        boldstartpos = -1;
                        boldendpos = -1;
                    }
                }
            }
            Drawable d = ContextCompat.getDrawable(g_context, R.mipmap.note_light);
            // The top bound of 4 shifts the icon down inside its line.
            d.setBounds(0, 4, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            int indextoinsert = -1;
            int noteplaceholderlength = noteplaceholder.length();
            // Each § is covered by the light note icon; the span length uses the ¶ length, which
            // is also one character.
            indextoinsert = text.indexOf(rulerplaceholder);
            while (indextoinsert >= 0)
            {
                ImageSpan tomakeblue = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                allGreen.setSpan(tomakeblue, indextoinsert, indextoinsert + noteplaceholderlength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                indextoinsert = text.indexOf(rulerplaceholder, indextoinsert + 1);
            }
            Drawable e = ContextCompat.getDrawable(g_context,R.mipmap.note_book);
            e.setBounds(0, 4, e.getIntrinsicWidth(), e.getIntrinsicHeight());
            // Each ¶, used for "means" items, is covered by the notebook icon.
            indextoinsert = text.indexOf(noteplaceholder);
            while (indextoinsert >= 0)
            {
                ImageSpan toaddnotebook = new ImageSpan(e, ImageSpan.ALIGN_BOTTOM);
                allGreen.setSpan(toaddnotebook, indextoinsert, indextoinsert + noteplaceholderlength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                indextoinsert = text.indexOf(noteplaceholder, indextoinsert + 1);
            }
            // The first line starts at the margin and later lines are indented by 10 pixels.
            Spannable allGreenIndented = indentSpannable(allGreen, 0, 10); // indent all lines after the first
            holder.notesTextView.setText(allGreenIndented,TextView.BufferType.SPANNABLE);
        }
        else
            holder.notesTextView.setVisibility(View.GONE);
        // In study-list mode every row is on the list, so the star is always yellow.
        if (topicindex != -1) {
            if (StudyListDataClass.getInstance(g_context).IsOnStudyList(topicindex, position)) {
                holder.topicExampleRowStudyList.setImageDrawable(ContextCompat.getDrawable(g_context, R.mipmap.yellow_star));
            } else {
                holder.topicExampleRowStudyList.setImageDrawable(ContextCompat.getDrawable(g_context, R.mipmap.grey_star));
            }
        } else {
            holder.topicExampleRowStudyList.setImageDrawable(ContextCompat.getDrawable(g_context, R.mipmap.yellow_star));
        }
    }

    /**
     * Applies a first-line and rest-of-lines margin to the whole text and returns the same
     * Spannable it was given.
     */
    static Spannable indentSpannable(Spannable e, int first, int rest) {

        e.setSpan(new LeadingMarginSpan.Standard(first, rest), 0, e.length(), 0);

        return e;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The count comes from the topic's example file in topic mode and from the study-list
        // store otherwise.
        if (topicindex != -1) {
            return WordFileClass.getInstance(null).WordsFileGetNumExamples(channelid,topicindex);
        } else {
            return StudyListDataClass.getInstance(null).NumberOnStudyList();
        }
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * A non-null payload marks this as a partial change; without a payload-aware bind the full
     * onBindViewHolder still runs.
     */
    public void SetSelected(int position) {
        notifyItemChanged(position,new Object());
    }
    /**
     * Unregisters both broadcast receivers from LocalBroadcastManager; call it when the list is
     * being torn down.
     */
    public void Closing()
    {
        LocalBroadcastManager.getInstance(g_context).unregisterReceiver(topicFileDownloaded);
        LocalBroadcastManager.getInstance(g_context).unregisterReceiver(topicSubscribed);
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
