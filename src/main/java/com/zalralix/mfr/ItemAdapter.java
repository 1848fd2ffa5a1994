/*
 * A list adapter that shows one row per entry of data, each with a text label and a switch bound
 * to one stored config value for the hosting activity's channel and section. getView reads each
 * value through getCurrentConfig, which caches a SystemConfig loaded through DataBaseConnector.
 * Toggling a switch writes 0 or 1 at the row's tagged position, saves the config and clears the
 * cache so the next read reloads it. The activity must be an ItemActivity, because channelNumber
 * and sectionNumber are read through a cast; both are 1-based and reduced by one before indexing.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;
	/**
	 * Row labels; each row shows toString() of its element.
	 */
	private ArrayList data;

	/**
	 * Static, so each new adapter replaces the inflater for all instances.
	 */
	private static LayoutInflater inflater=null;
	public Resources res;
	/**
	 * Cached config; null means getCurrentConfig reloads from the database on its next call.
	 */
	private SystemConfig currentConfig = null;
	String tempValues = null;
	int i = 0;
	String modelNames[] = null;
	public int mPosition = 0;


	private static final int TYPE_TEXT = 1;
	private static final int TYPE_SWITCH = 0;
	private static final int TYPE_TWO_TEXTS = 2;
	private static final int TYPE_MAX_COUNT = TYPE_TWO_TEXTS + 1;

	public static class ViewHolder {
		public TextView text;
		public Switch switch1;
		public TextView picker;
		public TextView edit_value;
	}

	public ItemAdapter(Activity a, ArrayList d, Resources resLocal) {
		activity = a;
		data = d;
		res = resLocal;
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * An empty list still reports one row, so the "No Data" row can be drawn: size 0 gives 1, size
	 * 3 gives 3.
	 */
	public int getCount() {
		if (data.size() <= 0)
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
	public int getItemViewType(int position) {
		// Every position reports TYPE_TEXT, so only that branch of getView runs.
		return TYPE_TEXT;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	/**
	 * A new row is inflated on every call; convertView is overwritten and never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		int type = getItemViewType(position);
		mPosition = position;

		holder = new ViewHolder();

		switch (type) {
			case TYPE_TEXT:
				vi = inflater.inflate(R.layout.config_item3,null);
				holder.text = (TextView)vi.findViewById(R.id.text_diff);
				if (data.size() > 0) {
					holder.text.setText(data.get(position).toString());
				}
				holder.switch1 = (Switch)vi.findViewById(R.id.switch_diff);
				// The tag carries the row index into the listener, which writes the slot at that
				// index.
				holder.switch1.setTag(position);
				// Only a stored value of exactly 1 turns the switch on; channel 2, section 1, row
				// 4 reads slot (1, 0, 4).
				if(getCurrentConfig().getDataValueForPosition(((ItemActivity)activity).channelNumber - 1,((ItemActivity)activity).sectionNumber - 1,mPosition) == 1) {
					holder.switch1.setChecked(true);
				} else {
					holder.switch1.setChecked(false);
				}
				// The listener is attached after setChecked, so setting the initial state does not
				// trigger a database write.
				holder.switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Switch sw = (Switch) buttonView;
						DataBaseConnector phUserSettings = new DataBaseConnector(activity);
						SystemConfig currentSystemConfig = getCurrentConfig();
						if(sw.isChecked()) {
							currentSystemConfig.setDataValueForPosition(((ItemActivity) activity).channelNumber - 1, ((ItemActivity) activity).sectionNumber - 1, (Integer) buttonView.getTag(), 1);
						} else {
							currentSystemConfig.setDataValueForPosition(((ItemActivity) activity).channelNumber - 1, ((ItemActivity) activity).sectionNumber - 1, (Integer) buttonView.getTag(), 0);
						}
						phUserSettings.updateCurrentSystemConfig(currentSystemConfig);
						// Clearing the cache makes the next row drawn reload the saved config.
						currentConfig = null;
					}
				});
				break;
			case TYPE_TWO_TEXTS:
				break;
			default:
				break;
		}

		vi.setTag(holder);
		vi.setOnClickListener(new OnItemClickListener( position ));
		// With no data, the single row drawn by the TYPE_TEXT branch shows "No Data" in place of a
		// label.
		if (data.size()<=0)
		{
			holder.text.setText("No Data");

		}
		return vi;
	}

	@Override
	public void onClick(View v) {
		Log.v("CustomAdapter", "=====Row button clicked=====");
	}

	public void onDialogPositiveClick(DialogFragment dialog) {
	}

	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	private CharSequence getString(String number_picker) {
		return null;
	}

	private class OnItemClickListener  implements View.OnClickListener {
		private int mPosition;

		OnItemClickListener(int position){
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {


		}
	}


	/**
	 * Saves the given config and redraws the list; the cached currentConfig is not replaced here.
	 */
	private void setCurrentConfig(SystemConfig data) {
		DataBaseConnector phUserSettings = new DataBaseConnector(activity);
		phUserSettings.updateCurrentSystemConfig(data);
		notifyDataSetChanged();
	}

	/**
	 * Loads lazily; when the database has no config, a new SystemConfig with its first
	 * MainActivity.DATA_VAL entries zeroed is used and is saved only once a switch is toggled.
	 */
	private SystemConfig getCurrentConfig() {
		if(currentConfig == null) {

			DataBaseConnector phUserSettings = new DataBaseConnector(activity);
			currentConfig = phUserSettings.getCurrentSystemConfig();
			if(currentConfig == null) {
				currentConfig = new SystemConfig();
				int j = 0;
				for(j=0; j < MainActivity.DATA_VAL; j++){
					currentConfig.data[j] = 0;
				}
			}

			return currentConfig;
		} else {
			return currentConfig;
		}


	}


}
