/*
 * Shows a program's progress diagram and a status line for the run held by MainActivity. On
 * creation it builds a DiagramView1 from the activity's program data and sizes the graph's step
 * count from screen size and orientation. It loads phase start times and names from
 * PhDataBaseConnector into static arrays, and binds a one-cell grid whose text view becomes the
 * time label. updateStatusView reads the activity's current status, sets the start button text,
 * writes the cycle and phase label, and moves the graph's tick, adding a graph if none exists. The
 * activity calls back through the diagram-ready and orientation listeners, registered in onResume
 * and cleared in onDestroy, and many fields are static, so every instance shares them.
 */
package com.zalralix.mfr.ui.diagram;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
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
import com.zalralix.mfr.DiagramView1;
import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.PhNameGenerator;
import com.zalralix.mfr.R;

import java.util.ArrayList;

public class DiagramFragment1 extends Fragment implements MainActivity.OnDiagramReadyListener, MainActivity.OnOrientationChListener {

    /**
     * Filled by setUpTimeInPhase: materialTimes holds each phase's start time, compared with
     * status time in tenths of a second, and materialNames holds the name at the same index.
     */
    public static int phaseNumber;
    public static int[] materialTimes;
    public static String[] materialNames;
    public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;

    /**
     * Starts from the constants, but setUpTimeInPhase replaces it with the last phase start
     * divided by 10, so a last start of 45230 gives 4523.
     */
    public static float LEVEL_MAX_VALUE = 1.0f * kTIME_UNIT_NUMBER * kTIME_UNIT;

    static View bView;
    private View mainView = null;
    private RelativeLayout mainLayout = null;

    public ProgressBar mProgress = null;
    public Button startButton = null;
    public TableRow labelRow = null;
    public TextView label = null;
    public TextView timeView = null;
    public TextView phaseLabel = null;
    /**
     * Copied from the activity's status in updateStatusView before the label is built, because
     * getTimeStringForInt prints both.
     */
    public byte currentPhaseNumber = 0;
    public long currentCycle = 0;
    CountDownTimer waitTimer;
    /**
     * Defaults only until onResume or screenOrientationChanged replace them with the screen's
     * pixel size times its density.
     */
    static int graphWidth = 1000;
    static int graphHeight = 440;
    static int pictureSize = 400;
    /**
     * Static, so a graph made by one fragment instance stays set for the next; updateStatusView
     * adds a new one only while this is null.
     */
    static DiagramView1 graphView;

