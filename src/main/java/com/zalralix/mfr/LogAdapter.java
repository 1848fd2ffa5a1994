/*
 * An adapter that lists LogStatus entries for a MainActivity. The constructor loads the phase
 * start times of the current program from PhDataBaseConnector into the static materialTimes and
 * resizes the static timing scale; timeInPhaseForInt uses those times to show how long each entry
 * was into its phase. Each entry row shows session, time, cycle, phase, time in phase,
 * power-fail-restore code and session-closed flag, and is marked in the error color when its CRC
 * flag is set; an empty list shows one "Log is empty" row. Tapping an entry row opens
 * LogItemActivity with that entry's index. The static fields are shared, so each new adapter
 * overwrites them.
 */
package com.zalralix.mfr;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends BaseAdapter implements View.OnClickListener {

	public MainActivity activity;
	public ArrayList data;
	/**
	 * Defaults from ConstantsMFR; setUpTimeInPhase replaces kTIME_UNIT_NUMBER and LEVEL_MAX_VALUE
	 * when the program has phases.
	 */
	public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
	public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
	/**
	 * Number of phases in the current program, set by setUpTimeInPhase.
	 */
	public static int phaseNumber = 0;
	public static float LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * (float)1;

	private static LayoutInflater inflater=null;
	public Resources res;
	LogStatus tempValues = null;
	int i = 0;
	String modelNames[] = null;
	public int mPosition = 0;
	public int mChannel = 1;

	/**
	 * Phase start times in phase order, read by percentForInt.
	 */
	public static int materialTimes[];


	private static final int TYPE_TEXT = 1;
	private static final int TYPE_SWITCH = 0;
	private static final int TYPE_TWO_TEXTS = 2;
	private static final int TYPE_MAX_COUNT = TYPE_TWO_TEXTS + 1;

	public static class ViewHolder {
		public TextView text_1;
		public TextView text_2;
		public TextView text_3;
		public TextView text_4;
		public TextView text_5;
		public TextView text_6;
		public Switch switch1;
		public int currentPosition;
	}

	public LogAdapter(MainActivity a, ArrayList d, Resources resLocal) {

		Log.w("LogAd", "LogAdapter data.size = " + d.size());

		activity = a;
		data = d;
		res = resLocal;
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Needs activity assigned first, because it opens the database with it.
		setUpTimeInPhase();
	}

	/**
	 * The list passed in is not stored; only changes made to the list this adapter already holds
	 * appear after the refresh.
	 */
	public void updateLogList(ArrayList logList) {
		notifyDataSetChanged();
	}

	public int getCount() {

		Log.w("LogAd", "getCount() data.size() = " + data.size());
		// An empty log still yields one row, which getView fills with "Log is empty".
		if (data.size()<=0)
			return 1;
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Position data.size() is TYPE_SWITCH and is drawn as the red "Reset Log" row; every other
		// position is TYPE_TEXT.
		if(position == data.size()) {
			return TYPE_SWITCH;
		} else {
			return TYPE_TEXT;
		}
	}

	private void showResetLogDialog() {
		activity.showResetLogDialog();
	}

	public static String intToTime(int time) {
		return Utils.intToTimeLog(time);
	}

	/**
	 * Reads the current program id, then its phase times; the last time sets the scale length.
	 */
	public void setUpTimeInPhase() {

		PhDataBaseConnector phUserSettingsDb = new PhDataBaseConnector(activity);
		int progId = phUserSettingsDb.getCurrentProgId();
		List< Integer > array = phUserSettingsDb.getPhaseTimesArrayForProgId(progId);
		Object[] objArray = array.toArray();
		phaseNumber = objArray.length;
		if(phaseNumber > 0) {

			// With kTIME_UNIT 6 and a last start of 180, 180 / 60 = 3, ceil gives 3, plus one
			// gives 4, so LEVEL_MAX_VALUE becomes 24.
			kTIME_UNIT_NUMBER = (int)Math.ceil((Integer)objArray[phaseNumber - 1] / (float)(kTIME_UNIT * 10)) + 1;
			LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1.0f;
		}

		// With no phases the array is empty and the scale keeps its previous values.
		materialTimes = new int[phaseNumber];
		for(int i = 0; i < phaseNumber; i++) {

			materialTimes[i] = (Integer)objArray[i];

		}

	}

	/**
	 * Returns the start time of a phase; the index wraps, so with 3 phases index 3 reads phase 0.
	 * An empty array makes % throw ArithmeticException, but timeInPhaseForInt never calls it when
	 * phaseNumber is 0.
	 */
	public static float percentForInt(int phaseIndex) {

		return materialTimes[phaseIndex % materialTimes.length];
	}

	/**
	 * Returns the time elapsed since the start of the phase that contains timeLog. With starts
	 * {0,60,180}, timeLog 100 falls in phase 1 and gives 40. The last phase has no upper bound, so
	 * timeLog 200 gives 20.
	 */
	public String timeInPhaseForInt(int timeLog) {

		// Stays 0 when there are no phases or timeLog is before the first start, so "0" time is
		// shown.
		int timePhase = 0;
		for(int i = 0; i < phaseNumber; i++) {

			// The last-phase check short-circuits before reading i + 1, so the wrapped index is
			// never used for the last phase.
			if(timeLog >= percentForInt(i) && (i == phaseNumber - 1 || timeLog < percentForInt(i + 1))) {

				timePhase = (int)(timeLog - percentForInt(i));

				break;
			}
		}

		return intToTime(timePhase);
	}

	/**
	 * Maps power-fail-restore codes 0 to 4 to short labels; any other code is shown as its decimal
	 * value, e.g. 7 gives "7".
	 */
	private String pwfRestoreForInt(int code) {
		String infoString = "";
		switch (code) {
			case 0:
				infoString = "NOPFR";
				break;
			case 1:
				infoString = "NEWDEV";
				break;
			case 2:
				infoString = "OPNSESS";
				break;
			case 3:
				infoString = "CRC";
				break;
			case 4:
				infoString = "NODLK";
				break;
			default:
				infoString += code;
				break;
		}

		return infoString;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		int type = getItemViewType(position);

		ViewHolder holder = null;

		// A recycled view without a holder tag gets a fresh holder; its fields are refilled below
		// either way.
		if (convertView == null) {
			holder = new ViewHolder();
			view = null;
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			if(holder == null) {
				holder = new ViewHolder();
			}
		}

		if (convertView == null) {
			// The empty-log row gets neither a tag nor a click listener.
			if (data.size() == 0)
				{view = inflater.inflate(R.layout.log_list_item, null);
					holder.text_1 = (TextView) view.findViewById(R.id.text_1);
					holder.text_1.setText("Log is empty");

					holder.currentPosition = 0;
					return view;
				}
			else {

				switch (type) {
					case TYPE_TEXT:
						view = inflater.inflate(R.layout.log_list_item, null);

						holder.text_1 = (TextView) view.findViewById(R.id.text_1);
						holder.text_2 = (TextView) view.findViewById(R.id.text_2);
						holder.text_3 = (TextView) view.findViewById(R.id.text_3);
						holder.text_4 = (TextView) view.findViewById(R.id.text_4);
						holder.text_5 = (TextView) view.findViewById(R.id.text_5);
						holder.text_6 = (TextView) view.findViewById(R.id.text_6);
						break;

					case TYPE_SWITCH:
						view = inflater.inflate(R.layout.status_data_item,null);
						holder.text_1 = (TextView) view.findViewById(R.id.text_diff);
						break;
					default:
						break;
				}

				// The listener's constructor stores the position in mPosition; the click handler
				// reads the index from the view's tag instead.
				view.setOnClickListener(new OnItemClickListener(position));
				holder.currentPosition = position;

				if (data.size() <= 0) {
					holder.text_1.setText("Log is empty");
					view.setTag(holder);
					return view;
				} else {

					// The Reset Log row returns before setTag, so its view carries no holder.
					if (position == data.size()) {
						holder.text_1.setText("Reset Log");
						holder.text_1.setTextColor(activity.getResources().getColor(R.color.colorRed, activity.getTheme()));
						return view;
					} else {

						holder.currentPosition = position;
						tempValues = null;
						// Elements of data must be LogStatus, or this cast throws
						// ClassCastException.
						tempValues = (LogStatus) data.get(position);
						switch (type) {
							case TYPE_TEXT:
								holder.text_1.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
								holder.text_1.setText((position + 1) + ". Session: " + tempValues.data.getSession());

								holder.text_2.setText("Time: " + intToTime(((LogStatus) data.get(position)).data.getTime()));
								holder.text_3.setText("Cycle: " + ((LogStatus) data.get(position)).data.getCycle() + " Phase: " + (int) ((LogStatus) data.get(position)).data.phase);
								holder.text_4.setText("In phase: " + timeInPhaseForInt(((LogStatus) data.get(position)).data.getTime()));
								holder.text_5.setText("PFR: " + pwfRestoreForInt(((LogStatus) data.get(position)).data.getPowerFailRestore1()));
								holder.text_6.setText("Session closed: " + ((LogStatus) data.get(position)).data.getSessionClosed1());

								// A CRC flag of 1 appends "Bad CRC" to the title and switches it
								// to the error color.
								if (((LogStatus) data.get(position)).crcWorng == 1) {

									holder.text_1.setText((position + 1) + ". Session: " + ((LogStatus) data.get(position)).data.getSession() + " Bad CRC");
									holder.text_1.setTextColor(activity.getResources().getColor(R.color.errorColor, activity.getTheme()));
								}
								break;

							case TYPE_SWITCH:
								holder.text_1.setText("Reset Log");
								holder.text_1.setTextColor(activity.getResources().getColor(R.color.colorRed, activity.getTheme()));
								break;

							default:
								break;
						}

						view.setTag(holder);
					}

				}
			}
		} else {

			// Recycled path: the text views are looked up again in convertView on every call.
			Log.w("LA", "LogAdapter data.size() = " + data.size());

			// An empty log reuses convertView, so it must contain text_1.
			if (data.size() <= 0) {
				holder.text_1 = (TextView) view.findViewById(R.id.text_1);
				holder.text_1.setText("Log is empty");
				return view;
			}

			switch (type) {
				case TYPE_TEXT:
					holder.text_1 = (TextView) view.findViewById(R.id.text_1);
					holder.text_2 = (TextView) view.findViewById(R.id.text_2);
					holder.text_3 = (TextView) view.findViewById(R.id.text_3);
					holder.text_4 = (TextView) view.findViewById(R.id.text_4);
					holder.text_5 = (TextView) view.findViewById(R.id.text_5);
					holder.text_6 = (TextView) view.findViewById(R.id.text_6);
					break;

				case TYPE_SWITCH:
					// The Reset Log row always inflates a new status_data_item layout rather than
					// reusing convertView.
					view = inflater.inflate(R.layout.status_data_item,null);
					holder.text_1 = (TextView) view.findViewById(R.id.text_diff);
					break;
				default:
					break;
			}

			view.setOnClickListener(new OnItemClickListener(position));
			holder.currentPosition = position;

			switch (type) {
				case TYPE_TEXT:
					// The color is reset to black because a recycled view may still carry the
					// error color of an earlier bad-CRC row.
					holder.text_1.setTextColor(activity.getResources().getColor(R.color.black, activity.getTheme()));
					holder.text_1.setText((position + 1) + ". Session: " + ((LogStatus) data.get(position)).data.getSession());

					holder.text_2.setText("Time: " + intToTime(((LogStatus) data.get(position)).data.getTime()));
					holder.text_3.setText("Cycle: " + ((LogStatus) data.get(position)).data.getCycle() + " Phase: " + (int) ((LogStatus) data.get(position)).data.phase);
					holder.text_4.setText("In phase: " + timeInPhaseForInt(((LogStatus) data.get(position)).data.getTime()));
					holder.text_5.setText("PFR: " + pwfRestoreForInt(((LogStatus) data.get(position)).data.getPowerFailRestore1()));
					holder.text_6.setText("Session closed: " + ((LogStatus) data.get(position)).data.getSessionClosed1());

					if (((LogStatus) data.get(position)).crcWorng == 1) {

						holder.text_1.setText((position + 1) + ". Session: " + ((LogStatus) data.get(position)).data.getSession() + " Bad CRC");
						holder.text_1.setTextColor(activity.getResources().getColor(R.color.errorColor, activity.getTheme()));
					}
					break;

				case TYPE_SWITCH:
					holder.text_1.setText("Reset Log");
					holder.text_1.setTextColor(activity.getResources().getColor(R.color.colorRed, activity.getTheme()));
					break;

				default:
					break;
			}
		}


		return view;
	}

	public void onClick(View v) {

    }

	public void onDialogPositiveClick(DialogFragment dialog) {
	}

	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	private CharSequence getString(String number_picker) {
		return null;
	}

	private class OnItemClickListener  implements View.OnClickListener {

		// Records the row position on the adapter itself
		OnItemClickListener(int position){
			LogAdapter.this.mPosition = position;
		}

		@Override
		public void onClick(View arg0) {

			// The index comes from the holder tag set in getView, not from the constructor
			// argument.
			int currentIndex = ((ViewHolder)arg0.getTag()).currentPosition;

			// Taps are ignored on the empty-log row and on the Reset Log row at index data.size().
			if (data.size() == 0)
				return;
			if(currentIndex == data.size())
				return;

			// LogItemActivity receives the tapped entry's index as "currentStatusIndex".
			Intent performSelectedActionIntent = new Intent(activity, LogItemActivity.class);
			performSelectedActionIntent.putExtra("currentStatusIndex", currentIndex);
			activity.startActivity(performSelectedActionIntent);


		}
	}
}
