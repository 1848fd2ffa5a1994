/*
 * Shows the Wi-Fi settings form, with SSID and password fields, a show/hide-password toggle and
 * scan and save buttons. It moves values between that form and the activity's shared
 * currCommPortWiFiConfigData. While resumed it is the activity's Wi-Fi-data and register-ready
 * listener. Scan starts a CommPortExecutor scan and disables both buttons until
 * onWiFiDataReadyToShow enables them again and copies the trimmed config into the fields.
 * blockRegisterButton does the reverse: it pads the fields to fixed widths, stores them in the
 * config, disables the buttons and starts a write.
 */
package com.zalralix.mfr.ui.commport;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.CommPortExecutor;
import com.zalralix.mfr.CommPortWiFiConfigData;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

public class WiFiFragment extends Fragment implements
        MainActivity.OnWiFiDataReadyListener,
        MainActivity.OnRegisterReadyListener {
    Bundle currentBundle = null;
    View currentView = null;
    ListView mListView = null;
    CommPortWiFiConfigData currCommPortWiFiConfigData = null;
    EditText ssidET = null;
    EditText passwordET = null;
    Button saveBtn = null;
    Button scanBtn = null;
    ImageView showPassword = null;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wifi_new2, container, false);

        currentBundle = savedInstanceState;
        currentView = root;

        ssidET = root.findViewById(R.id.text_3);
        passwordET = root.findViewById(R.id.text_4);
        saveBtn = currentView.findViewById(R.id.save_btn);
        scanBtn = currentView.findViewById(R.id.scan_btn);

        showPassword = currentView.findViewById(R.id.show_pass_btn);
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.show_pass_btn) {
                    // Compares with the shared PasswordTransformationMethod instance: masked text
                    // is revealed and the icon switches to visibility-off, otherwise masking and
                    // the plain icon are restored.
                    if (passwordET.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                        ((ImageView)(view)).setImageResource(R.drawable.ic_baseline_visibility_off_24);
                        //Show Password
                        passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        ((ImageView)(view)).setImageResource(R.drawable.ic_baseline_visibility_24);
                        //Hide Password
                        passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommPortExecutor commPortExecutor = new CommPortExecutor();
                commPortExecutor.setMainActivity((MainActivity) getActivity());
                commPortExecutor.scanWiFi();
                // Both buttons stay disabled until onWiFiDataReadyToShow, so a second scan or a
                // save cannot be started from here while this one is pending.
                scanBtn.setEnabled(false);
                saveBtn.setEnabled(false);
            }
        });

        return root;

    }

    @Override
    public void onWiFiDataReadyToShow() {
        saveBtn.setEnabled(true);
        scanBtn.setEnabled(true);
        // Nothing is copied when the activity has no config yet, though the buttons are enabled
        // either way.
        if (((MainActivity) getActivity()).currCommPortWiFiConfigData != null) {
            // trim removes every leading and trailing character at or below U+0020, so the NUL or
            // space padding added before a write is dropped for display.
            ssidET.setText(((MainActivity) getActivity()).currCommPortWiFiConfigData.getSsid().trim());
            passwordET.setText(((MainActivity) getActivity()).currCommPortWiFiConfigData.getPassword().trim());
            // Puts the cursor at the end of each filled field.
            ssidET.setSelection(ssidET.getText().length());
            passwordET.setSelection(passwordET.getText().length());
        }
    }

    @Override
    public void blockRegisterButton(boolean isBlocked) {
        // Only ssidET is checked because both fields are looked up together in onCreateView.
        if (ssidET != null) {
            if (((MainActivity) getActivity()).currCommPortWiFiConfigData != null) {
                String ssid = ssidET.getText().toString().trim();
                // Pads with NULs rather than spaces. "home" gets 27 NULs to reach 31 and then one
                // more, length 32. It is then cut back to its first 31 plus a NUL, still 32.
                // Longer input is cut to 31 plus NUL, so the SSID is always 32 characters.
                if (ssid.length() < 31) {
                    while (ssid.length() < 31) {
                        ssid += '\0';
                    }
                    ssid += '\0';
                }
                if (ssid.length() >= 31) {
                    ssid = ssid.substring(0, 31) + '\0';
                }
                String password = passwordET.getText().toString().trim();
                // Same for the password at width 63, always giving 64 characters.
                if (password.length() < 63) {
                    while (password.length() < 63) {
                        password += '\0';
                    }
                    password += '\0';
                }
                if (password.length() >= 63) {
                    password = password.substring(0, 63) + '\0';
                }

                ((MainActivity) getActivity()).currCommPortWiFiConfigData.setSsid(ssid);
                ((MainActivity) getActivity()).currCommPortWiFiConfigData.setPassword(password);
                // The buttons are disabled before the write starts; in this class only
                // onWiFiDataReadyToShow enables them again.
                saveBtn.setEnabled(false);
                scanBtn.setEnabled(false);
                CommPortExecutor commPortExecutor = new CommPortExecutor();
                commPortExecutor.setMainActivity((MainActivity) getActivity());
                commPortExecutor.writeWiFiConfig();
            }
        }
    }

    @Override
    public void onResume() {
        // Both listeners are set on every resume, so this fragment takes over the callbacks
        // whenever it returns to the front.
        super.onResume();
        ((MainActivity) getActivity()).setOnWiFiDataReadyListener(this);
        ((MainActivity) getActivity()).setOnRegisterReadyListener(this);
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).setOnWiFiDataReadyListener(null);
        ((MainActivity) getActivity()).setOnRegisterReadyListener(null);
        // Both listeners are cleared first so the activity no longer calls into this fragment once
        // it is destroyed.
        super.onDestroy();
    }
}
