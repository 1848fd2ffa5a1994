/*
 * Shows device details and a register button that only admins can see, driven by callbacks from
 * MainActivity. onCreateView inflates the layout, sets the button's visibility and subscribes to
 * device info. onResume subscribes to both callbacks and onDestroy clears them. The activity then
 * pushes detail text and enable or disable requests into this fragment.
 */
package com.zalralix.mfr.ui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ConstantsMFR;
import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

public class RegisterFragment extends Fragment  implements MainActivity.OnDeviceInfoReadyListener, MainActivity.OnRegisterReadyListener {

    /**
     * Set in onCreateView; setUpButton and both callbacks look up views through it, so they need
     * the view inflated first.
     */
    View mainView = null;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        mainView = inflater.inflate(R.layout.fragment_register, null);
        setUpButton();
        ((MainActivity)getActivity()).setOnDeviceInfoReadyListener(this);
        return mainView;
    }


    @Override
    public void blockRegisterButton(boolean bblock) {
        Button btn = (Button) mainView.findViewById(R.id.register_btn);
        if(bblock) {
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).setOnDeviceInfoReadyListener(null);
        ((MainActivity)getActivity()).setOnRegisterReadyListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setOnDeviceInfoReadyListener(this);
        ((MainActivity)getActivity()).setOnRegisterReadyListener(this);
    }

    @Override
    public void onDeviceInfoReadyToShow(String detail) {
        TextView detailTextView = (TextView) mainView.findViewById(R.id.detail);
        detailTextView.setText(detail);
    }

    public void setUpButton() {
        Button btn = (Button) mainView.findViewById(R.id.register_btn);
        // INVISIBLE hides the button but keeps its space in the layout.
        if(MainActivity.mUserRole == ConstantsMFR.kRoleAdmin) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.INVISIBLE);
        }
    }
}
