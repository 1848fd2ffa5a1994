/*
 * Shows one device status record as a list of 22 labelled text rows. onCreateView reads a status
 * and the current model id from the two database connectors, then installs an adapter whose 22
 * rows all read "Downloading...". onResume registers the fragment with MainActivity as the
 * status-ready listener, and onDestroy removes it. Each callback runs refreshList, which writes
 * MainActivity's current status into the rows. showCertainStatus instead shows a status passed in
 * by the caller, on a fresh adapter. The input and output bit words are turned into joined labels
 * from ConstantsMFR tables, and the model id picks which tables are used.
 */
package com.zalralix.mfr.ui.statusdata;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.DataBaseConnector;
import com.zalralix.mfr.LogAdapter;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.PhDataBaseConnector;
import com.zalralix.mfr.Status;

import java.util.ArrayList;

public class StatusDataFragment extends ListFragment implements MainActivity.OnStatusDataReadyListener {

    View mainView = null;
    /**
     * Chooses the label tables used to decode bits. It is -1 until onCreateView reads it and is
     * read again on each onResume; refreshList appends labels only when it is 1 or 2.
     */
    int currModelID = -1;
    /**
     * Status shown by the last refreshList. It is loaded from the database in onCreateView and
     * replaced by MainActivity.currStatus on every refresh.
     */
    public Status currSt = null;

    public void setArguments(Bundle args){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status loaded here is not shown yet: rows get values only from refreshList or
        // showCertainStatus.
        currSt = new DataBaseConnector(getActivity()).getStatus();
        currModelID = new PhDataBaseConnector(getActivity()).
                getCurrentModelId();
        ArrayList<String> data = new ArrayList<String>();
        // Exactly 22 rows, matching indices 0 to 21 written later; List.set on a shorter list
        // would throw IndexOutOfBoundsException.
        for(int i = 0; i< 22; i++) {
            data.add("Downloading...");
        }
        Resources resources = getResources();
        StatusDataListAdapter myAdapter =new StatusDataListAdapter(
                getActivity(), data, resources);
        setListAdapter(myAdapter);
        // ListFragment's default view supplies the ListView that shows the adapter set just above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).setOnStatusDataReadyListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        MainActivity activity = (MainActivity) getActivity();

        // Registering on each resume means status-ready callbacks reach this fragment while it is
        // in front. The model id is read again so that label choice follows the stored value.
        activity.setOnStatusDataReadyListener(this);
        currModelID = new PhDataBaseConnector(getActivity()).
                getCurrentModelId();
    }

    @Override
    public void onStatusDataReadyToShow() {
        // Runs when MainActivity reports new status data, and redraws every row from its current
        // status.
        refreshList();
    }

    /**
     * Maps codes 0 to 9 to fixed labels. Any other code, negative ones included, is shown as its
     * decimal text; for example 12 gives "12".
     */
    public static String resetSourceForInt(int n){
        switch (n) {
            case 0:
                return "NOTSET";
            case 1:
                return "PINRST";
            case 2:
                return "PORRST";
            case 3:
                return "SFTRST";
            case 4:
                return "IWDGRST";
            case 5:
                return "WWDGRST";
            case 6:
                return "LPWRRST";
            case 7:
                return "BORRST";
            case 8:
                return "BTNRST";
            case 9:
                return "APPRST";
            default: return "" + n;
        }
    }


    /**
     * Only 0 and 1 have their own labels; every other value, such as 2 or -1, is shown as the
     * screen type.
     */
    public static String indicatiorTypeForInt(int n){
        if (n == 0){
            return "ws2812 Ring";
        }else{
            if(n == 1){
                return "max7219 Matrix";
            }else{
                return "st7920 Screen";
            }

        }
    }

