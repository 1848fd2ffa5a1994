/*
 * Feeds a ListView with the Wi-Fi settings rows and sends the edited values to the device. getView
 * builds three rows. Row 0 is an editable SSID field and row 1 a password field, both filled from
 * the activity's currCommPortWiFiConfigData. Row 2 is an underlined "connected" status. getView
 * also keeps the two EditTexts in ssidET and passwordET. The constructor registers the adapter as
 * the activity's register-ready listener, and the activity's later blockRegisterButton call reads
 * those fields, pads them to fixed widths, stores them back in the shared config and starts a
 * CommPortExecutor write. With an empty data list a single "ssid" row is shown.
 */
package com.zalralix.mfr.ui.commport;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zalralix.mfr.CommPortExecutor;
import com.zalralix.mfr.CommPortWiFiConfigData;
import com.zalralix.mfr.LogAdapter;
import com.zalralix.mfr.LogItemActivity;
import com.zalralix.mfr.LogStatus;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

import java.util.ArrayList;

/**
 * Rows are chosen by position, not by the contents of data; data is read only for its size, which
 * decides between the single placeholder row and the full form.
 */
public class WiFiAdapter extends BaseAdapter implements MainActivity.OnRegisterReadyListener {
    public MainActivity activity;
    public ArrayList data;
    public Resources res;
    LogStatus tempValues = null;
    int index = 0;
    /**
     * Written by each OnItemClickListener constructor with the position it was built for.
     */
    public int mPosition = 0;

    /**
     * Static, so every adapter instance shares one inflater, and each constructor call replaces it
     * with one taken from the newest activity.
     */
    private static LayoutInflater inflater = null;

    private static final int TYPE_SWITCH = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_TWO_TEXTS = 2;
    /**
     * One more than the highest type constant; ListView requires every value from getItemViewType
     * to be below getViewTypeCount, so adding a type means raising this.
     */
    private static final int TYPE_MAX_COUNT = TYPE_TWO_TEXTS + 1;

    /**
     * Only asks the list to redraw; getView rereads the activity's config for rows 0 and 1, so the
     * redraw shows whatever that config holds at that moment.
     */
    public void updateLogList (final ArrayList aLogList) {
        notifyDataSetChanged();
    }

    /**
     * Set by getView whenever row 0 or row 1 is built; blockRegisterButton does nothing while
     * either is still null, that is until both rows have been shown.
     */
    EditText ssidET = null;
    EditText passwordET = null;
    public CommPortWiFiConfigData currCommPortWiFiConfigData = null;

    public WiFiAdapter(MainActivity a, ArrayList aData, Resources resLocal) {
        Log.w("LogAd", "LogAdapter data.size = " + aData.size());
        activity = a;
        data = aData;

        res = resLocal;

        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registers this adapter so the activity can call blockRegisterButton on it.
        a.setOnRegisterReadyListener(this);
    }

