/*
 * Renders search matches as list rows, each showing a one-based topic number, a lock icon, the
 * topic title and the matched context. The title and context are both parsed as HTML. Results are
 * replaced as a whole through SetSearchResults, which copies the list and refreshes every row. A
 * row tap goes from the ViewHolder to the registered ItemClickListener together with the row's
 * adapter position. The subscription status for "russian" is read in the constructor and read
 * again on every bind, so the lock icon follows status changes made while the list is showing.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.ViewHolder>
{
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * True when the "russian" subscription status equals 1; it decides whether locked topics show
     * the lock icon.
     */
    boolean bolSubbed;

    String channelid;

    /**
     * Starts empty, so the list shows no rows until SetSearchResults is called.
     */
    ArrayList<TopicsDataClass.MatchResult> searchResults = new ArrayList<TopicsDataClass.MatchResult>();

    Context g_context;

    SearchRecyclerViewAdapter(Context _context, String _channelid)
    {
        bolSubbed = 1 == UserDataClass.getInstance().GetChannelSubStatus("russian") ? true : false;


        g_context = _context;
        channelid = _channelid;
        mInflater = LayoutInflater.from(_context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.element_searchtopic, parent, false);
        return new ViewHolder(view);
    }

    public void setClickListener(ItemClickListener itemClickListener)
    {
        mClickListener = itemClickListener;
    }

    public interface ItemClickListener
    {
        void onItemClick(View view, int position);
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
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Each match gives a topic index, used for the number, the lock and the title lookup, and
        // a context string, shown as the description.
        TopicsDataClass.MatchResult thisMRes = searchResults.get(position);

        int topicIndex = thisMRes.getTopicIndex();
        String matchedText = thisMRes.getContext();

        String strTopic = TopicsDataClass.getInstance(null).GetTopicForChannelAtIndex(channelid, topicIndex).getAsString("title");

        // Indices 0 to 9 (displayed as 1 to 10) are always unlocked.
        if (topicIndex < 10)
            holder.searchTopicImageViewLock.setVisibility(View.GONE);
        else if (bolSubbed)
            holder.searchTopicImageViewLock.setVisibility(View.GONE);
        else
            holder.searchTopicImageViewLock.setVisibility(View.VISIBLE);

        // Topic indices are zero-based and shown one-based; index 0 is displayed as "1".
        holder.searchTopicNumTextView.setText(Integer.toString(topicIndex + 1));

        CharSequence csTopicSpanned = Html.fromHtml(strTopic, Html.FROM_HTML_MODE_COMPACT);
        holder.searchTopicPhraseTextView.setText(csTopicSpanned);

        CharSequence csMatchedTextSpanned = Html.fromHtml(matchedText, Html.FROM_HTML_MODE_COMPACT);
        holder.searchTopicDescriptionTextView.setText(csMatchedTextSpanned);

        // The status is read again here, so a subscription made after the adapter was built still
        // hides the lock. For example, topic index 12 with bolSubbed false at construction: the
        // branch above shows the lock, then this re-read returns 1 and hides it.
        bolSubbed = 1 == UserDataClass.getInstance().GetChannelSubStatus("russian") ? true : false;
        if(bolSubbed)
            holder.searchTopicImageViewLock.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position is its own view type, so RecyclerView only recycles a holder into the same
        // position. onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return searchResults.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        LinearLayout searchTopicBackLayout;
        TextView     searchTopicNumTextView;
        ImageView searchTopicImageViewLock;
        TextView searchTopicPhraseTextView;
        TextView searchTopicDescriptionTextView;

        ViewHolder(View itemView)
        {
            super(itemView);

            // The view ids are spelled "seach…" in the layout and are used as they are.
            searchTopicBackLayout     = itemView.findViewById(R.id.seachTopicBackLayout);
            searchTopicNumTextView    = itemView.findViewById(R.id.seachTopicNumTextView);
            searchTopicImageViewLock  = itemView.findViewById(R.id.seachTopicImageViewLock);
            searchTopicPhraseTextView = itemView.findViewById(R.id.seachTopicPhraseTextView);
            searchTopicDescriptionTextView   = itemView.findViewById(R.id.seachTopicDescriptionTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (mClickListener != null)
            {
                // Reports the holder's current adapter position, which can differ from the
                // position it was bound at if the data changed since.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public void SetSearchResults(ArrayList<TopicsDataClass.MatchResult> matches)
    {
        // The adapter keeps its own copy, so later changes to the caller's list do not show until
        // this is called again; notifyDataSetChanged then rebinds every row.
        searchResults = new ArrayList<TopicsDataClass.MatchResult>(matches);
        notifyDataSetChanged();
    }

    public void Closing()
    {
    }
}
