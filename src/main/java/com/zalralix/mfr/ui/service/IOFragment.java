/*
 * Builds a status screen from one inflated layout holding three grids: a one-cell top grid whose
 * cell becomes the time line, and two channel grids whose label cells are stored in the shared
 * arrOfData array at indices 0–12 and 13–20. On resume the fragment registers as the activity's
 * service-ready listener. Each updateStatusView pass (from onResume, onServiceReadyToShow or an
 * orientation change) resets every stored cell to black, turns cells red for set bits in the
 * current Status input and output words, and refreshes the switch, the start button and the time
 * line. Phase timing comes from setUpTimeInPhase, which loads the current program's cumulative
 * phase times from the database into static arrays that the time line reads. Cells exist only once
 * the grid adapters have built them, so every loop over arrOfData skips null entries.
 */
package com.zalralix.mfr.ui.service;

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

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.GraphView;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.PhNameGenerator;
import com.zalralix.mfr.R;
import com.zalralix.mfr.Status;

import java.util.ArrayList;

public class IOFragment extends Fragment implements MainActivity.OnServiceReadyListener {
    /**
     * Global index of the last position-0 channel cell that was stored. A position-0 cell is
     * stored only when its index is above this value, and onCreateView resets it to -1 so each new
     * view can store its cells again.
     */
    private static int lastStoredStartIndex = -1;

    private View mainView = null;
    private LayoutInflater mainInflater = null;
    /**
     * Holds the channel label cells by global index, filled lazily by ChannelsAdapter; resetViews
     * tags each cell with its index plus 20.
     */
    public TextView[] arrOfData = null;
    public TextView timeView = null;
    public TextView phaseLabel = null;
    public Button startButton = null;
    public Switch serviceOnOff = null;
    /**
     * Matches the 13 labels of channels_1 plus the 8 of channels_2, the only two arrays given to
     * adapters.
     */
    public int kNUMBER_OF_ELEMENTS = 21;

    private FrameLayout mFrameLayout = null;

    public byte currentPhaseNumber = 0;
    public long currentCycle = 0;
    /**
     * Set to 1 when the activity's status reports op mode 3 and to 0 otherwise; underlineViews
     * uses it to decide underlining.
     */
    public int isServiceOn = 0;
    GridView grid1 = null;
    public TextView tvDummy = null;

    /**
     * These labels fill global indices 0–12, the range that underlineViews underlines while op
     * mode is 3.
     */
    String[] channels_1 = {
            "\u21E012-14 SHORT", "\u21E028-30 SOFTNER", "\u21E026-32 COLD W.", "\u21E034-40 HOT",
            "\u21E044-46 RINSE", "\u21E042-48 COLD W.", "\u21E051-53 D.RELEASE", "\u21E049-55 D.LOCK",
            "\u21E050-56 COLD W.", "\u21E057-63 L.ONE", "\u21E058-64 D.VALVE", "\u21E067-69 WASH", "\u21E065-71 SPIN"};
    String[] channels_3 = {"", "", "", ""};
    String[] channels_4 = {"\u21E2SHORT", "", "", "\u21E2D. LOCKED", "65-71 SPIN", ""};
    String[] channels_5 = {"", "", "", ""};
    /**
     * These labels fill global indices 13–20 through the adapter created with start index 13.
     */
    String[] channels_2 = {"\u21E2SHORT", "\u21E2W.INSIDE", "\u21E2D. LOCKED", "\u21E3RA", "\u21E3RESET", "\u21E3PAY",
            "\u21E3OPT", "\u21E3AUX"};

    /**
     * The override has an empty body and does not call super, so a Bundle passed here is not kept
     * by the fragment.
     */
    @Override
    public void setArguments(Bundle args) {
    }


    /**
     * These three statics start from ConstantsMFR at class load. setUpTimeInPhase overwrites
     * kTIME_UNIT_NUMBER and LEVEL_MAX_VALUE when the program has phases, and the new values stay
     * for later fragment instances.
     */
    public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
    /**
     * Used by the time line as the total run length in seconds, from which elapsed seconds are
     * subtracted.
     */
    public static float LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1.0f;
    /**
     * Phase count and per-phase arrays for the current program, written by setUpTimeInPhase and
     * read by getTimeStringForInt and percentForInt.
     */
    public static int phaseNumber;
    public static int[] materialTimes;
    public static String[] materialNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFrameLayout = new FrameLayout(getContext());

