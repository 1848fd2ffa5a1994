/*
 * A list screen with an action bar that keeps the display on while shown and asks
 * DataBaseConnector for log statuses when created. showResetLogDialog asks for confirmation; only
 * OK ends the screen, through finishLogActivity, which hands RESULT_OK back to the caller. Cancel
 * and dismissing the dialog leave the screen open.
 */
package com.zalralix.mfr;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class LogActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        // Inflate our UI from its XML layout description.
        setContentView(R.layout.channel_set_list);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DataBaseConnector dbConnector = new DataBaseConnector(this);
        // The statuses returned here are not kept by this activity.
        dbConnector.getLogStatuses();

        Resources res = getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    public void showResetLogDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // OK is the only path that calls finishLogActivity.
        builder.setMessage("Are you sure you want to reset Log?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finishLogActivity();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });

        // show() builds and displays the dialog in one step.
        AlertDialog alert = builder.show();
    }

    public void finishLogActivity() {

        Intent output = new Intent();
        output.putExtra("result", 1);
        // The caller receives the extra "result" = 1.
        setResult(RESULT_OK, output);

        finish();
    }
}
