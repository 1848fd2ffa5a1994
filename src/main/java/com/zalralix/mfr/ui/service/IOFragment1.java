/*
 * Shows the live state of thirty I/O channels and the current cycle time, read from the status
 * held by MainActivity. onCreateView fills six channel grids whose adapters register their
 * TextViews into arrOfData at consecutive start indices, while the one-cell top grid supplies
 * timeView. Each refresh (on resume, on the service-ready callback and on orientation change)
 * first paints every channel black and re-tags it, then colours red each channel whose bit is set
 * in the inputs, outputs or outputs2 word, underlines most channels while the op mode is 3, and
 * rewrites the time line. Phase start times and names come from PhDataBaseConnector into static
 * arrays shared by every instance, and the last start also sets the time scale. The switch and
 * start button hand user actions to MainActivity.
 */
package com.zalralix.mfr.ui.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.PhNameGenerator;
import com.zalralix.mfr.R;
import com.zalralix.mfr.Status;

import java.util.ArrayList;

/**
 * Registered with MainActivity as its service-ready listener from onResume, and cleared again in
 * onDestroy.
 */
public class IOFragment1 extends Fragment implements MainActivity.OnServiceReadyListener
{

    /**
     * Length of one time unit in seconds; setUpTimeInPhase divides phase times, which are in
     * tenths of a second, by kTIME_UNIT*10.
     */
    static public float kTIME_UNIT = 30;
    /**
     * Number of time units the scale spans, recomputed as the last phase start in units plus one;
     * e.g. 9000 tenths gives ceil(9000/300)+1 = 31.
     */
    static public float kTIME_UNIT_NUMBER = 57f;
    /**
     * Full cycle length in seconds, 30*57 = 1710 until a program with phases is loaded, then the
     * last phase start divided by 10; the time line shows it minus the elapsed seconds.
     */
    static public float LEVEL_MAX_VALUE = kTIME_UNIT*57f*1f;

    /**
     * Start time of each phase in tenths of a second, in the order stored for the current program;
     * static, so every instance sees the most recent load.
     */
    static public int []materialTimes;
    static public String []materialNames;
    /**
     * Count of loaded phases; getTimeStringForInt loops only below it, which keeps percentForInt
     * from running on an empty array.
     */
    static public int phaseNumber;

    private View mainView = null;
    private LayoutInflater mainInflater = null;

    /**
     * Channel TextViews by channel index 0..29, filled by the ChannelsAdapter instances as their
     * grids build views; slots stay null until built, so every use checks for null.
     */
    public TextView []arrOfData = null;
    public TextView timeView = null;
    public TextView phaseLabel = null;
    public Button startButton = null;
    public Switch serviceOnOff = null;
    /**
     * Must equal the sum of the six grid sizes (9+3+4+6+4+4 = 30), since their start indices run
     * contiguously up to 29.
     */
    public int kNUMBER_OF_ELEMENTS = 30;
    /**
     * Highest arrOfData index registered from a position-0 view; static, so it carries over
     * between fragment instances.
     */
    private static int lastStoredStartIndex = -1;

    private FrameLayout mFrameLayout = null;
    /**
     * Phase number and cycle copied from the status on each update and shown in the time line.
     */
    public byte currentPhaseNumber = 0;
    public long currentCycle = 0;
    /**
     * 1 when the status op mode is 3, else 0; drives underlining.
     */
    public int isServiceOn = 0;

    GridView grid1 = null;
    /**
     * When set, it is underlined or cleared together with the channels in underlineViews.
     */
    public TextView tvDummy = null;

