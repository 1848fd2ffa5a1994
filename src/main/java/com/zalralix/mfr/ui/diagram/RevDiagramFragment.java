/*
 * Shows a running machine program as a diagram plus a text status line inside a Fragment hosted by
 * MainActivity. Phase start ticks and phase name codes are read from PhDataBaseConnector into
 * static arrays, and a RevDiagramView is built from the activity's currentRevProgramData. A
 * one-cell grid supplies the TextView that receives the status text. On resume, and whenever
 * MainActivity calls back through OnRevDiagramReadyListener, updateStatusView copies the
 * activity's currStatus into the start button caption, the status text and the diagram's tick
 * marker. The diagram, the phase arrays and the scale values are static, so every instance and the
 * static helpers share them.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.R;
import com.zalralix.mfr.RevDiagramView;
import com.zalralix.mfr.Status;

import java.util.ArrayList;

public class RevDiagramFragment extends Fragment implements MainActivity.OnRevDiagramReadyListener
{
    /**
     * setUpTimeInPhase overwrites kTIME_UNIT_NUMBER and LEVEL_MAX_VALUE from the last phase start
     * tick, so these initial values hold only until the first database read that finds phases.
     */
    public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
    public static float LEVEL_MAX_VALUE = kTIME_UNIT_NUMBER * kTIME_UNIT * 1.0f;


    static View bView;
    /**
     * Shared by all instances and by RedrawGraph; while it is null, updateStatusView builds it
     * through addGraph instead of moving the marker.
     */
    static RevDiagramView graphView;
    static int pictureSize = 400;
    /**
     * setUpGraphWidth replaces these defaults with pixel size times density, e.g. 1080 px wide at
     * density 3.0 gives 3240.
     */
    static int graphWidth = 1000, graphHeight = 440;

    /**
     * Filled together by setUpTimeInPhase, index for index: materialTimes holds each phase's start
     * tick and materialNames a numeric code string; phaseNumber is their common length.
     */
    public static String[] materialNames;
    public static int[] materialTimes;
    public static int phaseNumber;

    private View mainView = null;
    private RelativeLayout mainLayout = null;
    public ProgressBar mProgress = null;
    public TableRow labelRow = null;
    public TextView label = null;
    public TextView timeView = null;
    public TextView phaseLabel = null;
    public Button startButton = null;

    /**
     * Copied from the activity's status in updateStatusView and read by getTimeStringForInt when
     * it builds the text.
     */
    public byte currentPhaseNumber = 0;
    public long currentCycle = 0;
    Status currSt;
    CountDownTimer waitTimer;

    @Override
    public void setArguments(@Nullable Bundle args) {
    }

    /**
     * Creation order matters: phase arrays first, then the diagram, then the grid, and finally the
     * first status update, which reads the arrays.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.diagram_layout, null);
        mainLayout = rootView.findViewById(R.id.layout);
        startButton = rootView.findViewById(R.id.start_updates_status);
        // Stays "N/A" until setUpButtons, reached through updateStatusView at the end of this
        // method, sets the real caption.
        startButton.setText("N/A");
        startButton.setOnClickListener(new View.OnClickListener()
        {
            // MainActivity.startTimer receives the button itself.
            @Override
            public void onClick(View view)
            {
                (((MainActivity)getActivity())).startTimer(startButton);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        Resources resources = getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        int dens = metrics.densityDpi;

        // Must run before any status text is built, because getTimeStringForInt and
        // phaseNameForInt read the arrays it fills.
        setUpTimeInPhase();

        int[] programData = ((MainActivity)getActivity()).currentRevProgramData;
        // When the activity has no program data, no diagram is added here; a later
        // updateStatusView calls addGraph while graphView is still null.
        if (programData != null) {
            graphView = new RevDiagramView(getActivity(), false, programData);
            setUpGraphWidth();
            if (metrics.density > 0) { float density = metrics.density; }

            graphView.mScale = 1;
            mainLayout.addView(graphView);

            // Masking screenLayout leaves only the size bucket (small, normal, large, xlarge) that
            // the branches below compare.
            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (graphView != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 30;
                    } else {
                        graphView.stepsOnGraphToShow = 30;
                    }
                }
                else {
                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 30;
                    } else {
                        graphView.stepsOnGraphToShow = 30;
                    }
                }
            }
            graphView.invalidate();
        }
        else {
            Toast toast = Toast.makeText(getActivity(), "Program data null", Toast.LENGTH_LONG);
            toast.show();
        }


        // A view built again binds the label of its own grid.
        timeView = null;
        GridView gridView = rootView.findViewById(R.id.gridview);
        // Grid cells are created when the grid is laid out, after this method returns, so timeView
        // is usually still null during the update on the next line and getTimeStringForInt returns
        // before writing text.
        gridView.setAdapter(new TopAdapter(getActivity()));

        updateStatusView();

        return rootView;
    }

    /**
     * Loads the current program's phase start ticks and name codes. The names list must be at
     * least as long as the times list, because the copy loop indexes both by the times count. With
     * no phases, the scale fields keep their previous values and both arrays become empty.
     */
    public void setUpTimeInPhase()
    {
        PhDataBaseConnector dbConnector = new PhDataBaseConnector(getContext());
        int programId = dbConnector.getCurrentProgId();
        ArrayList<Integer> times = dbConnector.getPhaseTimesArrayForProgId(programId);
        ArrayList<String> names = dbConnector.getPhaseNamesArrayForProgId(programId);
        Object[] timesArray = times.toArray();
        Object[] namesArray = names.toArray();

        phaseNumber = timesArray.length;
        if (phaseNumber > 0)
        {
            // The unit count is the last start tick measured in units of ten ticks times
            // kTIME_UNIT, rounded up, plus one. If kTIME_UNIT were 60, a last start of 6000 gives
            // ceil(10) + 1 = 11. LEVEL_MAX_VALUE uses integer division, so 6005 gives 600.
            kTIME_UNIT_NUMBER = (int) Math.ceil((int) timesArray[phaseNumber - 1] / (10 * kTIME_UNIT)) + 1;
            LEVEL_MAX_VALUE = ((int) timesArray[phaseNumber - 1]) / 10;
        }
        materialTimes = new int[phaseNumber];
        materialNames = new String[phaseNumber];

        for (int i = 0; i < phaseNumber; i++)
        {
            materialTimes[i] = (int) timesArray[i];
            materialNames[i] = (String) namesArray[i];
        }
    }

    /**
     * Repeats the diagram setup from onCreateView without the null-data toast. Each call adds a
     * new view to mainLayout, and it needs mainLayout to have been set by onCreateView.
     */
    public void addGraph()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        Resources resources = getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        int dens = metrics.densityDpi;

        setUpTimeInPhase();

        int[] programData = ((MainActivity)getActivity()).currentRevProgramData;
        if (programData != null) {
            graphView = new RevDiagramView(getActivity(), false, programData);
            setUpGraphWidth();
            if (metrics.density > 0) { float density = metrics.density; }

            graphView.mScale = 1;
            mainLayout.addView(graphView);

            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (graphView != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 30;
                    } else {
                        graphView.stepsOnGraphToShow = 30;
                    }
                }
                else {
                    if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        graphView.stepsOnGraphToShow = 30;
                    } else {
                        graphView.stepsOnGraphToShow = 30;
                    }
                }
            }
            graphView.invalidate();
        }
    }

    /**
     * Returns the start tick of a phase, wrapping the index by the array length (index 4 of three
     * phases reads entry 1). An empty array makes the modulo throw ArithmeticException.
     */
    public static float percentForInt(int index)
    {
        return materialTimes[index % materialTimes.length];
    }

    /**
     * MainActivity calls this once it has fresh data to show.
     */
    @Override
    public void onRevDiagramReadyToShow() {
        updateStatusView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The listener is registered on every resume and cleared only in onDestroy, so callbacks can
     * still arrive while the fragment is paused.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity)getActivity()).setOnRevDiagramReadyListener(this);
        setUpGraphWidth();
        updateStatusView();
    }

    @Override
    public void onDestroy()
    {
        ((MainActivity)getActivity()).setOnRevDiagramReadyListener(null);
        super.onDestroy();
    }

    /**
     * Converts the current display size to width and height multiplied by density; the int
     * compound assignment truncates the product.
     */
    private void setUpGraphWidth()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.density > 0)
        {
            graphWidth = metrics.widthPixels;
            graphHeight = metrics.heightPixels;
            graphWidth *= metrics.density;
            graphHeight *= metrics.density;
        }
    }

    /**
     * Recomputes the sizes and re-reads orientation and size bucket from the current
     * Configuration, not from the argument.
     */
    public void screenOrientationChanged(boolean isPortrait)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.density > 0)
        {
            graphWidth = metrics.widthPixels;
            graphHeight = metrics.heightPixels;
            graphWidth *= metrics.density;
            graphHeight *= metrics.density;
        }
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (graphView != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                {
                    graphView.stepsOnGraphToShow = 30;
                }
                else
                {
                    graphView.stepsOnGraphToShow = 30;
                }
            }
            else
            {
                if (size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                {
                    graphView.stepsOnGraphToShow = 30;
                }
                else
                {
                    graphView.stepsOnGraphToShow = 30;
                }
            }
        }
    }

    /**
     * Does nothing once detached from its activity. The step order matters: phase and cycle are
     * copied before the text is built, because getTimeStringForInt reads them.
     */
    public void updateStatusView()
    {
        if (getActivity() == null)
        {
            return;
        }

        (((MainActivity)getActivity())).showProgressBar(false);
        currSt = (((MainActivity)getActivity())).currStatus;

        currentPhaseNumber = currSt.phase;
        currentCycle = currSt.getCycle();
        setUpButtons(currSt.getTime(), currSt.getStarted1());

        getTimeStringForInt(currSt.getTime(), currSt.getIndicatorCmd1(), currSt.getRaSequence1());
        // Status time counts tenths of a second; e.g. 754 gives 75 s, so m = 1 and s = 15. Hours
        // are removed before the minutes are taken, so the mm:ss string wraps every hour.
        int tickSec = (int)(1.0f * currSt.getTime() / 10.0f) + (int) (0 * kTIME_UNIT);
        int h = tickSec/3600;
        tickSec = tickSec - h * 3600;
        int m = tickSec / 60;
        tickSec = tickSec - m * 60;
        int s = tickSec / 1;

        // On the first update without a diagram, the diagram is built and the method returns, so
        // the marker position is set only from the next update on.
        if (graphView == null)
        {
            addGraph();
            return;
        }
        // After the minutes are removed, tickSec is 0–59 seconds; modulo 30 wraps the marker every
        // 30 s (45 s lands on 15 phase widths).
        graphView.currentTick = (tickSec % 30) * graphView.phaseWidth / 1.0f;
        graphView.currentTickString = String.format("%02d:%02d", m, s);

        // RA sequence value 2 is drawn with the grey RA style; any other value clears it.
        if (currSt.getRaSequence1() == 2)
            graphView.showRAGray = true;
        else
            graphView.showRAGray = false;
        graphView.invalidate();
    }

    /**
     * Work in the background is empty; onPostExecute only redraws the shared diagram on the UI
     * thread.
     */
    private class RedrawGraph extends AsyncTask<Canvas, Void, Void>
    {
        @Override
        protected Void doInBackground(Canvas... params)
        {
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            graphView.invalidate();
        }
    }

    /**
     * Maps an indicator command code to text. Code 4 gives an empty string, any code of 8 or more
     * gives "...", and a negative code makes the list lookup throw.
     */
    public static String indicatorCmdForInt(int index)
    {
        ArrayList<String> items = new ArrayList<String>();
        items.add("...");
        items.add("Door Open");
        items.add("Awt Payment");
        items.add("Awt Door Lock");
        items.add("Working");
        items.add("Done!");
        items.add("Error");
        items.add("Pause");

        if (index >= items.size()) return "...";
        else if (index == 4) return "";
        else return items.get(index);
    }

    /**
     * Always returns an empty string; its effect is rewriting timeView, and it does nothing until
     * the grid has bound that view. Example: time 754 with phase starts {0, 300, 900} matches
     * phase 1, so the phase time is 454 ticks, which shows as "00:45", and the total shows as
     * "01:15".
     */
    private String getTimeStringForInt(int time, int indicatorCmd, int raSequence)
    {
        if (timeView == null) return "";

        float tick = time;

        int tickSec = (int)(1.0f * time / 1.0f) + (int) (0 * kTIME_UNIT);
        tickSec = (int)(tickSec/10.0f);
        int h = tickSec/3600;
        tickSec = tickSec - h * 3600;
        int m = tickSec / 60;
        tickSec = tickSec - m * 60;
        int s = tickSec / 1;
        String totalClockStr = String.format("%02d:%02d", m, s);

        int currentTime = 0;
        int currentPhase = 0;

        // Find the phase whose time range contains the current tick
        for (int i = 0; i < phaseNumber; i++)
        {
            // The times are phase start ticks. The last phase has no upper bound. If no range
            // matches, currentTime and currentPhase stay 0.
            if ((tick >= percentForInt(i)) && (i == phaseNumber - 1 || tick < percentForInt(i + 1)))
            {
                currentTime = (int) (tick - percentForInt(i));
                currentPhase = i;
                break;
            }
        }

        int tickSmallSec = currentTime / 10;
        h = tickSmallSec/3600;
        tickSmallSec = tickSmallSec - h * 3600;
        m = tickSmallSec / 60;
        tickSmallSec = tickSmallSec - m * 60;
        s = tickSmallSec / 1;

        String clockStr = String.format("%02d:%02d", m, s);

        // The phase number comes from the status record, while the phase name comes from the range
        // found above. The bracketed value is LEVEL_MAX_VALUE minus the elapsed time in seconds,
        // formatted by GraphView.floatToTime.
        String str =
                "Cycle: " + currentCycle + " " + totalClockStr
                + " (" + GraphView.floatToTime(LEVEL_MAX_VALUE / 1.0f - (tick / 10.0f))
                + ") "
                + "Phase: " + currentPhaseNumber + " " + phaseNameForInt(currentPhase) + " (" + clockStr + ")";

        timeView.setText(str);
        timeView.setTextSize(16);

        // RA sequence 1 adds "+RA" and 2 adds the hold note, both in a smaller font; any other
        // value leaves the 16-size text unchanged.
        if (raSequence == 1)
        {
            timeView.setTextSize(12);
            str = "+RA";
        }
        else if (raSequence == 2)
        {
            timeView.setTextSize(12);
            str = "Reversing on hold";
        }
        else str = "";
        if (str.length() != 0)
        {
            // The note is appended only when the text does not already contain either marker, so
            // it appears at most once.
            if (!timeView.getText().toString().contains("RA") && !timeView.getText().toString().contains("Reversing on hold"))
            {
                timeView.setText(timeView.getText() + "\n[" + str + "]");
            }
        }


        return "";
    }

    /**
     * A started flag of 1 shows "Pause". Otherwise, a time of zero shows "Start" and any other
     * time shows "Resume". Without a bound button, nothing happens.
     */
    public void setUpButtons(int mTime, int started)
    {
        if (startButton == null) return;

        if (started == 1)
        {
            startButton.setText("Pause");
        }
        else if (mTime == 0) // Стартуем с начала
        {
            startButton.setText("Start");
        }
        else // Продолжаем
        {
            startButton.setText("Resume");
        }
    }

    /**
     * Name codes are numeric strings whose value modulo 10 selects one of the ten labels; "13"
     * gives "Wash". A non-numeric code throws NumberFormatException.
     */
    public static String phaseNameForInt(int index)
    {
        if (materialNames == null) return "";
        else if (materialNames.length == 0) return "";

        String[] mPhaseNames = {"Starting", "Pre-Wash", "Drain", "Wash", "Spin", "F. Spin", "Rinse", "Tumbling", "Stopping", "Done!"};
        int value = Integer.parseInt(materialNames[index % materialNames.length]);
        return mPhaseNames[value % 10];
    }

    /**
     * Exposes a single grid cell; getView binds that cell's text to timeView.
     */
    public class TopAdapter extends BaseAdapter
    {
        private final Context mContext;

        public TopAdapter(Context c)
        {
            this.mContext = c;
        }

        public int getCount()
        {
            return 1;
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * The layout is chosen only when no view is recycled: position 2 gets the button element,
         * and every other position gets the long-text element.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                if (position == 2)
                {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_button_element, null);
                }
                else
                {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_element_longtxt, null);
                }
            }

            if (position == 0)
            {
                // Binds only when timeView is null, which is why onCreateView clears it before
                // attaching a new adapter.
                if (timeView == null)
                {
                    TextView textView = convertView.findViewById(R.id.textview_channel);
                    textView.setGravity(Gravity.CENTER);
                    timeView = textView;
                }
            }

            if (position == 1)
            {
                if (phaseLabel == null)
                {
                    TextView textView = convertView.findViewById(R.id.textview_channel);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("PHASE: ");
                    phaseLabel = textView;
                }
            }

            // onCreateView has already set startButton from the main layout, so this branch binds
            // a button only when that field is null.
            if (position == 2)
            {
                if (startButton == null)
                {
                    Button button = convertView.findViewById(R.id.button);
                    button.setGravity(Gravity.CENTER);
                    button.setText("N/A");
                    startButton = button;

                    startButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            (((MainActivity)getActivity())).startTimer(startButton);
                        }
                    });
                }
            }

            return convertView;
        }
    }

    private void drawGraph()
    {

    }

}