    com.zalralix.mfr.Status currSt;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.diagram_layout, null);
        mainLayout = (RelativeLayout) view.findViewById(R.id.layout);

        startButton = (Button) view.findViewById(R.id.start_updates_status);
        startButton.setText("N/A");
        // The click passes the button itself to MainActivity.startTimer.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            ((MainActivity)DiagramFragment1.this.getActivity()).startTimer(startButton);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getResources().getDisplayMetrics();
        int screenHeightInPixels = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        int programData [] = ((MainActivity)getActivity()).currentProgramData;
        // Without program data no graph is made here; updateStatusView later calls addGraph while
        // graphView is still null.
        if (programData!=null){
            graphView = new DiagramView1(getActivity(), false, programData);
            float scale = 1;
            if (metrics.density > 0) {
                scale = metrics.density;
            }
            graphView.mScale = 1;
            mainLayout.addView(graphView);


            // Landscape small or normal screens show 40 steps and larger ones 80; portrait shows
            // 24 and 50. addGraph and screenOrientationChanged use the same table.
            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            // smaller screens show fewer steps on the graph
            if (graphView!=null){
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 40;
                    } else {
                        graphView.stepsOnGraphToShow = 80;
                    }
                }
                else {
                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 24;
                    } else {
                        graphView.stepsOnGraphToShow = 50;
                    }
                }
            }
            graphView.invalidate();

        }

        // A view built again binds the label of its own grid.
        timeView = null;
        DiagramFragment1.TopAdapter topAdapter = new DiagramFragment1.TopAdapter(getActivity());
        GridView topGridView = (GridView) view.findViewById(R.id.gridview);
        topGridView.setAdapter(topAdapter);

        // Phase data must be loaded before updateStatusView, because the label's phase search
        // walks phaseNumber and materialTimes.
        setUpTimeInPhase();
        updateStatusView();
        return view;
    }

    @Override
    public void onDestroy(){
        ((MainActivity) getActivity()).setOnDiagramReadyListener(null);
        ((MainActivity) getActivity()).setOnOrientationChListener(null);
        super.onDestroy();
    }

    /**
     * Reads the current program's phase start times and names from the database and copies them
     * into the static arrays, replacing any earlier program's data.
     */
    public void setUpTimeInPhase(){

        PhDataBaseConnector dbConnector = new PhDataBaseConnector(getContext());
        int currentProgramID = dbConnector.getCurrentProgId();
        ArrayList<Integer> times = dbConnector.getPhaseTimesArrayForProgId(currentProgramID);
        ArrayList<String> names = dbConnector.getPhaseNamesArrayForProgId(currentProgramID);

        Object[] timesArray = times.toArray();
        // The names list needs at least as many entries as the times list, or the copy loop throws
        // an index error.
        Object[] namesArray = names.toArray();
        int numberOfPhases  = timesArray.length;
        phaseNumber = numberOfPhases;
        // With no phases, kTIME_UNIT_NUMBER and LEVEL_MAX_VALUE keep their earlier values and both
        // arrays become empty.
        if (numberOfPhases>0) {
            // Divides the last start time by 10 and by kTIME_UNIT, rounds up, and adds one more
            // unit.
            kTIME_UNIT_NUMBER = (int) (Math.ceil(((Integer)timesArray[numberOfPhases-1]) / (10.0f*kTIME_UNIT)) + 1);
            LEVEL_MAX_VALUE = (int) ((int)timesArray[numberOfPhases-1] / 10);
        }
        materialTimes = new int[numberOfPhases];
        materialNames = new String [numberOfPhases];
        for (int i = 0; i < numberOfPhases; i++){
            materialTimes[i] = (int)timesArray[i];
            materialNames[i] = (String)namesArray[i];
        }
    }

    /**
     * Wraps the index, so with 3 phases n = 4 returns materialTimes[1]; an empty array makes the
     * modulo throw ArithmeticException.
     */
    public static float percentForInt( int n) {

        return materialTimes[n % materialTimes.length];
    }

    @Override
    public void setArguments(Bundle b ){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity) getActivity()).setOnDiagramReadyListener(this);
        ((MainActivity) getActivity()).setOnOrientationChListener(this);
        // Example: a width of 1080 pixels at density 2.0 gives graphWidth 2160.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.density > 0) {
            graphWidth = metrics.widthPixels;
            graphHeight =  metrics.heightPixels;


            float factor = metrics.density;
            graphWidth = (int) (graphWidth * factor);
            graphHeight = (int) (graphHeight * factor);
        }
        //START BUTTON TEXT CHANGE
        updateStatusView();
    }
    /**
     * Repeats the graph setup from onCreateView; it runs from updateStatusView when no graph
     * exists yet.
     */
    private void addGraph(){
        DisplayMetrics metrics = new DisplayMetrics();
        getResources().getDisplayMetrics();
        int screenHeightInPixels = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        int programData [] = ((MainActivity)getActivity()).currentProgramData;
        if (programData!=null) {
            graphView = new DiagramView1(getActivity(), false, programData);
            float scale = 1;
            if (metrics.density > 0) {
                scale = metrics.density;
            }
            graphView.mScale = 1;
            mainLayout.addView(graphView);



            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            if (graphView!=null){
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 40;
                    } else {
                        graphView.stepsOnGraphToShow = 80;
                    }
                }
                else {
                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 24;
                    } else {
                        graphView.stepsOnGraphToShow = 50;
                    }
                }
            }

            graphView.invalidate();
        }
    }
    @Override
    public void screenOrientationChanged(boolean landscape) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.density > 0) {
            graphWidth = metrics.widthPixels;
            graphHeight =  metrics.heightPixels;


            float factor = metrics.density;
            graphWidth = (int) (graphWidth * factor);
            graphHeight = (int) (graphHeight * factor);
        }

        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (graphView!=null){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    graphView.stepsOnGraphToShow = 40;

                } else {
                    graphView.stepsOnGraphToShow = 80;
                }
            }
            else {
                if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    graphView.stepsOnGraphToShow = 24;
                } else {
                    graphView.stepsOnGraphToShow = 50;
                }
            }

        }
    }

    @Override
    public void onDiagramReadyToShow() {
        updateStatusView();
    }

    public void updateStatusView(){
        // Does nothing while detached, since every step needs MainActivity and its status.
        if(getActivity()!=null) {
            ((MainActivity) getActivity()).showProgressBar(false);
            currSt = ((MainActivity) getActivity()).currStatus;
            currentPhaseNumber = currSt.phase;
            currentCycle = currSt.getCycle();
            setUpButtons(currSt.getTime(), currSt.getStarted1());
            // The return value is dropped; the call matters only for the text it writes into
            // timeView.
            getTimeStringForInt(currSt.getTime(), currSt.getIndicatorCmd1(), currSt.getRaSequence1());


            // Status time is in tenths of a second. Whole hours are dropped from the label, so it
            // restarts every hour. Example: 45230 gives 4523 s, then 923 s, then 15:23, and the
            // tick is 4523 * 30 = 135690.
            int currDuration = (int) ((int) (currSt.getTime() * 1.0f / 10.0f) + (int) kTIME_UNIT * 0);
            int temp = currDuration - currDuration / 3600 * 3600;
            int minutes = temp / 60;
            int seconds = (temp - minutes * 60) / (int) 1;

            if (graphView != null) {

                // Thirty tick units per second, so 4523 s puts the graph's marker at tick 135690.
                graphView.currentTick = currDuration * 30;

                graphView.currentTickString = String.format("%02d:%02d", minutes, seconds);
                graphView.invalidate();
            } else {
                // The tick is not applied on this pass; the new graph shows the status at the next
                // update.
                addGraph();
            }
        }
    }
    public static String indicatorCmdForInt( int n) {
        // Index table: 0 to 7 map to these texts except 4, which returns an empty string; 8 or
        // more gives "...", and a negative n throws from get.
        ArrayList <String> items = new ArrayList<String>();
        items.add("...");
        items.add("Door Open");
        items.add("Awt Payment");
        items.add("Awt Door Lock");
        items.add("Working");
        items.add("Done!");
        items.add("Error");
        items.add("Pause");

        if(n>=items.size())
            return "...";
        else if(n==4)
            return "";
        else
            return items.get(n);
    }
    /**
     * Always returns ""; its effect is the text written to timeView, and nothing happens until
     * TopAdapter has bound that view.
     */
    private String getTimeStringForInt( int n, int indCmd, int rasIn) {
        if (timeView==null)
            return "";
        int currTime = n;
        // Tenths become whole seconds by truncation, so 45239 gives 4523.
        int currDuration = (int) (((int) (currTime * 1.0f / 1.0f) + (int) kTIME_UNIT * 0) / 10.0f);
        int temp = currDuration - currDuration / 3600 * 3600;
        int minutes = temp / 60;
        int seconds = (temp - minutes * 60) / (int) 1;
        int referenceTimeDuration = 0;
        int currPhForTimeLabel = 0;
        // Example: starts {0, 3000, 9000} and currTime 4500 match i = 1, leaving 1500 tenths,
        // which become 150 s and a label of 02:30.
        for (int i = 0; i < phaseNumber; i++) {

            // Phase i spans [times[i], times[i+1]); the last phase has no upper bound. If no span
            // matches, the label falls back to phase 0 with an elapsed time of 00:00.
            if (currTime >= percentForInt(i) && (i == phaseNumber - 1 || currTime < percentForInt(i+1))) {

                referenceTimeDuration = (int) (currTime - percentForInt(i));
                currPhForTimeLabel = i;

                break;
            }
        }
        int refPhDurationLabel = (int)(referenceTimeDuration/10);
        int temp1 = refPhDurationLabel - refPhDurationLabel/3600 * 3600;
        int minutes1 = temp1 / 60;
        int seconds1 = (temp1 - minutes1 * 60) / (int) 1;

        // Example label: "Cycle: 3 15:23 (remaining) Phase: 2 Wash (02:30)", where the bracketed
        // middle part is floatToTime of LEVEL_MAX_VALUE minus elapsed seconds.
        String timeString = "Cycle: "+currentCycle+" " + String.format("%02d:%02d", minutes,
                seconds) + " ("+ GraphView.floatToTime(LEVEL_MAX_VALUE/1.0f - (float) (currTime/10.0f)) + ")"+
                " Phase: "+currentPhaseNumber+" "+ phaseNameForInt(currPhForTimeLabel) +" ("+String.format("%02d:%02d", minutes1,
                seconds1) + ")";
        timeView.setText(timeString);
        timeView.setTextSize(16.0f);
        String additionFlag = "";
        // rasIn 1 adds "+RA" and 2 adds the hold text on a second line; either also shrinks the
        // text to 12.
        if (rasIn == 1) {
            additionFlag = "+RA";
            timeView.setTextSize(12.0f);
        } else if (rasIn == 2){
            additionFlag = "Reversing on hold";
            timeView.setTextSize(12.0f);
        }
        if (additionFlag.length()!=0) {
            // The text was just replaced, so this checks only timeString; if it already holds "RA"
            // (case-sensitive, for example inside a phase name) or the hold text, no bracketed
            // line is added, but the size stays 12.
            if ((timeView.getText().toString().contains("RA")) || (timeView.getText().toString().contains("Reversing on hold")))
                additionFlag  = "";
            else {
                timeView.setText(timeView.getText() + "\n[" + additionFlag + "]");
            }
        }

        return "";
    }

    /**
     * The caller passes the status time, so a running status shows Pause, a zero time shows Start,
     * and any other stopped time shows Resume.
     */
    public void setUpButtons(int timeLeft, int started) {

        if(startButton == null)
            return;
        if(started == 1)
            startButton.setText("Pause");
        else if(timeLeft == 0)
            startButton.setText("Start");
        else
            startButton.setText("Resume");
    }
    public String phaseNameForInt( int n) {
        // Builds a new generator on each call and reads its static list; n must be a valid index
        // into that list, and a null list gives an empty name.
        PhNameGenerator phNamesGen = new PhNameGenerator();
        phNamesGen.setActivity((MainActivity) getActivity());
        phNamesGen.findPhaseNames();
        ArrayList <String> phNames = PhNameGenerator.phNamesList;
        if (phNames!=null)
        return phNames.get(n);
        else
            return "";
    }

    private void drawGraph(){

    }
    /**
     * Feeds the top grid; onCreateView resets timeView first, so the first position-0 view built
     * afterwards becomes the time label.
     */
    public class TopAdapter extends BaseAdapter {

        private final Context mContext;

        public TopAdapter(Context context) {
            mContext = context;

        }

        @Override
        public int getCount() {
            // One cell, so the grid requests only position 0, the time label.
            return 1;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                // Position 2 would use the button layout and every other position the long-text
                // layout; a recycled convertView is reused as is.
                if(position == 2)
                    v = LayoutInflater.from(mContext).inflate(R.layout.grid_button_element, null);
                else
                    v = LayoutInflater.from(mContext).inflate(R.layout.grid_element_longtxt, null);
            }
            // The first view built for position 0 after onCreateView becomes timeView. Later calls
            // leave that binding in place.
            if(position == 0 && timeView == null) {
                TextView temp = (TextView)v.findViewById(R.id.textview_channel);
                temp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
                temp.setText("TIME: ");
                timeView = temp;
            }
            if(position == 1 && phaseLabel == null) {
                TextView temp = (TextView)v.findViewById(R.id.textview_channel);
                temp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
                temp.setText("PHASE: ");
                phaseLabel = temp;
            }
            if(position == 2 && startButton == null) {
                Button button = (Button)v.findViewById(R.id.button);
                button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
                button.setText("N/A");
                startButton = button;
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)DiagramFragment1.this.getActivity()).startTimer(startButton);
                    }
                });
            }
            return v;
        }


    }
    /**
     * Does no background work; onPostExecute runs on the main thread, where invalidating the
     * static graphView is allowed.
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
}
