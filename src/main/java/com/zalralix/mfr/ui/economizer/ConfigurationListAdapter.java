/*
 * Feeds a ListView that edits an economizer program. Row 0 is an on/off switch mirroring
 * EconomizerFragment.isEnabled, row 1 shows the program name and creation time, and each later row
 * shows one phase whose kind comes from phasesParameters at index position-2. getItemViewType
 * picks the row kind. getView inflates the matching layout for a new row, then rebinds text and
 * colours from data, phasesTimes and phasesEcoList for new and recycled rows alike, so that second
 * pass decides what a row finally shows. Tapping a row opens an editor activity through
 * startActivityForResult, passing the phase's current settings as extras.
 */
package com.zalralix.mfr.ui.economizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalralix.mfr.DrainActivity;
import com.zalralix.mfr.EcoPhaseData;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.NameActivity;
import com.zalralix.mfr.R;
import com.zalralix.mfr.SpinActivity;
import com.zalralix.mfr.WashActivity;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for a logging onClick. Row taps are handled by the
 * OnItemClickListener that getView gives each row.
 */
public class ConfigurationListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and replaced each time an adapter is constructed.
     * getView uses whichever inflater was stored last.
     */
    private static LayoutInflater inflater=null;
    public Resources res;
    private Activity activity;
    /**
     * Raw list of row labels whose size sets the row count, including the switch and header rows
     * at indexes 0 and 1. getView casts each entry to String, so it must hold only Strings.
     */
    private ArrayList data;

    /**
     * Row view types. getViewTypeCount reports TYPE_MAX_COUNT, so the ListView hands a recycled
     * view only to a row of the same type. That is what lets the bind pass call findViewById for
     * that type's layout on convertView.
     */
    private static final int TYPE_SWITCH = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_TWO_TEXTS = 2;
    private static final int TYPE_BUTTONS = 3;
    private static final int TYPE_W = 4;
    private static final int TYPE_D = 5;
    private static final int TYPE_S = 6;

    /**
     * Must stay one more than the highest type value, so a type added after TYPE_S needs this
     * changed too.
     */
    private static final int TYPE_MAX_COUNT = TYPE_S + 1;

    /**
     * Per-phase lists read at index position minus 2, so row 2 uses entry 0. The adapter keeps the
     * references it was given, so edits to these lists show on the next getView.
     */
    public ArrayList<String> phasesParameters = null;
    public ArrayList<String> phasesTimes = null;
    public ArrayList<EcoPhaseData> phasesEcoList = null;
    /**
     * Scratch holder for the current row's label during the bind pass of getView.
     */
    String tempValues=null;
    int counter = 0;
    /**
     * Shown after "Program name: " in the header row and passed to NameActivity when that row is
     * tapped.
     */
    public String nameStr = "";
    /**
     * Shown after "Created: " in the header row.
     */
    private String timeToShow = "";


    /*************  CustomAdapter Constructor *****************/
    public ConfigurationListAdapter(Activity activity, ArrayList data, ArrayList<String> phasesParameters, ArrayList<String> phasesTimes, String nameStr, ArrayList<EcoPhaseData> phasesEcoList, String timeToShow, Resources res) {

        /********** Take passed values **********/
        this.activity = activity;
        this.data = data;
        this.phasesParameters = phasesParameters;
        this.phasesTimes = phasesTimes;
        this.res = res;
        this.nameStr = nameStr;
        this.timeToShow = timeToShow;
        this.phasesEcoList = phasesEcoList;

        /***********  Layout inflater to inflate the row layouts **********************/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /******** Number of rows; at least one so "No Data" can be shown ************/
    public int getCount() {
        // Returns 1 for an empty list so the switch row still appears and getView can write "No
        // Data" into it. getItemViewType(0) never reads phasesParameters, so this single row needs
        // no phase data.
        return data.size() <= 0 ? 1 : data.size();
    }

    /**
     * Returns the position itself as an Integer, not the data entry at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Rows 0 and 1 are fixed. From row 2 on, the phase code at position-2 is compared ignoring
     * case, so "W" and "w" both give TYPE_W. A single space and any unknown code both give
     * TYPE_TEXT. Example: phasesParameters ["w","s"] makes row 2 a wash row and row 3 a spin row.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return TYPE_SWITCH;
            if(position == 1)
                return TYPE_TWO_TEXTS;
                // phasesParameters.get throws IndexOutOfBoundsException when the list is too
                // short, so it needs at least data.size()-2 entries.
                if(phasesParameters.get(position-2).equalsIgnoreCase(" ")) {
                    return TYPE_TEXT;
                }else if(phasesParameters.get(position-2).equalsIgnoreCase("w")){
                    return TYPE_W;
                }else if(phasesParameters.get(position-2).equalsIgnoreCase("d")){
                    return TYPE_D;
                }else if(phasesParameters.get(position-2).equalsIgnoreCase("s")){
                    return TYPE_S;
                }else
                    return TYPE_TEXT;
    }
    public static int isLucky = 0;

    /****** Called for each row, creates or refreshes the ListView row *****/
    public View getView(int position, View convertView, ViewGroup parent) {

        // Builds a row in two passes. If convertView is null, it inflates the type's layout and
        // fills a new ViewHolder. Then, unless data is empty, it rebinds every field from current
        // data and attaches a click listener for this position.
        View vi = convertView;
        ViewHolder holder;
        // Computed once and used by both the inflate switch and the bind switch, so the two passes
        // always agree on the row's type.
        int type = getItemViewType(position);

        if(convertView==null){

            /****** Inflate the layout matching the row type *******/
            holder = new ViewHolder();

            switch (type) {
                case TYPE_SWITCH:
                    // Inflated without a parent. The row is attached by the ListView when getView
                    // returns it.
                    vi = inflater.inflate(R.layout.config_item4, null);
                    holder.text =(TextView)vi.findViewById(R.id.text_diff2);
                    holder.switch1 =(Switch) vi.findViewById(R.id.switch_diff1);
                    // Sets the initial state before the listener is attached, so this call does
                    // not reach MainActivity.
                    if (EconomizerFragment.isEnabled == 0){
                        holder.switch1.setChecked(false);
                    }else{
                        holder.switch1.setChecked(true);
                    }

                    // Attached only when the row is first inflated, and it stays on the Switch
                    // when the view is recycled. It casts the activity to MainActivity, so the
                    // adapter must be built with a MainActivity or the first toggle throws
                    // ClassCastException.
                    holder.switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        // This is for maintaining the state of checked or unchecked
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Save the state here
                            if(((Switch) buttonView).isChecked()) {
                               ((MainActivity) activity).setEconomizerOn(true);
                            }else{
                                ((MainActivity) activity).setEconomizerOn(false);
                            }
                        }
                    });

                    break;

                // Plain phase row, used for a blank code or one not handled below: a gray label
                // plus the phase's time text.
                case TYPE_TEXT:
                    vi = inflater.inflate(R.layout.config_item2, null);
                    holder.text = (TextView) vi.findViewById(R.id.text_diff2);
                    holder.text.setText(data.get(position-1).toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    break;

                // Wash phase row: level label and Low/High value, water valve label and duration,
                // plus the phase's time text.
                case TYPE_W:
                    vi = inflater.inflate(R.layout.eco_wash_item_1, null);
                    holder.text = (TextView) vi.findViewById(R.id.text_1);
                    holder.text.setText(data.get(position-1).toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.text2 = (TextView) vi.findViewById(R.id.text_2);
                    // A level value of 0 reads "Low"; any other value reads "High".
                    if(phasesEcoList.get(position-2).getLevelValue() == 0){
                        holder.text2.setText("Low");
                    }else{
                        holder.text2.setText("High");
                    }
                    holder.text5 = (TextView) vi.findViewById(R.id.text_6);
                    holder.text6 = (TextView) vi.findViewById(R.id.text_5);
                    if (phasesEcoList.get(position-2).getLevelEnabled()!=0) {
                        holder.text5.setText("Level");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    }

                    holder.text3 = (TextView) vi.findViewById(R.id.text_3);
                    // Integer division happens before string concatenation. A durationValue of 125
                    // shows as "12 seconds", and any value below 10 shows as "0 seconds".
                    holder.text3.setText(phasesEcoList.get(position-2).getDurationValue()/10 + " seconds");
                    // The title turns gray only when both duration and level are off. Either one
                    // on keeps it black.
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        if(phasesEcoList.get(position-2).getLevelEnabled() == 0) {
                            holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));

                        }
                    }else{
                        holder.text6.setText("Open water valve");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    }

                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    break;

                // Drain phase row: drain valve label and duration, plus the phase's time text.
                case TYPE_D:
                    vi = inflater.inflate(R.layout.eco_drain_item_1, null);
                    holder.text = (TextView) vi.findViewById(R.id.text_1);
                    holder.text.setText(data.get(position-1).toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.text3 = (TextView) vi.findViewById(R.id.text_3);
                    holder.text5 = (TextView) vi.findViewById(R.id.text_5);
                    // A disabled duration blanks both valve fields and grays the title. An enabled
                    // duration with value 0 reads "Keep closed" instead of "0 seconds".
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        holder.text5.setText("");
                        holder.text3.setText("");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }else{
                        holder.text5.setText("Open drain valve");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                        if (phasesEcoList.get(position-2).getDurationValue() == 0) {
                            holder.text3.setText("Keep closed");
                        }else
                            holder.text3.setText(phasesEcoList.get(position-2).getDurationValue()/10 + " seconds");
                    }

                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    break;

                // Spin phase row: spin duration, "Add spin time" label, and a time text coloured
                // by the duration settings.
                case TYPE_S:
                    vi = inflater.inflate(R.layout.eco_spin_item_1, null);
                    holder.text = (TextView) vi.findViewById(R.id.text_1);
                    holder.text.setText(data.get(position-1).toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.text2 = (TextView) vi.findViewById(R.id.text_2);
                    holder.text2.setText(phasesEcoList.get(position-2).getDurationValue()/10 + " seconds");
                    holder.text5 = (TextView) vi.findViewById(R.id.text_5);
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }else{
                        holder.text5.setText("Add spin time");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    }

                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    // The time text is red only when the duration is both nonzero and enabled. The
                    // check below overrides red for a disabled duration, so value 50 with
                    // durationEnabled 0 ends up gray.
                    if(phasesEcoList.get(position-2).getDurationValue() == 0) {
                        holder.text4.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }else{
                        holder.text4.setTextColor(activity.getResources().getColor(R.color.colorRed, activity.getTheme()));
                    }
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        holder.text4.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }
                    break;

                // Header row with program name, creation time and an unsaved-changes note, resized
                // according to the save flag.
                case TYPE_TWO_TEXTS:
                    vi = inflater.inflate(R.layout.config_item1_1, null);
                    holder.text =(TextView)vi.findViewById(R.id.text_diff3);
                    holder.text.setText("Program name: " + nameStr);
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.picker = (TextView) vi.findViewById(R.id.text_diff4);
                    holder.picker.setText("Created: " + timeToShow);
                    holder.text4 = (TextView) vi.findViewById(R.id.text_diff5);
                    holder.text4.setText("");

                    // Scale
                    holder.r_layout = (RelativeLayout) vi.findViewById(R.id.r_layout_1);

                    // Resizes the existing params object in place. The setLayoutParams call below
                    // is what makes the new size take effect.
                    ViewGroup.LayoutParams params = holder.r_layout.getLayoutParams();
                    // Changes the height and width to the specified *pixels*

                    final float scale = res.getDisplayMetrics().density;
                    // Converts dp to pixels using screen density, and the (int) cast truncates. At
                    // density 2.0, 80 dp gives a height of 160 px and 1300 dp gives a width of
                    // 2600 px.
                    int dpAsPixels = (int) (80*scale);
                    params.height = dpAsPixels;

                    dpAsPixels = (int) (1300*scale);
                    params.width = dpAsPixels;
                    holder.r_layout.setLayoutParams(params);

                    // While the economizer is unsaved, the row grows to 140 dp (280 px at density
                    // 2.0) to make room for the "Changes not saved" line.
                    if (EconomizerFragment.isEconomizerSaved == 0) {
                        holder.text4.setText("Changes not saved");

                        // Changes the height and width to the specified *pixels*
                        dpAsPixels = (int) (140 * scale);
                        params.height = dpAsPixels;
                        dpAsPixels = (int) (1300 * scale);
                        params.width = dpAsPixels;
                        holder.r_layout.setLayoutParams(params);
                    }
                    break;

                case TYPE_BUTTONS:
                    break;
            }


            /************  Set Model values in Holder elements ***********/
            vi.setTag(holder);

        }else {
            // Recycled row: reuses the ViewHolder stored with setTag when it was first inflated.
            // The bind pass below looks its views up again anyway.
            holder = (ViewHolder) vi.getTag();
        }

        // With no data, only the switch row exists. Its label is replaced by "No Data", and no
        // click listener is set.
        if(data.size()<=0)
        {
            holder.text.setText("No Data");

        }else {
            /***** Get each Model object from Arraylist ********/
            tempValues = null;
            // Cast to String, so every data entry, including those at indexes 0 and 1, must be a
            // String or this throws ClassCastException. For the switch and header rows the value
            // is read but not shown.
            tempValues = (String) data.get(position);

            switch (type) {
                case TYPE_SWITCH:

                    // Re-applies the state after the listener is attached. CompoundButton calls
                    // the listener only when the state changes, so setEconomizerOn runs here only
                    // if isEnabled no longer matches the switch.
                    holder.switch1 = (Switch) vi.findViewById(R.id.switch_diff1);
                    if (EconomizerFragment.isEnabled == 0) {
                        holder.switch1.setChecked(false);
                    } else {
                        holder.switch1.setChecked(true);
                    }
                    break;

                case TYPE_TEXT:
                    holder.text = (TextView) vi.findViewById(R.id.text_diff2);
                    holder.text.setText(tempValues.toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    break;

                // Unlike the first pass, this pass blanks the level fields when level is off and
                // the valve fields when duration is off. That stops a recycled row from keeping
                // text from an earlier phase.
                case TYPE_W:
                    holder.text = (TextView) vi.findViewById(R.id.text_1);
                    holder.text.setText(tempValues.toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.text2 = (TextView) vi.findViewById(R.id.text_2);
                    if(phasesEcoList.get(position-2).getLevelValue() == 0){
                        holder.text2.setText("Low");
                    }else{
                        holder.text2.setText("High");
                    }
                    holder.text5 = (TextView) vi.findViewById(R.id.text_6);
                    holder.text6 = (TextView) vi.findViewById(R.id.text_5);
                    if (phasesEcoList.get(position-2).getLevelEnabled()==0) {
                        holder.text5.setText("");
                        holder.text2.setText("");
                    }else{
                        holder.text5.setText("Level");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    }

                    holder.text3 = (TextView) vi.findViewById(R.id.text_3);
                    holder.text3.setText(phasesEcoList.get(position-2).getDurationValue()/10 + " seconds");
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        holder.text6.setText("");
                        holder.text3.setText("");
                        if(phasesEcoList.get(position-2).getLevelEnabled() == 0) {
                            holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));

                        }
                    }else{
                        holder.text6.setText("Open water valve");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    }

                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    break;

                // Same rules as the first pass: a disabled duration blanks and grays; an enabled
                // value of 0 reads "Keep closed".
                case TYPE_D:
                    holder.text = (TextView) vi.findViewById(R.id.text_1);
                    holder.text.setText(tempValues.toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.text3 = (TextView) vi.findViewById(R.id.text_3);
                    holder.text5 = (TextView) vi.findViewById(R.id.text_5);
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        holder.text5.setText("");
                        holder.text3.setText("");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }else{
                        holder.text5.setText("Open drain valve");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                        if (phasesEcoList.get(position-2).getDurationValue() == 0) {
                            holder.text3.setText("Keep closed");
                        }else
                            holder.text3.setText(phasesEcoList.get(position-2).getDurationValue()/10 + " seconds");
                    }

                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    break;

                // Also blanks the label and duration text when the duration is off, so recycled
                // rows show nothing stale.
                case TYPE_S:
                    holder.text = (TextView) vi.findViewById(R.id.text_1);
                    holder.text.setText(tempValues.toString());
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.text2 = (TextView) vi.findViewById(R.id.text_2);
                    holder.text2.setText(phasesEcoList.get(position-2).getDurationValue()/10 + " seconds");
                    holder.text5 = (TextView) vi.findViewById(R.id.text_5);
                    // Logs each spin row's phase index and duration flag at warning level under
                    // tag AD.
                    Log.w("AD","position "+(position-2)+"."+phasesEcoList.get(position-2).getDurationEnabled());
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        holder.text5.setText("");
                        holder.text2.setText("");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }else{
                        holder.text5.setText("Add spin time");
                        holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    }

                    holder.text4 = (TextView) vi.findViewById(R.id.text_7);
                    holder.text4.setText(phasesTimes.get(position-2));
                    if(phasesEcoList.get(position-2).getDurationValue() == 0) {
                        holder.text4.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }else{
                        holder.text4.setTextColor(activity.getResources().getColor(R.color.colorRed, activity.getTheme()));
                    }
                    if(phasesEcoList.get(position-2).getDurationEnabled() == 0) {
                        holder.text4.setTextColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
                    }
                    break;

                // Reads the static save flag on every bind, so the header changes size only when
                // the list is redrawn after isEconomizerSaved changes.
                case TYPE_TWO_TEXTS:
                    holder.text =(TextView)vi.findViewById(R.id.text_diff3);
                    holder.text.setText("Program name: " + nameStr);
                    holder.text.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
                    holder.picker = (TextView) vi.findViewById(R.id.text_diff4);
                    holder.picker.setText("Created: " + timeToShow);
                    holder.text4 = (TextView) vi.findViewById(R.id.text_diff5);
                    holder.text4.setText("");

                    // Scale
                    holder.r_layout = (RelativeLayout) vi.findViewById(R.id.r_layout_1);

                    ViewGroup.LayoutParams params = holder.r_layout.getLayoutParams();
                    // Changes the height and width to the specified *pixels*

                    final float scale = res.getDisplayMetrics().density;
                    int dpAsPixels = (int) (80*scale);
                    params.height = dpAsPixels;

                    dpAsPixels = (int) (1300*scale);
                    params.width = dpAsPixels;
                    holder.r_layout.setLayoutParams(params);

                    if (EconomizerFragment.isEconomizerSaved == 0) {
                        holder.text4.setText("Changes not saved");

                        // Changes the height and width to the specified *pixels*
                        dpAsPixels = (int) (140 * scale);
                        params.height = dpAsPixels;
                        dpAsPixels = (int) (1300 * scale);
                        params.width = dpAsPixels;
                        holder.r_layout.setLayoutParams(params);
                    }
                    break;

                case TYPE_BUTTONS:
                    break;
            }

            /******** Set Item Click Listner for LayoutInflater for each row *******/
            vi.setOnClickListener(new OnItemClickListener( position ));

        }
        // Each type that getItemViewType returns assigns holder.text in both passes, so this tag
        // can be set without a null check. It stores the row position on the title view.
        holder.text.setTag(Integer.valueOf(position));
        return vi;
    }

    /**
     * Opens NameActivity with the given name as extra "name" and request code 0. Every editor this
     * adapter opens uses the same code, so the request code alone does not tell which screen
     * returned.
     */
    public void changeName(String name){
        Intent intent = new Intent(activity, NameActivity.class);

        intent.putExtra("name", name);
        activity.startActivityForResult(intent, 0);
    }
    @Override
    public void onClick(View v) {
        // Only logs. Row taps go to the OnItemClickListener each row gets in getView.
        Log.v("CustomAdapter", "=====Row button clicked=====");
    }


    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{

        /**
         * Each row type fills only some of these fields. text is set for every type, switch1 only
         * for the switch row, and picker and r_layout only for the header row.
         */
        public TextView text;
        public TextView  text2;
        public TextView  text3;
        public TextView  text5;
        public TextView  text6;
        public TextView text4;
        public TextView picker;
        public Switch switch1;
        public EditText edit_value;
        public RelativeLayout r_layout;

    }

    /*********  Called when Item click in ListView ************/
    private class OnItemClickListener  implements View.OnClickListener{
        /**
         * Position captured when getView binds the row. The row type is read again from
         * phasesParameters at tap time.
         */
        private int mPosition;

        OnItemClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View view) {



            // The header row opens the name editor, and TYPE_TEXT rows do nothing when tapped.
            if(getItemViewType(mPosition) == TYPE_TWO_TEXTS) {

                changeName(nameStr);

            }else if(getItemViewType(mPosition) == TYPE_TEXT){

            }else if(getItemViewType(mPosition) == TYPE_S){
                // The spin editor receives the phase index (mPosition-2), the row label from data,
                // and the phase's duration flag and value.
                Intent intent = new Intent(activity, SpinActivity.class);
                intent.putExtra("phaseNumber", mPosition-2);
                intent.putExtra("name", (String)data.get(mPosition));
                intent.putExtra("durationEnabled", phasesEcoList.get(mPosition-2).getDurationEnabled());
                intent.putExtra("durationValue", phasesEcoList.get(mPosition-2).getDurationValue());
                activity.startActivityForResult(intent, 0);
            }else if(getItemViewType(mPosition) == TYPE_W){
                // The wash editor receives the phase index and label, both level and duration
                // settings, and the phase's start and end times.
                Intent intent = new Intent(activity, WashActivity.class);
                intent.putExtra("phaseNumber", mPosition-2);
                intent.putExtra("name", (String)data.get(mPosition));
                intent.putExtra("levelEnabled", phasesEcoList.get(mPosition-2).getLevelEnabled());
                intent.putExtra("levelValue", phasesEcoList.get(mPosition-2).getLevelValue());
                intent.putExtra("durationEnabled", phasesEcoList.get(mPosition-2).getDurationEnabled());
                intent.putExtra("durationValue", phasesEcoList.get(mPosition-2).getDurationValue());
                // timeStart and timeEnd are static arrays in EconomizerFragment, indexed by phase.
                // They need an entry for every wash and drain phase, or the tap throws
                // ArrayIndexOutOfBoundsException.
                int start = EconomizerFragment.timeStart[mPosition-2];
                int end = EconomizerFragment.timeEnd[mPosition-2];
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                activity.startActivityForResult(intent, 0);
            }else if(getItemViewType(mPosition) == TYPE_D){
                // The drain editor receives the same duration extras as spin, plus the all-phase
                // flag from getDurationAllPhase and the phase's start and end times.
                Intent intent = new Intent(activity, DrainActivity.class);
                intent.putExtra("phaseNumber", mPosition-2);
                intent.putExtra("name", (String)data.get(mPosition));

                intent.putExtra("durationEnabled", phasesEcoList.get(mPosition-2).getDurationEnabled());
                intent.putExtra("durationValue", phasesEcoList.get(mPosition-2).getDurationValue());
                intent.putExtra("allPhase", phasesEcoList.get(mPosition-2).getDurationAllPhase());
                int start = EconomizerFragment.timeStart[mPosition-2];
                int end = EconomizerFragment.timeEnd[mPosition-2];
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Reads versionName for this app's own package. If the lookup throws NameNotFoundException,
     * the stack trace is printed and the empty string set above is returned.
     */
    private String appVersion(){
        String versionName = "";


        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Returns a fixed string. This method and the two below read no stored data.
     */
    private String getFirmwareVerisonFromBD(){
        return "1.0";
    }
    private String getSerialNumberFromBD(){
        return "1";
    }
    private String getUniqueId(){
        return "Not set";
    }

}