        // Reset so that both channel adapters of this new view can store their position-0 cells in
        // the new arrOfData.
        lastStoredStartIndex = -1;
        // Cleared so the new top grid gives the time line of this view.
        timeView = null;

        // Inflated without a parent; the fragment framework attaches the returned root.
        View rootView = inflater.inflate(R.layout.io_grid_layout_1, null);
        mainView = rootView;

        // The button is bound here, before any adapter runs, so TopAdapter's position-2 branch,
        // which only fills a null startButton, leaves this one in place.
        startButton = (Button) rootView.findViewById(R.id.start_updates_status);
        startButton.setText("N/A");
        // The button itself is passed to the activity's startTimer, which receives the view it may
        // update.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).startTimer(startButton);
            }
        });

        serviceOnOff = rootView.findViewById(R.id.switch_diff1);
        // Every branch inside enables the switch; when mAuth is null the switch keeps the enabled
        // state it was inflated with.
        if (((MainActivity) getActivity()).mAuth != null) {
            if (((MainActivity) getActivity()).mAuth.getCurrentUser() != null) {
                if ((MainActivity.mUserRole != ConstantsMFR.kRoleNotActivated) && (MainActivity.mUserRole != ConstantsMFR.kRoleOwner)) {
                    serviceOnOff.setEnabled(true);
                } else {
                    serviceOnOff.setEnabled(true);
                }
            } else {
                serviceOnOff.setEnabled(true);
            }
        }

        // A fresh array per view; its entries stay null until the GridViews lay out and call
        // getView.
        arrOfData = new TextView[kNUMBER_OF_ELEMENTS];

        GridView grid = (GridView) rootView.findViewById(R.id.gridview);
        grid.setAdapter(new TopAdapter(getActivity()));

        grid1 = (GridView) rootView.findViewById(R.id.gridview_1);
        ChannelsAdapter adapter = new ChannelsAdapter(getActivity(), channels_1, 0);
        grid1.setAdapter(adapter);

        // The start index 13 equals channels_1.length, so the second grid's cells follow the first
        // grid's cells in arrOfData.
        ChannelsAdapter adapter2 = new ChannelsAdapter(getActivity(), channels_2, 13);
        GridView grid2 = (GridView) rootView.findViewById(R.id.gridview_2);
        grid2.setAdapter(adapter2);

        // Loads phase times before onResume first draws the time line, which needs materialTimes
        // and phaseNumber.
        setUpTimeInPhase();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Unregisters the listener that onResume registers, so the activity no longer calls back into
     * this fragment.
     */
    public void onDestroy() {
        ((MainActivity) getActivity()).setOnServiceReadyListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setOnServiceReadyListener(this);
        // resetViews must run before underlineViews, because underlineViews reads the Integer tag
        // that resetViews sets on each cell.
        resetViews();
        updateStatusView();
        underlineViews();
        setUpSwitch();

    }

    /**
     * The tag is 20 while the checked state is changed from code and 21 afterwards, in both
     * branches; the switch is checked only for op mode 3.
     */
    public void refreshOnOffSwitch() {
        serviceOnOff.setTag(20);
        if (MainActivity.currentOpMode == 3) {
            serviceOnOff.setChecked(true);
            serviceOnOff.setTag(21);
        } else {
            serviceOnOff.setChecked(false);
            serviceOnOff.setTag(21);
        }
    }

    public void refreshViews() {

    }

    /**
     * User taps reach MainActivity.serviceOnOff through the click listener, while setChecked calls
     * made from code fire only the empty checked-change listener. Both branches of the op-mode
     * test pass the switch and its new checked state.
     */
    public void setUpSwitch() {
        serviceOnOff.setTag(20);

        serviceOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Switch switch1 = ((Switch) view);

                if (((MainActivity) getActivity()).currStatus.getOpMode() != 3) {
                    ((MainActivity) getActivity()).serviceOnOff(switch1, switch1.isChecked());
                } else {
                    ((MainActivity) getActivity()).serviceOnOff(switch1, switch1.isChecked());
                }
            }
        });

        // An empty listener replaces any earlier checked-change listener, so refreshOnOffSwitch's
        // setChecked calls cause no further action.
        serviceOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

    }

    @Override
    public void onServiceReadyToShow() {
        updateStatusView();
    }

    /**
     * Underlines cells with tag minus 20 below 13 while op mode is 3 and removes the underline
     * otherwise. For example, tag 32 gives 12 and is underlined, while tag 33 gives 13 and is not.
     * When currStatus is null, isServiceOn keeps its previous value.
     */
    public void underlineViews() {
        if (((MainActivity) getActivity()) == null) {
            return;
        }
        int i = 0;
        refreshViews();
        if (((MainActivity) getActivity()).currStatus != null) {
            if (((MainActivity) getActivity()).currStatus.getOpMode() == 3) {
                isServiceOn = 1;
            } else {
                isServiceOn = 0;
            }
        }
        for (i = 0; i < kNUMBER_OF_ELEMENTS; i++) {
            if (arrOfData[i] == null) {
                continue;
            }
            if (((Integer) arrOfData[i].getTag() - 20) < 13) {
                if (isServiceOn == 1) {
                    arrOfData[i].setPaintFlags(arrOfData[i].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // tvDummy is handled inside the loop, so it changes only when at least one
                    // stored cell falls in the 0–12 range.
                    if (tvDummy != null) {
                        tvDummy.setPaintFlags(tvDummy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                } else {
                    if ((arrOfData[i].getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
                        arrOfData[i].setPaintFlags(arrOfData[i].getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    }
                    if (tvDummy != null) {
                        if ((tvDummy.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
                            tvDummy.setPaintFlags(tvDummy.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns early without an activity. Otherwise each stored cell goes back to black and gets
     * the tag index plus 20, for example index 5 gets 25. Its click handler passes the view to
     * MainActivity.checkChannel.
     */
    public void resetViews() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getResources() == null) {
            return;
        }
        int i;
        for (i = 0; i < kNUMBER_OF_ELEMENTS; i++) {
            if (arrOfData[i] == null) {
                continue;
            }
            arrOfData[i].setTextColor(getActivity().getResources().getColor(R.color.black, getActivity().getTheme()));
            arrOfData[i].setTag(i + 20);
            arrOfData[i].setClickable(true);
            arrOfData[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).checkChannel(v);
                }
            });
        }

    }

    public void inflateTextViews() {

    }

    /**
     * The flag is not read. The method repeats onResume's refresh without re-registering the
     * listener.
     */
    public void screenOrientationChanged(boolean orientation) {
        resetViews();
        updateStatusView();
        setUpSwitch();
        underlineViews();
    }

    /**
     * Exits early when there is no activity or when cell 0 has not been built yet, so nothing is
     * coloured before the first channel grid is laid out. Colours build on resetViews' black, so a
     * cell turns red only for bits set in this status.
     */
    public void updateStatusView() {
        if (((MainActivity) getActivity()) == null) {
            return;
        }
        resetViews();
        underlineViews();
        if (arrOfData[0] == null) {
            return;
        }
        Status status = ((MainActivity) getActivity()).currStatus;

        refreshOnOffSwitch();

        // Kept in fields because getTimeStringForInt reads currentPhaseNumber and currentCycle
        // rather than the status object.
        currentPhaseNumber = status.phase;
        currentCycle = status.getCycle();
        if (((MainActivity) getActivity()).currStatus != null) {
            if (((MainActivity) getActivity()).currStatus.getOpMode() == 3) {
                isServiceOn = 1;
            } else {
                isServiceOn = 0;
            }
        }
        setUpButtons(status.getTime(), status.getStarted1());
        // The returned string is ignored; the method's effect is writing timeView.
        getTimeStringForInt(status.getTime(), status.getIndicatorCmd1(), status.getRaSequence1());

        // Each word is padded to 16 binary digits, so charAt(k) reads bit 15-k. For example,
        // inputs 0x2000 (bit 13) give "0010000000000000", and charAt(2) is '1'. A value wider than
        // 16 bits gives a longer string, which shifts every position.
        String in_bin = String.format("%16s",
                Long.toBinaryString(status.getInputs())).replace(" ", "0");
        String out_bin = String.format("%16s",
                Long.toBinaryString(status.getOutputs())).replace(" ", "0");
        String out_bin2 = String.format("%16s",
                Long.toBinaryString(status.getOutputs2())).replace(" ", "0");

        // Input positions map to cells: 2→16, 5→13, 0→14, 14→7, 4→15, 3→17, 1→18, 6→19, 7→20,
        // 10→10, 11→4, 9→11, 8→6, 12→3, 13→0. Each cell is checked for null before colouring.
        if (in_bin.charAt(2) == '1') {
            if (arrOfData[16] != null) {
                arrOfData[16].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(5) == '1') {
            if (arrOfData[13] != null) {
                arrOfData[13].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(0) == '1') {

            if (arrOfData[14] != null) {
                arrOfData[14].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(14) == '1') {

            if (arrOfData[7] != null) {
                arrOfData[7].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(4) == '1') {

            if (arrOfData[15] != null) {
                arrOfData[15].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(3) == '1') {

            if (arrOfData[17] != null) {
                arrOfData[17].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(1) == '1') {

            if (arrOfData[18] != null) {
                arrOfData[18].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }

        if (in_bin.charAt(6) == '1') {

            if (arrOfData[19] != null) {
                arrOfData[19].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(7) == '1') {

            if (arrOfData[20] != null) {
                arrOfData[20].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }

        if (in_bin.charAt(10) == '1') {

            if (arrOfData[10] != null) {
                arrOfData[10].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(11) == '1') {

            if (arrOfData[4] != null) {
                arrOfData[4].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(9) == '1') {

            if (arrOfData[11] != null) {
                arrOfData[11].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(8) == '1') {

            if (arrOfData[6] != null) {
                arrOfData[6].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        // Output-word positions map to cells: 11→5, 14→9, 12→8, 9→2, 10→1, 13→12.
        if (out_bin.charAt(11) == '1') {
            if (arrOfData[5] != null) {
                arrOfData[5].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (out_bin.charAt(14) == '1') {
            if (arrOfData[9] != null) {
                arrOfData[9].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(12) == '1') {
            if (arrOfData[3] != null) {
                arrOfData[3].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (out_bin.charAt(12) == '1') {
            if (arrOfData[8] != null) {
                arrOfData[8].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (out_bin.charAt(9) == '1') {
            if (arrOfData[2] != null) {
                arrOfData[2].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (out_bin.charAt(10) == '1') {
            if (arrOfData[1] != null) {
                arrOfData[1].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (out_bin.charAt(13) == '1') {
            if (arrOfData[12] != null) {
                arrOfData[12].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        if (in_bin.charAt(13) == '1') {
            if (arrOfData[0] != null) {
                arrOfData[0].setTextColor(getActivity().getResources().getColor(R.color.colorRed, getActivity().getTheme()));
            }
        }
        out_bin2.charAt(2);
        out_bin2.charAt(3);

    }

    /**
     * time is in tenths of a second. The method writes one line to timeView holding the cycle, the
     * elapsed minutes and seconds, the remaining time, the phase number and name, and the time
     * spent in the phase. It adds a second line for sequence 1 or 2.
     */
    private String getTimeStringForInt(int time, int command, int sequence) {
        int tenth = 0;
        int seconds = 0;
        int sec = 0;
        int min = 0;
        int hrs = 0;
        int i = 0;
        int phaseTenth = 0;
        int phaseMin = 0;
        int phaseSeconds = 0;

        if (timeView == null) {
            return "";
        }

        // The float arithmetic adds zero and divides by one, so time is unchanged for values a
        // float holds exactly (up to 2^24).
        time = (int) ((int) (time * 1.0f / 1.0f + (int) (kTIME_UNIT * 0.0f)));


        tenth = time;
        // Example: 1234 tenths gives 123 s, then 0 h, 2 min and 3 s. The minutes exclude whole
        // hours, and the text shows only minutes and seconds.
        sec = (int) ((tenth) / 10.0f);
        hrs = sec / 3600;
        min = (sec - (hrs * 3600)) / 60;
        seconds = (sec - (hrs * 3600) - (min * 60)) / 1;


        // materialTimes holds cumulative phase start times in tenths, and phase i covers
        // [times[i], times[i+1]). The last phase has no upper bound.
        for (i = 0; i < phaseNumber; i++) {
            // Example with materialTimes {0, 600, 1500}: time 900 matches i = 1 and gives
            // phaseTenth 300, shown as 00:30. Time 2000 matches the last phase with 500. The i ==
            // phaseNumber - 1 test is checked first, so percentForInt(i + 1) is never read past
            // the last phase.
            if ((time >= percentForInt(i)) && (i == phaseNumber - 1 || time < percentForInt(i + 1))) {
                phaseTenth = (int) (time - percentForInt(i));
                break;
            }
        }
        // No matching phase: show the first phase with zero elapsed time
        if (i >= phaseNumber) {
            i = 0;
            phaseTenth = 0;
        }
        sec = phaseTenth / 10;
        hrs = sec / 3600;
        phaseMin = (sec - (hrs * 3600)) / 60;
        phaseSeconds = (sec - (hrs * 3600) - (phaseMin * 60)) / 1;

        String cycle = "";
        String red_phase;
        String raSequence = "";
        // The number comes from the status, while the name is looked up by the phase position
        // found in the loop above.
        red_phase = " Phase: " + currentPhaseNumber + " " + phaseNameForInt(i);
        cycle = "Cycle: " + currentCycle + " ";
        // The bracketed value is LEVEL_MAX_VALUE minus elapsed seconds. For example, 150 minus
        // 90.0 for time 900 leaves 60.0, which is formatted by GraphView.floatToTime.
        timeView.setText(cycle + String.format("%02d:%02d", min, seconds) + " (" + GraphView.floatToTime(LEVEL_MAX_VALUE / 1.0f - (float) (time / 10.0f))
                + ")" + red_phase + " (" + String.format("%02d:%02d", phaseMin, phaseSeconds) + ")");

        if (sequence == 1) {
            raSequence = "+RA";
        } else if (sequence == 2) {
            raSequence = "Reversing on hold";
        }

        // The text was just replaced by setText, so this check matches only "RA" or "Reversing on
        // hold" already present in the new line, for example inside a phase name.
        if (raSequence.length() != 0) {
            if (!timeView.getText().toString().contains("RA")
                    && !timeView.getText().toString().contains("Reversing on hold")) {
                timeView.setText(timeView.getText() + "\n[" + raSequence + "]");
            }
        }

        return "";
    }

    /**
     * started 1 means running, so the label is Pause. A stopped timer at time 0 shows Start, and
     * one stopped part-way shows Resume.
     */
    public void setUpButtons(int time, int started) {
        if (started == 1) {
            startButton.setText("Pause");
        } else {
            if ((time) == 0) {
                startButton.setText("Start");
            } else {
                startButton.setText("Resume");
            }
        }
    }

    /**
     * The modulo wraps the index into the array. Callers here pass in-range indices, so the index
     * is unchanged. An empty materialTimes makes the int modulo throw ArithmeticException.
     */
    public static float percentForInt(int i) {
        i = i % (materialTimes.length);
        return materialTimes[i];
    }

    /**
     * Greys every stored cell; the next resetViews call, through updateStatusView or onResume,
     * sets them back to black.
     */
    public void showUndefined() {
        int i;
        for (i = 0; i < kNUMBER_OF_ELEMENTS; i++) {
            if (arrOfData[i] == null) {
                continue;
            }
            arrOfData[i].setTextColor(Color.LTGRAY);
        }
    }

    /**
     * A new generator is built on every call, and therefore on every time-line update. The name is
     * read from the static PhNameGenerator.phNamesList after findPhaseNames runs, not from
     * materialNames.
     */
    public String phaseNameForInt(int i) {

        PhNameGenerator generator = new PhNameGenerator();
        generator.setActivity((MainActivity) getActivity());
        generator.findPhaseNames();

        try {
            // Names are indexed by phase position; a null list or a missing name gives "".
            return PhNameGenerator.phNamesList.get(i);
        } catch (NullPointerException | IndexOutOfBoundsException exc) {
            return "";
        }
    }

    /**
     * Reads the current program id and its phase times (tenths) and names from the database. It
     * fills phaseNumber, materialTimes and materialNames, and rescales the time constants from the
     * last phase time.
     */
    public void setUpTimeInPhase() {
        int progId;
        PhDataBaseConnector db = new PhDataBaseConnector(this.getContext());
        ArrayList<Integer> timeArray;
        ArrayList<String> phaseNameArray;
        Object[] percent = null;
        Object[] phaseName = null;
        int len = 0;
        int i = 0;

        progId = db.getCurrentProgId();
        timeArray = db.getPhaseTimesArrayForProgId(progId);
        phaseNameArray = db.getPhaseNamesArrayForProgId(progId);

        percent = timeArray.toArray();
        phaseName = phaseNameArray.toArray();

        len = percent.length;
        phaseNumber = len;

        if (len > 0) {
            // Example: a last time of 1500 tenths with kTIME_UNIT 30 gives ceil(1500 / 300) + 1 =
            // 6 units, and LEVEL_MAX_VALUE becomes 1500 / 10 = 150 seconds. For an empty program
            // both keep their earlier values.
            kTIME_UNIT_NUMBER = (int) (Math.ceil((((int) percent[len - 1] / (kTIME_UNIT * 10.0f)))) + 1);
            LEVEL_MAX_VALUE = (int) percent[len - 1] / 10;
        }

        materialTimes = new int[len];
        materialNames = new String[len];

        // Names are paired with times by index, so the names list needs at least as many entries
        // as the times list.
        for (i = 0; i < len; i++) {
            materialTimes[i] = ((Integer) percent[i]).intValue();
            materialNames[i] = (String) phaseName[i];
        }

        return;
    }

    /**
     * getCount returns 1, so the GridView asks only for position 0, the time cell; the position 1
     * and 2 branches run only if those positions are requested.
     */
    public class TopAdapter extends BaseAdapter {
        private final Context mContext;

        public TopAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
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
            // Position 2 would use the button layout; every other position uses the long-text
            // cell.
            if (convertView == null) {
                if (position == 2) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_button_element, null);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_element_longtxt, null);
                }
            }
            // Only the first view built for position 0 since onCreateView becomes timeView. Later
            // rebuilds of that cell are returned but not stored.
            if ((position == 0) && (timeView == null)) {
                TextView textView = (TextView) convertView.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER);
                textView.setText("TIME: ");

                timeView = textView;
            }
            if ((position == 1) && (phaseLabel == null)) {
                TextView textView = (TextView) convertView.findViewById(R.id.textview_channel);
                textView.setGravity(Gravity.CENTER);
                textView.setText("PHASE: ");

                phaseLabel = textView;
            }
            if ((position == 2) && (startButton == null)) {
                Button button = (Button) convertView.findViewById(R.id.button);
                button.setGravity(Gravity.CENTER);
                button.setText("N/A");//Start/Pause button

                startButton = button;

                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).startTimer(startButton);
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Maps each local grid position to arrOfData index startIndexInGeneralArray + position. A
     * label is registered only when a new cell is inflated, so a recycled convertView keeps the
     * index it was first stored under.
     */
    public class ChannelsAdapter extends BaseAdapter {
        private final Context mContext;
        private final String[] channels;
        private final int startIndexInGeneralArray;

        public ChannelsAdapter(Context c, String[] channels, int startIndexInGeneralArray) {
            mContext = c;
            this.channels = channels;
            this.startIndexInGeneralArray = startIndexInGeneralArray;
        }

        @Override
        public int getCount() {
            return channels.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the stored cell for the position, or null if that cell has not been built
            // yet.
            return arrOfData[position + startIndexInGeneralArray];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_element_layout, null);

                TextView textView = (TextView) convertView.findViewById(R.id.textview_channel);

                // Trace: the first grid's position 0 stores index 0 (0 > -1) and sets the marker
                // to 0. The second grid's position 0 stores index 13 and sets it to 13. A later
                // new cell for the first grid's position 0 fails 0 < 13 and is not stored.
                if ((position == 0) && (lastStoredStartIndex < (startIndexInGeneralArray + position))) {
                    arrOfData[startIndexInGeneralArray + position] = textView;
                    lastStoredStartIndex = startIndexInGeneralArray + position;
                } else if (position > 0) {
                    arrOfData[startIndexInGeneralArray + position] = textView;
                }

                textView.setText(channels[position]);

            }

            return convertView;
        }

        public class ViewHolder {
            public TextView text;
        }
    }

}