    /**
     * Rewrites all 22 rows from MainActivity.currStatus and then notifies the adapter. The row
     * order is fixed: row 0 is time plus its intToTime form, 4 and 5 are the decoded inputs and
     * outputs, 11 and 13 go through the two label mappers above, and 18 is phase as an int. If the
     * adapter's list is null, this call only restores placeholders, and values appear on the next
     * call.
     */
    public void refreshList(){
        MainActivity activity = ((MainActivity)getActivity());
        // A detached fragment has no activity, so the refresh is skipped without error.
        if(activity == null) return;
        currSt = activity.currStatus;

        // The adapter exists only after onCreateView or showCertainStatus has set it.
        if(getListAdapter() == null) return;
        if(((StatusDataListAdapter)getListAdapter()).data == null){

            ArrayList<String> data = new ArrayList<String>();
            for(int i = 0; i< 22; i++) {
                data.add("Downloading...");
            }
           ((StatusDataListAdapter)getListAdapter()).data = data;


        }else{

            // Each set bit of the 16-bit word, most significant first, appends its label
            String inputs = String.format("%16s", Long.toBinaryString(
                    currSt.getInputs())).replace(" ", "0");
            // Example: an inputs value of 5 gives "101", which is padded to "0000000000000101".
            // Indices 13 and 15 are set, so labels [13] and then [15] are appended.
            String inputInfo = "";
            for(int i = 0; i < inputs.length(); i++){
                if(inputs.charAt(i) == '1'){
                    // Model 2 uses InputInfo and model 1 uses InputInfoUni. For any other id,
                    // including the starting -1, the string stays empty and row 4 shows only "IC2=
                    // ".
                    if (currModelID == 2){
                        inputInfo += ConstantsMFR.InputInfo[i];
                    }
                    if(currModelID == 1){
                        inputInfo += ConstantsMFR.InputInfoUni[i];
                    }
                }
            }

            // Decoded the same way as the inputs, from the Output1 tables, for row 5.
            String outputs = String.format("%16s", Long.toBinaryString(
                    currSt.getOutputs())).replace(" ", "0");
            String outputInfo = "";
            for(int i = 0; i < outputs.length(); i++){
                if(outputs.charAt(i) == '1'){
                    if (currModelID == 2){
                        outputInfo += ConstantsMFR.Output1Info[i];
                    }
                    if(currModelID == 1){
                        outputInfo += ConstantsMFR.Output1InfoUni[i];
                    }
                }
            }

            String outputs2 = String.format("%16s", Long.toBinaryString(
                    currSt.getOutputs2())).replace(" ", "0");
            String outputInfo2 = "";
            for(int i = 0; i < outputs2.length(); i++){
                if(outputs2.charAt(i) == '1'){
                    if (currModelID == 2){
                        outputInfo2 += ConstantsMFR.Output2Info[i];
                    }
                    if(currModelID == 1){
                        outputInfo2 += ConstantsMFR.Output2InfoUni[i];
                    }
                }
            }

            (((StatusDataListAdapter)getListAdapter()).data).set(0,
                    "time= " + currSt.getTime()
                            + " (" + LogAdapter.intToTime(currSt.getTime()) + ")");
            (((StatusDataListAdapter)getListAdapter()).data).set(1,
                    "cycle= " + currSt.getCycle());
            (((StatusDataListAdapter)getListAdapter()).data).set(2,
                    "log= " + currSt.getLog());
            (((StatusDataListAdapter)getListAdapter()).data).set(3,
                    "session= " + currSt.getSession());
            (((StatusDataListAdapter)getListAdapter()).data).set(4,
                    "IC2= " + inputInfo);
            (((StatusDataListAdapter)getListAdapter()).data).set(5,
                    "IC3= " + outputInfo );
            (((StatusDataListAdapter)getListAdapter()).data).set(6,
                    "fuse1= " + currSt.getFuse1() );
            (((StatusDataListAdapter)getListAdapter()).data).set(7,
                    "fuse3= " + currSt.getFuse3() );
            (((StatusDataListAdapter)getListAdapter()).data).set(8,
                    "opMode= " + currSt.getOpMode());
            (((StatusDataListAdapter)getListAdapter()).data).set(9,
                    "mem= " + currSt.getMem1());
            (((StatusDataListAdapter)getListAdapter()).data).set(10,
                    "indicatorCmd= " + currSt.getIndicatorCmd1());
            (((StatusDataListAdapter)getListAdapter()).data).set(11,
                    "indicatorType= " +
                            indicatiorTypeForInt(currSt.getIndicatorType1()));
            (((StatusDataListAdapter)getListAdapter()).data).set(12,
                    "raSequence= " +currSt.getRaSequence1());
            (((StatusDataListAdapter)getListAdapter()).data).set(13,
                    "resetSource= " +
                            resetSourceForInt(currSt.getResetSource1()));
            (((StatusDataListAdapter)getListAdapter()).data).set(14,
                    "fw= " + currSt.getFw1());
            (((StatusDataListAdapter)getListAdapter()).data).set(15,
                    "modelId= " + currSt.getModelId2());
            (((StatusDataListAdapter)getListAdapter()).data).set(16,
                    "progId= " + currSt.getProgId2());
            (((StatusDataListAdapter)getListAdapter()).data).set(17,
                    "reserved= " + currSt.getReserved());
            (((StatusDataListAdapter)getListAdapter()).data).set(18,
                    "phase= " + (int)currSt.phase);
            (((StatusDataListAdapter)getListAdapter()).data).set(19,
                    "sessionClosed= " + currSt.getSessionClosed1());
            (((StatusDataListAdapter)getListAdapter()).data).set(20,
                    "startSequence= " + currSt.getStartSequence1());
            (((StatusDataListAdapter)getListAdapter()).data).set(21,
                    "stopSequence= " + currSt.getStopSequence1());

        }

        ((StatusDataListAdapter)getListAdapter()).notifyDataSetChanged();


    }

