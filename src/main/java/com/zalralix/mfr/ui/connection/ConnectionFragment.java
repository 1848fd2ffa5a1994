/*
 * Shows the connect/disconnect controls for the link to the device and keeps their state in step
 * with MainActivity. The activity pushes a title string through the OnConnectionReadyListener
 * callback. The exact titles "Disconnect" and "Wait" pick which button is enabled, visible and
 * tinted; any other text counts as ready to connect. On resume the fragment asks the activity to
 * show the USB or non-USB UI, and starts updates when USB is not in use.
 */
package com.zalralix.mfr.ui.connection;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalralix.mfr.MainActivity;
import com.zalralix.mfr.R;

public class ConnectionFragment extends Fragment implements  MainActivity.OnConnectionReadyListener{


    View view = null;

    /**
     * Title most recently pushed by the activity; it stays at this default until
     * onConnectionReadyToShow or setbTitle replaces it.
     */
    String bTitle = "Connect via bluetooth";
    Button startButton = null;
    Button stopButton = null;


    /**
     * Until onCreateView has found the buttons, only the title is stored, and onCreateView applies
     * it later. "Disconnect" enables start and shows stop disabled; "Wait" disables start; any
     * other title enables both. Tints are left as onCreateView set them.
     */
    public void onConnectionReadyToShow(String title) {

        bTitle = title;

        if (startButton != null) {

            startButton.setText(bTitle);
            if (bTitle.equals("Disconnect")) {
                startButton.setEnabled(true);

                stopButton.setEnabled(false);
                stopButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setEnabled(!bTitle.equals("Wait"));
                stopButton.setEnabled(true);
            }
        }

    }

    /**
     * Stores the title without touching the buttons; it shows at the next onCreateView or listener
     * call.
     */
    public void setbTitle(String bTitle) {
        this.bTitle = bTitle;
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_connection, null);


        ( (MainActivity) getActivity())
                .setOnConnectionReadyListener(this);


        // The fragment registers as listener before the buttons exist, so an early callback only
        // updates bTitle through the null check in onConnectionReadyToShow.
        startButton = view.findViewById(R.id.start_updates);

        // The stop button is looked up and styled only when the start button is present in the
        // layout.
        if (this.startButton != null) {
            startButton.setText(bTitle);
            Drawable bgdr = startButton.getBackground();
            // The backgrounds are tinted by multiplying with a color; the branch below then
            // replaces these first tints to match the title.
            bgdr.setColorFilter( ContextCompat.getColor(getActivity(), R.color.ourBlue), PorterDuff.Mode.MULTIPLY);



            stopButton = view.findViewById(R.id.stop_updates);

            Drawable bgdr2 = stopButton.getBackground();
            bgdr2.setColorFilter( ContextCompat.getColor(getActivity(), R.color.ourGre), PorterDuff.Mode.MULTIPLY);

            if (bTitle.equals("Disconnect") ) {
                startButton.setEnabled(true);

                // Connected state: the start button takes the theme_primary tint instead of
                // ourBlue.
                bgdr.setColorFilter( ContextCompat.getColor(getActivity(), R.color.theme_primary), PorterDuff.Mode.MULTIPLY);

                stopButton.setEnabled(false);
                stopButton.setVisibility(View.VISIBLE);
            } else {


                if (bTitle.equals("Wait") ) {
                    startButton.setEnabled(false);
                } else {
                    startButton.setEnabled(true);
                }

                startButton.setVisibility(View.VISIBLE);

                stopButton.setEnabled(true);

                bgdr.setColorFilter( ContextCompat.getColor(getActivity(), R.color.ourBlue), PorterDuff.Mode.MULTIPLY);
                // Any other title: the start button keeps ourBlue and the stop button is tinted
                // gray.
                bgdr2.setColorFilter( ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
            }

        }

        return view;
    }


    /**
     * Empty override: arguments handed to this fragment are not passed to the base class, so
     * getArguments() will not return them.
     */
    @Override
    public void setArguments(Bundle args) {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        ( (MainActivity) getActivity()).showUsbUI( MainActivity.isUsbConnection);

        // With a USB connection nothing more is started; otherwise the activity's startUpdates is
        // called with null on every resume.
        if (MainActivity.isUsbConnection) {

        } else {
            ( (MainActivity) getActivity()).startUpdates(null );
        }


    }




}
