/*
 * Feeds the channel's row strings to a list, inflating the single-text layout for every row and
 * attaching a click listener that opens ItemActivity for that row. Each listener captures its
 * row's position when the row is built and reads the adapter's channel when clicked, sending both
 * as intent extras. The activity is started with request code 0. Three view types are reported,
 * but getItemViewType returns only the text type, so only the text branch of getView runs.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private ArrayList data;
    /**
     * Static, so all instances share one inflater; each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    public Resources res;
    String tempValues = null;
    int i = 0;
    String[] modelNames = null;
    /**
     * Holds the position of the row most recently built in getView; row listeners keep their own
     * copy instead.
     */
    public int mPosition = 0;
    /**
     * Sent as the "channelNumber" extra on every row click.
     */
    public int mChannel = 1;

    public ChannelAdapter(Activity a, ArrayList d, Resources resLocal, int channelNumber) {
        activity = a;
        data = d;
        res = resLocal;
        mChannel = channelNumber;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reports one row when the data is empty, so getView can show the "No Data" placeholder;
     * otherwise one row per string.
     */
    public int getCount() {
        if (data.size() <= 0)
            return 1;
        return data.size();
    }

    /**
     * Returns the position itself, not the string at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    private static final int TYPE_SWITCH      = 0;
    private static final int TYPE_TEXT     = 1;
    private static final int TYPE_TWO_TEXTS   = 2;
    /**
     * Equals 3, one more than the highest type constant; getViewTypeCount reports it.
     */
    private static final int TYPE_MAX_COUNT   = TYPE_TWO_TEXTS + 1;

    /**
     * Every position uses the single-text layout.
     */
    public int getItemViewType(int position) {
        return TYPE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        int type = getItemViewType(position);
        mPosition = position;

        ViewHolder holder = new ViewHolder();

        // A fresh row is inflated every time; convertView is not reused
        if (type == TYPE_TEXT) {
            vi = inflater.inflate(R.layout.config_item2, null);
            holder.text = (TextView) vi.findViewById(R.id.text_diff2);
        }
        vi.setTag(holder);
        // Each row gets its own listener holding this position, so a tap opens the section that
        // matches the row.
        vi.setOnClickListener(new OnItemClickListener( position ));

        // With empty data, getCount's single row shows a placeholder rather than reading
        // data.get(0).
        if (data.size() <= 0) {
            holder.text.setText("No Data");
        }
        else if (type == TYPE_TEXT) {
            // Example: position 0 shows the first string, such as "Channel 1, position 1".
            holder.text.setText(data.get(position).toString());
        }
        return vi;
    }

    @Override
    public void onClick(View v) {
        // Only writes a verbose log line; row taps go through OnItemClickListener.
        Log.v("CustomAdapter", "=====Row button clicked=====");
    }

    /********* Called when Item click in ListView ************/
    private class OnItemClickListener implements View.OnClickListener {
        /**
         * Shadows the adapter's mPosition so each listener keeps the position it was made for.
         */
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            {
                Intent intent = new Intent(activity, ItemActivity.class);
                // Sections are 1-based: row 0 opens section 1.
                intent.putExtra("sectionNumber", mPosition + 1);
                intent.putExtra("channelNumber", mChannel);
                // Request code 0 tags the result that comes back to the hosting activity.
                activity.startActivityForResult(intent, 0);
            }

        }
    }

    /**
     * Does nothing.
     */
    public void onDialogPositiveClick(DialogFragment dialog) {
        return;
    }

    /**
     * Does nothing.
     */
    public void onDialogNegativeClick(DialogFragment dialog) {
        return;
    }


    /**
     * Stored as each row's tag; getView fills only the text field.
     */
    public static class ViewHolder {

        public TextView edit_value;
        public Switch switch1;
        public TextView picker;
        public TextView text;

    }

    /**
     * Always returns null.
     */
    private CharSequence getString(String getStringForDay) {
        return null;
    }

}