    /**
     * Shows the given status rather than MainActivity's current one. It always installs a new
     * adapter of 22 placeholders and then overwrites every row. The fragment must be attached,
     * because the resources and the adapter's context come from getActivity(). The model id used
     * is the one last read in onCreateView or onResume.
     */
    public  void showCertainStatus(Status status, MainActivity activity){
        ArrayList<String> data = new ArrayList<String>();
        for(int i = 0; i< 22; i++) {
            data.add("Downloading...");
        }
        Resources resources = getActivity().getResources();
        StatusDataListAdapter myAdapter =new StatusDataListAdapter(
                getActivity(), data, resources);
        // After this, a later refreshList writes into this new list and no longer into the one
        // from onCreateView.
        setListAdapter(myAdapter);

        // Model 1 uses the Uni label tables and any other model the model-2 ones. Time is shown as
        // the raw number without the intToTime form used in refreshList.
        String inputs = String.format("%16s", Long.toBinaryString(
                status.getInputs())).replace(" ", "0");
        // Example: with a model id of 2 or -1, an inputs value of 32768 sets only index 0, so the
        // string is just InputInfo[0].
        String inputInfo = "";
        for(int i = 0; i < inputs.length(); i++){
            if(inputs.charAt(i) == '1'){
                inputInfo += (currModelID == 1 ? ConstantsMFR.InputInfoUni : ConstantsMFR.InputInfo)[i];
            }
        }

        String outputs = String.format("%16s", Long.toBinaryString(
                status.getOutputs())).replace(" ", "0");
        String outputInfo = "";
        for(int i = 0; i < outputs.length(); i++){
            if(outputs.charAt(i) == '1'){
                outputInfo +=  (currModelID == 1 ? ConstantsMFR.Output1InfoUni : ConstantsMFR.Output1Info)[i];
            }
        }

        String outputs2 = String.format("%16s", Long.toBinaryString(
                status.getOutputs2())).replace(" ", "0");
        String outputInfo2 = "";
        for(int i = 0; i < outputs2.length(); i++){
            if(outputs2.charAt(i) == '1'){
                outputInfo2 += (currModelID == 1 ? ConstantsMFR.Output2InfoUni : ConstantsMFR.Output2Info)[i];
            }
        }

        (((StatusDataListAdapter)getListAdapter()).data).set(0,
                "time= " + status.getTime());
        (((StatusDataListAdapter)getListAdapter()).data).set(1,
                "cycle= " + status.getCycle());
        (((StatusDataListAdapter)getListAdapter()).data).set(2,
                "log= " + status.getLog());
        (((StatusDataListAdapter)getListAdapter()).data).set(3,
                "session= " + status.getSession());
        (((StatusDataListAdapter)getListAdapter()).data).set(4,
                "IC2= " + inputInfo);
        (((StatusDataListAdapter)getListAdapter()).data).set(5,
                "IC3= " + outputInfo );
        (((StatusDataListAdapter)getListAdapter()).data).set(6,
                "fuse1= " + status.getFuse1() );
        (((StatusDataListAdapter)getListAdapter()).data).set(7,
                "fuse3= " + status.getFuse3() );
        (((StatusDataListAdapter)getListAdapter()).data).set(8,
                "opMode= " + status.getOpMode());
        (((StatusDataListAdapter)getListAdapter()).data).set(9,
                "mem= " + status.getMem1());
        (((StatusDataListAdapter)getListAdapter()).data).set(10,
                "indicatorCmd= " + status.getIndicatorCmd1());
        (((StatusDataListAdapter)getListAdapter()).data).set(11,
                "indicatorType= " +
                        indicatiorTypeForInt(status.getIndicatorType1()));
        (((StatusDataListAdapter)getListAdapter()).data).set(12,
                "raSequence= " +status.getRaSequence1());
        (((StatusDataListAdapter)getListAdapter()).data).set(13,
                "resetSource= " +
                        resetSourceForInt(status.getResetSource1()));
        (((StatusDataListAdapter)getListAdapter()).data).set(14,
                "fw= " + status.getFw1());
        (((StatusDataListAdapter)getListAdapter()).data).set(15,
                "modelId= " + status.getModelId2());
        (((StatusDataListAdapter)getListAdapter()).data).set(16,
                "progId= " + status.getProgId2());
        (((StatusDataListAdapter)getListAdapter()).data).set(17,
                "reserved= " + status.getReserved());
        (((StatusDataListAdapter)getListAdapter()).data).set(18,
                "phase= " + (int)status.phase);
        (((StatusDataListAdapter)getListAdapter()).data).set(19,
                "sessionClosed= " + status.getSessionClosed1());
        (((StatusDataListAdapter)getListAdapter()).data).set(20,
                "startSequence= " + status.getStartSequence1());
        (((StatusDataListAdapter)getListAdapter()).data).set(21,
                "stopSequence= " + status.getStopSequence1());

        ((StatusDataListAdapter)getListAdapter()).notifyDataSetChanged();


    }



}
