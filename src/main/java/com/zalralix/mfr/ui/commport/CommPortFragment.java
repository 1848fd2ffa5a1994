/*
 * Drives the communication-port setup screen: a two-item menu leads to sub-screens, two buttons
 * connect or disconnect WiFi and IoT, and two switches toggle Bluetooth always-on and WiFi enable
 * after a confirmation dialog. Commands go out through a fresh CommPortExecutor bound to
 * MainActivity. Results come back through the listener callbacks, chiefly onWTCommDataReadyToShow,
 * which reads MainActivity's shared config object and refreshes the switches, status texts and
 * button labels. The three buttons are disabled when a command is sent and are re-enabled only by
 * a callback.
 */
package com.zalralix.mfr.ui.commport;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalralix.mfr.CommPortExecutor;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

public class CommPortFragment extends Fragment implements AdapterView.OnItemClickListener,
        MainActivity.OnWTCommDataReadyListener, MainActivity.OnRegisterReadyListener {

    Bundle currentBundle = null;
    View currentView = null;
    ListView mListView = null;
    /**
     * Last status read from the config: 1 connected, 0 disconnected, and -1 until a config has
     * been shown; any value other than 0 or 1 leaves the status text untouched.
     */
    int currWiFiStatus = -1;
    int currIoTStatus = -1;
    Switch btOn = null;
    Switch enableWiFi = null;
    Button connectBtn = null;
    Button iotBtn = null;
    Button exitBtn = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view=inflater.inflate(R.layout.fragment_commport, container, false);
        currentBundle = savedInstanceState;
        currentView = view;

        mListView = (ListView) view.findViewById(R.id.commport_list);

        // Menu entries come from the commport_list string array; their order must match the
        // positions handled in onItemClick.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.commport_list, R.layout.diag_list_item);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(this);

        ((MainActivity)getActivity()).setOnWTCommDataReadyListener(this);

        exitBtn = (Button) currentView.findViewById(R.id.exit_setup_btn);

        iotBtn = (Button) currentView.findViewById(R.id.iot_btn);
        iotBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommPortExecutor ex = new CommPortExecutor();
                ex.setMainActivity((MainActivity)getActivity());

                // The button's label, set from the last status in onWTCommDataReadyToShow, decides
                // the direction; the second argument to connectWiFi is false here and true from
                // the WiFi button.
                if (iotBtn.getText().toString().equalsIgnoreCase("Connect IoT"))
                    ex.connectWiFi(true, false);

                if (iotBtn.getText().toString().equalsIgnoreCase("Disconnect IoT"))
                    ex.connectWiFi(false, false);

                // All three buttons stay disabled until onWTCommDataReadyToShow or
                // blockRegisterButton re-enables them; if the label matches neither text, no
                // command is sent but the buttons are still disabled.
                iotBtn.setEnabled(false);
                connectBtn.setEnabled(false);
                exitBtn.setEnabled(false);

            }
        });

        connectBtn = (Button) currentView.findViewById(R.id.save_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CommPortExecutor ex = new CommPortExecutor();
                ex.setMainActivity((MainActivity)getActivity());

                if (connectBtn.getText().toString().equalsIgnoreCase("Connect WiFi"))
                    ex.connectWiFi(true, true);

                if (connectBtn.getText().toString().equalsIgnoreCase("Disconnect WiFi"))
                    ex.connectWiFi(false, true);

                connectBtn.setEnabled(false);
                iotBtn.setEnabled(false);
                exitBtn.setEnabled(false);
            }
        });

        btOn = (Switch) currentView.findViewById(R.id.switch_diff1);
        // Tag 20 is the normal state; onWTCommDataReadyToShow briefly sets 21 around its own
        // setChecked calls.
        btOn.setTag(new Integer(20));
        btOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tag 21 marks a programmatic state change that must not prompt the user
                if (((Integer) btOn.getTag()).intValue() == 21) {
                    btOn.setTag(new Integer(20));
                    return;
                }

                final String onOFF;
                if (btOn.isChecked() == false)
                    onOFF = "OFF";
                else
                    onOFF = "ON";

                // The switch has already flipped when the dialog opens; Yes writes that new state
                // to the device, while No restores the previous one without writing.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name).setMessage("Are you sure you want to set Bluetooth always on to " + onOFF + "?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                btOnOffProceed();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // onOFF holds the state just chosen, so "No" flips the switch back to the
                        // opposite value.
                        if (onOFF.equalsIgnoreCase("ON"))
                            btOn.setChecked(false);
                        else
                            btOn.setChecked(true);
                    }
                }).show();
            }
        });


        enableWiFi = (Switch) currentView.findViewById(R.id.switch_diff2);
        enableWiFi.setTag(new Integer(20));
        // Same confirm-then-write flow as the Bluetooth switch, ending in enableWiFiOnOffProceed.
        enableWiFi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((Integer) enableWiFi.getTag()).intValue() == 21) {
                    enableWiFi.setTag(new Integer(20));
                    return;
                }

                final String onOFF;
                if (enableWiFi.isChecked() == false)
                    onOFF = "OFF";
                else
                    onOFF = "ON";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name).setMessage("Are you sure you want to set Enable WiFi to " + onOFF + "?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                enableWiFiOnOffProceed();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onOFF.equalsIgnoreCase("ON"))
                            enableWiFi.setChecked(false);
                        else
                            enableWiFi.setChecked(true);
                    }
                }).show();
            }
        });


        return view;
    }

    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Entry 0 navigates to the first sub-screen and at once starts downloadWiFiConfig;
        // navigation passes MainActivity's bundle, not this fragment's saved state.
        if (position == 0) {
            ((MainActivity)getActivity()).navController.navigate(R.id.action_firstCommFragment_to_secondCommFragment, ((MainActivity)getActivity()).currentBundle);
            CommPortExecutor ex = new CommPortExecutor();
            ex.setMainActivity((MainActivity)getActivity());
            ex.downloadWiFiConfig();
        }

        // Entry 1 only navigates; other positions do nothing.
        if (position == 1) {
            ((MainActivity)getActivity()).navController.navigate(R.id.action_firstCommFragment_to_secondCommFragment1, ((MainActivity)getActivity()).currentBundle);
        }
    }

    /**
     * Re-enables all three buttons so the user can send another command.
     */
    public void blockRegisterButton(boolean enable) {
        connectBtn.setEnabled(true);
        iotBtn.setEnabled(true);
        exitBtn.setEnabled(true);
    }

    public void onWTCommDataReadyToShow() {

        // Buttons are re-enabled before the null check so they come back even when no config was
        // received.
        iotBtn.setEnabled(true);
        connectBtn.setEnabled(true);
        exitBtn.setEnabled(true);

        if (((MainActivity)getActivity()).currCommPortConfigData == null)
            return;

        // The tags go to 21 while the switches are set from the device values and return to 20
        // right after.
        btOn.setTag(new Integer(21));
        enableWiFi.setTag(new Integer(21));

        // Both statuses are cached in fields; with config values 1 and 0, the WiFi row shows
        // connected with a "Disconnect WiFi" button and the IoT row shows disconnected with
        // "Connect IoT".
        currWiFiStatus = ((MainActivity)getActivity()).currCommPortConfigData.getWifiStatus();
        currIoTStatus = ((MainActivity)getActivity()).currCommPortConfigData.getIoTStatus();

        if (((MainActivity)getActivity()).currCommPortConfigData.getBtAlwaysOn() == 1)
            btOn.setChecked(true);
        else
            btOn.setChecked(false);
        btOn.setTag(new Integer(20));

        if (((MainActivity)getActivity()).currCommPortConfigData.getEnableWifi() == 1)
            enableWiFi.setChecked(true);
        else
            enableWiFi.setChecked(false);
        enableWiFi.setTag(new Integer(20));

        TextView tv = (TextView) currentView.findViewById(R.id.text_4);
        if (currWiFiStatus == 1) {
            tv.setText("connected");

            // The underline is added by OR-ing its flag, so the other paint flags stay as they
            // are.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            tv.setTextColor(getActivity().getResources().getColor(R.color.ourBlue, getActivity().getTheme()));

            connectBtn.setText("Disconnect WiFi");
        }

        if (currWiFiStatus == 0) {
            tv.setText("disconnected");

            // The flag is cleared only when set, by AND-ing with its complement, which keeps every
            // other flag.
            if ((tv.getPaintFlags() & (Paint.UNDERLINE_TEXT_FLAG)) > 0)
                tv.setPaintFlags(tv.getPaintFlags()&(~Paint.UNDERLINE_TEXT_FLAG));

            tv.setTextColor(getActivity().getResources().getColor(R.color.redOrange, getActivity().getTheme()));

            connectBtn.setText("Connect WiFi");
        }

        tv = (TextView) currentView.findViewById(R.id.text_6);
        if (currIoTStatus == 1) {
            tv.setText("connected");
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv.setTextColor(getActivity().getResources().getColor(R.color.ourBlue, getActivity().getTheme()));

            iotBtn.setText("Disconnect IoT");
        }

        if (currIoTStatus == 0) {
            tv.setText("disconnected");
            if ((tv.getPaintFlags() & (Paint.UNDERLINE_TEXT_FLAG)) > 0)
                tv.setPaintFlags(tv.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            tv.setTextColor(getActivity().getResources().getColor(R.color.redOrange, getActivity().getTheme()));

            iotBtn.setText("Connect IoT");
        }
    }

    /**
     * Both listeners are registered on every resume so callbacks reach this fragment again after
     * another screen may have registered its own.
     */
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setOnWTCommDataReadyListener(this);
        ((MainActivity)getActivity()).setOnRegisterReadyListener(this);
    }

    /**
     * Clearing the listeners before super.onDestroy stops MainActivity from calling into this
     * fragment once it is destroyed.
     */
    public void onDestroy() {
        ((MainActivity)getActivity()).setOnWTCommDataReadyListener(null);
        ((MainActivity)getActivity()).setOnRegisterReadyListener(null);
        super.onDestroy();
    }

    /**
     * Does nothing until a config has been read. The whole config, including this change, is
     * written back.
     */
    public void btOnOffProceed() {
        int btOnOffData;

        if (((MainActivity)getActivity()).currCommPortConfigData == null)
            return;

        // A checked switch maps to 1 and an unchecked one to 0, the same encoding
        // onWTCommDataReadyToShow reads back.
        if (btOn.isChecked() == false)
            btOnOffData = 0;
        else
            btOnOffData = 1;

        ((MainActivity)getActivity()).currCommPortConfigData.setBtAlwaysOn(btOnOffData);

        // Each command uses a new executor bound to the activity.
        CommPortExecutor ex = new CommPortExecutor();
        ex.setMainActivity((MainActivity)getActivity());
        ex.writeCommPortConfig();
    }

    /**
     * Like btOnOffProceed, does nothing until a config has been read. Only the enable-WiFi flag
     * changes before the write.
     */
    public void enableWiFiOnOffProceed() {
        int enableWiFiData;

        if (((MainActivity)getActivity()).currCommPortConfigData == null)
            return;

        if (enableWiFi.isChecked() == false)
            enableWiFiData = 0;
        else
            enableWiFiData = 1;

        ((MainActivity)getActivity()).currCommPortConfigData.setEnableWifi(enableWiFiData);

        CommPortExecutor ex = new CommPortExecutor();
        ex.setMainActivity((MainActivity)getActivity());
        ex.writeCommPortConfig();
    }

}