    /**
     * Inflates a new layout on each call, lets the adapters fill arrOfData and loads phase data;
     * colours, tags and listeners are applied later from onResume.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        mFrameLayout = new FrameLayout(getContext());
        // The field is static and outlives the fragment, so it is reset here, which lets the new
        // grids register their position-0 views again. timeView is cleared so the new top grid
        // gives the time line of this view.
        lastStoredStartIndex = -1;
        timeView = null;
        mainView = inflater.inflate(R.layout.io_grid_layout_2, null);
        View root = mainView;
        // startButton is taken from the layout here, so TopAdapter's position-2 branch, which runs
        // only while startButton is null, does not replace it.
        startButton = root.findViewById(R.id.start_updates_status);
        startButton.setText("N/A");
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               ((MainActivity)getActivity()).startTimer(startButton);
            }
        });
        serviceOnOff = root.findViewById(R.id.switch_diff1);
        // When mAuth is set the switch ends enabled for every user and role, because the last call
        // runs whatever the branches chose; when mAuth is null the layout's enabled state stays.
        if (((MainActivity) getActivity()).mAuth != null){
            if (((MainActivity) getActivity()).mAuth.getCurrentUser() == null){
                serviceOnOff.setEnabled(true);
            }else if (
                    (((MainActivity) getActivity()).mUserRole == ConstantsMFR.kRoleNotActivated) ||
                    (((MainActivity) getActivity()).mUserRole == ConstantsMFR.kRoleOwner)
            ) {
                serviceOnOff.setEnabled(true);
            }
            serviceOnOff.setEnabled(true);
        }


        // A new array for each view, so TextViews from an earlier view hierarchy are dropped; the
        // adapters fill it as the grids lay out.
        arrOfData = new TextView[kNUMBER_OF_ELEMENTS];
        TopAdapter topAdapter = new TopAdapter(getActivity());
        GridView topGrid = root.findViewById(R.id.gridview);
        topGrid.setAdapter(topAdapter);

        String[] channels_1 = {"⇠(2a) hot water", "⇠(2b) hot water",
        "⇠(4a) cold water", "⇠(4b) cold water", "⇠(6b) supply water",
        "⇠(8a) softener", "⇠(8b) bleach", "⇠(10a) low level", "⇠(10b) high level"};
        // The last argument is the grid's first index in arrOfData: grid 1 takes 0..8, grid 2
        // 9..11, grid 3 12..15, grid 4 16..21, grid 5 22..25 and grid 6 26..29. Changing a label
        // list means shifting the later start indices and the bit mapping in updateStatusView.
        ChannelsAdapter adapter1 = new ChannelsAdapter(getActivity(), channels_1, 0);
        grid1 = root.findViewById(R.id.gridview_1);
        grid1.setAdapter(adapter1);

        String[] channels_2 = {"⇠(11a) pwr. press. sw.", "⇠(6a) extract", "⇠(12a) drain valve"};
        ChannelsAdapter adapter2 = new ChannelsAdapter(getActivity(), channels_2, 9);
        GridView grid2 = root.findViewById(R.id.gridview_2);
        grid2.setAdapter(adapter2);

        String[] channels_3 = {"⇠(14a) normal action", "⇠(14b) normal action",
                "⇠(15a) reversing +", "⇠(15b) reversing -"};
        ChannelsAdapter adapter3 = new ChannelsAdapter(getActivity(), channels_3, 12);
        GridView grid3 = root.findViewById(R.id.gridview_3);
        grid3.setAdapter(adapter3);

        String[] channels_4 = {"⇢(11c) door closed", "⇣(9a) payment bay",
        "⇣(9b) delay relays", "⇢(12c) door locked", "⇣(12b) door release",
        "⇣(11b) door lock"};
        ChannelsAdapter adapter4 = new ChannelsAdapter(getActivity(), channels_4, 16);
        GridView grid4 = root.findViewById(R.id.gridview_4);
        grid4.setAdapter(adapter4);

        String[] channels_5 = {"⇢jp1", "⇢jp2", "⇢jp3", "⇢pres. sw."};
        ChannelsAdapter adapter5 = new ChannelsAdapter(getActivity(), channels_5, 22);
        GridView grid5 = root.findViewById(R.id.gridview_5);
        grid5.setAdapter(adapter5);

        String[] channels_6 = {"⇣rapid advance", "⇣payment", 
                                    "⇣start button", "⇣reset button"};
        ChannelsAdapter adapter6 = new ChannelsAdapter(getActivity(), channels_6, 26);
        GridView grid6 = root.findViewById(R.id.gridview_6);
        grid6.setAdapter(adapter6);
        // Loads phase data before the first refresh in onResume needs it for the time line.
        setUpTimeInPhase();

        return root;
    }

    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).setOnServiceReadyListener(null );
        super.onDestroy();
    }

    // Loads the phase times and names of the current program and derives the time scale from the last phase
    public void setUpTimeInPhase(){
        PhDataBaseConnector connector = new PhDataBaseConnector(this.getContext());
        int progId = connector.getCurrentProgId();
        // Times and names are fetched separately; the copy loop needs names to hold at least as
        // many entries as times.
        ArrayList<Integer> times = connector.getPhaseTimesArrayForProgId(progId);
        ArrayList<String> names = connector.getPhaseNamesArrayForProgId(progId);
        Object[] objArrTimes = times.toArray();
        Object[] objArrNames = names.toArray();

        int phaseCount = objArrTimes.length;
        IOFragment1.phaseNumber = phaseCount;
        // With no phases the previous scale values stay and both arrays are created empty.
        if ( phaseCount > 0){
            // Float division: the Integer unboxes and is divided by 300.0f, so 9001 tenths gives
            // ceil(30.003)+1 = 32 units.
            kTIME_UNIT_NUMBER = (int)Math.ceil((Integer)objArrTimes[phaseCount-1] / (kTIME_UNIT * 10)) + 1;
            // Integer division truncates to whole seconds: 9005 tenths gives 900.
            LEVEL_MAX_VALUE = (Integer)objArrTimes[phaseCount-1] / 10;
        }

        IOFragment1.materialTimes    = new int[phaseCount];
        IOFragment1.materialNames    = new String[phaseCount];

        int i = 0;
        for (i=0; i<phaseCount; i++)
        {
            IOFragment1.materialTimes[i] = (int) objArrTimes[i];
            IOFragment1.materialNames[i] = (String) objArrNames[i];
        }
    }

    // Start time of the given phase, wrapping around the phase list
    public static float percentForInt(int a){

        // Index a equal to the length maps back to 0, so for the last phase the upper bound used
        // in getTimeStringForInt is the first phase start. An empty array makes the modulo throw
        // ArithmeticException.
        return IOFragment1.materialTimes[a%IOFragment1.materialTimes.length];
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity()).setOnServiceReadyListener(this);

        // resetViews runs first so every channel is black and tagged before updateStatusView
        // colours it and underlineViews reads the tags.
        resetViews();
        updateStatusView();
        underlineViews();
        setUpSwitch();

    }

    /**
     * Called through the listener registered in onResume; redraws from MainActivity's current
     * status.
     */
    public void onServiceReadyToShow() {
         updateStatusView();
    }

