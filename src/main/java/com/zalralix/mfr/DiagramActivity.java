/*
 * Shows a DiagramView drawn from the int array passed in the "data" intent extra. The view is
 * added to the layout root with a fixed logical width and nearly the full screen height. Without
 * that extra, a toast is shown and no diagram is added. The static fields keep the views of the
 * most recently created activity.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

public class DiagramActivity extends Activity
{
    static DiagramView graphView;
    static View bView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        int[] data = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagram_layout);
        // The view with id layout must be a ViewGroup, because the graph is cast-added to it
        // below.
        bView = findViewById(R.id.layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 50 raw pixels are subtracted; this amount is not scaled for density.
        int h = dm.heightPixels - 50;
        int densityDpi = dm.densityDpi;


        Intent intent = getIntent();
        if(intent.hasExtra("data")){
            data = intent.getIntArrayExtra("data");
        }

        if(data != null) {
            graphView = new DiagramView(this, false, data);

            int widthPx = 1000;
            // The 1000 is scaled by density, so density 2.0 gives 2000 px; a non-positive density
            // leaves it at 1000.
            if(dm.density>0)
            {
                widthPx = (int)(widthPx * dm.density);
            }

            graphView.mScale = 1;
            graphView.setLayoutParams(new ActionBar.LayoutParams(widthPx, h));

            ((ViewGroup) bView).addView(graphView);
            graphView.invalidate();
        } else {
            Toast.makeText(getApplicationContext(), "Program data null", Toast.LENGTH_LONG).show();
        }
    }
}
