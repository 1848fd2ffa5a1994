package com.zalralix.mfr.ui.statusdata;

import android.content.Context;
import android.content.res.Resources;

import com.zalralix.mfr.LogDataListAdapter;

import java.util.ArrayList;

/**
 * One row per decoded field of the current status, in the same rows as a log record's fields.
 */
public class StatusDataListAdapter extends LogDataListAdapter {

    public StatusDataListAdapter(Context context, ArrayList<String> data, Resources resources) {
        super(context, data, resources);
    }
}
