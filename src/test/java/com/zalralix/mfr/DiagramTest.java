package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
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

    @Test
    public void model2RowsOpenTheFullAndScrollingDiagramsOfTheServedProgram() throws Exception {
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        assertTrue(choose(rig, 0) instanceof FullDiagramFragment);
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

        assertTrue(choose(rig, 1) instanceof DiagramFragment);
        assertEquals(1, relay(rig.main.currentProgramData, 95, 4));
        rig.waitForStatus();
    }

    @Test
    public void model1RowsOpenTheFullScrollingAndReversingDiagrams() throws Exception {
        Rig rig = new Rig(new StandInController(1, 1)).connect();
        assertEquals(1, MainActivity.currentModelID);
        assertTrue(choose(rig, 0) instanceof FullDiagramFragment1);
        int[] data = rig.main.currentProgramData;
        assertEquals(1, relay(data, 10, 18));
        assertEquals(0, relay(data, 10, 5));
        assertEquals(1, relay(data, 100, 6));
        rig.waitForStatus();

        assertTrue(choose(rig, 1) instanceof DiagramFragment1);
        rig.waitForStatus();

        assertTrue(choose(rig, 2) instanceof RevDiagramFragment);
        int[] rev = rig.main.currentRevProgramData;
        assertEquals(300 * 8, rev.length);
        assertEquals(1, rev[40 * 8 + 3]);
        assertEquals(0, rev[40 * 8 + 4]);
        assertEquals(0, rev[50 * 8 + 3]);
        assertEquals(1, rev[50 * 8 + 4]);
        rig.waitForStatus();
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
