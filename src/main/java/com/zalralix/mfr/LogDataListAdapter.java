package com.zalralix.mfr;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per decoded field of a log record; callers replace the strings in data and notify.
 */
public class LogDataListAdapter extends BaseAdapter {
    public ArrayList<String> data;
    private final Context context;

    public LogDataListAdapter(Context context, ArrayList<String> data, Resources resources) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.status_data_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.text_diff)).setText(data.get(position));
        return row;
    }
}
