/*
 * Lets the user edit one phase of the current eco program: onCreate reads that phase's four packed
 * bytes from the database, shows the level as a switch plus low/high radio buttons and the
 * duration as a switch plus a number field, and onPause writes the phase back. Intent extras
 * supply the phase index, the phase's start and end times and both enabled flags, while the stored
 * bytes supply the duration and level values. Listeners keep the public fields in step with the
 * widgets. saveValue repacks those fields, recomputes the program CRC and stores the program only
 * when the CRC changed.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

public class WashActivity extends Activity {
    
	private Button btnDisplay;
	private RadioGroup radioGroup;
	private RadioButton radioButton;

	/**
	 * -1 means the matching intent extra was absent. saveValue does nothing while phaseNumber is
	 * still -1, and the enabled flags count as off unless they are positive.
	 */
	public int phaseNumber = -1;
	public int levelEnabled = -1;
	public int levelValue = -1;
	public int durationEnabled= -1;
	/**
	 * Held at ten times the number shown in the field: a stored 125 displays as "12", and typing
	 * 12 stores 120.
	 */
	public int durationValue= -1;
	
	Switch levelEnabledSwitch = null;
	Switch durationEnabledSwitch = null;
	
	RadioButton radioLow = null;
	RadioButton radioHigh = null;
	
	EditText durationEditText = null;
	
	public EcoProgData currEcoProgData = null;
	
	/**
	 * Both stay 0 when the extras are missing, which makes the duration limit in the text listener
	 * 0.
	 */
	int timeStart = 0;
	int timeEnd = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            
        setContentView(R.layout.wash_layout_1);
        
        Intent intent = getIntent();
		if( intent.hasExtra("name") ){
			String name = intent.getStringExtra("name");
			TextView text_1 = (TextView) findViewById(R.id.text_1);   
			text_1.setText(name);		
		}
		
		PhDataBaseConnector phDataBaseGet = new PhDataBaseConnector(this); 
		currEcoProgData = phDataBaseGet.getCurrentEcoProgramData();
		
		durationEnabledSwitch = (Switch)findViewById(R.id.switch_diff);
		levelEnabledSwitch = (Switch)findViewById(R.id.switch_diff1);
		
		radioLow = (RadioButton)findViewById(R.id.radioLow);
		radioHigh = (RadioButton)findViewById(R.id.radioHigh);	
		
		durationEditText = (EditText)findViewById(R.id.text_4);
		
		if( intent.hasExtra("phaseNumber") ){
			phaseNumber = intent.getIntExtra("phaseNumber", -1);
		}
		
		if( intent.hasExtra("start") ){
			timeStart = intent.getIntExtra("start", -1);
		}
		
		
		if( intent.hasExtra("end") ){
			timeEnd = intent.getIntExtra("end", -1);
		}
		
		// Each phase takes four consecutive bytes, so phase n is bytes 4n to 4n+3; for example,
		// phase 2 is bytes 8 to 11.
		byte phases[] = currEcoProgData.phases;
		EcoPhaseData phaseData = new EcoPhaseData();
		
		if( phases.length >0 )
		{
			byte phaseByte[] = new byte[4];
			phaseByte[0] = phases[phaseNumber*4];
			phaseByte[1] = phases[phaseNumber*4 + 1];
			phaseByte[2] = phases[phaseNumber*4 + 2];
			phaseByte[3] = phases[phaseNumber*4 + 3];
			
			try {
				// unpack fills phaseData from the four bytes; if it throws, durationValue and
				// levelValue keep their -1 defaults.
				JavaStruct.unpack(phaseData, phaseByte);

				durationValue = phaseData.getDurationValue();
				levelValue = phaseData.getLevelValue();
				
				Log.w("WA", "1 levelValue = " + levelValue);
				
			} catch (StructException e) {
				e.printStackTrace();
			}
		}
		
		if( intent.hasExtra("levelEnabled") ){
			levelEnabled = intent.getIntExtra("levelEnabled", -1);
		}
		
		if( intent.hasExtra("durationEnabled") ){
			durationEnabled = intent.getIntExtra("durationEnabled", -1);	
		}
		
		// Only a positive flag enables the field, so both 0 and an absent extra (-1) leave it
		// disabled.
		if( durationEnabled > 0 )
		{
			durationEnabledSwitch.setChecked(true);
			
			durationEditText.setEnabled(true);
		}
		else
		{
			durationEnabledSwitch.setChecked(false);
			
			durationEditText.setEnabled(false);
		}

		// Integer division: a default of -1 shows as "0".
		durationEditText.setText("" + durationValue/10);		
		
		// Puts the cursor after the last digit.
		durationEditText.setSelection(durationEditText.getText().length());
		
		durationEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is ignored, so clearing the text keeps the last parsed
				// durationValue.
				if( durationEditText.getText().length() > 0)
				{
					try{
						durationValue = Integer.parseInt( durationEditText.getText().toString().trim() );
		
						durationValue = durationValue*10;
			
						// The limit uses the same scaled units as durationValue. With start 100
						// and end 250 the limit is 150, so typing 20 gives 200, which is clamped
						// to 150 and rewritten as "15". That setText fires this listener again,
						// but 150 is not above 150, so there is no further rewrite.
						int duration = timeEnd-timeStart;
					
						// clamp to the length of the phase
						if( durationValue > duration)
						{
							durationValue = duration;
							
							durationEditText.setText("" + durationValue/10);
							
							durationEditText.setSelection(durationEditText.getText().length());
						}
					}
					catch(NumberFormatException ex){
					    	Log.w("WA", "Mistake of number format: " + ex.getMessage());
					}				
				}
			}
		});
		
		// Both buttons start cleared here, and the stored levelValue is applied at the end of
		// onCreate.
		radioLow.setChecked(false);
		
		if( levelEnabled > 0 )
		{
			levelEnabledSwitch.setChecked(true);
			
			radioLow.setEnabled(true);

			radioHigh.setEnabled(true);
		}
		else
		{
			levelEnabledSwitch.setChecked(false);
			
			radioLow.setEnabled(false);

			radioHigh.setEnabled(false);			
		}

		levelEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Reads the state from the widget rather than arg1 and mirrors it into
				// levelEnabled, which saveValue later stores.
				if( ((Switch) arg0).isChecked())
				{  // on now
					levelEnabled = 1;
					
					radioLow.setEnabled(true);

					radioHigh.setEnabled(true);
				}
				else
				{ //off now
					levelEnabled = 0;
					
					radioLow.setEnabled(false);

					radioHigh.setEnabled(false);					
				}
			}
	    });
		
		durationEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if( ((Switch) arg0).isChecked())
				{  // on now
					durationEnabled = 1;
					
					durationEditText.setEnabled(true);
					
					// Focuses the field, moves the cursor to the end and opens the keyboard so the
					// user can type at once.
					durationEditText.requestFocus();
					durationEditText.setSelection(durationEditText.getText().length());
					showKeyboard();
				}
				else
				{ //off now
					durationEnabled = 0;
					
					durationEditText.setEnabled(false);		
				}
			}
	    });
		
        addListenerOnButton();
        
        // 1 selects high and 0 selects low; any other value, such as the -1 left when there are no
        // phase bytes, leaves both unchecked.
        if( levelValue == 1 )
        {
        	radioHigh.setChecked(true);
        	radioLow.setChecked(false);
        }
        else  if( levelValue == 0 )
        {
        	radioHigh.setChecked(false);
        	radioLow.setChecked(true);
        }
    }
    
    /**
     * Binds the group so each selection updates levelValue (high is 1, low is 0) and explicitly
     * clears the other button.
     */
    public void addListenerOnButton() {
    	radioGroup = (RadioGroup) findViewById(R.id.radio);

    	radioGroup.setOnCheckedChangeListener(
    	new RadioGroup.OnCheckedChangeListener() {
    	    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch(arg1) 
                {
                    case R.id.radioHigh:
                    {
                    	radioLow.setChecked(false);
                    	
                    	levelValue = 1;
                    	
                    	break;
                    }
                    case R.id.radioLow:
                    {
                    	radioHigh.setChecked(false);
                    	
                    	levelValue = 0;
                    	
                    	break;
                    }
                }
                
    	    }
    	}
    	);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Runs before super.onPause so the edits are saved whenever the activity leaves the
		// foreground.
		saveValue();
		
		super.onPause();		
	}
	

	
	public void saveValue() {
		
		if( phaseNumber < 0 )
			return ;
		
		// get current program
		PhDataBaseConnector phDataBase = new PhDataBaseConnector(this);
		// Reads a fresh copy from the database; this local hides the field of the same name loaded
		// in onCreate.
		EcoProgData currEcoProgData = phDataBase.getCurrentEcoProgramData();
		
		EcoPhaseData phaseData = new EcoPhaseData();
		
		// Taken before any change so the recomputed CRC can show whether the program actually
		// differs.
		long crcOld = currEcoProgData.getCRC();
		
		byte phases[] = currEcoProgData.phases;
		
		if( phases.length >0 )
		{
			byte phaseByte[] = new byte[4];
			phaseByte[0] = phases[phaseNumber*4];
			phaseByte[1] = phases[phaseNumber*4 + 1];
			phaseByte[2] = phases[phaseNumber*4 + 2];
			phaseByte[3] = phases[phaseNumber*4 + 3];
			
			try {
				JavaStruct.unpack(phaseData, phaseByte);
	
				// Only the two flags, the level and the duration are overwritten; any other fields
				// unpacked from the phase bytes keep their stored values.
				phaseData.setLevelEnabled( levelEnabled );
				phaseData.setLevelValue( levelValue );
				
				phaseData.setDurationEnabled( durationEnabled );
				try{
					// Parses the field again; if the text is empty or not a number, the value last
					// set by the text listener is kept.
					durationValue = Integer.parseInt( durationEditText.getText().toString().trim() );
		
					durationValue = durationValue*10;
				}
				catch(NumberFormatException ex){
					Log.w("WA", "Mistake of number format: " + ex.getMessage());
				}
				phaseData.setDurationValue( durationValue );
	
				byte packedPhase[] = JavaStruct.pack(phaseData);
				
				// Writes the repacked phase back at the same four-byte offset it was read from.
				currEcoProgData.phases[phaseNumber*4] = packedPhase[0];
				currEcoProgData.phases[phaseNumber*4 + 1] = packedPhase[1];
				currEcoProgData.phases[phaseNumber*4 + 2] = packedPhase[2];
				currEcoProgData.phases[phaseNumber*4 + 3] = packedPhase[3];
				
				byte packedProgram[] = JavaStruct.pack(currEcoProgData);
			
				// the trailing CRC field is not part of the checksum
				int crcBytesCount = 4;
				// The checksum covers every packed byte except the last four.
				int dataCount = packedProgram.length - crcBytesCount;
				
				byte[] bytesEcoProgData = new byte[dataCount];
				for( int i = 0; i < dataCount; i++ )
				{
					bytesEcoProgData[i] = packedProgram[i];
				}
			
				CalculateCRC32ChecksumForByteArray crc32 = new CalculateCRC32ChecksumForByteArray();
				
				// The CRC is narrowed to int, and little2big is applied before storing it in the
				// program.
				int calculatedCRC = (int)crc32.getCode (bytesEcoProgData);
				
				int recalculatedCRC = EcoProgData.little2big(calculatedCRC);
				
				currEcoProgData.crc = recalculatedCRC;				
				
				// A changed CRC writes the program and passes 0 to updateEconomizerSaved; an
				// unchanged CRC skips the write and passes 1.
				if( crcOld != currEcoProgData.getCRC() )
				{
					phDataBase.updateEcoProgramData(currEcoProgData);
					
					phDataBase.updateEconomizerSaved(0);
				}
				else
				{
					phDataBase.updateEconomizerSaved(1);
				}
				
				
			} catch (StructException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Uses toggleSoftInput with HIDE_IMPLICIT_ONLY; showKeyboard toggles with SHOW_FORCED instead.
	 */
	public void closeKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}
	
	public void showKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
