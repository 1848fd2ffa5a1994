/*
 * Shows a list of 60 rows for one channel, each labelled with the channel number and a 1-based
 * position, and hands them to ChannelAdapter, which opens ItemActivity when a row is tapped. The
 * channel comes from the launching intent's "channelNumber" extra and stays 1 when that extra is
 * absent.
 */
package com.zalralix.mfr;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;

public class ChannelActivity extends ListActivity{

    private final int kChannelItemsNumber = 60;
    private int channelNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_set_list);
        Intent intent = getIntent();
        if (intent.hasExtra("channelNumber")) {
            // If the extra exists but is not an int, getIntExtra returns the default 0.
            channelNumber = intent.getIntExtra("channelNumber", 0);
        }
        ArrayList<String> channelItems = new ArrayList<String>();
        for(int i = 0; i < kChannelItemsNumber; i++) {
            // Example: channel 3 gives "Channel 3, position 1" through "Channel 3, position 60".
            channelItems.add("Channel " + channelNumber + ", position " + (i + 1));
        }
        Resources res = getResources();
        ChannelAdapter channelAdapter = new ChannelAdapter( this, channelItems, res, channelNumber );
        setListAdapter( channelAdapter );

    }

    /**
     * Only defers to the base class; nothing is rebuilt here on a configuration change.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

}
