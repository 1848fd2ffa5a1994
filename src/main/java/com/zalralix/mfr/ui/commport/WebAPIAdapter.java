/*
 * Supplies rows for a list of web API settings, where each row is a label with an editable value.
 * Rows 0 to 3 get fixed labels (Endpoint, ClientID, Secret, Frequency) with preset values and
 * input types. The row count follows the size of the passed list, and one row still shows when the
 * list is empty. Rows from 4 on take LogStatus items from that list, and a click listener class
 * opens a detail activity for a tapped row.
 */
package com.zalralix.mfr.ui.commport;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zalralix.mfr.LogAdapter;
import com.zalralix.mfr.LogItemActivity;
import com.zalralix.mfr.LogStatus;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

import java.util.ArrayList;

public class WebAPIAdapter extends BaseAdapter
{
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_TWO_TEXTS = 2;
    private static final int TYPE_SWITCH = 0;
    /**
     * Evaluates to 3, the count reported by getViewTypeCount, though getItemViewType returns only
     * TYPE_TEXT.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SWITCH + 3;

    public  MainActivity    activity;
    public  ArrayList data;
    /**
     * Static, so each new adapter replaces the inflater for every instance; it comes from the
     * activity passed to the latest constructor.
     */
    private static LayoutInflater inflater=null;
    public  Resources       res;
    LogStatus    tempValues=null;
    int i=0;
    /**
     * Written by each OnItemClickListener constructor, so it holds the position given to the last
     * listener created.
     */
    public int mPosition = 0;

    /*************  WebAPIAdapter Constructor *****************/
    public WebAPIAdapter(MainActivity a, ArrayList d, Resources resLocal)
    {
        /********** Take passed values **********/
        Log.w("LogAd", "LogAdapter data.size = " + d.size());
        activity = a;
        data=d;
        res = resLocal;

        /***********  Layout inflator to call external xml layout () ***********/
        inflater = ( LayoutInflater )activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void updateLogList(ArrayList newL)
    {
        this.notifyDataSetChanged();
    }

    /******** What is the size of Passed Arraylist Size ************/
    public int getCount() {
        Log.w("LogAd", "getCount() data.size() = " + data.size());

        // An empty list still yields one row, which getView fills with the Endpoint label alone.
        if (data.size()<=0)
            return 1;
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than an element of data.
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public int getItemViewType(int position) {
        return TYPE_TEXT;
    }

    /**** static to save the reference to the outer class and to avoid access to
     * any members of the containing class ****/
    public static class ViewHolder{
        public TextView text_1, text_3, text_5;
        public EditText text_2;
        public TextView text_4;
        public TextView text_6;
        public int currentPosition;
        public Switch switch1;

    }

    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    private CharSequence getString(String disconnect_all) {
        return null;
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(int position, View convertView, ViewGroup parent)
    {

        int type = getItemViewType(position);

        ViewHolder holder;

        // Views of rows 0 to 3 carry no holder, so they are built and bound again rather than
        // reused with another row's label and value.
        if (convertView==null || convertView.getTag()==null)
        {

            holder = new ViewHolder();

            // With empty data only the label is set, and the view is returned untagged before
            // currentPosition's row value or the value field is used.
            if (data.size()<=0)
            {
                convertView = inflater.inflate(R.layout.comm_list_item, null);

                holder.text_1 = (TextView) convertView.findViewById(R.id.text_1);
                holder.text_1.setText("Endpoint");
                holder.currentPosition = 0;
                return convertView;
            }

            if (type == TYPE_TEXT)
            {
                convertView = inflater.inflate(R.layout.comm_list_item, null);
                holder.text_1 = (TextView) convertView.findViewById(R.id.text_1);
                holder.text_2 = (EditText) convertView.findViewById(R.id.text_2);
            }

            holder.currentPosition = position;

            if (data.size()<=0)
            {
                holder.text_1.setText("Endpoint");
                convertView.setTag(holder);
                return convertView;
            }

            // Example: with a non-empty list and no recycled view, position 3 inflates a row
            // labelled Frequency whose field takes digits only and starts at 0.
            if (position == 0) {
                holder.text_1.setText("Endpoint");
                holder.text_2.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.text_2.setText("https://service.example/com/a/");
                return convertView;
            }

            if (position == 1) {
                holder.text_1.setText("ClientID");
                holder.text_2.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.text_2.setText("YOUR_CLIENT_ID");
                return convertView;
            }

            if (position == 2) {
                holder.text_1.setText("Secret");
                holder.text_2.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.text_2.setText("YOUR_CLIENT_SECRET");
                return convertView;
            }

            if (position == 3) {
                holder.text_1.setText("Frequency");
                holder.text_2.setInputType(InputType.TYPE_CLASS_NUMBER);
                holder.text_2.setText("0");
                return convertView;
            }

            holder.currentPosition = position;

            /***** Get each Model object from Arraylist ********/
            tempValues=null;
            // From row 4 on, the item is cast to LogStatus, so the list must hold LogStatus
            // objects at those indexes; only these rows keep their holder as a tag.
            tempValues = ( LogStatus ) data.get( position );
            convertView.setTag( holder );

        }
        else
        {
            // Recycled rows find their views again and update currentPosition, but their label and
            // value text are not rewritten.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null)
                holder = new ViewHolder();

            Log.w("LA", "LogAdapter data.size() = " + data.size());
            if (data.size()<=0)
            {
                holder.text_1 = (TextView) convertView.findViewById(R.id.text_1);

                holder.text_1.setText( "Endpoint" );
            }
            else
            {
                if (type == TYPE_TEXT)
                {
                    holder.text_1 = (TextView) convertView.findViewById(R.id.text_1);
                    holder.text_2 = (EditText) convertView.findViewById(R.id.text_2);
                }

                holder.currentPosition = position;
            }

        }

        return convertView;
    }

    private void showResetLogDialog() {
        activity.showResetLogDialog();
    }

    private class OnItemClickListener  implements View.OnClickListener{
        OnItemClickListener(int position){

            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            // The clicked view's tag must be a LogAdapter.ViewHolder; its currentPosition decides
            // which entry opens.
            LogAdapter.ViewHolder holder = (LogAdapter.ViewHolder) arg0.getTag();
            int currentPosition = holder.currentPosition;

            if (data.size() == 0)
                return;

            // A position equal to the list size has no entry, so nothing opens.
            if (currentPosition == data.size()) {
                return;
            }


            Intent newIntent = new Intent(activity, LogItemActivity.class);
            // LogItemActivity receives the row index under the key currentStatusIndex.
            newIntent.putExtra("currentStatusIndex", currentPosition);
            activity.startActivity(newIntent);

        }
    }
}
