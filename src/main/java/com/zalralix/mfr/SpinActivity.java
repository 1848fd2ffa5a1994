/*
 * Edits the duration of one phase inside the current eco program held by PhDataBaseConnector.
 * onCreate reads the phase index and enabled flag from the intent, decodes that phase's 4-byte
 * record and shows its duration in tenths, then wires the switch to enable the field. Each onPause
 * writes the edit back through saveValue, which re-encodes the phase and recomputes the program
 * checksum. The program is stored only when that checksum changed.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

public class SpinActivity extends Activity {

    /**
     * Index of the edited phase; -1 means none was passed, and saveValue then does nothing.
     */
    public int phaseNumber = -1;
    public int durationEnabled = -1;
    public int durationValue = -1;

    Switch durationEnabledSwitch = null;
    EditText durationEditText = null;

    public EcoProgData currEcoProgData = null;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        this.setContentView(R.layout.spin_layout_1);

        Intent intent = getIntent();

        if ( intent.hasExtra("name")) {
            String text = intent.getStringExtra("name");
            TextView textView = (TextView)findViewById(R.id.text_1);
            textView.setText(text);
        }

        if ( intent.hasExtra("phaseNumber")) {
            phaseNumber = intent.getIntExtra("phaseNumber", -1);
        }

        PhDataBaseConnector myDb = new PhDataBaseConnector(this);
        currEcoProgData = myDb.getCurrentEcoProgramData();

        if ( intent.hasExtra("durationEnabled")) {
            durationEnabled = intent.getIntExtra("durationEnabled", -1);
        }

        byte[] phasesLocal = currEcoProgData.phases;

        EcoPhaseData phaseData = new EcoPhaseData();

        if (0 < phasesLocal.length) {
            byte[] inData = new byte[4];
            // Each phase takes 4 consecutive bytes, so phase 3 is bytes 12-15; the program must
            // hold at least (phaseNumber + 1) * 4 bytes.
            inData[0] = phasesLocal[0 + phaseNumber * 4];
            inData[1] = phasesLocal[1 + phaseNumber * 4];
            inData[2] = phasesLocal[2 + phaseNumber * 4];
            inData[3] = phasesLocal[3 + phaseNumber * 4];

            try {
                JavaStruct.unpack(phaseData, inData);

                durationValue = phaseData.getDurationValue();
            } catch (StructException e) {
                e.printStackTrace();
            }
        }

        durationEnabledSwitch = (Switch) findViewById(R.id.switch_diff);
        durationEditText = (EditText) findViewById(R.id.text_4);

        intent.hasExtra("levelEnabled");
        intent.hasExtra("levelValue");

        if ( intent.hasExtra("durationEnabled")) {
            durationEnabled = intent.getIntExtra("durationEnabled", -1);
        }

        // The switch follows the intent extra, not the stored phase; any value above 0 counts as
        // on, and the default -1 as off.
        if ( durationEnabled > 0) {
            durationEnabledSwitch.setChecked(true);
            durationEditText.setEnabled(true);
        } else {
            durationEnabledSwitch.setChecked(false);
            durationEditText.setEnabled(false);
        }

        // Shown in tenths of the stored value: 350 and 355 both display as 35 because integer
        // division drops the remainder; with no phase bytes durationValue stays -1 and shows 0.
        durationEditText.setText("" + (durationValue / 10));
        durationEditText.setSelection(durationEditText.getText().length());

        durationEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // isChecked is true if the switch is in the On position
                Switch thisSwitch = (Switch)buttonView;

                // Turning the switch on also focuses the field, moves the cursor to the end and
                // raises the keyboard so a value can be typed at once.
                if ( thisSwitch.isChecked() ) {
                    durationEnabled = 1;
                    durationEditText.setEnabled(true);

                    durationEditText.requestFocus();
                    durationEditText.setSelection(durationEditText.getText().length());

                    showKeyboard();

                } else {
                    durationEnabled = 0;
                    durationEditText.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause means any departure from the screen, not only a back press,
        // writes the edit.
        saveValue();

        super.onPause();
    }

    public void saveValue() {

        if (this.phaseNumber < 0) {
            return;
        }

        PhDataBaseConnector myDb = new PhDataBaseConnector(this);
        // Reloads the program rather than reusing currEcoProgData, so the latest stored copy is
        // the one patched.
        EcoProgData currentEcoProgData = myDb.getCurrentEcoProgramData();
        EcoPhaseData phaseData = new EcoPhaseData();

        // Captured before any change so the new checksum can show whether the edit altered the
        // program.
        long crc = currentEcoProgData.getCRC();

        byte[] phaseBytes = currentEcoProgData.phases;

        if (0 < phaseBytes.length) {
            byte[] inData = new byte[4];
            inData[0] = phaseBytes[0 + this.phaseNumber * 4];
            inData[1] = phaseBytes[1 + this.phaseNumber * 4];
            inData[2] = phaseBytes[2 + this.phaseNumber * 4];
            inData[3] = phaseBytes[3 + this.phaseNumber * 4];

            try {
                JavaStruct.unpack(phaseData, inData);

                phaseData.setDurationEnabled(durationEnabled);
                // Converts the shown value back to stored units: 35 becomes 350. Empty or
                // non-numeric text keeps the duration last read.
                try {
                    durationValue = Integer.parseInt(durationEditText.getText().toString().trim()) * 10;
                } catch (NumberFormatException e) {
                    Log.w("SA", "Mistake of number format: " + e.getMessage());
                }
                phaseData.setDurationValue(durationValue);

                byte[] outData = JavaStruct.pack(phaseData);

                // Writes the re-encoded phase back into the same 4-byte slot it was read from.
                currentEcoProgData.phases[0 + this.phaseNumber * 4] = outData[0];
                currentEcoProgData.phases[1 + this.phaseNumber * 4] = outData[1];
                currentEcoProgData.phases[2 + this.phaseNumber * 4] = outData[2];
                currentEcoProgData.phases[3 + this.phaseNumber * 4] = outData[3];

                byte[] outFullData = JavaStruct.pack(currentEcoProgData);

                // checksum covers everything except the trailing 4-byte CRC field
                int dataLength = outFullData.length;
                byte[] newData = new byte[dataLength - 4];

                for (int i = 0; i < dataLength - 4; i++) {
                    newData[i] = outFullData[i];
                }

                CalculateCRC32ChecksumForByteArray crc32Calculator = new CalculateCRC32ChecksumForByteArray();
                int resultCRC = (int) crc32Calculator.getCode(newData);

                resultCRC = EcoProgData.little2big(resultCRC);

                currentEcoProgData.crc = resultCRC;

                // Equal checksums mean nothing changed: the row is left alone and the saved flag
                // becomes 1; a different checksum stores the program and sets the flag to 0.
                if (crc != currentEcoProgData.getCRC()) {

                    myDb.updateEcoProgramData(currentEcoProgData);
                    myDb.updateEconomizerSaved( 0 );
                } else {
                    myDb.updateEconomizerSaved( 1 );
                }

            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly closed.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
