/*
 * Shows the stored log statuses as a list and reloads them whenever the activity reports that log
 * data is ready. onActivityCreated sets the shared fields and registers the fragment as the
 * activity's log-ready listener; refreshList needs those fields and returns early until they
 * exist. Each reload reads every status and swaps in a new LogAdapter, and onDestroy removes the
 * listener.
 */
package com.zalralix.mfr.ui.log;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.ListFragment;

import com.zalralix.mfr.DataBaseConnector;
import com.zalralix.mfr.LogAdapter;
import com.zalralix.mfr.LogStatus;
import com.zalralix.mfr.MainActivity;

import java.util.ArrayList;

public class LogFragment extends ListFragment implements MainActivity.OnLogReadyListener {


    DataBaseConnector dbConnector = null;
    MainActivity activity = null;
    Resources res = null;


    @Override
    public void setArguments(Bundle args) {
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w("LogFr", "LogFr onCreate --->");

        // refreshList returns early while either this field or activity is null, so both must be
        // set here first.
        dbConnector = new DataBaseConnector((MainActivity) getActivity());
        activity = (MainActivity) getActivity();
        activity.setOnLogReadyListener(this);


        res = getResources();

        ArrayList<LogStatus> list = dbConnector.getLogStatuses();
        LogStatus localLogStatus = new LogStatus();
        localLogStatus.data = activity.currStatus;
        if (getListAdapter() == null) {
            if (res == null) return;
            setListAdapter(new LogAdapter(activity, list, res));
            ((LogAdapter) getListAdapter()).notifyDataSetChanged();
        } else {
            ((LogAdapter) getListAdapter()).data = list;
            ((LogAdapter) getListAdapter()).notifyDataSetChanged();
        }
        // refreshList then replaces the adapter just set with a new one built over a fresh query.
        refreshList();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("LF","on|Resume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w("LF","on|onStart()");
    }

    /**
     * Clearing the adapter first sends the code below into the branch that installs a new
     * LogAdapter with a single row for activity.currStatus, unless res is still null; refreshList
     * then replaces that row set with the stored statuses.
     */
    public void setUpList(){
        setListAdapter(null);
        if(activity == null) return;

        // Either branch ends with this fragment registered as the activity's log-ready listener.
        if (activity.callbackLogData == null){
            activity.setOnLogReadyListener(this);
        } else{
            activity.setOnLogReadyListener(null);
            activity.setOnLogReadyListener(this);
        }
        ArrayList<LogStatus> list = new ArrayList<LogStatus>();
        LogStatus localLogStatus = new LogStatus();
        localLogStatus.data = activity.currStatus;
        list.add(localLogStatus);
        if (getListAdapter() == null) {
            if (res == null) return;
            setListAdapter(new LogAdapter(activity, list, res));
            ((LogAdapter) getListAdapter()).notifyDataSetChanged();
        } else {
            ((LogAdapter) getListAdapter()).data = list;
            ((LogAdapter) getListAdapter()).notifyDataSetChanged();
        }
        refreshList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLogReadyToShow(){
         refreshList();

    }

    /**
     * Every call opens a new DataBaseConnector and reads all log statuses through it. The adapter
     * is replaced only when one is already shown, so before onActivityCreated installs one nothing
     * changes on screen.
     */
    public void refreshList() {

        Log.w("LogFr", "LogFragment refreshList()");
        if(dbConnector == null){
            Log.w("LogFr", "LogFragment refreshList() dbConnector null");
            return;
        }
        if(activity == null) {
            Log.w("LogFr", "LogFragment refreshList() activity null");
            return;
        }
        dbConnector = new DataBaseConnector(activity);
        ArrayList<LogStatus> list = dbConnector.getLogStatuses();

        Log.w("LogFr", "LogFragment refreshList() list.size = "+list.size());


            if (getListAdapter() != null) {

                setListAdapter(null);
                setListAdapter(new LogAdapter(activity, list, res));
                Log.w("LogFr", "updateLogList ---- data.size = " + ((LogAdapter) getListAdapter()).data.size());
                ((LogAdapter) getListAdapter()).notifyDataSetChanged();
            }
    }

    @Override
    public void onDestroy() {

        // Removes this fragment as listener so the activity stops calling refreshList on it after
        // destruction.
        activity.setOnLogReadyListener(null);

        super.onDestroy();
    }

}
