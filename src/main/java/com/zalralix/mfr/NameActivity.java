/*
 * Lets the user edit the economizer program name and writes it into the stored EcoProgData when
 * the activity pauses. onCreate fills the field from the name extra and shows the keyboard. A
 * typed line break, or an enter key handled by onKey, finishes the activity, and onPause then
 * calls saveValue. saveValue fits the name into a 16-byte zero-terminated slot and recomputes the
 * CRC over the packed record. It stores the record only when the CRC changed, and sets the
 * economizer-saved flag to 0 in that case and to 1 otherwise.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NameActivity extends Activity implements View.OnKeyListener {
    EditText nameEditText = null;
    /**
     * Set to this in onCreate, so the anonymous text watcher can reach closeKeyboard and finish.
     */
    public NameActivity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.name_layout);
        activity = this;

        TextView tvPr= (TextView) findViewById(R.id.text_1);
        tvPr. setText("Economizer program name:");


        nameEditText = (EditText) findViewById(R.id.text_4);

        Intent intentFromMain = getIntent();
        // Without this extra the field starts empty, and a field left empty makes saveValue store
        // nothing.
        if (intentFromMain.hasExtra("name")) {
            String sName = intentFromMain.getStringExtra("name");
            nameEditText.setText(sName.trim());
            nameEditText.requestFocus();
            nameEditText.setSelection(nameEditText.getText().length());
            showKeyboard();
        }

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // a line break ends the editing
                String str = nameEditText.getText().toString();
                // Typing or pasting a line break ends the screen; finish leads to onPause and
                // saveValue, where trim drops a line break at either end of the name.
                if (str.contains("\r") || str.contains("\n")) {
                    activity.closeKeyboard();
                    activity.finish();
                }
            }
        });

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        EditText text = (EditText) view;

        // Key code 6 or an enter key-down finishes the activity; returning true consumes the
        // event, and any other key returns false so the view handles it itself.
        if(keyCode == 6
                || ((event.getAction() == KeyEvent.ACTION_DOWN ) && (keyCode  == KeyEvent.KEYCODE_ENTER))){
            finish();
            Toast.makeText(this, "Finish", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Saving here covers leaving through finish as well as through any other navigation away
        // from the screen.
        saveValue();
        super.onPause();
    }

    public void saveValue() {
        // A blank or whitespace-only name returns before the database is touched, so neither the
        // record nor the saved flag changes.
        if (nameEditText.getText().toString().trim().length()==0) return;

        PhDataBaseConnector dbConnector = new PhDataBaseConnector(this);
        EcoProgData currentProgData = dbConnector.getCurrentEcoProgramData();
        // The CRC as stored before the edit; comparing it with the recomputed value below decides
        // whether anything is written.
        long savedCRC = currentProgData.getCRC();
        try {
            // the name is stored as up to 15 characters followed by a terminating zero
            String programName= nameEditText.getText().toString().trim();
            // For abc, 12 spaces and a zero give 16 characters; the check that follows also runs
            // on this result, but cutting at 15 and adding the zero leaves it the same.
            if( programName.length() < 15) {
                while (programName.length() < 15) programName = programName + " ";
                programName = programName + "\00";
            }

            if( programName.length() >= 15) {
                programName = programName.substring(0, 15) + "\00";
            }

            // Non-ASCII characters take more than one byte in UTF-8: the last characters before
            // the zero go until the name fits the 16-byte slot, and a shorter result is padded with
            // zeros.
            while (programName.getBytes("UTF-8").length > 16) programName = programName.substring(0, programName.length() - 2) + "\00";
            // Each pass of the loop above cuts two characters, the old zero and the last real
            // character, then adds a new zero, so the bytes never exceed 16 here; UTF-8 is a
            // charset every Java platform must provide, so the encoding catch is not reached by
            // these calls.
            currentProgData.nameValue= Arrays.copyOf(programName.getBytes("UTF-8"), 16);

            try {
                // CRC covers everything except the trailing 4-byte CRC field
                byte[] packedProgData = JavaStruct.pack(currentProgData);
                // For a 100-byte packed record, bytes 0 to 95 are checksummed.
                byte[] crcArray = new byte[packedProgData.length-4];
                for (int i = 0; i < crcArray.length; i++) crcArray[i] = packedProgData[i];
                long calculatedCRC = 0;
                CalculateCRC32ChecksumForByteArray c = new CalculateCRC32ChecksumForByteArray();
                calculatedCRC = c.getCode(crcArray);
                // The cast keeps the low 32 bits of the checksum, and little2big reorders its
                // bytes before the value goes into the record.
                currentProgData.crc = EcoProgData.little2big((int) calculatedCRC);

                // An unchanged CRC skips the write and sets the saved flag to 1; a changed one
                // stores the record and sets the flag to 0.
                if (savedCRC != currentProgData.getCRC()){
                    dbConnector.updateEcoProgramData(currentProgData);
                    dbConnector.updateEconomizerSaved(0);
                } else dbConnector.updateEconomizerSaved(1);

            } catch (StructException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("NA", "Name save error: " + e.getLocalizedMessage());
        }

    }

    public void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility rather than setting it, so showKeyboard
        // and closeKeyboard differ only in the flag they pass.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard () {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

}