    public void refreshOnOffSwitch(){
        // The tag is 20 while the checked state is set from code and 21 afterwards, so code
        // reading the tag during setChecked sees 20.
        serviceOnOff.setTag(20);
        // Checked when MainActivity's currentOpMode is 3, the same op mode value that sets
        // isServiceOn.
        if (((MainActivity)getActivity()).currentOpMode == 3) {
            serviceOnOff.setChecked(true);
            serviceOnOff.setTag(21);
        }else{
            serviceOnOff.setChecked(false);
            serviceOnOff.setTag(21);
        }
    }

    public void setUpSwitch() {
        serviceOnOff.setTag(20);
        // The click handler reads isChecked after the switch has toggled and hands the new state
        // to MainActivity.serviceOnOff; setChecked calls from refreshOnOffSwitch do not fire this
        // handler.
        serviceOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Switch switchService = (Switch)v;
                ((MainActivity)getActivity()).currStatus.getOpMode();
                boolean isChecked = switchService.isChecked();

                ((MainActivity)getActivity()).serviceOnOff(switchService, isChecked);

            }
        });
        serviceOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }

        });
    }

    public void underlineViews(){
        refreshViews();

        Status stat = ((MainActivity)getActivity()).currStatus;
        // With no status the previous isServiceOn value is kept.
        if (stat != null){
            if (((MainActivity)getActivity()).currStatus.getOpMode() == 3) {
                isServiceOn = 1;
            }
            else {
                isServiceOn = 0;
            }
        }

        for (int ii=0;ii<kNUMBER_OF_ELEMENTS;ii++){
            if (arrOfData[ii] != null){

                TextView oneTV = arrOfData[ii];
                // The tag holds index+20 from resetViews, so this yields the channel index; the
                // view must already have been tagged by resetViews.
                int indexOfCode = (int) oneTV.getTag() - 20;
                // Indices from 22 up (grids 5 and 6) and indices 16 and 19 are never underlined;
                // e.g. index 17 is underlined in service mode, index 19 is not.
                if ((indexOfCode < 22) &&
                    (indexOfCode != 16) &&
                    (indexOfCode != 19)) {
                    //underline
                    if (isServiceOn == 1) {

                        oneTV.setPaintFlags(oneTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        if (tvDummy != null){
                            tvDummy.setPaintFlags(tvDummy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        }
                    } else {
                        // Clears only the underline flag, leaving the other paint flags as they
                        // are.
                        if ((oneTV.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
                            oneTV.setPaintFlags(oneTV.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        }
                        if (tvDummy != null){
                            if ((tvDummy.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
                                tvDummy.setPaintFlags(tvDummy.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            }
                        }
                    }
                }
            }
        }
    }

    public void resetViews(){
        for (int ii=0;ii<kNUMBER_OF_ELEMENTS;ii++) {
            if (arrOfData[ii] != null) {
                // Black is the baseline of every refresh; updateStatusView only ever sets red, so
                // without this reset a channel would stay red after its bit clears.
                arrOfData[ii].setTextColor(getActivity().getResources().getColor(R.color.black, getActivity().getTheme()));
                // Tag index+20 is the value underlineViews decodes back to the channel index.
                arrOfData[ii].setTag(ii + 20);
                arrOfData[ii].setClickable(true);

                // A click passes the view, with its tag, to MainActivity.checkChannel.
                arrOfData[ii].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        ((MainActivity)getActivity()).checkChannel(v);
                    }
                });
            }
        }
    }

    public void screenOrientationChanged(boolean isLandscape){
        resetViews();
        updateStatusView();
        setUpSwitch();
        underlineViews();
    }

    @SuppressLint("DefaultLocale")
    public void updateStatusView(){

        // Returns before any view work while not attached to an activity.
        if (((MainActivity)getActivity()) == null) {
            return;
        }

        resetViews();
        underlineViews();

        // arrOfData[0] is set by grid 1's first position-0 view; until it exists the status is not
        // drawn.
        if (arrOfData[0] == null) {
            return;
        }

        Status stat = ((MainActivity)getActivity()).currStatus;
        refreshOnOffSwitch();
        currentPhaseNumber = stat.phase;
        currentCycle = stat.getCycle();

        if (((MainActivity)getActivity()).currStatus != null){
            if (((MainActivity)getActivity()).currStatus.getOpMode() == 3) {
                isServiceOn = 1;
            }
            else
            {
                isServiceOn = 0;
            }
        }
        // The button label follows the started flag and the elapsed time.
        setUpButtons(stat.getTime(), stat.getStarted1());

        // The returned string is discarded; the call writes timeView directly.
        getTimeStringForInt(stat.getTime(), stat.getIndicatorCmd1(), stat.getRaSequence1());
        // Bit strings, most significant bit first; a set bit highlights its channel
        long inputs = stat.getInputs();
        // Padded on the left to 16 characters, so charAt(k) is bit 15-k; e.g. inputs 0x8000 gives
        // '1' at charAt(0). A value wider than 16 bits gives a longer string and shifts every
        // position.
        String inputsBinary = String.format("%16s",Long.toBinaryString(inputs)).replace(" ","0");
        long outputs = stat.getOutputs();
        String outputsBinary = String.format("%16s",Long.toBinaryString(outputs)).replace(" ","0");
        long outputs2 = stat.getOutputs2();
        String outputs2Binary = String.format("%16s",Long.toBinaryString(outputs2)).replace(" ","0");
        char bitToCheck;

        // Inputs: chars 0..3 map to grid 5 (indices 25 down to 22), chars 4, 6, 7 and 8 to grid 6,
        // char 5 to index 19 and char 9 to index 16; chars 10..15 are not read.
        bitToCheck = inputsBinary.charAt(0);
        if (bitToCheck == '1') {
            if (arrOfData[25] != null) {
                arrOfData[25].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(1);
        if (bitToCheck == '1') {
            if (arrOfData[24] != null) {
                arrOfData[24].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(2);
        if (bitToCheck == '1') {
            if (arrOfData[23] != null) {
                arrOfData[23].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(3);
        if (bitToCheck == '1') {
            if (arrOfData[22] != null) {
                arrOfData[22].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(7);
        if (bitToCheck == '1') {
            if (arrOfData[26] != null) {
                arrOfData[26].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(8);
        if (bitToCheck == '1') {
            if (arrOfData[29] != null) {
                arrOfData[29].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(6);
        if (bitToCheck == '1') {
            if (arrOfData[28] != null) {
                arrOfData[28].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(4);
        if (bitToCheck == '1') {
            if (arrOfData[27] != null) {
                arrOfData[27].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(5);
        if (bitToCheck == '1') {
            if (arrOfData[19] != null) {
                arrOfData[19].setTextColor(Color.RED);
            }
        }
        bitToCheck = inputsBinary.charAt(9);
        if (bitToCheck == '1') {
            if (arrOfData[16] != null) {
                arrOfData[16].setTextColor(Color.RED);
            }
        }
        // Outputs: chars 1..14 map to indices in grids 1 to 4, not in index order (e.g. char 4
        // lights index 0 and char 3 index 1); chars 0 and 15 are not read.
        bitToCheck = outputsBinary.charAt(1);
        if (bitToCheck == '1') {
            if (arrOfData[4] != null) {
                arrOfData[4].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(2);
        if (bitToCheck == '1') {
            if (arrOfData[3] != null) {
                arrOfData[3].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(3);
        if (bitToCheck == '1') {
            if (arrOfData[1] != null) {
                arrOfData[1].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(4);
        if (bitToCheck == '1') {
            if (arrOfData[0] != null) {
                arrOfData[0].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(5);
        if (bitToCheck == '1') {
            if (arrOfData[2] != null) {
                arrOfData[2].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(6);
        if (bitToCheck == '1') {
            if (arrOfData[10] != null) {
                arrOfData[10].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(7);
        if (bitToCheck == '1') {
            if (arrOfData[6] != null) {
                arrOfData[6].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(8);
        if (bitToCheck == '1') {
            if (arrOfData[5] != null) {
                arrOfData[5].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(9);
        if (bitToCheck == '1') {
            if (arrOfData[7] != null) {
                arrOfData[7].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(10);
        if (bitToCheck == '1') {
            if (arrOfData[11] != null) {
                arrOfData[11].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(11);
        if (bitToCheck == '1') {
            if (arrOfData[21] != null) {
                arrOfData[21].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(12);
        if (bitToCheck == '1') {
            if (arrOfData[18] != null) {
                arrOfData[18].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(13);
        if (bitToCheck == '1') {
            if (arrOfData[20] != null) {
                arrOfData[20].setTextColor(Color.RED);
            }
        }
        bitToCheck = outputsBinary.charAt(14);
        if (bitToCheck == '1') {
            if (arrOfData[8] != null) {
                arrOfData[8].setTextColor(Color.RED);
            }
        }

        //OUTPUTS_2
        bitToCheck = outputs2Binary.charAt(0);
        // Outputs2: char 0 lights index 17, char 1 index 9, and chars 4..7 indices 15, 14, 12 and
        // 13 in grid 3; chars 2, 3 and 8..15 are not read.
        if (bitToCheck == '1') {
            if (arrOfData[17] != null) {
                arrOfData[17].setTextColor(Color.RED);
            }
        }

        bitToCheck = outputs2Binary.charAt(1);
        if (bitToCheck == '1') {
            if (arrOfData[9] != null) {
                arrOfData[9].setTextColor(Color.RED);
            }
        }

        bitToCheck = outputs2Binary.charAt(4);
        if (bitToCheck == '1') {
            if (arrOfData[15] != null) {
                arrOfData[15].setTextColor(Color.RED);
            }
        }

        bitToCheck = outputs2Binary.charAt(5);
        if (bitToCheck == '1') {
            if (arrOfData[14] != null) {
                arrOfData[14].setTextColor(Color.RED);
            }
        }

       bitToCheck = outputs2Binary.charAt(6);
       if (bitToCheck == '1') {
            if (arrOfData[12] != null) {
                arrOfData[12].setTextColor(Color.RED);
            }
       }

       bitToCheck = outputs2Binary.charAt(7);
       if (bitToCheck == '1') {
          if (arrOfData[13] != null) {
              arrOfData[13].setTextColor(Color.RED);
          }
       }
    }

    private String getTimeStringForInt(int timeInt, int indicatorCmd1, int raSequence1){
        // Returns before any arithmetic while the top grid has not yet supplied timeView.
        if (timeView == null){
            return "";
        }
        final int multiply = 1;
        int currentPhaseInt = 0;

        // time is counted in tenths of a second
        int enterTimeInSec = (int)((timeInt * multiply) / 10.0f);
        // Keeps only the part below one hour; e.g. 37550 tenths is 3755 s, leaving 155 s, shown as
        // 02:35.
        enterTimeInSec = enterTimeInSec - ((enterTimeInSec / 3600) * 3600); //clear hours
        int minsRest = enterTimeInSec / 60;
        int secsRest = (enterTimeInSec - minsRest * 60) / 1;

        int phaseTimeInTenths = 0;

        // Finds the phase whose start is at or below timeInt and whose next start is above it;
        // e.g. starts [0, 3000, 9000] and timeInt 4250 pick phase 1, 1250 tenths into it. The last
        // phase's upper bound wraps to the first start, and with no match phase 0 and 00:00 are
        // shown.
        for (int ii = 0; ii < phaseNumber; ii++){
            if ((timeInt >= percentForInt(ii)) && timeInt < (percentForInt(ii + 1))){
                float change = timeInt;
                phaseTimeInTenths = (int)(change - percentForInt(ii));
                currentPhaseInt = ii;

                break;
            }
        }

        // The phase time is in tenths of a second. For example, 755 gives 75 s, shown as "01:15".
        int enterPhaseTimeInSec = ((phaseTimeInTenths + 0) / 10);
        enterPhaseTimeInSec = enterPhaseTimeInSec - ((enterPhaseTimeInSec / 3600) * 3600); //clear hours
        int minsRestPh = enterPhaseTimeInSec / 60;
        int secsRestPh = (enterPhaseTimeInSec - minsRestPh * 60) / 1;
        String timeStr = String.format("%02d:%02d", minsRest, secsRest);
        String phaseName = phaseNameForInt(currentPhaseInt);
        // Remaining time is LEVEL_MAX_VALUE seconds minus elapsed seconds; e.g. 900 - 425 = 475,
        // formatted by GraphView.floatToTime.
        String timeStrLeft = GraphView.floatToTime(LEVEL_MAX_VALUE/1f - (float)(timeInt/10f));
        // currentPhaseNumber comes from the status while phaseName comes from the matched time
        // interval; the two are computed independently.
        timeView.setText("Cycle: " +   currentCycle + " " + timeStr + " (" + timeStrLeft + ") Phase: " +
                currentPhaseNumber + " " + phaseName + " (" + String.format("%02d:%02d", minsRestPh, secsRestPh) + ")");

        String raSequenceStr = "";
        // raSequence1 values 1 and 2 add a bracketed line; any other value adds none.
        if (raSequence1 == 1){
            raSequenceStr = "+RA";
        }else if (raSequence1 == 2){
            raSequenceStr = "Reversing on hold";
        }

        // The check reads the text just written, so the suffix is skipped only when the cycle line
        // itself, such as a phase name, already contains "RA" or the hold text.
        if ((raSequenceStr.length() != 0) &&
                ((timeView.getText().toString().contains("RA") == false) &&
                (timeView.getText().toString().contains("Reversing on hold") == false))){
            timeView.setText( timeView.getText() + "\n" + "[" + raSequenceStr + "]");
        }
        return "";
    }

    public void inflateTextViews(){
    }

    public void setUpButtons(int timeProcess, int isStarted) {
        // Pause while running; when stopped, Start at time 0 and Resume otherwise.
        if (isStarted == 1){
            startButton.setText("Pause");
        }
        else{
            if (timeProcess == 0){
                startButton.setText("Start");
            }
            else
                startButton.setText("Resume");
        }
    }

    public void refreshViews(){
    }

    public void showUndefined(){
        // Greys every built channel; the next resetViews sets them black again.
        for (int ii=0;ii<kNUMBER_OF_ELEMENTS;ii++) {
            if (arrOfData[ii] != null) {
                arrOfData[ii].setTextColor(Color.LTGRAY);
            }
        }
    }

    public String phaseNameForInt(int phaseInt){

        // A new generator is built and findPhaseNames runs on every time-line update, and the
        // result is read from the static PhNameGenerator.phNamesList.
        PhNameGenerator gen = new PhNameGenerator();
        gen.setActivity((MainActivity) getActivity());
        gen.findPhaseNames();
        // The same test also covers a null list.
        if (PhNameGenerator.phNamesList != null && phaseInt < PhNameGenerator.phNamesList.size()) {
            // Without a name at phaseInt (no program stored) the name is "".
            return PhNameGenerator.phNamesList.get(phaseInt);
        }
        return "";
    }


    @Override
    public void setArguments(@Nullable Bundle args) {
    }


    /**
     * Maps one grid's cells onto a slice of arrOfData starting at startIndexInGeneralArray; one
     * instance per grid.
     */
    public class ChannelsAdapter extends BaseAdapter {
        private String [] channels;
        private final Context mContext;
        private final int startIndexInGeneralArray;

        public ChannelsAdapter(Context context, String channels[], int startIndex) {
            this.mContext = context;
            this.channels = channels;
            this.startIndexInGeneralArray = startIndex;
        }

        @Override
        public int getCount() {
            return channels.length;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the registered TextView for the cell, or null before that cell's view is
            // built.
            return arrOfData[position + startIndexInGeneralArray];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View gridView;

            // Only freshly inflated cells are registered and labelled; a recycled convertView is
            // returned as is, keeping its earlier label and slot.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                gridView = inflater.inflate(R.layout.grid_element_layout, null);

                TextView textView = (TextView)gridView.findViewById(R.id.textview_channel);
                // position 0 may be requested repeatedly; register it only once per grid
                if ((position == 0) && (lastStoredStartIndex < (startIndexInGeneralArray + position))){
                    // Because the check compares with the highest index so far, grids must
                    // register position 0 in ascending start-index order; a grid built after one
                    // with a higher start leaves its first slot empty.
                    arrOfData[startIndexInGeneralArray + position] = textView;
                    lastStoredStartIndex = startIndexInGeneralArray + position;

                }else if (position > 0){
                    // Other positions overwrite their slot on every fresh inflation, so the newest
                    // view is the one coloured.
                    arrOfData[startIndexInGeneralArray + position] = textView;

                }
                textView.setText(channels[position]);

            } else {
                gridView = convertView;
            }

            return gridView;
        }

        public class ViewHolder {
            public TextView text;
        }
    }

    /**
     * One-cell grid at the top; getCount returns 1, so only position 0 is built and the position 1
     * and 2 branches run only if that count is raised.
     */
    public class TopAdapter extends BaseAdapter {
        private final Context mContext;

        public TopAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;

            if (convertView == null) {
                if (position == 2){
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    gridView = inflater.from(mContext).inflate(R.layout.grid_button_element, null);

                }else{
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    gridView = inflater.from(mContext).inflate(R.layout.grid_element_longtxt, null);

                }

            } else {
                gridView = convertView;
            }

            // timeView is assigned only once per view built by onCreateView; later calls reuse the
            // first TextView.
            if ((position == 0) && (timeView == null)){
                TextView textView = (TextView)gridView.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER);
                textView.setText("TIME: ");

                timeView = textView;

            }

            if ((position == 1) && (phaseLabel == null)){
                TextView textView = (TextView)gridView.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER);
                textView.setText("PHASE: ");
                phaseLabel = textView;

            }

            if ((position == 2) && (startButton == null)){
                Button button = (Button)gridView.findViewById(R.id.button);
                button.setGravity(Gravity.CENTER);
                button.setText("N/A");
                startButton = button;
                startButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).startTimer(startButton);
                    }
                });
            }
            return gridView;
        }
    }
}
