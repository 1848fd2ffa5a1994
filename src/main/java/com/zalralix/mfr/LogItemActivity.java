/*
 * Shows one stored log record as a fixed 24-row text list. onCreate reads the record position from
 * the currentStatusIndex extra, loads every LogStatus through DataBaseConnector, and fills a
 * LogDataListAdapter with placeholder rows. It then calls refreshList, which loads the records
 * again and turns the input and two output bit masks into joined labels from the ConstantsMFR
 * tables. refreshList writes each Status field into its own row and notifies the adapter. The
 * shared dbConnector field is what refreshList reads, so refreshList does nothing until onCreate
 * has set it.
 */
package com.zalralix.mfr;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.zalralix.mfr.ui.statusdata.StatusDataFragment;

import java.util.ArrayList;

public class LogItemActivity extends ListActivity {
    /**
     * Position in the list returned by getLogStatuses; stays 0 when the intent has no
     * currentStatusIndex extra.
     */
    private int statusIndex = 0;
    DataBaseConnector dbConnector = null;
    private Status currSt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channel_set_list);

        Intent intentFromMain = getIntent();
        if (intentFromMain.hasExtra("currentStatusIndex")) {
            statusIndex = intentFromMain.getIntExtra("currentStatusIndex", 0);
        }

        dbConnector = new DataBaseConnector(this);
        ArrayList<LogStatus> listOfLogStatuses = dbConnector.getLogStatuses();
        ArrayList<Status> statuses = new ArrayList<Status>();
        for (int i = 0; i < listOfLogStatuses.size(); i++) {
            statuses.add(listOfLogStatuses.get(i).data);
        }
        // ArrayList.get throws for a position past the end of the stored list, so the extra must
        // name an existing record.
        currSt = statuses.get(statusIndex);

        // Only the length of this array is used: it sets 24 placeholder rows, one for each field
        // that refreshList writes at positions 0 through 23.
        String[] progStrs = new String[24];
        ArrayList<String> strs = new ArrayList<String>();
        for (int i = 0; i < progStrs.length; i++) {
            strs.add("Downloading...");
        }
        Resources r = getResources();
        // refreshList casts getListAdapter to LogDataListAdapter and sets entries 0 to 23 of its
        // data list, so the adapter must be of this type and hold at least 24 rows.
        setListAdapter(new LogDataListAdapter(this, strs, r));

        refreshList(statusIndex);
    }

    public void refreshList(int index) {
        Log.w("LogItem", "refreshList:: statusIndex = " + index);
        // A negative index, or a call made before onCreate has created dbConnector, leaves the
        // rows as they are.
        if (index < 0) return;

        if (dbConnector == null) return;
        // The records are reloaded on each call, so the rows show the database as it is now rather
        // than the list read in onCreate.
        ArrayList<LogStatus> listOfLogStatuses = dbConnector.getLogStatuses();
        ArrayList<Status> statuses = new ArrayList<Status>();
        for (int i = 0; i < listOfLogStatuses.size(); i++) {
            statuses.add(listOfLogStatuses.get(i).data);
        }
        currSt = statuses.get(index);

        // LogStatus.data starts as null, so a record without a Status is only logged and the rows
        // keep their old text.
        if (currSt == null) {
            Log.w("LogItem", "currSt = null");
            return;
        }
        // The mask is written as 16 binary digits, most significant first, so position i stands
        // for bit 15 - i; inputs 5 gives 0000000000000101, and InputInfo[13] and InputInfo[15] are
        // joined with no separator.
        String input = String.format("%16s", Long.toBinaryString(currSt.getInputs())).replace(" ", "0");

        String inputs = "";
        String out1 = "";
        String out2 = "";
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '1') {
                inputs = inputs + ConstantsMFR.InputInfo[i];
            }
        }

        // The same decoding applies to both output masks, using the Output1Info and Output2Info
        // tables.
        String output1 = String.format("%16s", Long.toBinaryString(currSt.getOutputs())).replace(" ", "0");
        for (int i = 0; i < output1.length(); i++) {
            if (output1.charAt(i) == '1') {
                out1 = out1 + ConstantsMFR.Output1Info[i];
            }
        }

        String output2 = String.format("%16s", Long.toBinaryString(currSt.getOutputs2())).replace(" ", "0");
        for (int i = 0; i < output2.length(); i++) {
            if (output2.charAt(i) == '1') {
                out2 = out2 + ConstantsMFR.Output2Info[i];
            }
        }

        ((LogDataListAdapter) getListAdapter()).data.set(0, "time=" + currSt.getTime() + " (" + LogAdapter.intToTime(currSt.getTime()) + ")");
        ((LogDataListAdapter) getListAdapter()).data.set(1, "cycle=" + currSt.getCycle());
        ((LogDataListAdapter) getListAdapter()).data.set(2, "log=" + currSt.getLog());
        ((LogDataListAdapter) getListAdapter()).data.set(3, "session=" + currSt.getSession());
        ((LogDataListAdapter) getListAdapter()).data.set(4, "input=" + inputs);
        ((LogDataListAdapter) getListAdapter()).data.set(5, "out=" + out1);
        ((LogDataListAdapter) getListAdapter()).data.set(6, "out2=" + out2);
        ((LogDataListAdapter) getListAdapter()).data.set(7, "fuse1=" + currSt.getFuse1());
        ((LogDataListAdapter) getListAdapter()).data.set(8, "fuse2=" + currSt.getFuse2());
        ((LogDataListAdapter) getListAdapter()).data.set(9, "fuse3=" + currSt.getFuse3());
        ((LogDataListAdapter) getListAdapter()).data.set(10, "opMode= " + currSt.getOpMode());
        ((LogDataListAdapter) getListAdapter()).data.set(11, "mem= " + currSt.getMem1());
        ((LogDataListAdapter) getListAdapter()).data.set(12, "indicatorCmd= " + currSt.getIndicatorCmd1());
        ((LogDataListAdapter) getListAdapter()).data.set(13, "indicatorType= " + StatusDataFragment.indicatiorTypeForInt(currSt.getIndicatorType1()));
        ((LogDataListAdapter) getListAdapter()).data.set(14, "raSequence= " + currSt.getRaSequence1());
        ((LogDataListAdapter) getListAdapter()).data.set(15, "resetSource= " + StatusDataFragment.resetSourceForInt(currSt.getResetSource1()));
        ((LogDataListAdapter) getListAdapter()).data.set(16, "fw= " + currSt.getFw1());
        ((LogDataListAdapter) getListAdapter()).data.set(17, "modelId= " + currSt.getModelId2());
        ((LogDataListAdapter) getListAdapter()).data.set(18, "progId= " + currSt.getProgId2());
        ((LogDataListAdapter) getListAdapter()).data.set(19, "reserved= " + currSt.getReserved());
        ((LogDataListAdapter) getListAdapter()).data.set(20, "phase= " + (int) currSt.phase);
        ((LogDataListAdapter) getListAdapter()).data.set(21, "sessionClosed= " + currSt.getSessionClosed1());
        ((LogDataListAdapter) getListAdapter()).data.set(22, "startSequence= " + currSt.getStartSequence1());
        ((LogDataListAdapter) getListAdapter()).data.set(23, "stopSequence= " + currSt.getStopSequence1());
        (((LogDataListAdapter) getListAdapter())).notifyDataSetChanged();
    }

    /**
     * Adds no handling of its own, so the rows already set stay as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
