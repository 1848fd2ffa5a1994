package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zalralix.mfr.ui.connection.ConnectionFragment;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInController;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /** Connects to a controller whose log holds sessions 1, 2 (CRC spoiled) and 3, and opens the log screen. */
    private static Rig openLog() throws Exception {
        StandInController controller = new StandInController(2, 1);
        // The third argument is the record's time, which shows up as time=900 for session 2 below;
        // true spoils the CRC of session 2.
        controller.addLogRecord(1, 1, 1200, false);
        controller.addLogRecord(2, 1, 900, true);
        controller.addLogRecord(3, 2, 300, false);
        Rig rig = new Rig(controller).connect();
        rig.open(6);
        // Opening screen 6 sends "l"; once its reply has been handled the list holds the three
        // sessions.
        replyHandled(rig, "l");
        return rig;
    }

    /** The next status read queues behind the command, so once it is handled the command's reply was too. */
    private static void replyHandled(Rig rig, String command) {
        Rig.waitFor(() -> rig.controller.getCommands().contains(command));
        rig.waitForStatus();
    }

    private static View row(Rig rig, int position) {
        // The row comes straight from the adapter, so no layout pass is needed to read it.
        ListView list = rig.main.findViewById(R.id.log_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text1(Rig rig, int position) {
        return ((TextView) row(rig, position).findViewById(R.id.text_1)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void readingTheLogListsSessionsNewestFirstWithTheBadOneMarked() throws Exception {
        Rig rig = openLog();
        ListAdapter adapter = ((ListView) rig.main.findViewById(R.id.log_list)).getAdapter();
        assertEquals(3, adapter.getCount());
        // Rows are numbered from 1 and start with the highest session, so session 3 comes first.
        assertEquals("1. Session: 3", text1(rig, 0));
        TextView bad = row(rig, 1).findViewById(R.id.text_1);
        assertEquals("2. Session: 2 Bad CRC", bad.getText().toString());
        // The spoiled record is marked both with "Bad CRC" and with the error colour.
        assertEquals(rig.main.getColor(R.color.errorColor), bad.getCurrentTextColor());
        assertEquals("3. Session: 1", text1(rig, 2));

        // reading again from the menu replaces the log screen: one Back leads out of it
        Fragment before = rig.fragment();
        shadowOf(rig.main).clickMenuItem(1);
        // The fragment being replaced is the sign that the re-read has rebuilt the screen; the
        // count is then checked on the new list.
        Rig.waitFor(() -> rig.fragment() != before);
        assertEquals(3, ((ListView) rig.main.findViewById(R.id.log_list)).getAdapter().getCount());
        rig.main.getOnBackPressedDispatcher().onBackPressed();
        Rig.idle();
        assertTrue(rig.fragment() instanceof ConnectionFragment);
    }

    @Test
    public void aLogReadEndingAfterTheUserLeftKeepsTheScreenShown() throws Exception {
        Rig rig = openLog();
        // the controller is slow: the read waits on the serial queue until the user has left
        CountDownLatch slow = new CountDownLatch(1);
        // This task blocks the serial queue, so the read started from the menu can't run until
        // countDown, after screen 2 is already open.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Commands sent so far: searching for 'l' from this index finds only the read started from
        // the menu below.
        int asked = rig.controller.getCommands().length();
        shadowOf(rig.main).clickMenuItem(1);
        Fragment other = rig.open(2);
        slow.countDown();
        Rig.waitFor(() -> rig.controller.getCommands().indexOf('l', asked) >= 0);
        rig.waitForStatus();
        // The late reply must leave screen 2 shown and not bring the log back.
        assertSame(other, rig.fragment());
    }

    @Test
    public void aRecordPastTheLastPhaseStartShowsItsTimeInThatPhase() throws Exception {
        // the served program's last phase starts at 120 s, and the controller's time runs on
        StandInController controller = new StandInController(2, 1);
        // Time 1500 with the last phase starting at 120 s, which is 1200 here: 1500 − 1200 leaves
        // the 300 the row must show.
        controller.addLogRecord(1, 1, 1500, false);
        Rig rig = new Rig(controller).connect();
        // Choosing a diagram loads the program whose phase starts the in-phase time is measured
        // from.
        rig.chooseDiagram(0);
        rig.open(6);
        replyHandled(rig, "l");
        TextView inPhase = row(rig, 0).findViewById(R.id.text_4);
        assertEquals("In phase: " + LogAdapter.intToTime(300), inPhase.getText().toString());
    }

    @Test
    public void aRowOpensItsRecordsFields() throws Exception {
        Rig rig = openLog();
        // Row 1 is session 2 because of the newest-first order, so the fields below show session=2
        // and time=900.
        row(rig, 1).performClick();
        Intent intent = shadowOf(rig.main).getNextStartedActivity();
        LogItemActivity item = Robolectric.buildActivity(LogItemActivity.class, intent).setup().get();
        ListAdapter fields = item.getListAdapter();
        // 24 fields, read by position: 0 is time, 1 cycle, 3 session, 18 progId.
        assertEquals(24, fields.getCount());
        assertEquals("time=900 (" + LogAdapter.intToTime(900) + ")", fields.getItem(0));
        assertEquals("cycle=1", fields.getItem(1));
        assertEquals("session=2", fields.getItem(3));
        assertEquals("progId= 1", fields.getItem(18));
    }

    @Test
    public void resetAfterYesEmptiesTheList() throws Exception {
        Rig rig = openLog();
        // Item 3 asks for a reset, and only the dialog's positive button carries it out.
        shadowOf(rig.main).clickMenuItem(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rig.idle();
        // An empty log still gives one row, the "Log is empty" line.
        assertEquals(1, ((ListView) rig.main.findViewById(R.id.log_list)).getAdapter().getCount());
        assertEquals("Log is empty", text1(rig, 0));
    }

    @Test
    public void sendingPostsTheSessionsWithTheSerialNumber() throws Exception {
        Rig rig = openLog();
        rig.controller.setSerialNumber(4321);
        // Opening screen 9 sends "i", so the new serial number is stored before Back leaves the
        // screen and the log is sent.
        rig.open(9);
        replyHandled(rig, "i");
        rig.main.getOnBackPressedDispatcher().onBackPressed();
        Rig.idle();
        // SERVER is shared by all tests: the earlier count marks where this test's body will land.
        int sent = Rig.SERVER.getReceivedLogs().size();
        shadowOf(rig.main).clickMenuItem(2);
        // Both the body arriving and a dialog appearing are awaited, so the message is read only
        // after the send has been reported.
        Rig.waitFor(() -> Rig.SERVER.getReceivedLogs().size() > sent && ShadowDialog.getLatestDialog() != null);
        assertEquals("Log is sent", dialogMessage());

        Gson gson = new Gson();
        String body = Rig.SERVER.getReceivedLogs().get(sent);
        ReportLogGeneral report = gson.fromJson(body, ReportLogGeneral.class);
        assertEquals(4321, report.serialNumber);
        List<ReportLogItem> rows = report.data;
        // The report keeps the list's order, highest session first.
        assertEquals(3, rows.size());
        assertEquals(3, rows.get(0).session);
        assertEquals(2, rows.get(1).session);
        assertEquals(1, rows.get(2).session);
    }

    @Test
    public void sendingWithTheServerDownShowsTheError() throws Exception {
        Rig rig = openLog();
        // The server is static and shared, so finally starts it again even if an assertion fails.
        Rig.SERVER.stop();
        try {
            shadowOf(rig.main).clickMenuItem(2);
            Rig.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(dialogMessage().startsWith("Error of sending log"));
        } finally {
            Rig.SERVER.start();
        }
    }
}
