/*
 * Shows a list of 30 labels of the form channel.section.item for the channel and section passed in
 * the launching Intent, with ItemAdapter drawing each row.
 */
package com.zalralix.mfr;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class ItemActivity extends ListActivity {

	private final int kChannelItemsNumber = 60;
	private final int kItemsNumber = 30;

	public int channelNumber = 1;
	public int sectionNumber = 1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_set_list);

		Intent intent = getIntent();
		// Without the extra, the value stays at its default of 1.
		if (intent.hasExtra("channelNumber")) {
			channelNumber = intent.getIntExtra("channelNumber", 0);
		}

		if (intent.hasExtra("sectionNumber")) {
			sectionNumber = intent.getIntExtra("sectionNumber", 0);
		}

		ArrayList<String> items = new ArrayList<String>();

		// For channel 2 and section 3 this yields "2.3.1" through "2.3.30".
		for (int i = 0; i < kItemsNumber; i++) {
			items.add(channelNumber + "." + sectionNumber + "." + (i + 1));
		}
		Resources resources = getResources();
		ListAdapter adapter = new ItemAdapter(this, items, resources);
		setListAdapter(adapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


}
