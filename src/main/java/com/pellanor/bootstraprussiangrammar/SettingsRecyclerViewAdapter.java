/*
 * Feeds a RecyclerView with a fixed list of five settings rows, each showing a label and an icon
 * taken by position from two parallel arrays. Each icon is found by looking up its array entry as
 * a field name of R.mipmap, and that resource is decoded into a bitmap on every bind. Row clicks
 * go from ViewHolder to the listener set with setClickListener, which receives the row's adapter
 * position.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<SettingsRecyclerViewAdapter.ViewHolder>
{
    /**
     * Parallel to buttonImageArray: index i of each array describes row i, so both must keep the
     * same length and order. getItemCount uses this array's length.
     */
    private String buttonTextArray[] = {"Settings", "Share", "Contact us", "Privacy policy", "Terms and conditions"};
    private String buttonImageArray[] = {"settings_options", "settings_share", "settings_contactus", "settings_privacy", "settings_tac"};

    private LayoutInflater mInflater;

    private SettingsRecyclerViewAdapter.ItemClickListener mClickListener;

    private Context g_context;

    // the context is passed into the constructor
    SettingsRecyclerViewAdapter(Context context)
    {
        this.g_context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    protected void onDestroy()
    {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.element_settings, parent, false);
        return new SettingsRecyclerViewAdapter.ViewHolder(view);
    }

    // allows clicks events to be caught
    public void setClickListener(SettingsRecyclerViewAdapter.ItemClickListener itemClickListener)
    {
        this.mClickListener = itemClickListener;
    }

    // looks up a resource id by its field name, -1 if not found
    private static int getResId(String drawableName, Class<?> c)
    {
        try
        {
            Field idField = c.getDeclaredField(drawableName);
            // The R fields are static, so the object passed to getInt is ignored. Any lookup
            // failure, such as a name with no matching field, returns -1.
            return idField.getInt(idField);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    // binds the data to the TextView and ImageView
    @Override
    public void onBindViewHolder(@NonNull SettingsRecyclerViewAdapter.ViewHolder holder, int position)
    {
        holder.settingsTextView.setText(buttonTextArray[position]);

        // For row 0 this looks up the field R.mipmap.settings_options and uses its integer id.
        int resDrawable = getResId(buttonImageArray[position], R.mipmap.class);

        Bitmap bitmap = BitmapFactory.decodeResource(g_context.getResources(), resDrawable);
        holder.settingsImageView.setImageBitmap(bitmap);
    }

    // total number of rows
    @Override
    public int getItemCount()
    {
        return buttonTextArray.length;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView settingsTextView;
        ImageView settingsImageView;

        ViewHolder(View itemView)
        {
            super(itemView);

            settingsImageView = itemView.findViewById(R.id.settingsImageView);
            settingsTextView = itemView.findViewById(R.id.settingsTextView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // Clicks made before a listener is set are dropped.
            if (mClickListener != null)
            {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // each position has its own view type
    @Override
    public int getItemViewType(int position)
    {
        // Returning the position makes every row its own view type, so a holder made for one row
        // is never rebound to another.
        return position;
    }

    // allows clicks events to be caught
    public interface ItemClickListener
    {
        void onItemClick(View view, int position);
    }
}
