/*
 * Shows the current program's phase diagram with a moving time tick, plus a status line and a
 * start/pause button fed from MainActivity. On view creation it loads phase start times and names
 * from PhDataBaseConnector into static arrays, builds FullDiagramView and FullDiagramTickView from
 * the activity's currentProgramData, and sizes them by orientation and screen size class. onResume
 * registers the fragment for MainActivity's diagram-ready and orientation callbacks, and onDestroy
 * clears them; each callback leads back to updateStatusView or to the resizing code.
 * updateStatusView reads MainActivity.currStatus to set the button caption, rewrite the status
 * text and move the tick. The views and phase tables are static, so every instance of the fragment
 * shares them.
 */
package com.zalralix.mfr.ui.diagram;

import android.content.Context;
import android.content.res.Configuration;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.FullDiagramTickView;
import com.zalralix.mfr.FullDiagramView;
import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.PhNameGenerator;
import com.zalralix.mfr.R;
import com.zalralix.mfr.Status;

import java.util.ArrayList;

public class FullDiagramFragment extends Fragment implements MainActivity.OnFullDiagramReadyListener,
        MainActivity.OnOrientationChListener {

    private View mainView = null;
    private RelativeLayout mainLayout = null;
    /**
     * Set by setUpGraphWidth to the screen's pixel size multiplied by density; for example 1080 px
     * at density 2.625 gives 2835. These starting values hold only until then.
     */
    static int graphWidth = 1000;
    static int graphHeight = 440;
    static int pictureSize = 400;
    /**
     * Display density, kept at 1.0 when the platform reports 0 so that widths scaled by it do not
     * collapse.
     */
    double factor = 0;
    /**
     * Static, so a view built by one fragment instance is the one a later instance updates;
     * updateStatusView builds new views only while graphTickView is null.
     */
    static FullDiagramView graphView;
    static FullDiagramTickView graphTickView;
    public ProgressBar mProgress = null;

    public TableRow labelRow = null;
    public TextView label = null;
    public TextView timeView = null;
    public TextView phaseLabel = null;
    public Button startButton = null;
    /**
     * Copied from Status.phase on each updateStatusView and printed as the phase number; the phase
     * name shown beside it is found separately from the elapsed time.
     */
    public byte currentPhaseNumber = 0;
    public long currentCycle = 0;
    /**
     * Phase start times in status-time units, paired by index with materialNames; the lookup
     * expects them in ascending order, and the last entry also sets the diagram's total length.
     */
    public static int[] materialTimes;
    public static String[] materialNames;
    /**
     * Count of loaded phases; it bounds the phase lookup loop in getTimeStringForInt.
     */
    public static int phaseNumber = 0;
    public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
    /**
     * Starts from the ConstantsMFR values; setUpTimeInPhase replaces it with the last phase time
     * divided by 10, the same seconds scale as the times shown to the user.
     */
    public static float LEVEL_MAX_VALUE = kTIME_UNIT_NUMBER * kTIME_UNIT * 1;

    CountDownTimer waitTimer;
    Status currSt;
    static View bView;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diagram_layout, null);
        mainLayout = (RelativeLayout) view.findViewById(R.id.layout);

        // Bound here, before the grid is filled, and captioned "N/A" until updateStatusView sets
        // it; a click passes the button to MainActivity.startTimer.
        startButton = (Button)view.findViewById(R.id.start_updates_status);

        startButton.setText("N/A");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).startTimer(startButton);
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = metrics.heightPixels;

        int densityDpi = metrics.densityDpi;
        factor = dm.density;
        factor = factor == 0.0 ? 1.0 : factor;
        // Phase tables must be loaded before the views are built and before any status text is
        // formatted, since the phase lookup and the remaining-time value read them.
        setUpTimeInPhase();
        int[] programData = ((MainActivity)getActivity()).currentProgramData;

        // Without program data no views are added; updateStatusView then finds graphTickView null
        // and tries again through addGraph.
        if (programData  != null) {
            graphView = new FullDiagramView(getActivity(), false, programData);
            graphTickView = new FullDiagramTickView(getActivity(),false, programData);
            // graphWidth must be current before the tick view's phaseWidth is derived from it
            // below.
            setUpGraphWidth();
            if (metrics.density > 0) {
                float density = metrics.density;
            }
            graphView.mScale = 1;
            mainLayout.addView(graphView);
            // Keeps only the size-class bits of screenLayout, which are compared with SMALL and
            // NORMAL below.
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (graphView != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                    if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                            || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL){
                        // Landscape shows 40 steps on a small or normal screen and 80 on a larger
                        // one; portrait shows 24 or 50. phaseWidth is pixels per time unit: the
                        // screen width less the left field and ten density-scaled pixels, divided
                        // by FullDiagramView.LEVEL_MAX_VALUE. For example width 1080, a left field
                        // of 60 and density 2.625 give (1080 - 60 - 26.25) / 600 ≈ 1.66 px per
                        // unit when that maximum is 600.
                        graphView.stepsOnGraphToShow = 40;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 40;
                        // The tick view instead spreads graphWidth, already multiplied by density,
                        // less the left field and 160 px, over 2.2 times its own LEVEL_MAX_VALUE.
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - (float)160)/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    } else {
                        graphView.stepsOnGraphToShow = 80;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 80;
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - (float)160)/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    }
                } else { //ORIENTATION_PORTRAIT || ORIENTATION_UNDEFINED
                    if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL
                            && screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        Log.w("FD","not SMALL or NORMAL");
                        graphView.stepsOnGraphToShow = 50;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 50;
                        // Portrait subtracts 130 and 280 px from graphWidth here instead of 160.
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - 130 - 280 )/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    } else {
                        Log.w("FD","SMALL or NORMAL");
                        graphView.stepsOnGraphToShow = 24;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 24;
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - 130 - 280 )/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    }
                }
            }
            // Redraws so that the new step count and phaseWidth take effect.
            graphView.invalidate();
        }

        // A view built again binds the label of its own grid.
        timeView = null;
        TopAdapter topAdapter = new TopAdapter(getActivity());
        final GridView topGridview = (GridView) view.findViewById(R.id.gridview);
        topGridview.setAdapter(topAdapter);

        // Fills the button caption and status text at once; if the grid has not yet bound
        // timeView, the status text waits for the next update.
        updateStatusView();
        return view;
    }

    /**
     * Clears both MainActivity listeners set in onResume. They stay registered while the fragment
     * is only paused, so callbacks can arrive while it is not showing.
     */
    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).setOnFullDiagramReadyListener(null);
        ((MainActivity)getActivity()).setOnOrientationChListener(null);
        super.onDestroy();
    }

    private void drawGraph() {
    }

    /**
     * Adapter for the top grid; the views it binds are stored in the fragment's fields, not handed
     * out as item data.
     */
    public class TopAdapter extends BaseAdapter {

        private final Context mContext;
        public TopAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // One item, so the grid asks only for position 0, the cell that holds timeView.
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
        public View getView(int position, View view, final ViewGroup parent) {
            // A recycled view is reused as it is; a new one is inflated from the button layout for
            // position 2 and from the text layout otherwise.
            if (view == null) {
                if(position == 2) { //button column;
                    view = LayoutInflater.from(mContext).inflate(R.layout.grid_button_element, null);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.grid_element_longtxt, null);
                }
            }

            // The null check keeps the first bound cell if getView is called again for the same
            // position.
            if (position == 0 && timeView == null) {
                TextView textView = (TextView) view.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER);
                timeView = textView;
            }

            if (position == 1 && phaseLabel == null) {
                TextView textView = (TextView) view.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER);
                textView.setText("PHASE: ");
                phaseLabel = textView;
            }

            if (position == 2 && startButton == null) {
                Button button = (Button) view.findViewById(R.id.button);
                button.setGravity(Gravity.CENTER);
                button.setText("N/A");
                startButton = button;
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).startTimer(startButton);
                    }
                });
            }

            return view;
        }
    }

    private class RedrawGraph extends AsyncTask<Canvas, Void, Void> {
        @Override
        protected Void doInBackground(Canvas... canvas) {
            return null;
        }
        @Override
        public void onPostExecute(Void dumm) {
            graphView.invalidate();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
    }

    /**
     * Registers for MainActivity callbacks each time the fragment resumes, then recomputes
     * graphWidth and refreshes the status, since the screen or status may have changed while it
     * was hidden.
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
     * Same setup as in onCreateView, reached from updateStatusView while no tick view exists. Each
     * call that finds program data adds a FullDiagramView to mainLayout. In landscape the tick
     * width subtracts 40 and 280 px from graphWidth rather than 160.
     */
    private void addGraph() {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        factor = dm.density;
        factor = factor == 0.0 ? 1.0 : factor;
        int width = dm.widthPixels;
        int height = metrics.heightPixels;

        int densityDpi = metrics.densityDpi;
        setUpTimeInPhase();
        int[] programData = ((MainActivity)getActivity()).currentProgramData;

        if (programData  != null) {
            graphView = new FullDiagramView(getActivity(), false, programData);
            graphTickView = new FullDiagramTickView(getActivity(),false, programData);
            setUpGraphWidth();
            if (metrics.density > 0) {
                float density = metrics.density;
            }
            graphView.mScale = 1;
            mainLayout.addView(graphView);
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (graphView != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                    if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                            || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL){
                        graphView.stepsOnGraphToShow = 40;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 40;
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - (float)40 - 280)/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    } else {
                        graphView.stepsOnGraphToShow = 80;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 80;
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - (float)40 - 280)/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    }
                } else { //ORIENTATION_PORTRAIT || ORIENTATION_UNDEFINED
                    if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL
                            && screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 50;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 50;
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - 130 - 280 )/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    } else {
                        graphView.stepsOnGraphToShow = 24;
                        graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                        graphTickView.stepsOnGraphToShow = 24;
                        graphTickView.phaseWidth = 1.f* (graphWidth - graphView.leftField - 130 - 280 )/1.f/(FullDiagramTickView.LEVEL_MAX_VALUE*2.2f);
                    }
                }
            }
            graphView.invalidate();
        }
        // Runs even without program data, so graphWidth is current for the next attempt.
        setUpGraphWidth();
    }

    /**
     * MainActivity calls this when diagram data is ready; it only refreshes the status, which
     * builds the views through addGraph if they are still missing.
     */
    @Override
    public void onFullDiagramReadyToShow() {
        updateStatusView();
    }

    /**
     * Reads the current program's phase start times and names from the database and copies them
     * into the static tables. With no phases the arrays are empty, phaseNumber is 0, and
     * kTIME_UNIT_NUMBER and LEVEL_MAX_VALUE keep their earlier values.
     */
    public void setUpTimeInPhase() {
        PhDataBaseConnector phDbc = new PhDataBaseConnector(getContext());
        int programId = phDbc.getCurrentProgId();

        ArrayList<Integer> programTimes = phDbc.getPhaseTimesArrayForProgId(programId);
        ArrayList<String> programNames = phDbc.getPhaseNamesArrayForProgId(programId);

        Object[] timesArray = programTimes.toArray();
        Object[] namesArray = programNames.toArray();
        int length = timesArray.length;

        phaseNumber = length;

        if (length > 0) {
            // kTIME_UNIT_NUMBER is the last time divided by ten kTIME_UNITs, rounded up, plus one
            // spare unit. LEVEL_MAX_VALUE uses integer division, so a last time of 6005 gives 600.
            kTIME_UNIT_NUMBER = (int)Math.ceil((Integer)timesArray[length-1]/(kTIME_UNIT*10)) + 1;
            LEVEL_MAX_VALUE = (Integer)timesArray[length-1]/10;
        }

        materialTimes = new int[length];
        materialNames = new String[length];

        // Times and names are paired by index, so the names list must have at least as many
        // entries as the times list.
        for (int i = 0; i < length; i++) {
            materialTimes[i] = (Integer)timesArray[i];
            materialNames[i] = (String)namesArray[i];
        }
    }

    /**
     * Returns the start time of phase i as a float. The index wraps modulo the phase count, and an
     * empty table makes the modulo throw ArithmeticException, so callers must check phaseNumber
     * first.
     */
    public static float percentForInt(int i) {
        return 1.f * materialTimes[i % materialTimes.length];
    }

    /**
     * Stores the screen's pixel size multiplied by density in the static graphWidth and
     * graphHeight; a zero density leaves the previous values.
     */
    private void setUpGraphWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.density > 0) {
            graphWidth = dm.widthPixels;
            graphHeight = dm.heightPixels;
            graphWidth = (int)(graphWidth*dm.density);
            graphHeight = (int)(graphHeight*dm.density);
        }
    }

    /**
     * Repeats the density and graph size update, then resets only the diagram view's step count
     * and phaseWidth for the new orientation; the tick view keeps the phaseWidth set when it was
     * built.
     */
    @Override
    public void screenOrientationChanged(boolean change) {
        if (getResources() == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        factor = dm.density;
        factor = factor == 0.0 ? 1.0 : factor;

        if (dm.density > 0) {
            graphWidth = dm.widthPixels;
            graphHeight = dm.heightPixels;
            graphWidth = (int)(graphWidth*dm.density);
            graphHeight = (int)(graphHeight*dm.density);

        }
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (graphView != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                        || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL){
                    graphView.stepsOnGraphToShow = 40;
                    graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                } else {
                    graphView.stepsOnGraphToShow = 80;
                    graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                }
            } else { //ORIENTATION_PORTRAIT || ORIENTATION_UNDEFINED
                if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL
                        && screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    graphView.stepsOnGraphToShow = 50;
                    graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                } else {
                    graphView.stepsOnGraphToShow = 24;
                    graphView.phaseWidth = 1.f* (width - graphView.leftField - (float)factor*10)/1.f/(FullDiagramView.LEVEL_MAX_VALUE*1);
                }
            }
        }
    }


    /**
     * Does nothing while the fragment has no activity. Otherwise it hides the activity's progress
     * bar, copies phase and cycle from MainActivity.currStatus, sets the button, rewrites the
     * status text and moves the tick.
     */
    public void updateStatusView() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(false);
            currSt = ((MainActivity) getActivity()).currStatus;
            currentPhaseNumber = currSt.phase;
            currentCycle = currSt.getCycle();

            //set up button inscription
            setUpButtons(currSt.getTime(), currSt.getStarted1());

            getTimeStringForInt(currSt.getTime(),
                    currSt.getIndicatorCmd1(), currSt.getRaSequence1());
            // Status time is divided by 10 to give whole seconds, then split into hours, minutes
            // and seconds: 4235 gives 423 s, that is 0 h 7 min 3 s.
            int sec = (int) (1.f * currSt.getTime() / 10.f) + (int) kTIME_UNIT * 0;
            int hour = sec / 3600;
            sec -= hour * 3600;
            int min = sec / 60;
            sec -= min * 60;
            sec = sec / 1;

            if (graphTickView != null) {
                // The tick position counts hours, minutes and seconds.
                float currTickPos = hour * 3600 + min * 60 + sec;
                // Both views take the tick from graphView.phaseWidth, so 423 s at 1.66 px per unit
                // lands about 702 px along. Only minutes and seconds are printed, so hours do not
                // appear in the label.
                graphTickView.currentTick = currTickPos * graphView.phaseWidth;
                graphView.currentTick = currTickPos * graphView.phaseWidth;
                graphView.currentTickString = String.format("%02d:%02d", min, sec);
                graphView.invalidate();
            } else {
                // No tick view means the graph was not built, because program data was not
                // available when the view was created.
                addGraph();
            }
        }
    }

    /**
     * Maps an indicator code to a label: 0 and any code of 8 or more give "...", 4 gives an empty
     * string, and 5 gives "Done!". A negative code makes get throw IndexOutOfBoundsException.
     */
    public static String indicatorCmdForInt(int key) {
        ArrayList<String> dialogOptions = new ArrayList<>();
        dialogOptions.add("...");
        dialogOptions.add("Door Open");
        dialogOptions.add("Awt Payment");
        dialogOptions.add("Awt Door Lock");
        dialogOptions.add("Working");
        dialogOptions.add("Done!");
        dialogOptions.add("Error");
        dialogOptions.add("Pause");

        return (key >= dialogOptions.size()) ? "..." : (key == 4) ? "" : dialogOptions.get(key);
    }

    /**
     * Writes the status line into timeView and always returns an empty string; it does nothing
     * until the grid has bound timeView.
     */
    private String getTimeStringForInt(int statusTime, int indicatorCmd, int raSequence) {
        if (timeView == null) {
            return "";
        }

        String retStr = "";

        int clicks = (int) (1.f * statusTime/1.f) + (int) kTIME_UNIT*0;
        // Whole seconds are derived the same way as in updateStatusView.
        int sec = (int)(clicks*1.f/10.f);

        int hour = sec/3600;
        sec -= hour*3600;
        int min = sec/60;
        sec -= min*60;
        sec = sec / 1;

        clicks = (int) (1.f * statusTime/1.f);
        int phaseIndex = 0;
        int phaseClicks = 0;

        // find the phase the current time falls into and the time already spent in it
        for (int i = 0; i < phaseNumber; i++) {
            // Takes the first phase with times[i] <= clicks < times[i+1], the last phase having no
            // upper bound. If none matches, phase 0 is shown with 00:00 spent.
            if (clicks >= percentForInt(i) && (i == phaseNumber - 1 || clicks < percentForInt(i + 1))) {
                // For start times 0, 1200 and 3000 and a status time of 1500, phase 1 matches and
                // leaves 300 clicks, shown below as 00:30.
                phaseClicks = (int) (clicks - percentForInt(i));
                phaseIndex = i;
                break;
            }
        }

        int phaseSec = phaseClicks / 10;

        int phaseHour = phaseSec/3600;
        phaseSec -= phaseHour*3600;
        int phaseMin = phaseSec/60;
        phaseSec -= phaseMin*60;
        phaseSec = phaseSec / 1;

        // Remaining time is the total length in seconds less the elapsed seconds, formatted by
        // GraphView.floatToTime; with LEVEL_MAX_VALUE 600 and status time 4235 it is 176.5.
        String totalTime = GraphView.floatToTime(LEVEL_MAX_VALUE / 1 - (float) (statusTime / 10.f));

        // The cycle and phase number come from the status, while the phase name and time in phase
        // come from the lookup above.
        timeView.setText("Cycle: " + currentCycle + " " + String.format("%02d:%02d", min, sec) + " (" + totalTime + ") Phase: " + currentPhaseNumber + " " + phaseNameForInt(phaseIndex)
                + " (" + String.format("%02d:%02d", phaseMin, phaseSec) + ")");

        String resultStr = "";
        timeView.setTextSize(16.f);


        // Sequence values 1 and 2 shrink the text to 12 and add a bracketed note on a new line;
        // other values keep size 16 with no note.
        if(raSequence == 1) {
            timeView.setTextSize(12.f);
            resultStr = "+RA";
        } else if(raSequence == 2) {
            timeView.setTextSize(12.f);
            resultStr = "Reversing on hold";
        }

        // The note is left out when the text already contains either marker, for instance through
        // a phase name.
        if(resultStr.length() != 0 && !timeView.getText().toString().contains("RA") && !timeView.getText().toString().contains("Reversing on hold")) {
            timeView.setText(timeView.getText() + "\n[" + resultStr + "]");
        }

        return retStr;
    }

    /**
     * started == 1 means running, so "Pause" takes precedence. Otherwise zero elapsed time means
     * "Start", and anything else means "Resume".
     */
    public void setUpButtons(int time, int started) {
        // Does nothing before the button is bound.
        if (startButton == null) {
            return;
        }

        if (started == 1) {
            startButton.setText("Pause");
        } else if (time == 0) {
            startButton.setText("Start");
        } else {
            startButton.setText("Resume");
        }
    }


    /**
     * Runs PhNameGenerator on every call and reads its static phNamesList by index; a null list
     * gives an empty name, and a key past the list's end throws IndexOutOfBoundsException. Each
     * status update calls this once.
     */
    public String phaseNameForInt(int key) {
        String retStr = "";

        PhNameGenerator generator = new PhNameGenerator();
        generator.setActivity((MainActivity)getActivity());
        generator.findPhaseNames();
        ArrayList<String> possibleNames = PhNameGenerator.phNamesList;
        retStr = possibleNames != null ? possibleNames.get(key) : "";

        return retStr;
    }

}
