/*
 * Shows a form of four text fields for the web API endpoint, client ID, secret and frequency,
 * taken from the fragment_webapi_new layout. It finds the fields and places their cursors.
 */
package com.zalralix.mfr.ui.commport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.R;

public class WebAPIFragment extends Fragment {

    Bundle currentBundle = null;
    View currentView = null;
    EditText endPET = null;
    EditText clientET = null;
    EditText secretET = null;
    EditText freqET = null;

    public WebAPIFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view=inflater.inflate(R.layout.fragment_webapi_new, container, false);
        // The saved-state bundle is kept as given, which is null on first creation.
        currentBundle = savedInstanceState;
        currentView = view;

        endPET  = (EditText) view.findViewById(R.id.text_2);
        clientET = (EditText) view.findViewById(R.id.text_4);
        secretET = (EditText) view.findViewById(R.id.text_6);
        freqET = (EditText) view.findViewById(R.id.text_8);

        // Placing each cursor after any existing text means typing appends to that value instead
        // of inserting at the start.
        endPET.setSelection(endPET.getText().length());
        clientET.setSelection(clientET.getText().length());
        secretET.setSelection(secretET.getText().length());
        freqET.setSelection(freqET.getText().length());

        return view;
    }

}
