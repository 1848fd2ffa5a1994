/*
 * Checks that connecting to a StandInController, over Bluetooth or USB, leaves its status in
 * MainActivity and on the screens that show it. It also checks that a spoiled reply does not
 * replace a status already held. The constructor's two arguments are the model and the program id,
 * as the model and progId2 assertions show.
 */
package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralix.mfr.ui.progress.StatusFragment;
import com.zalralix.mfr.ui.statusdata.StatusDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInController;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void connectingShowsTheControllersStatusOnTheRingAndStatusDataScreens() throws Exception {
        StandInController controller = new StandInController(2, 1);
        controller.addLogRecord(1, 1, 10, false);
        Rig rig = new Rig(controller).connect();
        Status status = rig.main.currStatus;
        // Session and time are compared with the controller's own values, so the decoded status
        // matches what was sent.
        assertEquals(controller.getSession(), status.getSession());
        assertEquals(controller.getTimeTenths(), status.getTime());
        assertEquals(2, MainActivity.currentModelID);
        assertEquals(0, MainActivity.currentOpMode);
        // After connecting, the program footprint and the phase database give the same id.
        assertEquals(0x12, rig.main.currentProgramFootprint.modelIdprogId);
        assertEquals(0x12, new PhDataBaseConnector(rig.main).getCurrentProgId());

        StatusFragment ring = (StatusFragment) rig.open(1);
        rig.waitForStatus();
        assertEquals("Start", ((TextView) ring.getView().findViewById(R.id.start_updates_status)).getText().toString());

        StatusDataFragment data = (StatusDataFragment) rig.open(2);
        rig.waitForStatus();
        ListView rows = data.getListView();
        // The status-data list has one row per decoded field, 22 in all, and row 3 is the session.
        assertEquals(22, rows.getAdapter().getCount());
        assertEquals("session= " + controller.getSession(), rows.getAdapter().getItem(3));
    }

    /** The start button is off while a connection is under way, and on again when it ends. */
    @Test
    public void theStartButtonWaitsWhileConnecting() throws Exception {
        MainActivity.isUsbConnection = false; // the USB test's activity stays open in this JVM
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        Button start = rig.fragment().getView().findViewById(R.id.start_updates);
        assertTrue(start.isEnabled());
        // The first click shows TITLE_CONNECT. The second starts connecting, showing TITLE_WAIT
        // with the button disabled until the connection ends.
        start.performClick();
        assertEquals(MainActivity.TITLE_CONNECT, start.getText().toString());
        start.performClick();
        assertEquals(MainActivity.TITLE_WAIT, start.getText().toString());
        assertFalse(start.isEnabled());
        Rig.waitFor(() -> !start.getText().toString().equals(MainActivity.TITLE_WAIT));
        assertTrue(start.isEnabled());
    }

    @Test
    public void aStatusWithAWrongCrcLeavesCurrStatusAsItWas() throws Exception {
        Rig rig = new Rig(new StandInController(1, 1)).connect();
        rig.corruptReplies = true;
        rig.waitForReply(); // a good reply still on its way is handled by now
        Status good = rig.main.currStatus;
        // This reply is spoiled, and currStatus must still be the very same object.
        rig.waitForReply();
        assertSame(good, rig.main.currStatus);
        // With spoiling off, the next status goes through and the model is still read as 1.
        rig.corruptReplies = false;
        rig.waitForStatus();
        assertEquals(1, MainActivity.currentModelID);
    }

    @Test
    public void theSameExchangeRunsOverUsb() {
        StandInController controller = new StandInController(1, 2);
        // connectUsb runs the same exchange over USB, and the action bar subtitle names the link.
        Rig rig = new Rig(controller).connectUsb();
        assertTrue(MainActivity.isUsbConnection);
        assertEquals(controller.getSession(), rig.main.currStatus.getSession());
        assertEquals(1, MainActivity.currentModelID);
        assertEquals(2, rig.main.currStatus.getProgId2());
        assertEquals("USB", rig.main.getSupportActionBar().getSubtitle());
    }
}