    @Override
    public int getCount() {
        Log.w("LogAd", "getCount() data.size() = " + data.size());
        // An empty list still yields one row, so the user sees the placeholder "ssid" label
        // instead of a blank list; size 0 gives 1, size 3 gives 3.
        if (data.size()<=0) {
            return 1;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than an element of data, as getItemId does below.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0 and 1 are the text-entry rows; every other position, including the status row 2,
        // uses the layout comm_list_item_1.
        switch (position) {
            case 0:
            case 1:
            return TYPE_TEXT;
            default:
                return TYPE_SWITCH;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder = null;
        // The type decides which layout a new row inflates and which child views a recycled row
        // looks up.
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            // Placeholder path: returns before any holder is attached as tag, and the row shows
            // only the label.
            if (data.size()<=0) {
                vi = inflater.inflate(R.layout.comm_list_item, null);
                holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                holder.text_1.setText("ssid");
                holder.currentPosition = 0;
                return vi;
            } else {
                switch(type) {
                    case TYPE_TEXT:
                        vi = inflater.inflate(R.layout.comm_list_item, null);
                        holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                        holder.text_2 = (EditText) vi.findViewById(R.id.text_2);
                        if (position == 0) {
                            ssidET = holder.text_2;
                        }
                        if (position == 1) {
                            passwordET = holder.text_2;
                        }
                        break;
                    case TYPE_SWITCH:
                    default:
                        vi = inflater.inflate(R.layout.comm_list_item_1, null);
                        holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                        holder.text_3 = (TextView) vi.findViewById(R.id.text_3);
                        break;
                }
                holder.currentPosition = position;
            }

            /************  Set Model values in Holder elements ***********/
            if (data.size()<=0) {
                holder.text_1.setText("ssid");
                vi.setTag(holder);
                return vi;
            } else {
                // Rows 0, 1 and 2 each return from their own branch, so the setTag call further
                // down runs only for rows after row 2; the recycling branch therefore makes a
                // holder when a reused view has none.
                if (position == 0) {
                    holder.text_1.setText("ssid");
                    holder.text_2.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Fill from the shared config when the activity has one; otherwise clear the
                    // field so a recycled EditText shows no stale text.
                    if (activity.currCommPortWiFiConfigData != null) {
                        holder.text_2.setText(activity.currCommPortWiFiConfigData.getSsid());
                    } else {
                        holder.text_2.setText("");
                    }
                    ssidET = holder.text_2;
                    ssidET.setText(holder.text_2.getText());
                    return vi;
                } else {
                    if (position == 1) {
                        holder.text_1.setText("password");
                        if (activity.currCommPortWiFiConfigData != null) {
                            holder.text_2.setText(activity.currCommPortWiFiConfigData.getPassword());
                        } else {
                            holder.text_2.setText("");
                        }
                        passwordET = holder.text_2;
                        passwordET.setText(holder.text_2.getText());
                        return vi;
                    } else {
                        if (position == 2) {
                            holder.text_1.setText("status");
                            holder.text_3.setText("connected");
                            // OR-ing keeps the paint flags the view already has and only adds
                            // underlining.
                            holder.text_3.setPaintFlags(holder.text_3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            // Resolves the colour against the activity's theme; this two-argument
                            // getColor needs API level 23 or later.
                            holder.text_3.setTextColor(activity.getResources().getColor(R.color.ourBlue, activity.getTheme()));
                            return vi;
                        }
                    }
                }
                holder.currentPosition = position;
                tempValues = null;

            }

            vi.setTag(holder);
        } else {
            // Recycled row: its tag may be missing because the new-view branches return before
            // setting it, so a fresh holder is made and the child views are looked up again by
            // type.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
            }
            vi = convertView;
            Log.w("LA", "LogAdapter data.size() = " + data.size());
            // A reused row that came from the full form just gets its label reset to the
            // placeholder.
            if (data.size()<=0) {
                holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                holder.text_1.setText("ssid");
                return vi;
            }
            switch(type) {
                case TYPE_TEXT:
                    holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                    holder.text_2 = (EditText) vi.findViewById(R.id.text_2);
                    break;
                case TYPE_SWITCH:
                default:
                    holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                    holder.text_3 = (TextView) vi.findViewById(R.id.text_3);
                    break;
            }
            holder.currentPosition = position;

            // Same refilling as for a new row, so a reused EditText takes the config value instead
            // of text it held for another row.
            if (position == 0) {
                holder.text_1.setText("ssid");
                holder.text_2.setInputType(InputType.TYPE_CLASS_TEXT);
                if (activity.currCommPortWiFiConfigData != null) {
                    holder.text_2.setText(activity.currCommPortWiFiConfigData.getSsid());
                } else {
                    holder.text_2.setText("");
                }
                ssidET = holder.text_2;
                ssidET.setText(holder.text_2.getText());
                return vi;
            }
            if (position == 1) {
                holder.text_1.setText("password");
                if (activity.currCommPortWiFiConfigData != null) {
                    holder.text_2.setText(activity.currCommPortWiFiConfigData.getPassword());
                } else {
                    holder.text_2.setText("");
                }
                passwordET = holder.text_2;
                passwordET.setText(holder.text_2.getText());
            }
        }

        return vi;
    }

    @Override
    public void blockRegisterButton(boolean isBlocked) {
        if (ssidET != null && passwordET != null) {
            if (activity.currCommPortWiFiConfigData != null) {
                // Trimming first drops leading and trailing spaces the user typed.
                String ssid = ssidET.getText().toString().trim();
                Log.w("WFA", "s = " + ssid);
                // Example: "home" (4 chars) gets 27 spaces to reach 31, then a NUL, giving 32; the
                // next check sees 32, keeps the first 31 and adds the NUL again, so the value is
                // unchanged. A 40-character SSID skips padding and is cut to 31 plus NUL; an empty
                // field becomes 31 spaces plus NUL.
                if (ssid.length() < 31) {
                    while (ssid.length() < 31) {
                        ssid = ssid + ' ';
                    }
                    ssid += '\0';
                }
                if (ssid.length() >= 31) {
                    ssid = ssid.substring(0, 31) + '\0';
                }
                String password = passwordET.getText().toString().trim();
                Log.w("WFA", "s2.length = " + password.length());
                // Same scheme with width 63: an 8-character password gets 55 spaces and a NUL, 64
                // characters in all.
                if (password.length() < 63) {
                    while (password.length() < 63) {
                        password = password + ' ';
                    }
                    password += '\0';
                }
                if (password.length() >= 63) {
                    password = password.substring(0, 63) + '\0';
                }

                // The executor is handed only the activity, so the config is updated first and the
                // write comes after.
                activity.currCommPortWiFiConfigData.setSsid(ssid);
                activity.currCommPortWiFiConfigData.setPassword(password);

                // A new executor is created for each write.
                CommPortExecutor commPortExecutor = new CommPortExecutor();
                commPortExecutor.setMainActivity(activity);
                commPortExecutor.writeWiFiConfig();
            }
        }
    }

    /****** View Holder Class for recycled list item views ******/
    public static class ViewHolder {

        /**
         * Row index recorded each time the row is bound.
         */
        public int currentPosition;
        public TextView text_1;
        public EditText text_2;
        public TextView text_3;
        public TextView text_4;
        public TextView text_5;
        public TextView text_6;
        public Switch  switch1;
    }

    /********* Called when Item Click from ListView ************/
    private class OnItemClickListener implements View.OnClickListener {
        /**
         * Stores the position in the adapter-wide mPosition; onClick instead reads the position
         * from the clicked view's tag.
         */
        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            int currentPosition = ((LogAdapter.ViewHolder) arg0.getTag()).currentPosition;
            // No data, or a position equal to data.size(), opens nothing; any other position
            // starts LogItemActivity with that index as currentStatusIndex.
            if (data.size() == 0 || currentPosition == data.size()) {
                return;
            }
            Intent intentLogItemActivity = new Intent(activity, LogItemActivity.class);
            intentLogItemActivity.putExtra("currentStatusIndex", currentPosition);
            activity.startActivity(intentLogItemActivity);
        }
    }

    private void showResetLogDialog () {
        // Delegates to the activity, which owns the dialog.
        activity.showResetLogDialog();
    }

    private CharSequence getString(String str) {
        return null;
    }
}
