/*
 * Runs request/reply exchanges with a device through MainActivity. Each operation sends a
 * one-letter command, or a command byte followed by a packed struct, then polls MainActivity's
 * btDataAvailable and mDataDownloaded until a reply arrives or a deadline passes. A reply is
 * accepted when its length fits and a CRC32 over all but its last four bytes equals the CRC field
 * that JavaStruct unpacks into Status, CommPortConfigData or CommPortWiFiConfigData. The
 * executeAsync methods run on one worker thread with a REPLY_TIMEOUT_MS deadline and report
 * through a main-thread Handler. The ReadConfig, ReadWiFiConfig, save, connect and scan tasks stop
 * when the 8.5-second bluetoothCycleTimer sets bluetoothStatusTimerGone, so that timer is armed
 * before each is started; ReadStatus waits for a reply or a stop flag instead.
 */
package com.zalralix.mfr;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CommPortExecutor {
    /**
     * One worker thread, so jobs from executeAsync and executeAsyncConfig run one after another in
     * submission order and never overlap each other.
     */
    private final Executor executor;
    /**
     * Bound to the main looper, so callbacks and UI calls posted from the worker thread run on the
     * UI thread.
     */
    private final Handler handler;
    /**
     * Holds every shared flag and buffer used below (btDataAvailable, mDataDownloaded,
     * stopReading, stopReadStatus); null until setMainActivity runs.
     */
    MainActivity mActivity = null;
    /**
     * Sent by executeAsync and ReadStatus to request the 32-byte status reply.
     */
    private final String READ_STATUS_COMMAND = "!";

    /**
     * In each get/set or connect/disconnect pair the lowercase letter reads or connects and the
     * uppercase letter writes or disconnects. The general and WiFi set commands go out as the
     * bytes 'C' and 'W' ahead of a packed struct, not as these strings alone.
     */
    private final String SETUP_MODE_CMD_GET_GENERAL_CONFIG_COMMAND = "c";
    private final String SETUP_MODE_CMD_SET_GENERAL_CONFIG_COMMAND = "C";
    private final String SETUP_MODE_CMD_GET_WIFI_CONFIG_COMMAND = "w";
    private final String SETUP_MODE_CMD_SET_WIFI_CONFIG_COMMAND = "W";
    private final String CONNECT_WIFI_COMMAND = "g";
    private final String DISCONNECT_WIFI_COMMAND = "G";
    private final String CONNECT_IOT_COMMAND = "k";
    private final String DISCONNECT_IOT_COMMAND = "K";
    private final String SETUP_MODE_CMD_GET_SERVICE_CONFIG_COMMAND = "f";
    private final String SETUP_MODE_CMD_SET_SERVICE_CONFIG_COMMAND = "F";

    private final String SCAN_WIFI_COMMAND = "q";
    private final String EXIT_SETUP_COMMAND = "X";

    /**
     * Expected reply length for executeAsync, executeAsyncConfig and ReadStatus; the other tasks
     * set the static MainActivity.mCurrentPacketLength, while bare reads of this name inside the
     * inner classes refer to this field.
     */
    int mCurrentPacketLength = 0;

    /**
     * A status reply must be exactly 32 bytes: the CRC is computed over bytes 0–27, leaving the
     * last four for the checksum.
     */
    public static final int STATUS_PACKET_LENGTH = 32;

    /**
     * General config reply length: 8 bytes, of which the first 4 feed the CRC calculation.
     */
    public static final int CONFIG_PACKET_LENGTH = 8;

    /**
     * The countdown armed by setBluetoothCycleTimer; kept so that a new arming can cancel the
     * previous one.
     */
    CountDownTimer bluetoothCycleTimer;
    /**
     * WiFi config length, used both for the reply and for the struct that writeWiFiConfig sends;
     * the CRC covers its first 96 bytes.
     */
    public static final int WIFI_CONFIG_PACKET_LENGTH = 100;

    /**
     * Length of the header that ScanWiFiTask reads first; it holds the size of the scan payload
     * that follows.
     */
    public static int SCAN_RESULT_LENGTH = 2;
    /**
     * Payload size taken from the scan header; scanWiFi resets it to 0 and ScanWiFiTask sets it
     * from the header.
     */
    public static int SCAN_PACKET_LENGTH = 0;

    /**
     * Set true by the timer's onFinish and cleared by setBluetoothCycleTimer; every task poll loop
     * except ReadStatus's stops on it.
     */
    boolean bluetoothStatusTimerGone = false;

    public CommPortExecutor() {
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        // Both caches start null, which makes ReadConfig and ReadWiFiConfig skip their display
        // update until a CRC-checked reply has been stored.
        currCommPortConfigData = null;
        currCommPortWiFiConfigData = null;
    }

    /**
     * Sends the status command on the single worker thread and busy-waits for the reply. It checks
     * the reply's length and CRC, then posts the result to the main thread. onComplete runs once
     * per call: null when no reply came within REPLY_TIMEOUT_MS or on a length mismatch, "" on a
     * CRC mismatch, and "_" otherwise. The returned "" is not the result.
     */
    public String executeAsync(Callback<R> callback) {
        executor.execute(() -> {
            try {

                // Clears the stop flags that writeWiFiConfig, writeCommPortConfig and scanWiFi
                // raise, so a later ReadStatus or ReadWiFiConfig wait is not cut short; this
                // method's own wait does not check them.
                mActivity.stopReading = false;
                mActivity.stopReadStatus = false;

                // Both are reset before the command goes out, so a flag or buffer left by an
                // earlier reply cannot end the wait below.
                mActivity.btDataAvailable = false;
                mCurrentPacketLength = STATUS_PACKET_LENGTH;
                mActivity.mDataDownloaded = null;

                mActivity.sendCommandWithPauses(READ_STATUS_COMMAND, kSendCommandFirstIntervalStatusCommand, kSendCommandSecondInterval);

                // Zero-filled placeholder of the expected size; it is replaced only when a reply
                // buffer is present.
                byte[] arr = new byte[mCurrentPacketLength];

                // The deadline counts from after the command has been sent, not from when the job
                // started.
                long end = System.currentTimeMillis() + MainActivity.REPLY_TIMEOUT_MS;
                while(!mActivity.btDataAvailable && System.currentTimeMillis() < end) {
                    try {
                        // This loop ends when btDataAvailable becomes true or when no reply came
                        // within REPLY_TIMEOUT_MS; then null is posted.
                        TimeUnit.MICROSECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!mActivity.btDataAvailable) {
                    handler.post( () -> callback.onComplete(null) );
                    return;
                }

                if (mActivity.btDataAvailable) {
                    if (mActivity.mDataDownloaded != null) {
                        arr = mActivity.mDataDownloaded;
                        mActivity.bluetoothStatusDataCame = true;
                    }
                }

                // The length must equal 32 exactly: a 31- or 33-byte reply reports null, the same
                // as a timeout, and bluetoothStatusDataCame is still set.
                if (mActivity.mDataDownloaded != null) {
                    if ((mActivity.mDataDownloaded.length < mCurrentPacketLength) || (mActivity.mDataDownloaded.length > mCurrentPacketLength)) {
                        Log.w("ElMinutert", "ReadStatus------------ arr.length = " + arr.length);
                        mActivity.bluetoothStatusDataCame = true;
                        handler.post( () -> callback.onComplete(null) );
                        return;
                    }
                }


                // MainActivity's invalidateTimer is run through the main-looper handler rather
                // than on this worker thread; posting it before the CRC check means it runs even
                // when the check fails.
                Runnable invalidateTimer = new Runnable() {
                    @Override
                    public void run() {
                        mActivity.invalidateTimer();
                    }
                };
                handler.post(invalidateTimer);

                if (arr.length < 4) {
                    handler.post( () -> callback.onComplete(null) );
                }

                // crcBody is a full copy of the reply for unpacking, and crcFrom is the reply
                // minus its last four bytes. For a 32-byte status, crcFrom holds bytes 0–27, whose
                // CRC32 from getCode must equal the value getCRC returns after unpacking.
                byte[] crcBody = new byte[arr.length];

                if (arr.length >= mCurrentPacketLength) {
                    crcBody = new byte[arr.length];
                }

                byte[] crcFrom = new byte[arr.length-4];

                for (int i=0; i< arr.length; i++) {
                    crcBody[i] = arr[i];
                }

                for (int i=0; i< arr.length-4; i++) {
                    crcFrom[i] = arr[i];
                }

                long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

                Status structStatus = new Status();

                try {
                    // Field order and sizes come from the JavaStruct annotations on Status, so
                    // crcBody has to follow that layout byte for byte.
                    JavaStruct.unpack(structStatus, crcBody);

                    // The "" and null paths return without hiding the progress bar or unlocking
                    // the drawer; only the success post below does that, leaving those cases to
                    // the callback.
                    if (crcFromPlain != structStatus.getCRC()) {
                        Log.w("EX", "Status CRC ");
                        handler.post( () -> callback.onComplete("") );
                        return;
                    }

                    Log.w("EX", "Status OK " + structStatus.getModelId2());

                }
                catch (StructException e) {
                    e.printStackTrace();
                }

                // The UI work follows onComplete in the same posted block, so the callback runs
                // while the progress bar is still shown.
                handler.post( () -> {
                    callback.onComplete("_");
                    mActivity.showProgressBar(false);
                    mActivity.lockDrawer(false);
                    Log.w("Ex", "777 null!!!!!!!!!!! mDownloadStatusTry = '" + "123" + "'");


                });

            }catch (Exception e) {
                e.printStackTrace();
            }
        });

        return "";
    }

    /**
     * Arms the timer before starting ReadWiFiConfig because that task's wait ends on
     * bluetoothStatusTimerGone. The stop flags are cleared for the same wait, which would
     * otherwise end at once if a write or scan had left them raised. Does nothing when mActivity
     * is null.
     */
    public void downloadWiFiConfig() {
        Log.w("EX", "downloadWiFiConfig()");

        if(mActivity != null) {
            mActivity.showProgressBar(true);
            mActivity.lockDrawer(true);

            mActivity.stopReading = false;
            mActivity.stopReadStatus = false;

            setBluetoothCycleTimer();

            new ReadWiFiConfig(mActivity).execute();
        }
    }


    /**
     * Same sequence as downloadWiFiConfig but starts ReadConfig, whose wait ends on a reply or on
     * the timer only.
     */
    public void downloadConfig() {
        Log.w("EX", "downloadConfig()");

        if(mActivity != null) {
            mActivity.showProgressBar(true);
            mActivity.lockDrawer(true);

            mActivity.stopReading = false;
            mActivity.stopReadStatus = false;

            setBluetoothCycleTimer();

            new ReadConfig(mActivity).execute();
        }
    }

    /**
     * Arms no timer and shows no progress bar. ReadStatus waits without a deadline and ends on a
     * reply or a raised stop flag, so those flags are cleared first or the wait would end at once.
     */
    public void downloadStatus() {
        if(mActivity != null) {
            mActivity.stopReading = false;
            mActivity.stopReadStatus = false;

            new ReadStatus(mActivity).execute();
        }
    }

    /**
     * Same flow as executeAsync for the general config: sends "c", waits up to REPLY_TIMEOUT_MS
     * for exactly 8 bytes, and posts null on timeout or wrong length, "" on CRC mismatch and "_"
     * otherwise. A reply whose CRC matches is stored in currCommPortConfigData before the callback
     * runs. The "444" it returns comes back at once and carries no result.
     */
    public String executeAsyncConfig(Callback<R> callback) {
        executor.execute(() -> {
            try {

                Log.w("EX", "Get config!");
                mActivity.stopReading = false;
                mActivity.stopReadStatus = false;

                mActivity.btDataAvailable = false;
                mCurrentPacketLength = CONFIG_PACKET_LENGTH;
                mActivity.mDataDownloaded = null;

                mActivity.sendCommandWithPauses(SETUP_MODE_CMD_GET_GENERAL_CONFIG_COMMAND, kSendCommandFirstIntervalStatusCommand, kSendCommandSecondInterval);

                byte[] arr = new byte[mCurrentPacketLength];

                long end = System.currentTimeMillis() + MainActivity.REPLY_TIMEOUT_MS;
                while(!mActivity.btDataAvailable && System.currentTimeMillis() < end) {
                    try {
                        TimeUnit.MICROSECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!mActivity.btDataAvailable) {
                    handler.post( () -> callback.onComplete(null) );
                    return;
                }

                if (mActivity.btDataAvailable) {
                    if (mActivity.mDataDownloaded != null) {
                        arr = mActivity.mDataDownloaded;
                        mActivity.bluetoothStatusDataCame = true;
                    }
                }

                if (mActivity.mDataDownloaded != null) {
                    if ((mActivity.mDataDownloaded.length < mCurrentPacketLength) || (mActivity.mDataDownloaded.length > mCurrentPacketLength)) {
                        Log.w("ElMinutert", "ReadConfig------------ arr.length = " + arr.length);
                        mActivity.bluetoothStatusDataCame = true;
                        handler.post(() -> callback.onComplete(null));
                        return;
                    }
                }


                Runnable invalidateTimer = new Runnable() {
                    @Override
                    public void run() {
                        mActivity.invalidateTimer();
                    }
                };
                handler.post(invalidateTimer);

                // For an 8-byte reply, crcFrom is bytes 0–3 and the checksum sits in bytes 4–7.
                byte[] crcBody = new byte[arr.length];

                if (arr.length >= mCurrentPacketLength) {
                    crcBody = new byte[arr.length];
                }

                byte[] crcFrom = new byte[arr.length-4];

                for (int i=0; i< arr.length; i++) {
                    crcBody[i] = arr[i];
                }

                for (int i=0; i< arr.length-4; i++) {
                    crcFrom[i] = arr[i];
                }

                long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

                CommPortConfigData configData = new CommPortConfigData();

                try {
                    JavaStruct.unpack(configData, crcBody);

                    if (crcFromPlain != configData.getCRC()) {
                        handler.post( () -> callback.onComplete("") );
                        return;
                    }

                    // The cache is replaced only after the CRC matches, so a failed read leaves
                    // the previous config in place.
                    currCommPortConfigData = configData;
                }
                catch (StructException e) {
                    e.printStackTrace();
                }

                handler.post( () -> {
                    callback.onComplete("_");
                    mActivity.showProgressBar(false);
                    mActivity.lockDrawer(false);
                    Log.w("Ex", "777 null!!!!!!!!!!! mDownloadConfigTry = '" + "123" + "'");


                });


            }catch (Exception e) {
                e.printStackTrace();
            }
        });




        return "444";
    }

    /**
     * Must run before any other method; the download methods do nothing while mActivity is null,
     * and every other public method uses it without a check.
     */
    public void setMainActivity(MainActivity activity) {
        mActivity = activity;

    }

    /**
     * Static, so shared by all instances; every sendCommandWithPauses call in this class passes
     * kSendCommandFirstIntervalStatusCommand and kSendCommandSecondInterval.
     */
    public static int kSendCommandFirstInterval = 500;
    public static int kSendCommandFirstIntervalStatusCommand;
    public static int kSendCommandSecondInterval = 500;


    /**
     * Config caches read back from the device. currCommPortConfigData is filled by
     * executeAsyncConfig, SaveCommPortDataTask and ReadConfig, and currCommPortWiFiConfigData by
     * ReadWiFiConfig; the write methods and ConnectWiFiTask work on MainActivity's fields of the
     * same names instead.
     */
    CommPortConfigData currCommPortConfigData;
    CommPortWiFiConfigData currCommPortWiFiConfigData;

    /**
     * Every onComplete call in this class is posted through the main-looper handler, so it always
     * runs on the UI thread.
     */
    public interface Callback<R> {
        void onComplete(String result);
    }

    /**
     * Callable that returns its constructor argument unchanged; call does no other work.
     */
    class LongRunningTask implements Callable<String> {
        private final String input;

        public LongRunningTask(String input) {
            this.input = input;
        }

        @Override
        public String call() {
            return input;
        }
    }

    /**
     * Sends MainActivity's WiFi config as 'W' followed by the packed struct, and lets
     * SaveWiFiDataTask wait for the config that comes back. Returns at once when MainActivity
     * holds no WiFi config.
     */
    public void writeWiFiConfig() {
        if (mActivity.currCommPortWiFiConfigData == null) return;

        mActivity.showProgressBar(true);
        mActivity.lockDrawer(true);


        byte[] arr = new byte[WIFI_CONFIG_PACKET_LENGTH];

        try {
            arr = JavaStruct.pack(mActivity.currCommPortWiFiConfigData);
        }
        catch (StructException e) {
            e.printStackTrace();
        }

        // For the 100-byte struct, the CRC covers bytes 0–95; the last four bytes carry the
        // checksum.
        byte[] crcFrom = new byte[arr.length-4];

        for (int i=0; i< arr.length-4; i++) {
            crcFrom[i] = arr[i];
        }

        long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

        // setCRC must come before the second pack below; otherwise the bytes sent would carry the
        // checksum the struct held before.
        mActivity.currCommPortWiFiConfigData.setCRC(crcFromPlain);

        arr = new byte[WIFI_CONFIG_PACKET_LENGTH];

        try {
            arr = JavaStruct.pack(mActivity.currCommPortWiFiConfigData);
        }
        catch (StructException e) {
            e.printStackTrace();
        }

        // Raising both stop flags ends any ReadStatus or ReadWiFiConfig wait still polling before
        // the new command is sent.
        mActivity.stopReading = true;
        mActivity.stopReadStatus = true;
        mActivity.mDataDownloaded = null;

        mActivity.mCurrentCommandToSend = SETUP_MODE_CMD_SET_WIFI_CONFIG_COMMAND;
        mActivity.mCurrentPacketLength = WIFI_CONFIG_PACKET_LENGTH;

        // 'W'
        byte actionByte = 0x57;

        // Byte 0 is the command and bytes 1–100 are the packed struct. The loop copies arr[i-1]
        // only while i ≤ arr.length, so a 90-byte pack leaves bytes 91–100 zero, and a longer pack
        // is cut off at 100.
        byte[] payloadBytes = new byte[WIFI_CONFIG_PACKET_LENGTH+1];
        payloadBytes[0] = actionByte;

        for (int i = 1; (i < WIFI_CONFIG_PACKET_LENGTH+1) && (i < payloadBytes.length); i++) {
            if ((arr.length + 1) > i) {
                payloadBytes[i] = arr[i - 1];
            }
        }

        // Arming just before the task gives SaveWiFiDataTask a full 8.5-second window; any earlier
        // timer is cancelled inside.
        setBluetoothCycleTimer();

        new SaveWiFiDataTask(mActivity, payloadBytes).execute();
    }

    /**
     * Sends a connect or disconnect command for WiFi or IoT and lets ConnectWiFiTask read the
     * 8-byte general config that comes back. Unlike the write methods, it leaves the stop flags as
     * they are.
     */
    public void connectWiFi(boolean conn, boolean isWiFi) {
        mActivity.mDataDownloaded = null;

        mActivity.showProgressBar(true);
        mActivity.lockDrawer(true);

        // isWiFi picks the pair and conn the member: (true, true) sends "g", (false, true) "G",
        // (true, false) "k" and (false, false) "K".
        String actionStr = !conn ? DISCONNECT_WIFI_COMMAND : CONNECT_WIFI_COMMAND;

        if (!isWiFi) {
            actionStr = !conn ? DISCONNECT_IOT_COMMAND : CONNECT_IOT_COMMAND;
        }

        setBluetoothCycleTimer();

        mActivity.mCurrentCommandToSend = actionStr;
        mActivity.mCurrentPacketLength = CONFIG_PACKET_LENGTH;

        new ConnectWiFiTask(mActivity, actionStr).execute();
    }

    /**
     * The previous timer is cancelled first, so its onFinish cannot raise bluetoothStatusTimerGone
     * during the new wait. The flag is then cleared, so a task started right after does not see a
     * leftover timeout.
     */
    private void setBluetoothCycleTimer() {
        invalidateBluetoothCycleTimer();
        bluetoothStatusTimerGone = false;
        // Only onFinish matters; the 1000 ms tick does nothing. The timer sets
        // bluetoothStatusTimerGone, the timeout flag for the write, connect, read-config and scan
        // tasks.
        bluetoothCycleTimer = new CountDownTimer(8500, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                bluetoothStatusTimerGone = true;
            }
        }.start();
    }

    /**
     * With no timer armed, this does nothing.
     */
    private void invalidateBluetoothCycleTimer() {
        if (bluetoothCycleTimer != null) {
            bluetoothCycleTimer.cancel();
            bluetoothCycleTimer = null;
        }
    }

    /**
     * Same two-pack CRC sequence as writeWiFiConfig, applied to MainActivity's general config,
     * prefixed with 'C' and handed to SaveCommPortDataTask.
     */
    public void writeCommPortConfig() {
        if (mActivity.currCommPortConfigData == null) return;

        mActivity.showProgressBar(true);
        mActivity.lockDrawer(true);

        byte[] arr = new byte[CONFIG_PACKET_LENGTH];

        try {
            arr = JavaStruct.pack(mActivity.currCommPortConfigData);
        }
        catch (StructException e) {
            e.printStackTrace();
        }

        byte[] crcFrom = new byte[arr.length-4];

        for (int i=0; i< arr.length-4; i++) {
            crcFrom[i] = arr[i];
        }

        long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

        mActivity.currCommPortConfigData.setCRC(crcFromPlain);

        try {
            arr = JavaStruct.pack(mActivity.currCommPortConfigData);
        }
        catch (StructException e) {
            e.printStackTrace();
        }

        mActivity.stopReading = true;
        mActivity.stopReadStatus = true;
        mActivity.mDataDownloaded = null;

        mActivity.mCurrentCommandToSend = SETUP_MODE_CMD_SET_GENERAL_CONFIG_COMMAND;
        mActivity.mCurrentPacketLength = CONFIG_PACKET_LENGTH;

        // 'C'
        byte actionByte = 0x43;

        // The payload is exactly one byte longer than the pack: for the 8-byte config, byte 0 is
        // 'C' and bytes 1–8 are the struct.
        byte[] payloadBytes = new byte[arr.length+1];
        payloadBytes[0] = actionByte;

        for (int i = 0; i < arr.length; i++) {
            payloadBytes[i+1] = arr[i];
        }

        setBluetoothCycleTimer();

        new SaveCommPortDataTask(mActivity, payloadBytes).execute();
    }


    /**
     * Prepares a two-phase read: the expected length starts at the 2-byte header, and ScanWiFiTask
     * later switches it to the payload size read from that header.
     */
    public void scanWiFi() {
        mActivity.showProgressBar(true);
        mActivity.lockDrawer(true);

        mActivity.stopReading = true;
        mActivity.stopReadStatus = true;
        mActivity.mDataDownloaded = null;

        mActivity.mCurrentCommandToSend = SCAN_WIFI_COMMAND;
        mActivity.mCurrentPacketLength = SCAN_RESULT_LENGTH;

        SCAN_PACKET_LENGTH = 0;

        setBluetoothCycleTimer();

        new ScanWiFiTask(mActivity).execute();
    }

    /**
     * Sends "X" without waiting for a reply and locks the drawer open; no timer or task is
     * involved.
     */
    public void exitSetupMode() {
        mActivity.sendCommandWithPauses(EXIT_SETUP_COMMAND, kSendCommandFirstIntervalStatusCommand, kSendCommandSecondInterval);
        mActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    public void saveWiFiData() {
    }

    /**
     * Reads the scan in two replies: a 2-byte header with the payload size, then a buffer of two
     * leading bytes plus that payload. The payload ends in a 4-byte CRC, and the text before it is
     * split on '$' by onPostExecute into network names.
     */
    public class ScanWiFiTask extends AsyncTask<Void, Void, String> {
        MainActivity activity = null;
        Handler handler = null;

        /**
         * new Handler() binds to the looper of the thread that builds the task, so the posted
         * invalidateTimer runs on that thread; the other tasks do the same.
         */
        ScanWiFiTask(MainActivity activity) {
            this.activity = activity;
            handler = new Handler();
        }

        protected String doInBackground(Void... args) {
            mActivity.mScanningWiFi = true;

            mActivity.btDataAvailable = false;
            // Phase one expects only the 2-byte header.
            MainActivity.mCurrentPacketLength = SCAN_RESULT_LENGTH;
            mActivity.mDataDownloaded = null;

            mActivity.sendCommandWithPauses(SCAN_WIFI_COMMAND, kSendCommandFirstIntervalStatusCommand, kSendCommandSecondInterval);

            byte[] arr = new byte[SCAN_RESULT_LENGTH];

            // Without a header before bluetoothCycleTimer finishes, arr stays 00 00 and the scan
            // ends with null below.
            while(!mActivity.btDataAvailable && bluetoothStatusTimerGone == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            // In this phase a wrong length is only logged; the first two bytes of whatever arrived
            // are still read as the header.
            if (mActivity.mDataDownloaded != null) {
                if ((mActivity.mDataDownloaded.length < SCAN_RESULT_LENGTH) || (mActivity.mDataDownloaded.length > SCAN_RESULT_LENGTH)) {
                    Log.w("ElMinutert", "Scan WiFi Nets 1------------ arr.length = " + arr.length);
                }
            }

            // From here on arr has at least two bytes, as the header read below needs.
            if (arr.length <= 1) {
                mActivity.mScanningWiFi = false;
                return null;
            }

            // Example: header bytes 0x2C 0x01 give 44 + 1 × 256 = 300 payload bytes.
            byte[] lengthBytes = new byte[2];
            lengthBytes[0] = arr[0];
            lengthBytes[1] = arr[1];

            // first two bytes: little-endian length of the scan payload
            SCAN_PACKET_LENGTH = (lengthBytes[0] & 0xFF) + ((lengthBytes[1] & 0xFF) * 256);

            // Cleared so the second wait needs a new reply instead of ending on the header's flag.
            mActivity.btDataAvailable = false;

            // A zero size ends the scan with null, which onPostExecute reports as a scan error.
            if (SCAN_PACKET_LENGTH <= 0) {
                mActivity.mScanningWiFi = false;
                return null;
            }

            mActivity.mCurrentPacketLength = SCAN_PACKET_LENGTH;

            arr = new byte[MainActivity.mCurrentPacketLength];

            // The timer is not re-armed, so the header and the payload share one 8.5-second
            // window.
            while(!mActivity.btDataAvailable && bluetoothStatusTimerGone == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Only a timer exit without data ends here; a reply, even a late one, goes on to the
            // length check.
            if (bluetoothStatusTimerGone == true && !mActivity.btDataAvailable) {
                mActivity.mScanningWiFi = false;
                return null;
            }


            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            if (mActivity.mDataDownloaded != null) {
                // Phase two requires exactly SCAN_PACKET_LENGTH + 2 bytes; for a 300-byte payload
                // that is 302, and any other length returns null.
                if ((mActivity.mDataDownloaded.length < MainActivity.mCurrentPacketLength + 2) || (mActivity.mDataDownloaded.length > MainActivity.mCurrentPacketLength + 2)) {
                    Log.w("ElMinutert", "Scan WiFi Nets------------ arr.length = " + arr.length);
                    mActivity.bluetoothStatusDataCame = true;
                    return null;
                }
            }

            // Posted only after both lengths check out, before the CRC is compared.
            Runnable invalidateTimer = new Runnable() {
                @Override
                public void run() {
                    mActivity.invalidateTimer();
                }
            };
            handler.post(invalidateTimer);

            if (arr.length <= 2) {
                mActivity.mScanningWiFi = false;
                return null;
            }

            // For a 302-byte buffer, bytes 0–1 are skipped, crcFrom takes bytes 2–297 (296 bytes
            // of text) and crcReceived takes bytes 298–301.
            byte[] crcBody = new byte[arr.length-2];

            byte[] crcFrom = new byte[arr.length-6];

            byte[] crcReceived = new byte[4];
            String crcReceivedStr = "";
            int k = 0;

            for (int i=0; i< arr.length-2; i++) {
                crcBody[i] = arr[i+2];

                if (i < arr.length-6) {
                    crcFrom[i] = arr[i + 2];
                }

                // Prepending each byte's two hex digits reads the checksum little-endian: received
                // bytes 78 56 34 12 build "12345678".
                if ((i >= arr.length-6) && (k < 4)) {
                    crcReceived[k] = arr[i + 2];
                    crcReceivedStr = String.format("%02x", crcReceived[k]) + crcReceivedStr;
                    k++;
                }
            }

            // %08X pads to eight uppercase digits, and equalsIgnoreCase lets it match the
            // lowercase received string.
            String crcCalculated = String.format("%08X", CalculateCRC32ChecksumForByteArray.getCode(crcFrom));

            mActivity.mScanningWiFi = false;

            if (crcCalculated.equalsIgnoreCase(crcReceivedStr)) {

                // The text is decoded with the platform default charset; a CRC mismatch returns
                // null instead.
                String dataStrRes = new String(crcFrom, 0, crcFrom.length);
                return dataStrRes;
            }
            return null;
        }

        /**
         * A null result, whatever its cause, shows "Scan error."; an empty string shows "No scan
         * results."; any other text is split on '$'. The WiFi display is refreshed in every case.
         */
        @Override
        protected void onPostExecute(String result) {
            mActivity.showProgressBar(false);
            mActivity.lockDrawer(false);

            mActivity.updateWiFiDataDisplay();

            if (result == null) {
                Toast.makeText(mActivity, "Scan error.", Toast.LENGTH_SHORT).show();
            }
            else {
                if (result.length() == 0) {
                    Toast.makeText(mActivity, "No scan results.", Toast.LENGTH_SHORT).show();
                }
                if (result.length() > 0) {

                    String[] parts = result.split("\\$");

                    mActivity.mNetworkNames = parts;

                    // split drops trailing empty strings, so "A$B$" gives two names and "$" gives
                    // none, which takes the "No scan results." branch.
                    if (mActivity.mNetworkNames.length > 0) {
                        mActivity.showNetworkNames();
                    }
                    else {
                        Toast.makeText(mActivity, "No scan results.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }



    /**
     * Sends its command with WriteValue rather than sendCommandWithPauses and treats the reply as
     * a general config: at least 8 bytes, CRC over all but the last four, stored in MainActivity's
     * config on a match.
     */
    public class ConnectWiFiTask extends AsyncTask<Void, Void, String> {
        MainActivity activity = null;
        Handler handler = null;

        String command = "";

        ConnectWiFiTask(MainActivity activity, String command) {
            this.activity = activity;
            handler = new Handler();
            this.command = command;
        }

        protected String doInBackground(Void... args) {

            mActivity.btDataAvailable = false;
            MainActivity.mCurrentPacketLength = CONFIG_PACKET_LENGTH;
            mActivity.mDataDownloaded = null;

            mActivity.WriteValue(command);

            byte[] arr = new byte[mCurrentPacketLength];

            while(!mActivity.btDataAvailable && bluetoothStatusTimerGone == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (bluetoothStatusTimerGone == true && !mActivity.btDataAvailable) {
                return null;
            }

            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            // A longer reply is accepted here, unlike in ReadConfig: a 12-byte reply is unpacked
            // whole, with its CRC over bytes 0–7. A shorter one returns null.
            if (arr.length < MainActivity.mCurrentPacketLength) {
                return null;
            }

            if (arr.length < 4) {
                return null;
            }

            byte[] crcBody = new byte[arr.length];


            if (arr.length >= mCurrentPacketLength) {
                crcBody = new byte[arr.length];
            }

            byte[] crcFrom = new byte[arr.length-4];

            for (int i=0; i< arr.length; i++) {
                crcBody[i] = arr[i];
            }

            for (int i=0; i< arr.length-4; i++) {
                crcFrom[i] = arr[i];
            }

            long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

            CommPortConfigData configData = new CommPortConfigData();

            try {
                JavaStruct.unpack(configData, crcBody);

                if (crcFromPlain != configData.getCRC()) {
                    return "";
                }

                // Only MainActivity's copy is updated; this class's currCommPortConfigData keeps
                // its earlier value.
                mActivity.currCommPortConfigData = configData;
            }
            catch (StructException e) {
                e.printStackTrace();
            }

            return "_";
        }

        @Override
        protected void onPostExecute(String result) {
            mActivity.showProgressBar(false);
            mActivity.lockDrawer(false);

            // The display refresh and blockRegisterButton(false) run whatever the result; only
            // null gets a toast, so a CRC mismatch ("") shows no message.
            mActivity.updateWTCommDataDisplay();

            mActivity.blockRegisterButton(false);

            if (result == null) {
                Toast.makeText(activity, "Action error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the 'W' payload with WriteBytes and expects the device to answer with a WiFi config
     * struct of at least 100 bytes, which is CRC-checked and stored in MainActivity's copy.
     */
    public class SaveWiFiDataTask extends AsyncTask<Void, Void, String> {
        MainActivity activity = null;
        Handler handler = null;

        byte[] dataBt = null;

        SaveWiFiDataTask(MainActivity activity, byte[] dataBt) {
            this.activity = activity;
            handler = new Handler();
            this.dataBt = dataBt;
        }

        protected String doInBackground(Void... args) {

            mActivity.btDataAvailable = false;
            MainActivity.mCurrentPacketLength = WIFI_CONFIG_PACKET_LENGTH;
            mActivity.mDataDownloaded = null;

            // The flags were reset just above, so only a reply that arrives after this write ends
            // the wait.
            mActivity.WriteBytes(dataBt);

            byte[] arr = new byte[mCurrentPacketLength];

            while(!mActivity.btDataAvailable && bluetoothStatusTimerGone == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (bluetoothStatusTimerGone == true && !mActivity.btDataAvailable) {
                return null;
            }

            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            // A reply shorter than 100 bytes returns null and is reported as a save error.
            if (arr.length < MainActivity.mCurrentPacketLength) {
                return null;
            }

            if (arr.length < 4) {
                return null;
            }

            byte[] crcBody = new byte[arr.length];


            if (arr.length >= mCurrentPacketLength) {
                crcBody = new byte[arr.length];
            }

            byte[] crcFrom = new byte[arr.length-4];

            for (int i=0; i< arr.length; i++) {
                crcBody[i] = arr[i];
            }

            for (int i=0; i< arr.length-4; i++) {
                crcFrom[i] = arr[i];
            }

            long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

            CommPortWiFiConfigData wiFiConfigData = new CommPortWiFiConfigData();

            try {
                JavaStruct.unpack(wiFiConfigData, crcBody);

                if (crcFromPlain != wiFiConfigData.getCRC()) {
                    return "";
                }

                // Only MainActivity's copy changes; this class's currCommPortWiFiConfigData keeps
                // its earlier value.
                mActivity.currCommPortWiFiConfigData = wiFiConfigData;
            }
            catch (StructException e) {
                e.printStackTrace();
            }

            return "_";
        }

        @Override
        protected void onPostExecute(String result) {
            mActivity.showProgressBar(false);
            mActivity.lockDrawer(false);

            mActivity.updateWiFiDataDisplay();

            // No reply (null) or a reply whose CRC does not match ("") shows the save error.
            if (result == null || result.length() == 0) {
                Toast.makeText(activity, "Info save error", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(activity, "Info saved", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counterpart of SaveWiFiDataTask for the 'C' payload: waits for a general config of at least
     * 8 bytes and, on a CRC match, stores it both in this class's cache and in MainActivity's.
     */
    public class SaveCommPortDataTask extends AsyncTask<Void, Void, String> {
        MainActivity activity = null;
        Handler handler = null;

        byte[] dataBt = null;

        SaveCommPortDataTask(MainActivity activity, byte[] dataBt) {
            this.activity = activity;
            handler = new Handler();
            this.dataBt = dataBt;
        }

        protected String doInBackground(Void... args) {
            mActivity.btDataAvailable = false;
            MainActivity.mCurrentPacketLength = CONFIG_PACKET_LENGTH;
            mActivity.mDataDownloaded = null;

            mActivity.WriteBytes(dataBt);

            byte[] arr = new byte[MainActivity.mCurrentPacketLength];

            while(!mActivity.btDataAvailable && bluetoothStatusTimerGone == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (bluetoothStatusTimerGone == true && !mActivity.btDataAvailable) {
                return null;
            }

            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            if (arr.length < MainActivity.mCurrentPacketLength) {
                return null;
            }

            if (arr.length < 4) {
                return null;
            }

            byte[] crcBody = new byte[arr.length];


            if (arr.length >= MainActivity.mCurrentPacketLength) {
                crcBody = new byte[arr.length];
            }

            byte[] crcFrom = new byte[arr.length-4];

            for (int i=0; i< arr.length; i++) {
                crcBody[i] = arr[i];
            }

            for (int i=0; i< arr.length-4; i++) {
                crcFrom[i] = arr[i];
            }

            long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

            CommPortConfigData configData = new CommPortConfigData();

            try {
                JavaStruct.unpack(configData, crcBody);

                if (crcFromPlain != configData.getCRC()) {
                    return "";
                }

                currCommPortConfigData = configData;
                mActivity.currCommPortConfigData = configData;
            }
            catch (StructException e) {
                e.printStackTrace();
            }

            return "_";
        }

        @Override
        protected void onPostExecute(String result) {
            mActivity.showProgressBar(false);
            mActivity.lockDrawer(false);

            mActivity.updateWTCommDataDisplay();

            if (result == null || result.length() == 0) {
                Toast.makeText(mActivity, "Info save error", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(mActivity, "Info saved", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the general config with "c" and requires exactly 8 bytes, unlike SaveCommPortDataTask
     * and ConnectWiFiTask, which accept longer replies.
     */
    public class ReadConfig extends AsyncTask<Void, Void, String> {

        MainActivity activity = null;
        Handler handler = null;

        ReadConfig(MainActivity activity) {
            this.activity = activity;
            handler = new Handler();
        }

        protected String doInBackground(Void... args) {

            mActivity.btDataAvailable = false;
            MainActivity.mCurrentPacketLength = CONFIG_PACKET_LENGTH;
            mActivity.mDataDownloaded = null;

            mActivity.sendCommandWithPauses(SETUP_MODE_CMD_GET_GENERAL_CONFIG_COMMAND, kSendCommandFirstIntervalStatusCommand, kSendCommandSecondInterval);

            byte[] arr = new byte[mCurrentPacketLength];

            while(!mActivity.btDataAvailable && bluetoothStatusTimerGone == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (bluetoothStatusTimerGone == true && !mActivity.btDataAvailable) {
                return null;
            }

            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            // A 7- or 9-byte reply returns null here.
            if (mActivity.mDataDownloaded != null) {
                if ((mActivity.mDataDownloaded.length < MainActivity.mCurrentPacketLength) || (mActivity.mDataDownloaded.length > MainActivity.mCurrentPacketLength)) {
                    mActivity.bluetoothStatusDataCame = true;
                    return null;
                }
            }


            Runnable invalidateTimer = new Runnable() {
                @Override
                public void run() {
                    mActivity.invalidateTimer();
                }
            };
            handler.post(invalidateTimer);

            if (arr.length < 4) {
                return null;
            }

            byte[] crcBody = new byte[arr.length];


            if (arr.length >= mCurrentPacketLength) {
                crcBody = new byte[arr.length];
            }

            byte[] crcFrom = new byte[arr.length-4];

            for (int i=0; i< arr.length; i++) {
                crcBody[i] = arr[i];
            }

            for (int i=0; i< arr.length-4; i++) {
                crcFrom[i] = arr[i];
            }

            final char[] hexArray = "0123456789ABCDEF".toCharArray();

            char[] hexChars = new char[(arr.length-4) * 2];
            for ( int j = 0; j < arr.length-4; j++ ) {
                int v = arr[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }

            String strInner = new String(hexChars);

            long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

            CommPortConfigData configData = new CommPortConfigData();

            try {
                JavaStruct.unpack(configData, crcBody);

                if (crcFromPlain != configData.getCRC()) {
                    return "";
                }

                // Both caches take the new config only after the CRC matches.
                currCommPortConfigData = configData;
                mActivity.currCommPortConfigData = configData;
            }
            catch (StructException e) {
                e.printStackTrace();
            }

            return "_";
        }

        /**
         * Works from this class's cache, not from result, so after a failed read a config stored
         * by an earlier read is displayed again. When the cached config reports setup mode 0, the
         * user is told and the drawer is locked open.
         */
        @Override
        protected void onPostExecute(String result) {
            mActivity.showProgressBar(false);
            mActivity.lockDrawer(false);

            Log.w("Ex", "777 null!!!!!!!!!!! currCommPortConfigData = '" + result + "'");

            if (currCommPortConfigData != null) {

                mActivity.updateWTCommDataDisplay();

                if (currCommPortConfigData.getSetupMode() == 0) {
                    mActivity.showDialogToUser("WTComm setup mode is not enabled.");
                    mActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
            }
            if (result == null) {
                Log.w("MA", "p null!!!!!!!!!!! mDownloadStatusTry = ");
            }
        }
    }

    /**
     * Reads the WiFi config with "w", requires exactly 100 bytes, and stores a struct whose CRC
     * matches in both caches.
     */
    public class ReadWiFiConfig extends AsyncTask<Void, Void, String> {
        MainActivity activity = null;
        Handler handler = null;

        ReadWiFiConfig(MainActivity activity) {
            this.activity = activity;
            handler = new Handler();
        }

        protected String doInBackground(Void... args) {

            mActivity.btDataAvailable = false;
            MainActivity.mCurrentPacketLength = WIFI_CONFIG_PACKET_LENGTH;
            mActivity.mDataDownloaded = null;

            mActivity.sendCommandWithPauses(SETUP_MODE_CMD_GET_WIFI_CONFIG_COMMAND, kSendCommandFirstIntervalStatusCommand, kSendCommandSecondInterval);

            byte[] arr = new byte[mCurrentPacketLength];

            // Four conditions end this wait: a reply, either stop flag, or the timer. Only the
            // timer case without data becomes null just below.
            while(!mActivity.btDataAvailable && mActivity.stopReading == false && mActivity.stopReadStatus == false && bluetoothStatusTimerGone == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (bluetoothStatusTimerGone == true && !mActivity.btDataAvailable) {
                return null;
            }

            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            if (mActivity.mDataDownloaded != null) {
                // A 96-byte reply, for example, returns null here.
                if ((mActivity.mDataDownloaded.length < MainActivity.mCurrentPacketLength) || (mActivity.mDataDownloaded.length > MainActivity.mCurrentPacketLength)) {
                    Log.w("ElMinutert", "ReadSWiFiConfig------------ arr.length = " + arr.length);
                    mActivity.bluetoothStatusDataCame = true;
                    return null;
                }
            }

            Log.w("ElMinutert", "333ReadWiFiSConfig------------ arr.length = " + arr.length);


            Runnable invalidateTimer = new Runnable() {
                @Override
                public void run() {
                    mActivity.invalidateTimer();
                }
            };
            handler.post(invalidateTimer);

            if (arr.length < 4) {
                return null;
            }

            byte[] crcBody = new byte[arr.length];


            if (arr.length >= mCurrentPacketLength) {
                crcBody = new byte[arr.length];
            }

            byte[] crcFrom = new byte[arr.length-4];

            for (int i=0; i< arr.length; i++) {
                crcBody[i] = arr[i];

                Log.w("BlueTest2WiFi", i + ". " + arr[i]);
            }

            for (int i=0; i< arr.length-4; i++) {
                crcFrom[i] = arr[i];
            }

            long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

            CommPortWiFiConfigData wiFiConfigData = new CommPortWiFiConfigData();

            try {
                JavaStruct.unpack(wiFiConfigData, crcBody);

                Log.w("EX", "WiFiConfig CRC " + crcFromPlain + "<>" + wiFiConfigData.getCRC());

                if (crcFromPlain != wiFiConfigData.getCRC()) {
                    Log.w("EX", "WiFiConfig CRC " + crcFromPlain + "<>" + wiFiConfigData.getCRC());
                    return "";
                }

                currCommPortWiFiConfigData = wiFiConfigData;
                mActivity.currCommPortWiFiConfigData = wiFiConfigData;
            }
            catch (StructException e) {
                e.printStackTrace();
            }

            return "_";
        }

        /**
         * The display is refreshed whenever the cache holds a config, whether or not this read
         * succeeded.
         */
        @Override
        protected void onPostExecute(String result) {
            mActivity.showProgressBar(false);
            mActivity.lockDrawer(false);

            if (currCommPortWiFiConfigData != null) {
                mActivity.updateWiFiDataDisplay();
            }
        }
    }

    /**
     * Reads the 32-byte status with "!" and checks its CRC; the result is only logged, and nothing
     * is stored.
     */
    public class ReadStatus extends AsyncTask<Void, Void, String> {
        MainActivity activity = null;
        Handler handler = null;

        ReadStatus(MainActivity activity) {
            this.activity = activity;
            handler = new Handler();
        }

        protected String doInBackground(Void... args) {
            Log.w("Exec", "ReadStatus------------");

            mActivity.btDataAvailable = false;
            mCurrentPacketLength = STATUS_PACKET_LENGTH;
            mActivity.mDataDownloaded = null;

            mActivity.sendCommandWithPauses(READ_STATUS_COMMAND, kSendCommandFirstIntervalStatusCommand, kSendCommandSecondInterval);

            byte[] arr = new byte[mCurrentPacketLength];

            // No deadline: the wait ends only when a reply arrives or when stopReading or
            // stopReadStatus turns true, as the write and scan methods set them.
            while(!mActivity.btDataAvailable && mActivity.stopReading == false && mActivity.stopReadStatus == false) {
                try {
                    TimeUnit.MICROSECONDS.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (mActivity.btDataAvailable) {
                if (mActivity.mDataDownloaded != null) {
                    arr = mActivity.mDataDownloaded;
                    mActivity.bluetoothStatusDataCame = true;
                }
            }

            if (mActivity.mDataDownloaded != null) {
                if ((mActivity.mDataDownloaded.length < mCurrentPacketLength) || (mActivity.mDataDownloaded.length > mCurrentPacketLength)) {
                    Log.w("ElMinutert", "ReadStatus------------ arr.length = " + arr.length);
                    mActivity.bluetoothStatusDataCame = true;
                    return null;
                }
            }


            Runnable invalidateTimer = new Runnable() {
                @Override
                public void run() {
                    mActivity.invalidateTimer();
                }
            };
            handler.post(invalidateTimer);

            if (arr.length < 4) {
                return null;
            }

            byte[] crcBody = new byte[arr.length];

            if (arr.length >= mCurrentPacketLength) {
                crcBody = new byte[arr.length];
            }

            byte[] crcFrom = new byte[arr.length-4];

            for (int i=0; i< arr.length; i++) {
                crcBody[i] = arr[i];
            }

            for (int i=0; i< arr.length-4; i++) {
                crcFrom[i] = arr[i];
            }

            long crcFromPlain = CalculateCRC32ChecksumForByteArray.getCode(crcFrom);

            // Fully qualified because, inside an AsyncTask subclass, the simple name Status
            // resolves to the inherited AsyncTask.Status enum.
            com.zalralix.mfr.Status structStatus = new com.zalralix.mfr.Status();

            try {
                JavaStruct.unpack(structStatus, crcBody);

                if (crcFromPlain != structStatus.getCRC()) {
                    Log.w("EX", "Status CRC ");
                    return "";
                }

                Log.w("EX", "Status OK " + structStatus.getModelId2());

            }
            catch (StructException e) {
                e.printStackTrace();
            }

            return "_";
        }

        /**
         * Hides the progress bar and unlocks the drawer even though downloadStatus showed neither.
         */
        @Override
        protected void onPostExecute(String result) {
            mActivity.showProgressBar(false);
            mActivity.lockDrawer(false);

            Log.w("Ex", "777 null!!!!!!!!!!! mDownloadStatusTry = '" + result + "'");
        }
    }
}
