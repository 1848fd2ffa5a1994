package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ui.diagram.DiagListFragNew;
import com.zalralix.mfr.ui.diagram.DiagramFragment;
import com.zalralix.mfr.ui.diagram.DiagramFragment1;
import com.zalralix.mfr.ui.diagram.FullDiagramFragment;
import com.zalralix.mfr.ui.diagram.FullDiagramFragment1;
import com.zalralix.mfr.ui.diagram.RevDiagramFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInController;

/** Jobs 5-8: the diagram list downloads the served program and opens the chosen diagram. */
@RunWith(RobolectricTestRunner.class)
public class DiagramTest {

    private static final int DIAGRAMS = 3;

    /** Chooses a row of the diagram list and waits until the download has ended one way or the other. */
    private static Fragment choose(Rig rig, int row) {
        rig.open(DIAGRAMS);
        ListView list = rig.fragment().getView().findViewById(android.R.id.list);
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(list, row, row);
        Rig.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Rig.waitFor(() -> !rig.main.mProgramOK || !(rig.fragment() instanceof DiagListFragNew));
        return rig.fragment();
    }

    private static int relay(int[] data, int step, int relay) {
        return data[step * 24 + relay];
    }

    /** Hands the shown diagram a status of the given time (tenths of a second) and returns its status line. */
    private static String showTime(Rig rig, Fragment diagram, int tenths) {
        rig.main.currStatus.time = Short.reverseBytes((short) tenths);
        ReflectionHelpers.callInstanceMethod(diagram, "updateStatusView");
        return ReflectionHelpers.<TextView>getField(diagram, "timeView").getText().toString();
    }

    /** The last rectangle the view draws in the colour (its red tick, a bar). */
    private static RectF lastRect(View view, int color) {
        RectF rect = new RectF();
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == color) {
                    rect.set(left, top, right, bottom);
                }
            }
        });
        return rect;
    }

    /**
     * The served programs start their phases at 0, 60 and 90 s and end at 120 s, where the last
     * phase ("Done!") begins; the controller's time runs on after that. At 3700 s the status line
     * names that phase, 3580 s into it, and the tick counts the hour: 3700 s of the view's step.
     */
    private static void assertPastTheEnd(Rig rig, Fragment diagram, View view, float step) {
        assertTrue(showTime(rig, diagram, 37000).endsWith("Done! (59:40)"));
        assertEquals(3700 * step, ((Number) ReflectionHelpers.getField(view, "currentTick")).doubleValue(), 0.5);
    }

    /** A scrolling diagram has scrolled its 120 steps by 115 s: 98 steps, then 17 into the last screen. */
    private static void assertScrolledToTheEnd(Rig rig, Fragment diagram, View view) {
        showTime(rig, diagram, 1150);
        assertEquals(240 + 17 * 30, lastRect(view, Color.RED).left, 0);
    }

    @Test
    public void model2RowsOpenTheFullAndScrollingDiagramsOfTheServedProgram() throws Exception {
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        Fragment full = choose(rig, 0);
        assertTrue(full instanceof FullDiagramFragment);
        int[] data = rig.main.currentProgramData;
        assertEquals(1800 * 24, data.length);
        assertEquals(1, relay(data, 10, 1));
        assertEquals(1, relay(data, 10, 2));
        assertEquals(0, relay(data, 10, 3));
        assertEquals(1, relay(data, 70, 3));
        assertEquals(0, relay(data, 70, 1));
        assertEquals(1, relay(data, 100, 4));
        assertEquals(0, relay(data, 130, 3));
        rig.waitForStatus();
        FullDiagramView fullView = ReflectionHelpers.getStaticField(FullDiagramFragment.class, "graphView");
        assertPastTheEnd(rig, full, fullView, fullView.phaseWidth);

        Fragment scrolling = choose(rig, 1);
        assertTrue(scrolling instanceof DiagramFragment);
        assertEquals(1, relay(rig.main.currentProgramData, 95, 4));
        rig.waitForStatus();
        View scrollingView = ReflectionHelpers.getStaticField(DiagramFragment.class, "graphView");
        assertScrolledToTheEnd(rig, scrolling, scrollingView);
        assertPastTheEnd(rig, scrolling, scrollingView, 30);
    }

    @Test
    public void model1RowsOpenTheFullScrollingAndReversingDiagrams() throws Exception {
        Rig rig = new Rig(new StandInController(1, 1)).connect();
        assertEquals(1, MainActivity.currentModelID);
        Fragment full = choose(rig, 0);
        assertTrue(full instanceof FullDiagramFragment1);
        int[] data = rig.main.currentProgramData;
        assertEquals(1, relay(data, 10, 18));
        assertEquals(0, relay(data, 10, 5));
        assertEquals(1, relay(data, 100, 6));
        rig.waitForStatus();
        FullDiagramView1 fullView = ReflectionHelpers.getStaticField(FullDiagramFragment1.class, "graphView");
        assertPastTheEnd(rig, full, fullView, fullView.phaseWidth);

        Fragment scrolling = choose(rig, 1);
        assertTrue(scrolling instanceof DiagramFragment1);
        rig.waitForStatus();
        View scrollingView = ReflectionHelpers.getStaticField(DiagramFragment1.class, "graphView");
        assertScrolledToTheEnd(rig, scrolling, scrollingView);
        assertPastTheEnd(rig, scrolling, scrollingView, 30);
        // back from another screen, the diagram built again shows the status in its own line
        rig.open(1);
        rig.main.getOnBackPressedDispatcher().onBackPressed();
        rig.waitForStatus();
        TextView line = scrolling.getView().findViewById(R.id.textview_channel);
        assertTrue(line.getText().toString().startsWith("Cycle: "));

        Fragment reversing = choose(rig, 2);
        assertTrue(reversing instanceof RevDiagramFragment);
        int[] rev = rig.main.currentRevProgramData;
        assertEquals(300 * 8, rev.length);
        assertEquals(1, rev[40 * 8 + 3]);
        assertEquals(0, rev[40 * 8 + 4]);
        assertEquals(0, rev[50 * 8 + 3]);
        assertEquals(1, rev[50 * 8 + 4]);
        rig.waitForStatus();
        assertTrue(showTime(rig, reversing, 37000).endsWith("Done! (59:40)"));
    }

    @Test
    public void economizerDrainBarLiesWithinTheFullDiagram() throws Exception {
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        rig.main.setEconomizerOn(true);
        Rig.waitFor(() -> {
            rig.waitForStatus();
            return rig.main.currStatus.getOpMode() == 1;
        });
        choose(rig, 0);
        View full = ReflectionHelpers.getStaticField(FullDiagramFragment.class, "graphView");
        full.layout(0, 0, 480, 700);
        RectF drain = lastRect(full, Color.parseColor("#55DD55"));
        assertTrue(drain.toString(), drain.bottom > 0 && drain.bottom <= 700);
    }

    @Test
    public void aProgramTheServerLacksGivesTheErrorAndOpensNothing() throws Exception {
        Rig rig = new Rig(new StandInController(2, 2)).connect();
        Fragment shown = choose(rig, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Error of downloading program"));
        // the read-back is queued twice behind the download: let it run before looking again
        AtomicBoolean drained = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true)));
        Rig.waitFor(drained::get);
        Rig.idle();
        assertTrue(shown instanceof DiagListFragNew);
        assertTrue(rig.fragment() instanceof DiagListFragNew);
    }
}
