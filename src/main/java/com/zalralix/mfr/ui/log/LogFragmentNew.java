/*
 * Shows the stored log statuses in the ListView of its own inflated layout and reloads them when
 * the activity reports that log data is ready. onCreateView sets up the shared fields (database
 * connector, activity, resources, list view) and registers the fragment as log-ready listener;
 * refreshList and setUpList depend on them. A reload queries every status, installs a new
 * LogAdapter and then navigates through the activity, and onDestroyView drops the listener.
 */
package com.zalralix.mfr.ui.log;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.DataBaseConnector;
import com.zalralix.mfr.LogAdapter;
import com.zalralix.mfr.LogStatus;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

import java.util.ArrayList;

public class LogFragmentNew extends Fragment implements MainActivity.OnLogReadyListener {


    DataBaseConnector dbConnector = null;
    MainActivity activity = null;
    Resources res = null;
    ListView mListView = null;


    /**
     * Empty override without a call to super, so arguments handed to this fragment are not stored.
     */
    @Override
    public void setArguments(Bundle args) {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_log_new, null);

        Log.w("LogFr", "LogFr onCreate --->");

        dbConnector = new DataBaseConnector((MainActivity) getActivity());
        activity = (MainActivity) getActivity();
        // Registered only after dbConnector is set, so a log-ready callback finds the fields
        // refreshList needs.
        activity.setOnLogReadyListener(this);


        res = getResources();

        ArrayList<LogStatus> list = dbConnector.getLogStatuses();
        LogStatus localLogStatus = new LogStatus();
        localLogStatus.data = activity.currStatus;

        mListView = (ListView) root.findViewById(R.id.log_list);


            // The initial adapter holds every status read just above.
            mListView.setAdapter(new LogAdapter(activity, list, res));



        return root;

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
     * Shows a single row holding activity.currStatus: with no adapter yet a new LogAdapter is set,
     * otherwise the existing adapter's data is replaced and redrawn. activity is set in
     * onCreateView together with mListView, so the early return also covers calls before the view
     * exists.
     */
    public void setUpList(){
        if(activity == null) return;

        // Either branch leaves this fragment as the registered listener.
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
        if (mListView.getAdapter() == null) {
            if (res == null) return;
            mListView.setAdapter(new LogAdapter(activity, list, res));

            ((LogAdapter) mListView.getAdapter()).notifyDataSetChanged();

        } else {
            ((LogAdapter) mListView.getAdapter()).data = list;
            ((LogAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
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
     * Returns early until onCreateView has set dbConnector and activity. Each call opens a new
     * DataBaseConnector, reads all statuses, and sets a new adapter rather than updating the old
     * one.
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


        LogAdapter adapter = new LogAdapter(activity, list, res);
        Log.w("LogFr", "LogFragment refreshList() list.size = " + list.size());
        adapter.notifyDataSetChanged();
        mListView.setAdapter(adapter);
        // After reloading, navigates to the log destination through the activity's navController.
        activity.navController.navigate(R.id.nav_log);
    }

    /**
     * The listener set in onCreateView is released with the view, so a log read that ends after
     * the user left this screen reloads no dead view and does not navigate back here.
     */
    @Override
    public void onDestroyView() {
        if (activity != null && activity.callbackLogData == this) {
            activity.setOnLogReadyListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Listener cleanup happens in onDestroyView, so nothing is left to release here.
     */
    @Override
    public void onDestroy() {



        super.onDestroy();
    }

}
