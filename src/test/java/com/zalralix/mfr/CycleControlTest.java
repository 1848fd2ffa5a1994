/*
 * Runs the cycle controls of the ring and service screens against a StandInController and checks
 * the status that comes back after each tap, not just the button text. Some tests write
 * currStatus.time directly and redraw, to check how the screens turn elapsed time into a share of
 * the ring or a phase time. The phase database and the name cache outlive each test, so one test
 * clears them to begin as on a fresh install.
 */
package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ui.progress.StatusFragment;
import com.zalralix.mfr.ui.service.IOFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInController;

@RunWith(RobolectricTestRunner.class)
public class CycleControlTest {

    @Test
    public void ringButtonsStartPauseAndStopTheCycle() throws Exception {
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        StatusFragment ring = (StatusFragment) rig.open(1);
        rig.waitForStatus();
        Button start = ring.startButton;
        assertEquals("Start", start.getText().toString());

        start.performClick();
        Rig.waitFor(() -> rig.main.currStatus.getStarted1() == 1);
        assertEquals("Pause", start.getText().toString());
        int t0 = rig.main.currStatus.getTime();
        // Each poll waits for a fresh status, so the wait ends only once the controller's time has
        // grown, showing the cycle runs.
        Rig.waitFor(() -> {
            rig.waitForStatus();
            return rig.main.currStatus.getTime() > t0;
        });
        assertEquals(1, rig.main.currStatus.getStarted1());

        ring.raButton.performClick();
        Rig.waitFor(() -> rig.main.currStatus.getRaSequence1() == 1);
        assertEquals("RA OFF", ring.raButton.getText().toString());

        // A second Start click pauses: the controller stops and the button offers Resume.
        start.performClick();
        Rig.waitFor(() -> rig.main.currStatus.getStarted1() == 0);
        assertEquals("Resume", start.getText().toString());
        assertFalse(rig.controller.isStarted());

        start.performClick();
        Rig.waitFor(() -> rig.main.currStatus.getStarted1() == 1);
        // Stop ends the session: time goes back to 0 and sessionClosed1 is set.
        ring.stopButton.performClick();
        Rig.waitFor(() -> rig.main.currStatus.getStarted1() == 0);
        assertEquals(0, rig.main.currStatus.getTime());
        assertEquals(1, rig.main.currStatus.getSessionClosed1());
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void serviceModeTurnsATappedChannelOn() throws Exception {
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        // A program is downloaded first through the diagram list, so the service screen has phases
        // to show.
        rig.chooseDiagram(0);
        IOFragment io = (IOFragment) rig.open(4);
        rig.waitForStatus();
        Switch service = io.serviceOnOff;
        assertFalse(service.isChecked());

        service.performClick();
        // Turning service on is awaited as op mode 3, and turning it off as op mode 0.
        Rig.waitFor(() -> MainActivity.currentOpMode == 3);
        assertTrue(service.isChecked());

        TextView softener = io.arrOfData[1];
        softener.performClick();
        Rig.waitFor(() -> rig.main.currStatus.getOutputs() != 0);
        // Tapping the second channel row turns on output bit 5, 1 << 5 = 32, and paints the row
        // red.
        assertEquals(1 << 5, rig.main.currStatus.getOutputs());
        assertEquals(rig.main.getColor(R.color.colorRed), softener.getCurrentTextColor());

        service.performClick();
        Rig.waitFor(() -> MainActivity.currentOpMode == 0);
        assertFalse(service.isChecked());
        assertEquals(rig.main.getColor(R.color.black), softener.getCurrentTextColor());

        // the program's last phase starts at 120 s, and the controller's time runs on
        rig.main.currStatus.time = Short.reverseBytes((short) 1500);
        io.onServiceReadyToShow();
        assertTrue(io.timeView.getText().toString().endsWith("Done! (00:30)"));
    }

    @Test
    public void ringFillsTheElapsedShareOfTheProgram() throws Exception {
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        rig.chooseDiagram(0);
        StatusFragment ring = (StatusFragment) rig.open(1);
        rig.waitForStatus();
        // 70 s of the served program's 120 s: the filled part ends 7/12 of a turn past 12 o'clock
        rig.main.currStatus.time = Short.reverseBytes((short) 700);
        ring.updateStatusView();
        List<Float> ends = new ArrayList<>();
        // A Canvas whose drawArc records where each arc ends, start plus sweep, instead of drawing
        // it.
        StatusFragment.graphView.draw(new Canvas() {
            @Override
            public void drawArc(float left, float top, float right, float bottom, float start, float sweep,
                                boolean center, Paint paint) {
                ends.add(start + sweep);
            }
        });
        // Arc angles count clockwise from 3 o'clock, so 12 o'clock is -90 and 7/12 of a turn past
        // it is -90 + 210 = 120; any end within 0.5 degree passes.
        assertTrue(ends.toString(), ends.stream().anyMatch(end -> Math.abs(end - (-90 + 360 * 7 / 12f)) < 0.5));
    }

    @Test
    public void ringKeepsTheScreenWidthWhenTurnedToLandscape() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Rig rig = new Rig(new StandInController(2, 1)).connect(activity.get());
        rig.open(1);
        rig.waitForStatus();
        // The qualifiers switch to landscape and the activity goes through a configuration change
        // before the width is read.
        RuntimeEnvironment.setQualifiers("+land");
        activity.configurationChange();
        DisplayMetrics metrics = rig.main.getResources().getDisplayMetrics();
        assertEquals((int) (metrics.widthPixels * metrics.density), StatusFragment.graphView.getLayoutParams().width);
    }

    @Test
    public void serviceOpensBeforeAnyProgramWasDownloaded() throws Exception {
        // The phase database and the name cache outlive a test: start as installed.
        PhDataBaseConnector db = new PhDataBaseConnector(RuntimeEnvironment.getApplication());
        // Clearing both tables and refreshing the names leaves no program known when the service
        // screen opens.
        db.clearPhasesData();
        db.clearProgramsData();
        new PhNameGenerator().refreshPhaseNames();
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        IOFragment io = (IOFragment) rig.open(4);
        rig.waitForStatus();
        // The wait ends once the time line shows "Cycle: ", so the screen has drawn without any
        // program.
        Rig.waitFor(() -> io.timeView != null && io.timeView.getText().toString().startsWith("Cycle: "));

        io.serviceOnOff.performClick();
        Rig.waitFor(() -> MainActivity.currentOpMode == 3);
    }

    @Test
    public void serviceTimeLineFollowsTheStatusAfterComingBack() throws Exception {
        timeLineAfterComingBack(2);
    }

    @Test
    public void serviceTimeLineOfModel1FollowsTheStatusAfterComingBack() throws Exception {
        timeLineAfterComingBack(1);
    }

    /** Leaves the service screen for another and comes back: the new view shows the time line. */
    private static void timeLineAfterComingBack(int model) throws Exception {
        Rig rig = new Rig(new StandInController(model, 1)).connect();
        Fragment io = rig.open(4);
        // Going to status data and back makes the service fragment build a new view; io still
        // points at the same fragment, whose getView now returns that view.
        rig.open(2);
        rig.main.getOnBackPressedDispatcher().onBackPressed();
        rig.waitForStatus();
        GridView top = io.getView().findViewById(R.id.gridview);
        // The first grid cell's channel text must again start with "Cycle: ", showing that status
        // updates feed the new view.
        Rig.waitFor(() -> ((TextView) top.getChildAt(0).findViewById(R.id.textview_channel)).getText().toString().startsWith("Cycle: "));
    }
}
