/*
 * Shows the fields of one stored log status as 24 labelled text rows. onCreate registers the
 * fragment as the activity's log-item listener, takes the selected index from the activity, fills
 * the list with placeholders and calls refreshList, which the activity can also call later with
 * another index. refreshList reads every status from the database, picks one by position and
 * writes each field into a fixed row, turning the three 16-bit input and output masks into
 * concatenated labels.
 */
package com.zalralix.mfr.ui.log;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.ListFragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.DataBaseConnector;
import com.zalralix.mfr.LogAdapter;
import com.zalralix.mfr.LogDataListAdapter;
import com.zalralix.mfr.LogStatus;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.Status;
import com.zalralix.mfr.ui.statusdata.StatusDataFragment;

import java.util.ArrayList;

public class LogItemFragment extends ListFragment implements MainActivity.OnLogItemReadyListener {

    private int statusIndex = 0;
    private Status currSt;
    DataBaseConnector dbConnector = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).setOnLogItemReadyListener(this);

        // Must be a valid position in the stored statuses; the get below throws
        // IndexOutOfBoundsException otherwise, including on an empty log.
        statusIndex = ((MainActivity) getActivity()).statusIndexLogItem;
        Log.w("LogItem", "statusIndex = "+statusIndex);



        dbConnector = new DataBaseConnector((MainActivity) getActivity());
        ArrayList<LogStatus> list = dbConnector.getLogStatuses();
        ArrayList<Status> currentList = new ArrayList<Status>();

        for(int i = 0; i < list.size(); i++){
            currentList.add(list.get(i).data);
        }
        currSt = currentList.get(statusIndex);


        ArrayList<String> dataList = new ArrayList<String>();
        // Exactly 24 placeholder rows, one per slot that refreshList overwrites with set(); fewer
        // rows would make those set calls throw.
        for(int i = 0; i < 24; i++) {
            dataList.add("Downloading...");
        }
        Resources res = getResources();

        setListAdapter(new LogDataListAdapter(getActivity(), dataList, res));

        refreshList(statusIndex);


    }

    /**
     * Reloads all statuses on each call, so the index refers to their current database order. A
     * negative index or a missing connector leaves the rows unchanged, and an index past the end
     * throws. Row positions are fixed: 0 holds the time with its formatted form, 4 to 6 the
     * decoded masks, 20 the phase cast to int.
     */
    @Override
    public void refreshList(int index){
        Log.w("LogItem", "refreshList:: statusIndex = "+index);
        if(index < 0) return;
        if(dbConnector == null) return;

        ArrayList<LogStatus> list = dbConnector.getLogStatuses();
        ArrayList<Status> currentList = new ArrayList<Status>();

        for(int i = 0; i < list.size(); i++){
            currentList.add(list.get(i).data);
        }

        currSt = currentList.get(index);

        // A null entry at that position leaves the previous row text in place.
        if(currSt == null){
            Log.w("LogItem", "currSt = null");
            return;
        }

        // Pads the binary form to 16 characters with leading zeros, so character j stands for bit
        // 15 - j. Example: getInputs() = 5 gives "101", padded to "0000000000000101", so only j =
        // 13 and j = 15 are '1'.
        String inputsBinary = String.format("%16s", Long.toBinaryString(currSt.getInputs())).replace(" ", "0");
        String outputs1Binary = String.format("%16s", Long.toBinaryString(currSt.getOutputs())).replace(" ", "0");
        String outputs2Binary = String.format("%16s", Long.toBinaryString(currSt.getOutputs2())).replace(" ", "0");


        // These strings stay empty when no bit is set, giving rows such as "input=".
        String inputs = "";
        String outputs1 = "";
        String outputs2 = "";

        // Each set bit appends its label with no separator, from the highest bit down; for the
        // example above that is InputInfo[13] followed by InputInfo[15].
        for(int j = 0; j < inputsBinary.length(); j++){
            if(inputsBinary.charAt(j) == '1'){
                inputs = inputs + ConstantsMFR.InputInfo[j];
            }
        }
        for(int j = 0; j < outputs1Binary.length(); j++){
            if(outputs1Binary.charAt(j) == '1'){
                outputs1 = outputs1 + ConstantsMFR.Output1Info[j];
            }
        }
        for(int j = 0; j < outputs2Binary.length(); j++){
            if(outputs2Binary.charAt(j) == '1'){
                outputs2 = outputs2 + ConstantsMFR.Output2Info[j];
            }
        }

        ((LogDataListAdapter) getListAdapter()).data.set(0,"time="+currSt.getTime() + "" +
                " ("+LogAdapter.intToTime(currSt.getTime())+")" );
        ((LogDataListAdapter) getListAdapter()).data.set(1,"cycle="+currSt.getCycle());
        ((LogDataListAdapter) getListAdapter()).data.set(2,"log="+currSt.getLog());
        ((LogDataListAdapter) getListAdapter()).data.set(3,"session="+currSt.getSession());
        ((LogDataListAdapter) getListAdapter()).data.set(4,"input="+inputs);
        ((LogDataListAdapter) getListAdapter()).data.set(5,"out="+outputs1);
        ((LogDataListAdapter) getListAdapter()).data.set(6,"out2="+outputs2);
        ((LogDataListAdapter) getListAdapter()).data.set(7,"fuse1="+currSt.getFuse1());
        ((LogDataListAdapter) getListAdapter()).data.set(8,"fuse2="+currSt.getFuse2());
        ((LogDataListAdapter) getListAdapter()).data.set(9,"fuse3="+currSt.getFuse3());
        ((LogDataListAdapter) getListAdapter()).data.set(10,"opMode= "+currSt.getOpMode());
        ((LogDataListAdapter) getListAdapter()).data.set(11,"mem= "+currSt.getMem1());
        ((LogDataListAdapter) getListAdapter()).data.set(12,"indicatorCmd= "+currSt.getIndicatorCmd1());
        ((LogDataListAdapter) getListAdapter()).data.set(13,"indicatorType= "+StatusDataFragment.
                indicatiorTypeForInt(currSt.getIndicatorType1()));
        ((LogDataListAdapter) getListAdapter()).data.set(14,"raSequence= "+currSt.getRaSequence1());
        ((LogDataListAdapter) getListAdapter()).data.set(15,"resetSource= "+StatusDataFragment.
                resetSourceForInt(currSt.getResetSource1()));
        ((LogDataListAdapter) getListAdapter()).data.set(16,"fw= "+currSt.getFw1());
        ((LogDataListAdapter) getListAdapter()).data.set(17,"modelId= "+currSt.getModelId2());
        ((LogDataListAdapter) getListAdapter()).data.set(18,"progId= "+currSt.getProgId2());
        ((LogDataListAdapter) getListAdapter()).data.set(19,"reserved= "+currSt.getReserved());
        ((LogDataListAdapter) getListAdapter()).data.set(20,"phase= "+(int) currSt.phase);
        ((LogDataListAdapter) getListAdapter()).data.set(21,"sessionClosed= "+currSt.getSessionClosed1());
        ((LogDataListAdapter) getListAdapter()).data.set(22,"startSequence= "+currSt.getStartSequence1());
        ((LogDataListAdapter) getListAdapter()).data.set(23,"stopSequence= "+currSt.getStopSequence1());




        ((LogDataListAdapter) getListAdapter()).notifyDataSetChanged();

    }
    /**
     * Clears the log-item listener so the activity no longer calls refreshList on this fragment.
     */
    @Override
    public void onDestroy() {

        ((MainActivity) getActivity()).setOnLogItemReadyListener(null);

        super.onDestroy();
    }

}
