/*
 * Draws the running program's diagram and a one-line status readout for the current cycle, filled
 * from MainActivity's current status. onCreateView builds the graph from the activity's program
 * data, loads the phase start times and names from the database into static arrays, and binds the
 * status text through a one-cell grid adapter. Whenever the activity reports new data,
 * updateStatusView reads the status, relabels the start button, rewrites the status text and moves
 * the graph's tick, adding the graph if it is still missing. Phase arrays, the time scale and the
 * graph view are static and shared by every instance.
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
import com.zalralix.mfr.DiagramView;
import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.PhNameGenerator;
import com.zalralix.mfr.R;

import java.util.ArrayList;

public class DiagramFragment extends Fragment implements MainActivity.OnDiagramReadyListener,
                                                                    MainActivity.OnOrientationChListener

{

    /**
     * Static, so the graph outlives a fragment instance; updateStatusView adds a new one only
     * while this is null.
     */
    static DiagramView graphView;
    /**
     * Start values; onResume and screenOrientationChanged replace them with the display's pixel
     * size times its density.
     */
    static int graphWidth = 1000;
    static int graphHeight = 440;
    static int pictureSize = 400;
    static View bView;

    private View mainView = null;

    private RelativeLayout mainLayout = null;

    public ProgressBar mProgress = null;

    public TableRow labelRow = null;

    public TextView label = null;

    public TextView timeView = null;
    public TextView phaseLabel = null;

    public Button startButton = null;

    /**
     * Phase and cycle copied from the activity's status on each update, used in the status text.
     */
    public byte currentPhaseNumber = 0;
    public long currentCycle = 0;

    public static   float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static  float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
    /**
     * Starting scale for the graph; setUpTimeInPhase replaces it with the last phase start in
     * whole seconds.
     */
    public static  float LEVEL_MAX_VALUE = kTIME_UNIT_NUMBER * kTIME_UNIT * 1;
    /**
     * Number of phases loaded by setUpTimeInPhase; getTimeStringForInt loops over this many
     * entries.
     */
    public static   int phaseNumber;



    /**
     * Cumulative phase start times in tenths of a second, in ascending order. Phase i runs from
     * materialTimes[i] up to materialTimes[i+1].
     */
    public static int[] materialTimes ;
    /**
     * Phase names loaded with materialTimes, one per entry at the same index.
     */
    public static String[] materialNames ;

    com.zalralix.mfr.Status currSt;

    CountDownTimer waitTimer;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.diagram_layout, null);


        mainLayout = view.findViewById(R.id.layout);

        startButton = view.findViewById(R.id.start_updates_status);
        // Shows "N/A" until setUpButtons sets Start, Pause or Resume from the status.
        startButton.setText("N/A");
        startButton.setOnClickListener(new View.OnClickListener() {
            // The click is handed to the activity's startTimer together with the button, so the
            // activity can act on its state.
            public void onClick(View v) {

                ( (MainActivity) getActivity()).startTimer(startButton);

            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        getResources().getDisplayMetrics();
        int heightPixels = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;

        // Program data comes from the activity; when it is null no graph is added here, and
        // updateStatusView retries through addGraph.
        int[] prData = ( (MainActivity) getActivity()).currentProgramData;



        if (prData != null) {


            graphView = new DiagramView(getActivity(), false, prData);

            graphView.mScale = 1;

            mainLayout.addView(graphView);

            // Only the size class is kept from screenLayout; it decides, together with
            // orientation, how many steps the graph shows.
            int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);


            if (graphView != null) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {


                    // Any size class other than small or normal shows 80 steps in landscape; small
                    // and normal show 40.
                    if ((screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL)
                            && (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {

                        graphView.stepsOnGraphToShow = 80;

                    } else {

                        graphView.stepsOnGraphToShow = 40;
                    }

                } else {


                    // In portrait the larger classes show 50 steps and small and normal 24.
                    if ((screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL)
                            && (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {

                        graphView.stepsOnGraphToShow = 50;
                    } else {

                        graphView.stepsOnGraphToShow = 24;
                    }

                }


            }
            graphView.invalidate();

        }


        // Create an adapter that when requested, will return a view corresponding to this
        // grid view
        TopAdapter adapter = new TopAdapter(getActivity());
        // A view built again binds the label of its own grid.
        timeView = null;

        // Lookup GridView from resource
        GridView gridview = (GridView) view.findViewById(R.id.gridview);


        // The grid's adapter binds timeView when it builds its cell, so the status text can be
        // written only after the grid has laid out.
        gridview.setAdapter(adapter);




        // The phase arrays must be loaded before the first status update, because the phase search
        // in getTimeStringForInt reads them.
        setUpTimeInPhase();
        updateStatusView();

        return view;
    }


    /**
     * Detaching both listeners stops the activity from calling into a destroyed fragment.
     */
    @Override
    public void onDestroy( ) {

        ( (MainActivity) getActivity()).setOnDiagramReadyListener(null);
        ( (MainActivity) getActivity()).setOnOrientationChListener(null);
        super.onDestroy();
    }


    /**
     * Loads the current program's phase start times and names from the database into the static
     * arrays, replacing the previous ones. The names list must have at least as many entries as
     * the times list. With no phases the arrays are empty and the time scale keeps its old values.
     */
    public void setUpTimeInPhase() {

        PhDataBaseConnector dbConnector = new PhDataBaseConnector(getContext());



        int progId = dbConnector.getCurrentProgId() ;

        ArrayList<Integer>  times = dbConnector.getPhaseTimesArrayForProgId(progId);
        ArrayList<String>  names = dbConnector.getPhaseNamesArrayForProgId(progId);

        Object[] timesArray = times.toArray();
        Object[] namesArray =  names.toArray();

        phaseNumber = timesArray.length;


        if ( phaseNumber > 0) {
            // The last phase start, in tenths, is divided by kTIME_UNIT * 10 in float and rounded
            // up, and one more unit is added. For example, with a kTIME_UNIT of 60 and a last
            // start of 3600, 3600 / 600 is 6, so 7 units.
            kTIME_UNIT_NUMBER = 1 + (int) Math.ceil( ((Integer)timesArray[phaseNumber-1]) / (kTIME_UNIT * 10));

            // The division is on int, so the value truncates to whole seconds: 3605 becomes 360.
            LEVEL_MAX_VALUE = ((Integer)timesArray[phaseNumber-1]) / 10;
        }
        materialTimes = new int[phaseNumber];
        materialNames = new String[phaseNumber];


        for (int i = 0; i < phaseNumber; i++) {
            materialTimes[i] = (Integer) timesArray[i];
            materialNames[i] = (String) namesArray[i];
        }



    }

    /**
     * Returns the stored start time, in tenths, for phase i. The index wraps modulo the length, so
     * an empty array makes the modulo throw ArithmeticException.
     */
    public static float percentForInt(int i) {
        int timeInt = materialTimes[i % materialTimes.length];

        return (float) timeInt;
    }



    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onResume() {

        super.onResume();

        ((MainActivity) getActivity()).setOnDiagramReadyListener(this);
        ((MainActivity) getActivity()).setOnOrientationChListener(this);

        // Display size times density. For example, a width of 1080 at density 2.0 gives 2160.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if (metrics.density > 0) {
            graphWidth = metrics.widthPixels;
            graphHeight = metrics.heightPixels;
            graphWidth = (int) (graphWidth * metrics.density);
            graphHeight = (int) (graphHeight * metrics.density);
        }



        // The readout is refreshed on every resume, so returning to the screen shows the current
        // status without waiting for a callback.
        updateStatusView();
    }


    /**
     * Builds the graph when updateStatusView finds none, using the same step rules as
     * onCreateView. With no program data it does nothing, and the next update tries again.
     */
    private void addGraph() {


        DisplayMetrics metrics = new DisplayMetrics();
        getResources().getDisplayMetrics();
        int heightPixels  = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;

        int[] prData = ( (MainActivity) getActivity()).currentProgramData;

        if (prData != null) {


            graphView = new DiagramView( getActivity(), false, prData);

            graphView.mScale = 1;

            mainLayout.addView(graphView);

            int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);


            if (graphView != null) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {


                    if ((screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL)
                            && (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {

                        graphView.stepsOnGraphToShow = 80;

                    } else {

                        graphView.stepsOnGraphToShow = 40;
                    }

                }  else {


                    if ((screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL)
                            && (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {

                        graphView.stepsOnGraphToShow = 50;
                    } else {

                        graphView.stepsOnGraphToShow = 24;
                    }

                }


            }
            graphView.invalidate();

        }


    }

    /**
     * Recomputes the stored size and resets the graph's visible steps for the new layout.
     * Orientation is read from the current configuration, using the same 80/40 and 50/24 rules as
     * onCreateView. No redraw is requested here.
     */
    public void screenOrientationChanged(boolean isLandscape) {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.density > 0) {
            graphWidth = metrics.widthPixels;
            graphHeight = metrics.heightPixels;
            graphWidth = (int) (graphWidth * metrics.density);
            graphHeight = (int) (graphHeight * metrics.density);

        }

        int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);


        if (graphView != null) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {


                if ((screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL)
                        && (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {

                    graphView.stepsOnGraphToShow = 80;

                } else {

                    graphView.stepsOnGraphToShow = 40;
                }

            }  else {


                if ((screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL)
                        && (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {

                    graphView.stepsOnGraphToShow = 50;
                } else {

                    graphView.stepsOnGraphToShow = 24;
                }

            }


        }


    }

    private void drawGraph() {

    }

    /**
     * No work runs in the background; onPostExecute only asks the shared graph to redraw on the
     * main thread.
     */
    private class RedrawGraph extends AsyncTask<Canvas, Void, Void> {

        @Override
        protected Void doInBackground(Canvas... p) {


            return null;
        }

        @Override
        public void onPostExecute(Void b) {



            graphView.invalidate();

        }
    }


    /**
     * Called by MainActivity when new status data is ready.
     */
    public void onDiagramReadyToShow() {

        updateStatusView();
    }


    /**
     * Returns at once when the fragment has no activity. Otherwise it hides the activity's
     * progress bar and reads currStatus, whose getTime() is in tenths of a second. It then
     * relabels the button, rewrites the status text and moves the graph's tick to the elapsed
     * time.
     */
    public void updateStatusView() {


        if (getActivity() == null) {
            return;
        }

        ( (MainActivity) getActivity()).showProgressBar(false);

        // Zero here, so the kTIME_UNIT offset below adds nothing.
        int diagNumber = 0;

        currSt  = ( (MainActivity) getActivity()).currStatus;

        currentPhaseNumber = currSt.phase;
        currentCycle = currSt.getCycle();

        setUpButtons( currSt.getTime(),  currSt.getStarted1());


        getTimeStringForInt( currSt.getTime(), currSt.getIndicatorCmd1(), currSt.getRaSequence1());


        float currentTime = ((float) currSt.getTime()) * 1;


        // Tenths become whole seconds: a time of 7325 gives 732.
        int time = (int) (currentTime / 10.0f) + (int) kTIME_UNIT * diagNumber;


        int hour = time / 3600;
        time = time - hour * 3600;
        int minute = time / 60;
        int sec = time - minute * 60;

        // 30 ticks per second. For example, 12:12 gives 21960.
        int tick = (hour * 3600 + minute * 60 + sec) * 30;

        if (graphView != null) {
            graphView.currentTick = tick;
            // The graph's label shows minutes and seconds only; whole hours are dropped from it.
            graphView.currentTickString = String.format("%02d:%02d", minute, sec);


            graphView.invalidate();
        } else {
            // With no graph yet, one is built from the activity's program data instead of updating
            // a tick.
            addGraph();
        }
    }




    /**
     * Maps a status command number to a short label by its index in the list below. Any value of 8
     * or more gives "...", and 4 gives an empty string instead of "Working". A negative value is
     * not checked, so get throws.
     */
    public static String indicatorCmdForInt( int cmd) {

        ArrayList<String> texts = new ArrayList<>();

        String unknown = "...", doorOpen = "Door Open", awaitingPayment = "Awt Payment", awaitingDoorLock = "Awt Door Lock", working = "Working", done = "Done!", error = "Error";
        String pause = "Pause";

        texts.add(unknown);
        texts.add(doorOpen);
        texts.add(awaitingPayment);
        texts.add(awaitingDoorLock);
        texts.add(working);
        texts.add(done);
        texts.add(error);
        texts.add(pause);

        if (cmd >= texts.size()) {
            return unknown;
        }

        if (cmd == 4) {
            return "";
        }


        return texts.get( cmd) ;

    }



    /**
     * Writes the status line into timeView and always returns an empty string; the text is its
     * only effect. It does nothing until the grid adapter has bound timeView.
     */
    private String getTimeStringForInt( int t, int cmd, int raSq) {

        if (timeView == null) {
            return "";
        }


        int diagNumber = 0;
        float currentTime = ((float) t) * 1;


        // Elapsed seconds from tenths. For example, t = 7325 gives 732 seconds, shown as 12:12.
        int time = (int) (((int) (currentTime / 1.0f) + (int) kTIME_UNIT * diagNumber) / 10.0f);


        int hour = time / 3600;
        time = time - hour * 3600;
        int minute = time / 60;
        int sec = time - minute * 60;




        int timeInSegmentTen = 0 ;

        int phaseIndex = 0;
        // Finds the first phase whose range holds the time; the last phase has no upper bound. If
        // none matches, phase 0 with zero elapsed time is shown.
        for (int i = 0; i< phaseNumber; i++) {

            // The wrap-around in percentForInt is never reached for the last phase, because the i
            // == phaseNumber - 1 test is checked first. For example, with starts 0, 600 and 1500
            // and a time of 900, phase 1 matches with 300 tenths elapsed.
            if ( (currentTime >= percentForInt(i)) && (i == phaseNumber - 1 || currentTime < percentForInt(i+1))) {
                timeInSegmentTen = (int) (currentTime - percentForInt(i));
                phaseIndex = i;
                break;
            }
        }

        // Elapsed tenths inside the phase become minutes and seconds; the 300 above shows as
        // 00:30.
        time = timeInSegmentTen/10;
        hour = time / 3600;
        time = time - hour * 3600;
        int minuteS = time / 60;
        int secS = time - minuteS * 60;


        // The bracketed time is LEVEL_MAX_VALUE minus the elapsed seconds, which is the time left
        // until the last phase starts, formatted by GraphView.floatToTime.
        String statusString = "Cycle: " + currentCycle + " " + String.format("%02d:%02d",
                minute, sec)+
                " ("+  GraphView.floatToTime(LEVEL_MAX_VALUE / 1 - ((float) (currentTime / ((double) 10)))) +
                ") Phase: " + currentPhaseNumber + " " +
                phaseNameForInt(phaseIndex) +
                " (" + String.format("%02d:%02d", minuteS, secS) + ")";


        timeView.setText(statusString);

        // The size is reset on every update, so the smaller size applies only while raSq is 1 or
        // 2.
        timeView.setTextSize(16);

        String extraString = "";

        if (raSq == 1) {
            timeView.setTextSize( 12);
            extraString = "+RA";
        } else if (raSq == 2) {
            timeView.setTextSize( 12);
            extraString = "Reversing on hold";
        }

        // The note is added only when the current text does not already contain "RA" or "Reversing
        // on hold", so it shows once.
        if ( (extraString.length() != 0) &&
             (!timeView.getText().toString().contains("RA"))  &&
             (!timeView.getText().toString().contains("Reversing on hold"))    ) {
            timeView.setText(timeView.getText() + "\n[" + extraString+"]");

        }

        return "";
    }

    /**
     * Relabels the start button from the status: "Pause" while started is 1. Otherwise it shows
     * "Start" when the time is 0 and "Resume" when it is not.
     */
    public void setUpButtons(int time, int started) {

        if (startButton == null) {
            return;
        }

        if (started  == 1) {

                startButton.setText("Pause");

        } else {



            if (time == 0) {
                startButton.setText("Start");
            } else {
                startButton.setText("Resume");

            }
        }

    }




    /**
     * Each call builds a new generator, binds the activity and runs findPhaseNames, then reads the
     * static phNamesList. A null list gives an empty name. An index past the end of the list makes
     * get throw.
     */
    public String phaseNameForInt(  int i) {

        PhNameGenerator gen = new PhNameGenerator();

        gen.setActivity((MainActivity) getActivity());
        gen.findPhaseNames();

        ArrayList<String> pNames = PhNameGenerator.phNamesList;

        if (pNames != null) {
            return pNames.get(i);
        } else {
            return "";
        }

    }

    public void setArguments(Bundle args) {

    }


    /**
     * Adapter for the status grid; each cell binds its view to one of the fragment's fields the
     * first time it is built.
     */
    public class TopAdapter extends BaseAdapter {
        private final Context mContext;


        public TopAdapter(Context context) {
            this.mContext = context;

        }

        @Override
        public int getCount() {

            // One cell, so the grid requests only position 0, which holds the status text.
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


            // Recycled cells are reused as they are, so the layout is chosen only when a new view
            // is inflated.
            if (convertView == null) {


                if (position == 2) {

                    convertView = LayoutInflater.from(mContext).inflate( R.layout.grid_button_element, null);



                } else {

                    convertView = LayoutInflater.from(mContext).inflate( R.layout.grid_element_longtxt, null);

                }




            }


            if (position == 0) {

                // timeView is reset to null in onCreateView, so the first cell built for each new
                // fragment view becomes the target of getTimeStringForInt.
                if (timeView == null) {

                    TextView textView = (TextView) convertView.findViewById(R.id.textview_channel);

                    textView.setGravity(Gravity.CENTER);
                    textView.setText("TIME: ");

                    timeView = textView;

                }
            }
            if (position == 1) {

                if (phaseLabel == null) {

                    TextView textView = (TextView) convertView.findViewById(R.id.textview_channel);

                    textView.setGravity(Gravity.CENTER);
                    textView.setText("PHASE: ");

                    phaseLabel = textView;

                }
            }

            if (position == 2) {

                if (startButton == null) {

                    Button btn = (Button) convertView.findViewById(R.id.button);

                    btn.setGravity(Gravity.CENTER);
                    btn.setText("N/A");

                    startButton = btn;

                    startButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            ( (MainActivity) getActivity()).startTimer(startButton);

                        }
                    });
                }
            }

            return convertView;
        }

    }


}
