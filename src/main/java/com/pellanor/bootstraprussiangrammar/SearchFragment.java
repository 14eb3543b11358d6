/*
 * Runs a slide-up search panel over the "russian" topics. When the view is created, the panel
 * fades in and its content grows upward from the bottom edge over 250 ms. A search started from
 * the button or the keyboard runs a fuzzy search, keeps the matches in matches, and hands a copy
 * to the adapter. Tapping a result closes the panel and reports that match's topic index to the
 * host activity. Every close path hides the keyboard, plays the opening animations in reverse and
 * removes the fragment when the fade ends. The list position is saved to and restored from the
 * preference key "cp_topicrecycleroffset", which SelectTopicFragment also writes.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SearchFragment extends Fragment
{

    /**
     * Passed to the adapter for its topic-title lookups; the search call itself passes the literal
     * "russian".
     */
    String channelid = "russian";

    private SearchRecyclerViewAdapter searchRecyclerViewAdapter;
    private RecyclerView searchRecyclerView;

    private SelectTopicFragment.TopicClickListener mainActivityClickListener;

    /**
     * Latest search results, in the same order as the adapter's rows, so a row position indexes
     * straight into it; null until the first non-empty search.
     */
    ArrayList<TopicsDataClass.MatchResult> matches;

    private GestureDetectorCompat mDetector;

    EditText editTextSearch;

    public interface OnTopicSelectedListener
    {
        public void onTopicSelected(int topicIndex);
    }

    /**
     * Set in onAttach from the host context, which receives the chosen topic index.
     */
    private OnTopicSelectedListener onTopicSelectedListener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement OnTopicSelectedListener; otherwise attaching fails with
        // a ClassCastException that names the context.
        try { onTopicSelectedListener = (OnTopicSelectedListener)context; }
        catch(ClassCastException e)
        { throw new ClassCastException(context.toString() + " must implement OnTopicSelectedListener"); }
    }

    /**
     * Turns a row position into a topic index through matches. For example, with matches holding
     * topics 14 and 3, a tap on position 1 calls onTopicSelected(3).
     */
    private void notifyTopicSelected(int tapPosition)
    {
        if (onTopicSelectedListener != null)
        {
            int topicIndex = matches.get(tapPosition).getTopicIndex();
            onTopicSelectedListener.onTopicSelected(topicIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The detector outlives the views and is fed from the content layout's touch listener in
        // onViewCreated.
        mDetector = new GestureDetectorCompat(getContext(), new MyGestureListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // inflate the layout for this fragment
        return inflater.inflate(R.layout.fragmennt_search, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final View searchTopView = view.findViewById(R.id.searchTopView);

        searchTopView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling the view stops a second tap from starting another close animation and
                // a second remove transaction.
                searchTopView.setEnabled(false);
                animateClose(view);
            }
        });

        LinearLayout searchMainLayout = view.findViewById(R.id.searchMainLayout);
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(250);
        searchMainLayout.startAnimation(animation1);

        LinearLayout searchContentLayout = view.findViewById(R.id.searchContentLayout);
        // Y scales from 1% to full height about the bottom-right corner (pivot 1,1 relative to
        // self), so the content grows upward from its bottom edge while X stays unchanged.
        ScaleAnimation ani = new ScaleAnimation(1, 1,
                0.01f, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
        ani.setDuration(250);
        searchContentLayout.startAnimation(ani);

        searchContentLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                mDetector.onTouchEvent(motionEvent);
                // Returning true consumes every touch, including ACTION_DOWN; the gesture detector
                // needs that to see the rest of a fling, and it keeps touches from reaching views
                // underneath.
                return true;
            }
        });

        editTextSearch = view.findViewById(R.id.editTextSearch);
        editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                // b is the new focus state. Losing focus, including through clearFocus in
                // HandleSearchButtonTap, restores the plain border and hides the keyboard.
                if (b)
                {
                    editTextSearch.setBackgroundResource(R.drawable.edit_text_focus_border);
                }
                else
                {
                    editTextSearch.setBackgroundResource(R.drawable.edit_text_border);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Takes the IME Done action or a hardware Enter key-down; event can be null for
                // IME actions, hence the check. Returning true consumes the action, so the
                // keyboard does not also apply its own default.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    HandleSearchButtonTap();
                    return true;
                }
                return false;
            }
        });

        Button btnSearch = view.findViewById(R.id.searchButton);
        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HandleSearchButtonTap();
            }
        });

        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchRecyclerViewAdapter = new SearchRecyclerViewAdapter(getActivity(), channelid);
        searchRecyclerView.setAdapter(searchRecyclerViewAdapter);
        searchRecyclerViewAdapter.setClickListener(new SearchRecyclerViewAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The close animation starts first, but the fragment is only removed when the 250
                // ms fade ends, so the listener below still runs while the fragment is attached.
                animateClose(getView());

                notifyTopicSelected(position);
            }
        });
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) searchRecyclerView.getLayoutManager();
                    // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                    // when no row is fully visible, for example when the list is empty.
                    int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    UserDataClass.getInstance().SetPrefInteger("cp_topicrecycleroffset", firstVisibleItemPosition);
                }
            }
        });

        // Runs once after the first layout: it installs a fresh layout manager and scrolls to the
        // saved first row with no pixel offset.
        searchRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                int firstVisibleItemPosition = UserDataClass.getInstance().GetPrefInteger("cp_topicrecycleroffset");
                LinearLayoutManager newlayoutManager = new LinearLayoutManager(getContext());
                searchRecyclerView.setLayoutManager(newlayoutManager);
                newlayoutManager.scrollToPositionWithOffset(firstVisibleItemPosition, 0);
                // Removing the listener matters because setting a new layout manager triggers
                // another layout pass, which would otherwise call this method again.
                searchRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        UserDataClass.getInstance().SetLastAction("Search - Viewed", "");
    }

    /**
     * Any fling, in any direction and at any speed, closes the panel.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            animateClose(getView());
            return true;
        }
    }

    /**
     * Both animations last 250 ms, so the content finishes collapsing as the fade ends and the
     * fragment is removed. The keyboard is hidden through the given view's window token.
     */
    private void animateClose(final View view)
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        LinearLayout searchContentLayout = view.findViewById(R.id.searchContentLayout);
        // This is the reverse of the opening scale: Y shrinks from full height to 1% toward the
        // bottom edge.
        ScaleAnimation ani = new ScaleAnimation(1, 1,
                1, 0.01f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
        ani.setDuration(250);
        searchContentLayout.startAnimation(ani);

        LinearLayout searchMainLayout = view.findViewById(R.id.searchMainLayout);
        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(250);
        animation1.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The animation can end after the fragment has left its activity; beginning a
                // transaction then would have no fragment manager to use.
                if (getActivity() == null) return; // already gone with its activity
                FragmentActivity activity = getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(SearchFragment.this);
                fragmentTransaction.commit();
            }
        });
        searchMainLayout.startAnimation(animation1);
    }

    /**
     * Vibrates for 10 ms and clears focus first, so the focus listener restores the border. An
     * empty field stops there and leaves the previous results and list unchanged.
     */
    private void HandleSearchButtonTap()
    {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10);

        editTextSearch.clearFocus();

        // String.valueOf turns the Editable into a String; the text is passed to the search as
        // typed.
        String strSearch = String.valueOf(editTextSearch.getText());

        if (strSearch.length() > 0)
        {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            TopicsDataClass topicsData = TopicsDataClass.getInstance(getActivity());
            // The result is kept in the field so that notifyTopicSelected can map tapped positions
            // back to topic indices.
            matches = topicsData.DoFuzzyPatternSearch("russian", strSearch);

            searchRecyclerViewAdapter.SetSearchResults(matches);
            // Returns to the top so that the best match is in view after the results are replaced.
            searchRecyclerView.smoothScrollToPosition(0);
        }
    }
}
