/*
 * Feeds a RecyclerView with one row per topic of a channel. Each row's data comes from
 * TopicsDataClass, and the subscription and selection state from UserDataClass, all read at bind
 * time rather than cached. Rows are numbered from 1 and show the topic title as HTML and its
 * example count; from the eleventh row on, the status icons depend on the channel's subscription
 * status and the topic's download status. Two local broadcast receivers, registered in the
 * constructor, trigger rebinding when a topic file finishes downloading or a purchase completes,
 * and Closing unregisters them. Row taps reach the listener set through setClickListener, along
 * with their adapter position.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;

public class SelectTopicRecyclerViewAdapter extends RecyclerView.Adapter<SelectTopicRecyclerViewAdapter.ViewHolder> {

    Context g_context;
    String channelid;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    boolean bolSubbed = (1 == UserDataClass.getInstance().GetChannelSubStatus("russian"));
    int nSelected = -1;

    Bitmap flagBitmap;

    // data is passed into the constructor
    SelectTopicRecyclerViewAdapter(Context context, String channel) {
        g_context = context;
        channelid = channel;

        // The flag image is expected at <files dir>/<channel>/<channel>.png, so channel "russian"
        // gives .../russian/russian.png. That is the folder layout ServerDownloadFileClass writes
        // into, and decodeFile returns null if the file is absent or cannot be decoded.
        String path = g_context.getFilesDir().getAbsolutePath() + File.separator + channelid + File.separator + channelid + ".png";
        flagBitmap = BitmapFactory.decodeFile(path );

        bolSubbed = false;

        this.mInflater = LayoutInflater.from(context);

        // Registration happens once per adapter here, so each adapter must be paired with a
        // Closing call; until then LocalBroadcastManager holds these receivers and, through them,
        // this adapter.
        LocalBroadcastManager.getInstance(g_context).registerReceiver(topicFileDownloaded, new IntentFilter("downloadcomplete"));
        LocalBroadcastManager.getInstance(g_context).registerReceiver(topicSubscribed, new IntentFilter("purchased"));
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.element_selecttopic, parent, false);
        return new ViewHolder(view);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewTopicNum;
        ProgressBar downloadingProgressBar;
        ImageView topicImageViewFree;
        ImageView lockedImageView;
        ImageView errorImageView;
        TextView nameTextView;
        TextView topicNumExamplesTextView;
        LinearLayout topicBackLayout;

        ViewHolder(View itemView) {
            super(itemView);

            topicBackLayout = itemView.findViewById(R.id.topicBackLayout);

            textViewTopicNum = itemView.findViewById(R.id.examplenumTextView);
            lockedImageView = itemView.findViewById(R.id.topicImageViewLock);
            errorImageView = itemView.findViewById(R.id.topicImageViewError);
            downloadingProgressBar = itemView.findViewById(R.id.topicDownloadingProgressBar);
            nameTextView = itemView.findViewById(R.id.phraseTextView);
            topicNumExamplesTextView = itemView.findViewById(R.id.topicNumExamplesTextView);
            topicImageViewFree = itemView.findViewById(R.id.topicImageViewFree);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is removed or
            // a layout is pending, so the listener can receive -1.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Reads a static int field of the given class by name through reflection; the argument to
     * getInt is ignored for static fields. Any failure, including a missing field, prints the
     * stack trace and yields -1.
     */
    private static int getResId(String resName, Class<?> c) {
        try {

            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Status and topic data are fetched on every bind rather than stored, so a rebind
        // triggered by a purchase or download broadcast picks up the new values.
        int nSubStatus = UserDataClass.getInstance().GetChannelSubStatus( channelid );

        // Each topic must supply numexamples and downloadstatus, because the Integer values from
        // ContentValues are unboxed into int and a missing key would throw.
        ContentValues values = TopicsDataClass.getInstance(null).GetTopicForChannelAtIndex( channelid, position );

        String topicid = values.getAsString("topicid");
        String title = values.getAsString("title");
        String description = values.getAsString("description");
        int numexamples = values.getAsInteger("numexamples");
        int downloadstatus = values.getAsInteger("downloadstatus");

        // The highlighted row comes from the stored preference, not from the field of the same
        // name, and only the matching position gets the selected background.
        int nSelected = UserDataClass.getInstance().GetPrefInteger("cp_topicselected");
        if (nSelected == position) holder.topicBackLayout.setBackground(ContextCompat.getDrawable(g_context, R.drawable.selectedtopicelement_back));

        // Positions 0 to 9, the first ten topics, hide every status icon whatever the subscription
        // state.
        if (position < 10) {
            holder.lockedImageView.setVisibility(View.GONE);
            holder.downloadingProgressBar.setVisibility(View.GONE);
            holder.errorImageView.setVisibility(View.GONE);
            holder.topicImageViewFree.setVisibility(View.GONE);
        }
        else {
            holder.topicImageViewFree.setVisibility(View.GONE);

            // With subscription status 1 the lock is hidden. Download status 9 hides the progress
            // bar, 11 replaces it with the error icon, and any other status leaves the progress
            // bar as inflated.
            if (nSubStatus == 1) {
                holder.lockedImageView.setVisibility(View.GONE);
                holder.errorImageView.setVisibility(View.GONE);

                if (downloadstatus == 9) {
                    holder.downloadingProgressBar.setVisibility(View.GONE);
                }
                else if (downloadstatus == 11) {
                    holder.downloadingProgressBar.setVisibility(View.GONE);
                    holder.errorImageView.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Without status 1 only the progress bar and error icon are hidden here, so the
                // lock icon keeps its layout visibility.
                holder.downloadingProgressBar.setVisibility(View.GONE);
                holder.errorImageView.setVisibility(View.GONE);
            }
        }

        // Numbering is one-based, so position 0 is shown as 1.
        holder.textViewTopicNum.setText(Integer.toString(position+1));
        holder.nameTextView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        holder.topicNumExamplesTextView.setText(Integer.toString(numexamples) + " example phrases");
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The count is asked for each time, so it must agree with the indexes
        // GetTopicForChannelAtIndex accepts in onBindViewHolder.
        int nNumTopics = TopicsDataClass.getInstance(null).GetNumberOfTopicsForChannel(channelid);

        return nNumTopics;
    }

    /**
     * A non-null payload marks a partial update, which lets RecyclerView's default animator reuse
     * the same holder instead of cross-fading. Since only the two-argument onBindViewHolder is
     * overridden, the full bind still runs.
     */
    public void SetSelected(int position) {
        notifyItemChanged(position, new Object());
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Undoes both registrations made in the constructor; the owner calls it when the list is torn
     * down.
     */
    public void Closing() {
        LocalBroadcastManager.getInstance(g_context).unregisterReceiver(topicFileDownloaded);
        LocalBroadcastManager.getInstance(g_context).unregisterReceiver(topicSubscribed);
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView's pool never hands
     * one row's holder to a different position.
     */
    @Override
    public int getItemViewType(int i) {
        // Each position gets its own view type
        return i;
    }

    /**
     * On a purchase broadcast every row is rebound, since the lock and status icons of all rows
     * past the first ten depend on the subscription status.
     */
    private BroadcastReceiver topicSubscribed = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
        bolSubbed = true;

        notifyDataSetChanged();
    }};

    /**
     * A download broadcast names the finished topic in its "index" extra, and only that row is
     * rebound; without the extra, -1 is passed to notifyItemChanged.
     */
    private BroadcastReceiver topicFileDownloaded = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
        bolSubbed = true;

        int nPos = intent.getIntExtra("index", -1);
        notifyItemChanged(nPos);
    }};

}
