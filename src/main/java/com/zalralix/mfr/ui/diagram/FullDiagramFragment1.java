/*
 * Shows the current program's diagram with a status line and a start/pause button, all driven by
 * the status the host activity holds. When its view is built, the fragment loads the program's
 * phase start times and names from the database into static arrays. It then builds two diagram
 * views from the activity's program data and sizes them for the screen's orientation and size
 * class. A single-cell grid supplies the status text view. Every status refresh reads the
 * activity's status and updates the button label, the status text and the diagram's time marker.
 * Listeners are registered with the activity in onResume and cleared in onDestroy, so the activity
 * can request refreshes and report orientation changes in between.
 */
package com.zalralix.mfr.ui.diagram;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.FullDiagramTickView;
import com.zalralix.mfr.FullDiagramView1;
import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.PhNameGenerator;
import com.zalralix.mfr.R;

import java.util.ArrayList;

/**
 * Both views and the phase arrays are static, so each instance of this fragment reads and replaces
 * the same ones; a new view build overwrites what an earlier instance left.
 */
public class FullDiagramFragment1 extends Fragment implements MainActivity.OnFullDiagramReadyListener, MainActivity.OnOrientationChListener {

    private View mainView = null;
    private RelativeLayout mainLayout = null;

    /**
     * Built from the activity's program data. updateStatusView checks graphTickView for null to
     * decide whether these still need building.
     */
    static FullDiagramView1 graphView;
    static FullDiagramTickView graphTickView;
    static View bView;
    CountDownTimer waitTimer;
    /**
     * Defaults used until setUpGraphWidth replaces them with the screen size in pixels multiplied
     * by density.
     */
    static int graphWidth = 1000;
    static int graphHeight = 440;
    /**
     * Screen density, forced to 1 when it reads zero, so the 10-unit right margin in the width
     * formulas scales with density.
     */
    double factor = 0.0;

    static int pictureSize = 400;

    /**
     * Last status read from the activity in updateStatusView.
     */
    com.zalralix.mfr.Status currSt;

    /**
     * Filled by setUpTimeInPhase. materialTimes holds each phase's start time in the same
     * tenths-of-a-second units as the status time, and materialNames holds the matching names.
     */
    public static int phaseNumber;
    public static int [] materialTimes;
    public static String [] materialNames;

    /**
     * Seeded from ConstantsMFR; setUpTimeInPhase overwrites kTIME_UNIT_NUMBER and LEVEL_MAX_VALUE
     * whenever the program has at least one phase.
     */
    public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
    public static float LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1f;

    public ProgressBar mProgress = null;
    public TableRow labelRow = null;
    public TextView label = null;
    public TextView timeView = null;
    public TextView phaseLabel = null;
    public Button startButton = null;
    /**
     * Copied from the status in updateStatusView and printed by getTimeStringForInt.
     */
    public byte currentPhaseNumber = 0;
    public long currentCycle = 0;




    public FullDiagramFragment1() {
        // Required empty public constructor
    }

