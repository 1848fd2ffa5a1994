/*
 * Edits the duration setting of one phase of the current economizer program. The phase index, the
 * phase start and end times and the flags arrive as intent extras, and the phase bytes come from
 * the database through PhDataBaseConnector. onCreate unpacks the phase's four bytes into
 * EcoPhaseData to fill the switch and the text field, and the listeners keep durationEnabled and
 * durationValue in step with the user's input. On pause, saveValue reloads the program, writes
 * these fields back into the phase, recomputes the program checksum and stores the program only
 * when that checksum changed.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

public class DrainActivity extends Activity
{
	/**
	 * Index of the edited phase in the program's phase bytes. It stays -1 when no extra is given,
	 * and saveValue then writes nothing.
	 */
	public int phaseNumber = -1;

	/**
	 * These start at -1 until an extra or the switch sets them; when written through EcoPhaseData
	 * only bit 0 of each is kept.
	 */
	public int allPhaseEnabled = -1;
	public int durationEnabled = -1;
	/**
	 * Duration in stored units, which is ten times the number shown in durationEditText.
	 */
	public int durationValue   = -1;


	Switch durationEnabledSwitch = null;
	EditText durationEditText     = null;

	public EcoProgData currEcoProgData = null;

	/**
	 * Phase bounds taken from the extras; their difference caps the duration the user may enter.
	 */
	int timeStart = 0;
	int timeEnd = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.drain_layout_2);

		Intent intent = getIntent();
		if(intent.hasExtra("name")){
			String data = intent.getStringExtra("name");
			TextView label = (TextView) DrainActivity.this.findViewById(R.id.text_1);
			label.setText(data);
		}
		if(intent.hasExtra("phaseNumber")){
			phaseNumber = intent.getIntExtra("phaseNumber", -1);
		}

		if(intent.hasExtra("start")){
			timeStart = intent.getIntExtra("start", -1);
		}
		if(intent.hasExtra("end")){
			timeEnd = intent.getIntExtra("end", -1);
		}

		// определение данных для настройки экраны. Загрузка из БД.
		PhDataBaseConnector database = new PhDataBaseConnector(this);
		// Used only to read the initial values here; saveValue loads a fresh copy instead.
		currEcoProgData = database.getCurrentEcoProgramData();

		// 1. Определяем данные и достаем данные для текущей фазы
		if(intent.hasExtra("durationEnabled")){
			durationEnabled = intent.getIntExtra("durationEnabled", -1);
		}

		byte[] phaseDataBytes = currEcoProgData.phases;
		EcoPhaseData currEcoPhaseData = new EcoPhaseData();

		// Each phase takes four consecutive bytes, so phase n spans bytes 4n to 4n+3, and
		// phaseNumber must keep 4n+3 inside the array.
		if(phaseDataBytes.length > 0)
		{
			byte[] onePhase = new byte[4];

			onePhase[0] = phaseDataBytes[phaseNumber * 4];
			onePhase[1] = phaseDataBytes[phaseNumber * 4 + 1];
			onePhase[2] = phaseDataBytes[phaseNumber * 4 + 2];
			onePhase[3] = phaseDataBytes[phaseNumber * 4 + 3];

			try {
				// If the unpack fails, durationValue stays -1, and that shows as 0 in the text
				// field.
				JavaStruct.unpack(currEcoPhaseData, onePhase);
				durationValue = currEcoPhaseData.getDurationValue();
			} catch (StructException e) {
				e.printStackTrace();
			}
		}

		if(intent.hasExtra("allPhase")){
			allPhaseEnabled = intent.getIntExtra("allPhase", -1);
		}

		// 2. Настраиваем экран с заданными полученными значениями
		durationEnabledSwitch = (Switch) this.findViewById(R.id.switch_diff);
		durationEditText = (EditText) this.findViewById(R.id.text_4);

		// Запрос значений из интента
		boolean levelEnabled = intent.hasExtra("levelEnabled");
		boolean levelValue = intent.hasExtra("levelValue");

			if(intent.hasExtra("durationEnabled")){
				durationEnabled = intent.getIntExtra("durationEnabled", -1);
			}
			if(intent.hasExtra("allPhase")){
				allPhaseEnabled = intent.getIntExtra("allPhase", -1);
			}


		// Any positive value turns the switch on; 0 and the default -1 leave it off with the field
		// disabled.
		if(durationEnabled > 0) {
			durationEnabledSwitch.setChecked(true);
			durationEditText.setEnabled(true);
		}
		else {
			durationEnabledSwitch.setChecked(false);
			durationEditText.setEnabled(false);
		}

		// The text shows the stored value divided by 10 with the remainder dropped, so 355 shows
		// as "35".
		int durationTmp = this.durationValue/10;
		durationEditText.setText(""+durationTmp);
		durationEditText.setSelection(durationEditText.getText().length());

		// 3. Обработчики событий для эелементов управления.
		durationEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Only records the choice in durationEnabled and toggles editing; nothing reaches the
			// database until saveValue runs on pause.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Switch value = (Switch)(buttonView);
				boolean set =  value.isChecked();

				if(set)
				{
					// включаем установку времени
					durationEnabled = 1;

					durationEditText.setEnabled(true);
					// Focusing the field and moving the cursor to the end lets the user type at
					// once after switching on.
					durationEditText.requestFocus();
					durationEditText.setSelection(durationEditText.getText().length());
					showKeyboard();
				}
				else {
					// выключаем установку времени
					durationEnabled = 0;

					durationEditText.setEnabled(false);
				}
			}
		});

		// Registered after the initial setText, so loading the stored value is neither parsed nor
		// clamped.
		durationEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty text is skipped, so clearing the field keeps the last parsed
				// durationValue.
				if(durationEditText.getText().length() > 0)
				{
					try {
						durationValue = Integer.parseInt(durationEditText.getText().toString().trim())*10;

						// Проверяем проверяем находится ли изменение времени в приделах фазы
						int maxDuration = timeEnd - timeStart;

						// Clamp example: start 100 and end 455 give a maximum of 355. Typing 40
						// yields 400, which is cut to 355 and redisplayed as "35". That setText
						// fires this listener again, but 35 parses to 350, below the maximum, so
						// it stops there.
						if(durationValue > maxDuration)
						{
							durationValue = maxDuration;
							durationEditText.setText(""+durationValue/10);
							durationEditText.setSelection(durationEditText.getText().length());

						}
					}
					catch(NumberFormatException e){
						Log.w("WA", "Mistake of number format: " + e.getMessage());
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		// Saving before super.onPause stores the edit whenever the screen leaves the foreground.
		saveValue();
		super.onPause();
	}

	public void saveValue()
	{
		if(phaseNumber < 0)
			return;

		// Reads the program anew instead of reusing currEcoProgData, and keeps its old checksum to
		// tell whether anything changed.
		PhDataBaseConnector database =  new PhDataBaseConnector(this);
		EcoProgData ecoProgData = database.getCurrentEcoProgramData();

		EcoPhaseData currEcoPhaseData = new EcoPhaseData();

		long prevCRC = ecoProgData.getCRC();
		byte[] phaseDataBytes = ecoProgData.phases;

		if(phaseDataBytes.length > 0)
		{
			byte[] onePhase = new byte[4];

			onePhase[0] = phaseDataBytes[phaseNumber * 4];
			onePhase[1] = phaseDataBytes[phaseNumber * 4 + 1];
			onePhase[2] = phaseDataBytes[phaseNumber * 4 + 2];
			onePhase[3] = phaseDataBytes[phaseNumber * 4 + 3];

			try {
				JavaStruct.unpack(currEcoPhaseData, onePhase);

				// Values modification:
				currEcoPhaseData.setDurationEnabled(durationEnabled);
				// allPhaseEnabled comes only from the intent extra; this screen has no control
				// that changes it.
				currEcoPhaseData.setDurationAllPhase(allPhaseEnabled);
				// Empty or non-numeric text keeps the duration last parsed.
				try {
					durationValue = Integer.parseInt(durationEditText.getText().toString().trim())*10;
				}
				catch(NumberFormatException e){
					Log.w("WA", "Mistake of number format: " + e.getMessage());
				}
				currEcoPhaseData.setDurationValue(durationValue);


				// Repacks the changed phase so its four bytes can go back into the same slot they
				// were read from.
				byte[] packEco = JavaStruct.pack(currEcoPhaseData);

				// 5. Запись данных
				ecoProgData.phases[phaseNumber * 4    ] = packEco[0];
				ecoProgData.phases[phaseNumber * 4 + 1] = packEco[1];
				ecoProgData.phases[phaseNumber * 4 + 2] = packEco[2];
				ecoProgData.phases[phaseNumber * 4 + 3] = packEco[3];

				// обновление CRC и запись
				byte[] progPack = JavaStruct.pack(ecoProgData);
				// The checksum covers every packed byte except the last four, which hold crc
				// itself because crc is the final struct field.
				int crcCount = progPack.length - 4;
				byte[] crcPacked = new byte[crcCount];

				for(int i = 0; i < crcCount; i++)
					crcPacked[i] = progPack[i];

				CalculateCRC32ChecksumForByteArray crc32Calc = new CalculateCRC32ChecksumForByteArray();
				long newCRC = crc32Calc.getCode(crcPacked);

				// The value is stored byte-swapped, so getCRC swaps it back and returns newCRC.
				ecoProgData.crc = EcoProgData.little2big((int) newCRC);

				// если произошли изменения, то на флешку пишем обычное
				if(prevCRC != ecoProgData.getCRC()) {
					// Only a changed checksum causes a database write, and updateEconomizerSaved
					// then gets 0; an unchanged program gets 1.
					database.updateEcoProgramData(ecoProgData);
					database.updateEconomizerSaved(0);
				}
				else database.updateEconomizerSaved(1);

			} catch (StructException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				Log.w("WA", "Mistake of number format: " + e.getMessage());
			}
		}
	}

	public void showKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		// toggleSoftInput toggles the keyboard, so when the keyboard is already visible this call
		// hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

}
