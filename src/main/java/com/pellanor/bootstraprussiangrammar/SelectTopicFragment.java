/*
 * Shows the full topic list for the "russian" channel and forwards row taps to a
 * TopicClickListener. That listener must be set through SetTopicClickListener before any tap, or
 * the tap throws. The list's first fully visible row is saved to "cp_topicrecycleroffset" when
 * scrolling stops and when the view is destroyed, then restored once after the first layout;
 * SearchFragment shares this key. A local broadcast receiver for "statuschange" is registered with
 * the view and unregistered in onDestroyView. Purchase events refresh every row, and download
 * events refresh the single row named by the intent's "index" extra.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public class SelectTopicFragment extends Fragment
{
    private SelectTopicRecyclerViewAdapter selectTopicRecyclerViewAdapter;
    private RecyclerView selectTopicRecyclerView;

    private String channelid;

    public void DeleteMe()
    {

    }

    /**
     * Purchase-state events refresh all rows; "downloaded" and "downloaderror" refresh the one row
     * given by "index", which defaults to row 0 when the extra is absent.
     */
    private BroadcastReceiver mStatusMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String strType = intent.getStringExtra("type");
            if(strType.equals("unpurchased") || strType.equals("purchased"))
                UpdateAllTopics();
            else if(strType.equals("downloaded") || strType.equals("downloaderror"))
            {
                int topicIndex = intent.getIntExtra("index", 0);
                selectTopicRecyclerViewAdapter.notifyItemChanged(topicIndex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set here so that it is ready before onViewCreated builds the adapter with it.
        channelid = "russian";
    }

    private static int getResId(String resName, Class<?> c)
    {
        try
        {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_selecttopic, parent, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        selectTopicRecyclerView = view.findViewById(R.id.selectTopicRecyclerView);
        selectTopicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectTopicRecyclerViewAdapter = new SelectTopicRecyclerViewAdapter(getActivity(), channelid);
        selectTopicRecyclerView.setAdapter(selectTopicRecyclerViewAdapter);
        selectTopicRecyclerViewAdapter.setClickListener(new SelectTopicRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // Forwards the tap, ignoring the listener's boolean result, and then records the
                // position under "cp_topicselected".
                if (mainActivityClickListener != null)
                {
                    mainActivityClickListener.onItemClick(view, position);
                    UserDataClass.getInstance().SetPrefInteger("cp_topicselected", position);
                }
                else
                    throw new RuntimeException("SelectTopicFragment : mainActivityClickListener == null");
            }
        });
        selectTopicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) selectTopicRecyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    UserDataClass.getInstance().SetPrefInteger("cp_topicrecycleroffset", firstVisibleItemPosition);
                }
            }
        });

        selectTopicRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Replaces the layout manager with a fresh one, scrolls to the saved row, and
                // removes itself so that the relayout it triggers does not run it again.
                int firstVisibleItemPosition = UserDataClass.getInstance().GetPrefInteger("cp_topicrecycleroffset");
                LinearLayoutManager newlayoutManager = new LinearLayoutManager(getContext());
                selectTopicRecyclerView.setLayoutManager(newlayoutManager);
                newlayoutManager.scrollToPositionWithOffset(firstVisibleItemPosition, 0);
                selectTopicRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        TextView textView = view.findViewById(R.id.selectTopicIntroTextView);
        textView.setText(Html.fromHtml("<b>Select a grammar topic</b>, study the grammar and immerse yourself in the examples.<br>A <b>companion book</b> called <em><b>Bootstrap Russian</b></em> is now available. Tap the 'book' icon below for details.", Html.FROM_HTML_MODE_COMPACT));

        // Registration happens on every view creation and is paired with the unregister in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStatusMessageReceiver, new IntentFilter("statuschange"));
    }

    private SelectTopicFragment.TopicClickListener mainActivityClickListener;

    public void SetTopicClickListener(SelectTopicFragment.TopicClickListener _mainActivityClickListener)
    {
        mainActivityClickListener = _mainActivityClickListener;
    }

    public interface TopicClickListener
    {
        boolean onItemClick(View view, int position);
    }

    /**
     * Counts the channel's topics and posts one change per row to the UI thread, because adapter
     * notifications must run there.
     */
    private void UpdateAllTopics()
    {
        TopicsDataClass topicsData = TopicsDataClass.getInstance(getContext());

        final int numTopics = topicsData.GetNumberOfTopicsForChannel("russian");

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                for (int t = 0; t < numTopics; t++)
                {
                    // A non-null payload lets the default item animator rebind the existing holder
                    // in place instead of cross-fading in a new one.
                    selectTopicRecyclerViewAdapter.notifyItemChanged(t, new Object());
                }
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Saves the position at teardown as well, so that a view rebuilt later restores it even if
        // scrolling never reached the idle state.
        LinearLayoutManager layoutManager = (LinearLayoutManager) selectTopicRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        UserDataClass.getInstance().SetPrefInteger("cp_topicrecycleroffset", firstVisibleItemPosition);

        // The receivers go with the view and adapter that they update; the next view registers anew
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStatusMessageReceiver);
        selectTopicRecyclerViewAdapter.Closing();
    }
}
