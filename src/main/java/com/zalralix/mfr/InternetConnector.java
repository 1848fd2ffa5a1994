/*
 * Downloads a machine program from a server into a local database, and uploads the device's stored
 * log records to a report endpoint. askProgram and sendLog check connectivity through the stored
 * Context, then start AsyncTasks that do the network work off the UI thread and report to the
 * MainActivity given by setDialogActivity. A downloaded program's bytes are unpacked into one of
 * two structures, chosen by MainActivity.currentModelID, and saved with its crc. A second task
 * then splits the structure's phase table into 4-byte descriptors and stores the enabled ones.
 * setContext must be called before either entry method, and mErrorMessage carries the failure text
 * that the tasks show to the user.
 */
package com.zalralix.mfr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.gson.Gson;
import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetConnector {
    private final static String TAG = "InternetConnector";
    Context context = null;
    MainActivity activity = null;
    /**
     * Written by every task of this connector: reset to empty after a successful server response,
     * set to a status message or exception text on failure, and shown in the error dialog when a
     * task returns null.
     */
    public String mErrorMessage= "";
    public int mErrorCode = 0;
    /**
     * askProgram appends the program id straight to this string with no separator in between.
     */
    private static String URL_To_Send = ConstantsMFR.urlToSendPrograms;
    private static String URL_To_Send_Report = ConstantsMFR.urlToSendLog;

    public InternetConnector(){
    }

    /**
     * Needed before askProgram or sendLog: checkActiveNetworkInfo calls getSystemService on it, so
     * an unset context throws NullPointerException. AskProgramTask also opens its
     * PhDataBaseConnector with it.
     */
    public void setContext(Context newContext) {
        context = newContext;
    }

    /**
     * The activity supplies the current program footprint and receives progress-bar and dialog
     * updates; askProgram and sendLog start no task while it is null.
     */
    public void setDialogActivity(MainActivity newActivity) {
        activity = newActivity;
    }


    /**
     * Requests the program for the activity's current footprint. It returns without a request when
     * offline (the check itself shows a Toast) or when there is no activity or footprint.
     */
    public void askProgram() {
        Log.w("IntCon","askProgram");
        if (!checkActiveNetworkInfo()) {
            Log.w("IntCon","No internet connection");
            return;
        }
        if(activity!= null && activity.currentProgramFootprint != null) {
            // The footprint value is cast to int before it is concatenated, so a value of 42
            // produces URL_To_Send + "42".
            String id = ""+(int)activity.currentProgramFootprint.modelIdprogId;
            // The body and token arguments are not stored by the constructor; only the URL is
            // used.
            new AskProgramTask(URL_To_Send + id, "", "").execute();
        }

    }
    /**
     * Same gating as askProgram, except that only an activity is required, because the report is
     * built from the local database rather than from a footprint.
     */
    public void sendLog() {
        Log.w("IntCon","askProgram");
        if (!checkActiveNetworkInfo()) {
            Log.w("IntCon","No internet connection");
            return;
        }
        if(activity!= null) {
            new SendLogTask(URL_To_Send_Report , "", "").execute();
        }

    }

    /**
     * Raw AsyncTask whose doInBackground returns "success" or null; onPostExecute treats null as
     * failure and reads mErrorMessage for the reason.
     */
    public class AskProgramTask extends AsyncTask {
        /**
         * Each task instance creates its own NetHttpTransport.
         */
        public HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
        private String url;


        public AskProgramTask(final String urlForAsync, final String body,
                               final String token) {
            this.url = urlForAsync;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendGoogleApiRequest();
        }

        /**
         * Issues a GET to url and parses the JSON reply. program_model_id is required and crc is
         * optional. The program.data array is narrowed to bytes and unpacked, the old rows for
         * that program id are replaced, and the phase task is chained. Every failure path sets
         * mErrorMessage and returns null.
         */
        private Object sendGoogleApiRequest() {
            try {
                GenericUrl genericUrl = new GenericUrl(url);
                HttpRequestFactory requestFactory =
                        HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
                            @Override
                            public void initialize(HttpRequest request) {
                                // The initializer runs for every request built by this factory, so
                                // the GET always carries these headers.
                                request.getHeaders().setAccept("*/json");
                                request.getHeaders().setContentType("application/json");
                            }
                        });
                HttpRequest request = requestFactory.buildGetRequest(genericUrl);
                Log.d(TAG, "Calling server with url:" + url);
                final HttpResponse response = request.execute();
                // A non-2xx status stops here: the status message becomes the dialog text and null
                // makes onPostExecute report a download error.
                if (!response.isSuccessStatusCode()) {
                    Log.w(TAG, "Issue with the server call: " + response.getStatusMessage());
                    mErrorMessage = response.getStatusMessage();
                    return null;
                }

                String json = response.parseAsString();
                Log.w("MA", "xml = " + json);

                // Cleared before parsing so that a message left by an earlier call is not shown;
                // any later failure in this method overwrites it again.
                mErrorMessage = "";
                try {
                    JSONObject response_parsed = new JSONObject(String.valueOf(json));
                    long crc = -1;
                    long programModelId = -1;

                    // Without program_model_id the reply is rejected as "Server error". A
                    // non-integer value makes parseInt throw NumberFormatException, which is
                    // caught by the outer Exception handler, not the JSONException one.
                    if(response_parsed.has("program_model_id")){
                        programModelId = Integer.parseInt(response_parsed.get("program_model_id").toString());
                    }else{
                        mErrorMessage = "Server error";
                        return null;
                    }
                    // crc is optional; when absent it stays -1, and -1 is what gets stored with
                    // the program.
                    if(response_parsed.has("crc")){
                        crc= Long.parseLong(response_parsed.get("crc").toString());
                        Log.w("IntCon","Description  crc ="+crc);
                    }

                    if(response_parsed.has("description")){
                        String description = response_parsed.get("description").toString();
                        Log.w("IntCon","Description progrm ="+description);
                    }

                    // When "program" or its "data" key is missing, nothing is stored, yet the
                    // method still falls through to return "success".
                    if(response_parsed.has("program")){
                        String program = response_parsed.get("program").toString();

                        // The value is turned back into text and parsed again, so this accepts
                        // either a nested JSON object or a string that contains one.
                        JSONObject programJSON = new JSONObject(program);

                        if (programJSON.has("data")) {

                            String data = programJSON.get("data").toString();

                            JSONArray jArray =new JSONArray(data);

                            ArrayList<String> listdata = new ArrayList<String>();

                            Log.w("IntCon","jArray != null ----- jArray.length() = "+jArray.length());
                            Log.w("IntCon","MainActivity.currentModelID = "+MainActivity.currentModelID);

                            // Each JSON number is narrowed to a byte, keeping only its low 8 bits:
                            // 255 becomes -1 and 256 becomes 0. A non-numeric element makes getInt
                            // throw JSONException, which ends the task.
                            byte[] bytes = new byte[jArray.length()];
                            int[] programData = new int[jArray.length()];

                            for (int i = 0; i < jArray.length(); i++) {
                                programData[i] = jArray.getInt(i);
                                bytes[i] = (byte)programData[i];
                            }


                            // The model id read at this moment picks the struct layout:
                            // SuperProgData for modelIDMFR, SuperProgData1 for modelIDElm. For any
                            // other id nothing is stored, but the task still returns "success".
                            if (MainActivity.currentModelID  == ConstantsMFR.modelIDMFR) {
                                SuperProgData progVal = new SuperProgData();

                                try {
                                    // unpack fills progVal's fields from the byte array; a
                                    // StructException ends the task with the exception text as the
                                    // error message.
                                    JavaStruct.unpack(progVal, bytes);

                                    PhDataBaseConnector phDataBaseConnector =
                                            new PhDataBaseConnector(context);
                                    Log.w("IntCon","progVal.getProgId() = "+progVal.getProgId());

                                    // Existing program and phase rows for the same full program id
                                    // are removed first, so downloading the same program again
                                    // replaces its rows.
                                    phDataBaseConnector.deleteSuperProgramDataForProgId(progVal.getProgIdFull());
                                    phDataBaseConnector.deletePhasesDataForProgId(progVal.getProgIdFull());
                                    if (MainActivity.currentModelID  == ConstantsMFR.modelIDMFR){
                                        phDataBaseConnector.insertSuperProgramData(progVal,progVal.getProgIdFull(),crc);
                                    }

                                    if (activity != null) {
                                        // Phase rows are written by a separate task, and it is
                                        // that task which shows the success dialog; this task's
                                        // onPostExecute only hides the progress bar on success.
                                        new CollectPhaseDescriptorTask(activity, progVal).execute();
                                    }
                                } catch (StructException e) {
                                    e.printStackTrace();
                                    mErrorMessage = e.toString();
                                    return null;

                                }
                            }
                            // Mirrors the MFR branch, but uses SuperProgData1,
                            // insertSuperProgramData1 and CollectPhaseDescriptorTask1.
                            if (MainActivity.currentModelID  == ConstantsMFR.modelIDElm) {
                                Log.w("IC","MainActivity.currentModelID = "+MainActivity.currentModelID );
                                SuperProgData1 progVal = new SuperProgData1();

                                try {
                                    JavaStruct.unpack(progVal, bytes);

                                    PhDataBaseConnector phDataBaseConnector =
                                            new PhDataBaseConnector(context);
                                    Log.w("IntCon","progVal.getProgId() = "+progVal.getProgId());

                                    phDataBaseConnector.deleteSuperProgramDataForProgId(progVal.getProgIdFull());
                                    phDataBaseConnector.deletePhasesDataForProgId(progVal.getProgIdFull());
                                    if (MainActivity.currentModelID  == ConstantsMFR.modelIDElm){
                                        phDataBaseConnector.insertSuperProgramData1(progVal,progVal.getProgIdFull(),crc);
                                    }
                                    if (activity != null) {
                                        Log.w("IC","CollectPhaseDescriptorTask1 = "+MainActivity.currentModelID);
                                        new CollectPhaseDescriptorTask1(activity, progVal).execute();
                                    }
                                } catch (StructException e) {
                                    e.printStackTrace();
                                    mErrorMessage = e.toString();
                                    return null;

                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON, or a missing or mistyped element, ends up here with the
                    // exception text as the user-facing message.
                    Log.w("E", e.toString());
                    mErrorMessage = e.toString();
                    return null;
                }
            } catch (Exception e) {
                // Catches everything else, including network I/O errors and NumberFormatException;
                // getMessage may be null, and then the dialog shows "null".
                mErrorMessage = e.getMessage();
                Log.e(TAG, mErrorMessage, e);
                Log.w("NULL","Null_2 --------------------"+mErrorMessage);
                return null;
            }
            Log.w("NULL","Null_1 --------------------"+mErrorMessage);
            // The returned text is only a non-null marker; onPostExecute does not interpret it.
            return "success";
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (activity != null) {
                activity.showProgressBar(false);
            }
            if (o == null) {
                if (activity != null) {
                    activity.showProgressBar(false);
                    activity.mProgramOK=false;
                    activity.showDialogToUser("Error of downloading program \n" + mErrorMessage);
                }
                return;
            }
            if (o != null) {
                String xml = o.toString();
                return;
            }
            return;
        }
    }
    /**
     * Extracts phase descriptors from a SuperProgData's phase table and stores them as phase rows
     * for that program.
     */
    public class CollectPhaseDescriptorTask extends AsyncTask<Void, Void, int[]> {
        MainActivity activity = null;
        SuperProgData programData = null;

        /**
         * Keeps its own activity reference, which shadows the connector's field.
         */
        CollectPhaseDescriptorTask(MainActivity activity, SuperProgData programData) {
            this.activity = activity;
            this.programData = programData;
        }

        @Override
        protected int[] doInBackground(Void... params) {
            Log.w("InC","programData.getProgId() = "+programData.getProgIdFull());

            PhDataBaseConnector phDataBaseConnector = new PhDataBaseConnector(activity);

            // Clears this program's phases again, so the insert loop below starts from an empty
            // set even if this task is run on its own.
            phDataBaseConnector.deletePhasesDataForProgId(programData.getProgIdFull());

            // The phase table holds 4-byte descriptors; enabled phases are stored with a zero-based index
            int numberOfPhases = -1;
            // Scans 96 bytes as 24 slots at offsets 0, 4, …, 92, so dataProgramPhasesTypeDef must
            // hold at least 96 bytes.
            for (int i = 0; i < 96; i = i + 4) {
                byte[] bytes = new byte[4];
                int k = 0;
                for (int j = i; j < i + 4; j++) {
                    bytes[k] = programData.dataProgramPhasesTypeDef[j];
                    k++;
                }
                PhaseDescriptorData phaseValues = new PhaseDescriptorData();
                try {
                    JavaStruct.unpack(phaseValues, bytes);

                    // The stored index counts enabled phases only: if slots 0 and 2 are enabled
                    // and slot 1 is not, they are stored as indices 0 and 1.
                    if (phaseValues.getEnabled() == 1) {
                        numberOfPhases++;
                        phDataBaseConnector.insertPhase(phaseValues, numberOfPhases, programData.getProgIdFull());
                    }
                    // A descriptor with endField 1 stops the scan after it has been stored (if it
                    // was enabled), so later slots are ignored.
                    if (phaseValues.getEndField() == 1) {
                        break;
                    }
                } catch (StructException e) {
                    // A slot that fails to unpack is only printed; the scan continues with the
                    // next slot.
                    e.printStackTrace();
                }


            }
            return null;
        }


        @Override
        protected void onPostExecute(int[] phaseValues) {
            if (activity != null) {
                activity.showProgressBar(false);
                activity.mProgramOK=true;
                activity.showDialogToUser("The updates were downloaded successfully.");
            }
        }
    }
            /**
             * Same phase extraction as CollectPhaseDescriptorTask, for the SuperProgData1 layout.
             */
            public class CollectPhaseDescriptorTask1 extends AsyncTask<Void, Void, int[]> {
        MainActivity activity = null;
        SuperProgData1 programData = null;

        CollectPhaseDescriptorTask1(MainActivity activity, SuperProgData1 programData) {
            this.activity = activity;
            this.programData = programData;
        }

        @Override
        protected int[] doInBackground(Void... params) {
            // Logs the full program id.
            Log.w("InC","CollectPhaseDescriptorTask1 77 = "+programData.getProgIdFull());

            PhDataBaseConnector phDataBaseConnector = new PhDataBaseConnector(activity);

            phDataBaseConnector.deletePhasesDataForProgId(programData.getProgIdFull());

            // The phase table holds 4-byte descriptors; enabled phases are stored with a zero-based index
            int numberOfPhases = -1;
            // Same 24 slots of 4 bytes as in the other phase task, read from SuperProgData1's
            // table.
            for (int i = 0; i < 96; i = i + 4) {
                byte[] bytes = new byte[4];
                int k = 0;
                for (int j = i; j < i + 4; j++) {
                    bytes[k] = programData.dataProgramPhasesTypeDef[j];
                    k++;
                }
                PhaseDescriptorData phaseValues = new PhaseDescriptorData();
                try {
                    JavaStruct.unpack(phaseValues, bytes);

                    // As in the other phase task, the stored index counts enabled phases only.
                    if (phaseValues.getEnabled() == 1) {
                        numberOfPhases++;
                        phDataBaseConnector.insertPhase(phaseValues, numberOfPhases, programData.getProgIdFull());
                    }
                    if (phaseValues.getEndField() == 1) {
                        break;
                    }
                } catch (StructException e) {
                    e.printStackTrace();
                }


            }
            return null;
        }


        @Override
        protected void onPostExecute(int[] phaseValues) {
            if (activity != null) {
                activity.showProgressBar(false);
                activity.mProgramOK=true;
                activity.showDialogToUser("The updates were downloaded successfully.");
            }
        }
    }

    /**
     * Packs each int little-endian into four bytes, lowest byte first: 0x01020304 becomes 04 03 02
     * 01. The output length is src.length × 4.
     */
    public static byte[] int2byte(int[] src) {
        int srcLength = src.length;
        byte[] dst = new byte[srcLength << 2];

        for (int i = 0; i < srcLength; i++) {
            int x = src[i];
            int j = i << 2;
            dst[j++] = (byte) ((x >>> 0) & 0xff);
            dst[j++] = (byte) ((x >>> 8) & 0xff);
            dst[j++] = (byte) ((x >>> 16) & 0xff);
            dst[j++] = (byte) ((x >>> 24) & 0xff);
        }
        return dst;
    }
    /**
     * Builds a report from the device's serial number and every stored log status, then POSTs it
     * as JSON to the report URL.
     */
    public class SendLogTask extends AsyncTask {
        public HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
        private String url;

        public SendLogTask(final String urlForAsync, final String body,
                               final String token) {
            this.url = urlForAsync;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendGoogleApiRequest();
        }
        private Object sendGoogleApiRequest() {
            try {
                GenericUrl genericUrl = new GenericUrl(url);
                HttpRequestFactory requestFactory =
                        HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
                            @Override
                            public void initialize(HttpRequest request) {
                                request.getHeaders().setAccept("*/json");
                                request.getHeaders().setContentType("application/json");
                            }
                        });
                Gson gson = new Gson();
                // Opened with activity, which sendLog checked for null before starting this task.
                DataBaseConnector db = new DataBaseConnector(activity);

                DeviceInfoData deviceInfoData = db.getDeviceInfo();
                ReportLogGeneral reportLogGeneral = new ReportLogGeneral();
                reportLogGeneral.serialNumber = deviceInfoData.getSerialNumber();

                ArrayList<LogStatus> logStatuses = db.getLogStatuses();
                ArrayList<ReportLogItem> logItems = new ArrayList<ReportLogItem>();

                for (int i = 0; i < logStatuses.size(); i++){
                    ReportLogItem item = new ReportLogItem();
                    LogStatus logStatus = logStatuses.get(i);

                    // The inputs bitmask becomes a binary string left-padded to 16 characters, so
                    // index 0 is bit 15. For inputs 5 the string is "0000000000000101", which
                    // appends InputInfo[13] then InputInfo[15]. Values above 0xFFFF give longer
                    // strings and reach higher indices.
                    String inputsBinary = String.format("%16s", Long.toBinaryString(logStatus.data.getInputs())).replace(" ", "0");
                    String InputInfo = "";
                    for (int j = 0; j < inputsBinary.length(); j++){
                        if (inputsBinary.charAt(j) == '1'){
                            InputInfo = InputInfo + ConstantsMFR.InputInfo[j];
                        }
                    }
                    // The same bit-to-label expansion for the first output mask, using
                    // Output1Info.
                    String outputsBinary = String.format("%16s", Long.toBinaryString(logStatus.data.getOutputs())).replace(" ", "0");
                    String OutputInfo = "";
                    for (int j = 0; j < outputsBinary.length(); j++){
                        if (outputsBinary.charAt(j) == '1'){
                            OutputInfo = OutputInfo + ConstantsMFR.Output1Info[j];
                        }
                    }

                    // The same expansion for the second output mask, using Output2Info.
                    String outputs2Binary = String.format("%16s", Long.toBinaryString(logStatus.data.getOutputs2())).replace(" ", "0");
                    String OutputInfo2 = "";
                    for (int j = 0; j < outputs2Binary.length(); j++){
                        if (outputs2Binary.charAt(j) == '1'){
                            OutputInfo2 = OutputInfo2 + ConstantsMFR.Output2Info[j];
                        }
                    }

                    item.session = logStatus.data.getSession();
                    item.time = logStatus.data.getTime();
                    item.cycle = logStatus.data.getCycle();
                    item.phase = logStatus.data.phase;
                    item.inPhase = logStatus.data.getTime();
                    item.pfr = logStatus.data.getPowerFailRestore1();
                    item.sessionClosed = logStatus.data.getSessionClosed1();
                    item.fuse1 = logStatus.data.getFuse1();
                    item.fuse2 = logStatus.data.getFuse2();
                    item.fuse3 = logStatus.data.getFuse3();
                    item.mem = logStatus.data.getMem1();
                    item.indicatorCmd = logStatus.data.getIndicatorCmd1();
                    item.indicatorType = logStatus.data.getIndicatorType1();
                    item.raSequence = logStatus.data.getRaSequence1();
                    item.resetSource = logStatus.data.getResetSource1();
                    item.fw = logStatus.data.getFw1();
                    item.modelId = logStatus.data.getModelId2();
                    item.progId = logStatus.data.getProgId2();
                    item.log = logStatus.data.getLog();

                    item.opMode = logStatus.data.getOpMode();
                    item.startSequence = logStatus.data.getStartSequence1();
                    item.stopSequence = logStatus.data.getStopSequence1();

                    item.inputs = InputInfo;
                    item.outputs = OutputInfo;
                    item.outputs2 = OutputInfo2;

                    logItems.add(item);
                }
                reportLogGeneral.data = logItems;
                // Gson turns the report object into JSON text, and that text is the content of
                // the POST as it is.
                String ans = gson.toJson(reportLogGeneral);

                // Sends the JSON as a UTF-8 POST body; the server's reply is only logged, and any
                // 2xx status counts as success.
                HttpRequest request = requestFactory.buildPostRequest(genericUrl, ByteArrayContent.fromString("application/json; charset=UTF-8", ans));
                Log.d(TAG, "Calling server with url:" + url);
                final HttpResponse response = request.execute();
                if (!response.isSuccessStatusCode()) {
                    Log.w(TAG, "Issue with the server call: " + response.getStatusMessage());
                    mErrorMessage = response.getStatusMessage();
                    return null;
                }

                String json = response.parseAsString();
                Log.w("MA", "xml = " + json);

                mErrorMessage = "";


            } catch (Exception e) {
                mErrorMessage = e.getMessage();
                Log.e(TAG, mErrorMessage, e);
                Log.w("NULL","Null_2 --------------------"+mErrorMessage);
                return null;
            }
            Log.w("NULL","Null_1 --------------------"+mErrorMessage);
            return "success";

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (activity != null) {
                activity.showProgressBar(false);
            }
            if (o == null) {
                if (activity != null) {
                    activity.showProgressBar(false);
                    activity.showDialogToUser("Error of sending log \n" + mErrorMessage);
                }
                return;
            }
            if (o != null) {
                String xml = o.toString();

                activity.showDialogToUser("Log is sent");
                return;
            }
            return;
        }
    }
    /**
     * Returns true only for a connected Wi-Fi or mobile network; any other network type, or none,
     * counts as offline and shows a short Toast.
     */
    public boolean checkActiveNetworkInfo() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()&& 
            (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
            networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return true;
        } else {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