    /**
     * Order matters: the button is bound first, then the phase arrays are loaded, then the diagram
     * is built and sized, and only then does the grid supply the status text view before the first
     * status refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.diagram_layout,null);
        mainLayout = (RelativeLayout) v.findViewById(R.id.layout);

        // Bound here from the layout, so the adapter's own button branch, which runs only while
        // startButton is null, is skipped. The label stays N/A until setUpButtons sets Start,
        // Pause or Resume.
        startButton = (Button) v.findViewById(R.id.start_updates_status);

        startButton.setText("N/A");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).startTimer(startButton);
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int screenHeight = dm.heightPixels;
        int screenDensity = dm.densityDpi;

        // Read from the resources' metrics; the dm object created above is never filled from the
        // display.
        factor  = metrics.density; // need to know the screen data...

        if(factor == 0)
            factor = 1;

        // Loads the phase arrays before any status text is built, because getTimeStringForInt
        // searches them.
        setUpTimeInPhase();

        // When the activity has no program data yet, no views are built here; the later status
        // refresh sees a null tick view and retries through addGraph.
        int data [] = ((MainActivity)getActivity()).currentProgramData;

        if (data != null) {
            graphView = new FullDiagramView1(this.getActivity(), false, data);
            graphTickView = new FullDiagramTickView(this.getActivity(), false, data);

            // Runs before the width formulas, because the tick view's width is derived from
            // graphWidth.
            setUpGraphWidth();



            if (dm.density > 0) {
                float xdpi = dm.density;
            }

            graphView.mScale = 1;

            // Only the main diagram is added to the layout; the tick view is sized but not
            // attached here.
            mainLayout.addView(graphView);

        // Masks the screen-size class out of screenLayout, for comparison against SMALL and
        // NORMAL.
        final int currentSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (graphView != null) {
            // Steps shown are 40 or 80 in landscape and 24 or 50 in portrait, the larger number
            // for screens above NORMAL. phaseWidth is pixels per time unit: a 1080 px width,
            // leftField 80 and factor 3 leave 970 px, which gives about 3.23 px per unit when
            // LEVEL_MAX_VALUE is 300.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (currentSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                        currentSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    graphView.stepsOnGraphToShow = 40;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                    graphTickView.stepsOnGraphToShow = 40;
                    // The tick view spreads 2.2 times LEVEL_MAX_VALUE over the density-scaled
                    // graphWidth, less leftField and a fixed 160 in landscape or 410 in portrait.
                    graphTickView.phaseWidth = (graphWidth - graphView.leftField - 160f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                } else {
                    graphView.stepsOnGraphToShow = 80;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                    graphTickView.stepsOnGraphToShow = 80;
                    graphTickView.phaseWidth = (graphWidth - graphView.leftField - 160f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                }
            } else {
                if (currentSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                        currentSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    graphView.stepsOnGraphToShow = 24;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                    Log.w("FD","SMALL or NORMAL");
                    graphTickView.stepsOnGraphToShow = 24;
                    graphTickView.phaseWidth = (graphWidth - graphView.leftField - 130f - 280f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                } else {

                    Log.w("FD","not SMALL or NORMAL");
                    graphView.stepsOnGraphToShow = 50;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                    graphTickView.stepsOnGraphToShow = 50;
                    graphTickView.phaseWidth = (graphWidth - graphView.leftField - 130f - 280f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                }
            }
        }


        graphView.invalidate();
    }

        // The grid is attached after the diagram, so timeView is still null during the first
        // updateStatusView; a view built again binds the label of its own grid.
        timeView = null;
        // TopAdapter reports one item, so the grid builds one cell; its text view becomes
        // timeView.
        GridView gridView = (GridView) v.findViewById(R.id.gridview);
        final TopAdapter topAdapter = new TopAdapter(getActivity());
        gridView.setAdapter(topAdapter);

        updateStatusView();
        return v;
    }

    /**
     * Detaches both listeners before destruction so the activity does not call back into a
     * fragment that is gone; onResume registers them again.
     */
    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).setOnFullDiagramReadyListener(null);
        ((MainActivity)getActivity()).setOnOrientationChListener(null);

        super.onDestroy();
    }

    /**
     * Arguments passed to the fragment are dropped; it takes all its data from the activity and
     * the database.
     */
    @Override
    public void setArguments(Bundle args) {
    }

    /**
     * The background step does no work; the task only repaints the diagram from onPostExecute on
     * the UI thread.
     */
    private class RedrawGraph extends AsyncTask<Canvas, Void, Void> {

        @Override
        protected Void doInBackground(Canvas... params) {
            return null;
        }



        @Override
        public void onPostExecute(Void result) {
            graphView.invalidate();
        }
    }

    /**
     * Builds the diagram later, when updateStatusView finds no tick view, with the same steps as
     * onCreateView. It needs mainLayout, so onCreateView must have run. In landscape it subtracts
     * 40 plus 280 for the tick view, not 160.
     */
    private void addGraph() {
        DisplayMetrics dm = new DisplayMetrics();
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        factor  = metrics.density; // need to know the screen data...

        if(factor == 0)
            factor = 1;


        int screenHeight = dm.heightPixels;
        int screenDensity = dm.densityDpi;
        setUpTimeInPhase();

        int data [] = ((MainActivity)getActivity()).currentProgramData;

        if (data != null) {
            graphView = new FullDiagramView1(this.getActivity(), false, data);
            graphTickView = new FullDiagramTickView(this.getActivity(), false, data);
            // graphWidth must be current before the tick widths below use it; the call after the
            // block refreshes it again even when no data was present.
            setUpGraphWidth();

            if (dm.density > 0) {
                float xdpi = dm.density;
            }

            graphView.mScale = 1;

            mainLayout.addView(graphView);

            final int currentSize = getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;

            if (graphView != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (currentSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                            currentSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 40;
                        graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                        graphTickView.stepsOnGraphToShow = 40;
                        graphTickView.phaseWidth = (graphWidth - graphView.leftField - 40f - 280f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                    } else {
                        graphView.stepsOnGraphToShow = 80;
                        graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                        graphTickView.stepsOnGraphToShow = 80;
                        graphTickView.phaseWidth = (graphWidth - graphView.leftField - 40f - 280f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                    }
                } else {
                    if (currentSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                            currentSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 24;
                        graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                        graphTickView.stepsOnGraphToShow = 24;
                        graphTickView.phaseWidth = (graphWidth - graphView.leftField - 130f - 280f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                    } else {

                        graphView.stepsOnGraphToShow = 50;
                        graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);

                        graphTickView.stepsOnGraphToShow = 50;
                        graphTickView.phaseWidth = (graphWidth - graphView.leftField - 130f - 280f) * 1f / (FullDiagramTickView.LEVEL_MAX_VALUE * 2.2f);
                    }
                }
            }


            // Repaints once the steps and widths are set.
            graphView.invalidate();
        }

        setUpGraphWidth();
    }


    /**
     * Activity callback, active only between onResume and onDestroy, that asks for a status
     * refresh.
     */
    @Override
    public void onFullDiagramReadyToShow() {
        updateStatusView();
    }

    /**
     * Each call opens a new connector, looks up the current program id and copies its phase times
     * and names into the static arrays, replacing any earlier contents.
     */
    public void setUpTimeInPhase(){
        PhDataBaseConnector connector  = new PhDataBaseConnector(getContext());
        int progId = connector.getCurrentProgId();

        ArrayList<Integer> timesList = connector.getPhaseTimesArrayForProgId(progId);
        ArrayList<String> namesList = connector.getPhaseNamesArrayForProgId(progId);

        // The names list must have at least as many entries as the times list, or namesArray[i]
        // throws. Extra names are ignored.
        Object [] timesArray = timesList.toArray();
        Object [] namesArray = namesList.toArray();

        int length = timesArray.length;


        phaseNumber = length;
        // Without this guard, an empty program would index timesArray[-1].
        if (phaseNumber > 0) {
            // Last start time in tenths of a second. With a last entry of 3000 and a kTIME_UNIT of
            // 60, 3000 / 600 = 5, so 6 units. LEVEL_MAX_VALUE becomes 300 through integer
            // division.
            kTIME_UNIT_NUMBER = (int) Math.ceil(((int) timesArray[length - 1]) / (kTIME_UNIT * 10f)) + 1;
            LEVEL_MAX_VALUE = (int) timesArray[length - 1] / 10; //deci
        }

        // Empty arrays when the program has no phases; every later lookup through percentForInt
        // then fails.
        materialTimes = new int[length];
        materialNames = new String[length];


        for(int i = 0; i < length; i++){
            // Each Object is an Integer from the list and unboxes on the cast.
            materialTimes[i] = (int)timesArray[i] ;
            materialNames[i] = (String)namesArray[i];
        }
    }

    /**
     * Returns the start time of phase i as a float, in the same units as the status time, for
     * comparison in getTimeStringForInt.
     */
    public static float percentForInt(int i){

        // The index wraps with modulo, so i equal to the length returns the first entry. i
        // must not be negative, and an empty array makes the modulo divide by zero.
        return materialTimes[i % (materialTimes.length)];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }



    /**
     * Re-registers for activity callbacks on every resume, then refreshes the size values and the
     * status text.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setOnFullDiagramReadyListener(this);
        ((MainActivity)getActivity()).setOnOrientationChListener(this);
        setUpGraphWidth();
        updateStatusView();

    }




    /**
     * Takes the pixel size times density: a 1080 px wide screen at density 2.75 gives 2970. When
     * density is not positive, the previous values stay.
     */
    private void setUpGraphWidth(){
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        if (metrics.density > 0) {
            graphWidth = metrics.widthPixels;
            graphHeight = metrics.heightPixels;

            graphWidth =  (int)(graphWidth * metrics.density);
            graphHeight =  (int)(graphHeight * metrics.density);
        }
    }



    /**
     * Ignores isPortrait and reads orientation from the current configuration. It recomputes the
     * size values and the main diagram's steps and width, but leaves the tick view's settings as
     * they were.
     */
    @Override
    public void screenOrientationChanged(boolean isPortrait) {

        Resources resources = this.getResources();
        // Returns before any metrics are read when resources come back null.
        if (resources == null)
            return;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        factor  = metrics.density; // need to know the screen data...

        if(factor == 0)
            factor = 1;

        if (metrics.density > 0) {
            graphWidth = metrics.widthPixels;
            graphHeight = metrics.heightPixels;
            graphWidth =  (int)(graphWidth * metrics.density);
            graphHeight =  (int)(graphHeight * metrics.density);
        }

        final int currentSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (graphView != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (currentSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                        currentSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    graphView.stepsOnGraphToShow = 40;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);
                } else {
                    graphView.stepsOnGraphToShow = 80;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);
                }
            } else {
                if (currentSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                        currentSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    graphView.stepsOnGraphToShow = 24;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);
                } else {
                    graphView.stepsOnGraphToShow = 50;
                    graphView.phaseWidth = (metrics.widthPixels - graphView.leftField - 10 * (float) factor) * 1f / (FullDiagramView1.LEVEL_MAX_VALUE * 1f);
                }
            }
        }
    }

    /**
     * Returns at once when the fragment is detached. Otherwise it hides the activity's progress
     * bar, copies phase and cycle from the status, updates the button and text, and moves the time
     * marker.
     */
    public void updateStatusView(){
        if(getActivity() == null)
            return;


        ((MainActivity)getActivity()).showProgressBar(false);
        currSt = ((MainActivity)getActivity()).currStatus;

        currentPhaseNumber = currSt.phase;
        currentCycle = currSt.getCycle();
        setUpButtons(currSt.getTime(),currSt.getStarted1());

        // getTimeStringForInt is called for its effect on timeView and returns an empty string. In
        // the elapsed-time line below, the kTIME_UNIT term is multiplied by zero, so it starts
        // from the raw status time.
        String customString = "";
        customString = getTimeStringForInt(currSt.getTime(), currSt.getIndicatorCmd1(), currSt.getRaSequence1());

        //divide in tens
        int elapsedSeconds = (int)(currSt.getTime() * 1f / 1f) + (int)(kTIME_UNIT) * 0;
        // The raw time is in tenths of a second. For example 12345 becomes 1234 s, which is 0 h 20
        // min 34 s. Hours are split off; the tick adds them back.
        elapsedSeconds = (int) (elapsedSeconds / 10f); // ? dzieki temu liczy sekundy, ble...

        int hours = elapsedSeconds / 3600;
        elapsedSeconds = elapsedSeconds - (hours * 3600);
        int mins = elapsedSeconds / 60;
        elapsedSeconds = elapsedSeconds - (mins * 60);
        int secs = (int) (elapsedSeconds / 1);


        // Both markers use the main diagram's phaseWidth: 1234 s at 3.23 px per unit sits about
        // 3986 px along. When the tick view is missing, addGraph builds it instead, and the marker
        // is placed on the next refresh.
        if(this.graphTickView!= null){
            graphTickView.currentTick = (hours * 3600 + mins * 60 + secs) * graphView.phaseWidth;
            graphView.currentTick = (hours * 3600 + mins * 60 + secs) * graphView.phaseWidth;
            // The label shows only minutes and seconds, so 1 h 2 min 5 s appears as 02:05.
            graphView.currentTickString = String.format("%02d:%02d", mins, secs);
            graphView.invalidate();
        }
        else{
            addGraph();
        }

    }

    private void drawGraph(){
    }

    /**
     * The table is rebuilt on every call. Codes 0 to 7 map to labels, except that code 4 gives an
     * empty string, and codes of 8 or more give "...".
     */
    public static String indicatorCmdForInt(int status){

        ArrayList<String> statusesTable = new ArrayList<String>();
        statusesTable.add("...");
        statusesTable.add("Door Open");
        statusesTable.add("Awt Payment");
        statusesTable.add("Awt Door Lock");
        statusesTable.add("Working");
        statusesTable.add("Done!");
        statusesTable.add("Error");
        statusesTable.add("Pause");

        if(status >= statusesTable.size())
            return "...";
        else {
            if(status == 4)
                return "";
            else
                return statusesTable.get(status);
        }
    }

    /**
     * Writes the full status line into timeView and returns an empty string in every case. It does
     * nothing until the adapter has bound timeView.
     */
    private String getTimeStringForInt(int timeInt, int indCmd, int ra){

        String raString = "";
        if(timeView == null)
            return "";


        float time = (float) timeInt;

        // Divisor for the seconds within the phase; at 1 it leaves them unchanged.
        float period = 1f;
        int elapsedSeconds = (int)(time * 1f / 1f) + (int)(kTIME_UNIT) * 0;
        elapsedSeconds = (int) (elapsedSeconds / 10f); // ? dzieki temu liczy sekundy, ble...

        int hours = elapsedSeconds / 3600;
        elapsedSeconds = elapsedSeconds - (hours * 3600);
        int mins = elapsedSeconds / 60;
        elapsedSeconds = elapsedSeconds - (mins * 60);
        int secs = (int) (elapsedSeconds / 1);

        // With start times {0, 600, 1800}, a time of 1200 matches phase 1, so timeInPhase is 600
        // tenths, which is 60 s and shows as 01:00. A time before the first entry matches nothing
        // and keeps phase 0 with zero time in phase.
        int phase = 0;
        int timeInPhase = 0;

        // find the phase the current time falls into
        for(int a = 0; a < this.phaseNumber; a++){

            // Each entry is treated as the start of its phase, so entries must be in ascending
            // order. The last phase has no upper bound, so a time past the final boundary falls in
            // it.
            if((time >= percentForInt(a)) && (a == this.phaseNumber - 1 || time < percentForInt(a+1))) {
                phase = a;
                timeInPhase = (int) (time - percentForInt(a));
                break;
            }
        }

        //divide in tens
        int phsecs = (int) (timeInPhase / 10f);


        // Splits the phase time as the elapsed time is split; hours2 is dropped from the mm:ss
        // label.
        int hours2 = phsecs / 3600;
        phsecs = phsecs - (hours2 * 3600);
        int mins2 = phsecs / 60;
        phsecs = phsecs - (mins2 * 60);
        int secs2 = (int) (phsecs / period);



        // Looks up the name of the matched phase index; currentPhaseNumber, printed beside it,
        // comes from the status.
        String phaseName = phaseNameForInt(phase);

        // The remaining time is LEVEL_MAX_VALUE minus elapsed seconds. LEVEL_MAX_VALUE 300 at
        // time 1200 leaves 180 s.
        timeView.setText("Cycle: " + this.currentCycle + " " + String.format("%02d:%02d", mins, secs) + " ("
                + GraphView.floatToTime(this.LEVEL_MAX_VALUE/1f - (float)((time / 10f))) +
                ") Phase: " + currentPhaseNumber + " " + phaseName + " (" + String.format("%02d:%02d", mins2, secs2) + ")");

        // Resets the size each call, so a line shrunk to 12 for a flag returns to 16 once the flag
        // clears.
        timeView.setTextSize(16f);

        // Flag 1 or 2 shrinks the text and picks a note for the end of the line.
        if(ra == 1){
            timeView.setTextSize(12f);
            raString = "+RA";
        }

        if(ra == 2){
            timeView.setTextSize(12f);
            raString = "Reversing on hold";
        }

        // Appends the note on a new line unless the text already names it.
        if(raString.length() != 0){
            if((!timeView.getText().toString().contains("RA")) && (!timeView.getText().toString().contains("Reversing on hold")))
                timeView.setText(timeView.getText() + "\n" + "[" + raString + "]");
        }


        return "";
    }

    /**
     * Returns before any change while no button is bound.
     */
    public void setUpButtons(int time, int started) {

        if(startButton == null)
            return;

        // started == 1 means running. Otherwise a zero time means not started and any other time
        // means paused.
        if(started == 1){
            startButton.setText("Pause");
        }
        else{

            if(time == 0) {
                startButton.setText("Start");
            }
            else {
                startButton.setText("Resume");
            }
        }
    }

    /**
     * Supplies the grid's cells and binds the fragment's views from them. Binding happens only
     * while the target field is null, so a recycled or later cell does not replace a view that is
     * already bound.
     */
    public class TopAdapter extends BaseAdapter {
        private final Context mContext;

        public TopAdapter(Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            // One cell, so the grid asks only for position 0.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid = convertView;
            if(grid == null){
                // Position 2 gets the button layout; every other position gets the long-text
                // layout.
                if(position==2) {
                    grid = LayoutInflater.from(mContext).inflate(R.layout.grid_button_element, null);
                }
                else{
                    grid = LayoutInflater.from(mContext).inflate(R.layout.grid_element_longtxt, null);
                }
            }
            // The first cell's text view becomes timeView, centred both ways.
            if(position==0 && timeView == null) {
                TextView textView = (TextView) grid.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                timeView = textView;
            }
            if(position==1 && phaseLabel==null) {
                TextView textView = (TextView) grid.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                textView.setText("PHASE: ");
                phaseLabel = textView;
            }
            if (position == 2 && startButton == null) {
                Button button = (Button) grid.findViewById(R.id.button);
                button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                button.setText("N/A");
                startButton = button;
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).startTimer(startButton);
                    }
                });
            }
            return grid;
        }
    }

    /**
     * Builds a generator on each call, hands it the activity and has it fill the static name list.
     * It returns entry i, or an empty string while the list is null.
     */
    public String phaseNameForInt(int i){
        PhNameGenerator phNameGenerator = new PhNameGenerator();

        phNameGenerator.setActivity((MainActivity)getActivity());
        phNameGenerator.findPhaseNames();

        if(PhNameGenerator.phNamesList != null)
            return PhNameGenerator.phNamesList.get(i);
        else
            return "";
    }
}
