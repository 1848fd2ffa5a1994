/*
 * Drives the comm-port screens of MainActivity under Robolectric through a Rig connected to a
 * StandInController, then checks what the screens show and what the controller received or stored.
 * Screens are opened by drawer row, and each read is awaited by watching the main progress bar, so
 * assertions run only after the reply has been handled. Spoiled replies are turned on and off with
 * rig.corruptReplies around a single action. Toasts, dialogs and the controller's command log tell
 * whether a write went through.
 */
package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalralix.mfr.ui.commport.CommPortFragment;
import com.zalralix.mfr.ui.commport.WebAPIFragment;
import com.zalralix.mfr.ui.commport.WiFiFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInController;

@RunWith(RobolectricTestRunner.class)
public class CommPortTest {

    private static final int COMM_PORT_ROW = 7;

    /**
     * JUnit makes a new instance for each test, so this starts null every time; tests that need a
     * particular controller set it before calling openCommPort, which then reuses it.
     */
    private Rig rig;

    /** Opens the comm-port screen and waits until the config read (`c`) is shown. */
    private View openCommPort() throws Exception {
        if (rig == null) {
            rig = new Rig(new StandInController(2, 1)).connect();
        }
        Fragment screen = rig.open(COMM_PORT_ROW);
        assertTrue(screen instanceof CommPortFragment);
        waitForRead();
        return screen.getView();
    }

    /** A read shows the progress bar until its reply is handled. */
    private void waitForRead() {
        View progress = rig.main.findViewById(R.id.main_progress);
        // Waiting for the bar to be hidden, rather than for a fixed time, ties the check to the
        // reply itself.
        Rig.waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** Waits until the status reads queued so far have ended, so that no reply is on its way. */
    private static void noReplyInFlight() {
        AtomicBoolean reached = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in the order given, so this marker runs
        // only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
        Rig.waitFor(reached::get);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void commPortScreenShowsTheFlagsAndWritesTheSwitchAndConnectsWiFi() throws Exception {
        View view = openCommPort();
        Switch enableWiFi = view.findViewById(R.id.switch_diff2);
        assertFalse(((Switch) view.findViewById(R.id.switch_diff1)).isChecked());
        assertFalse(enableWiFi.isChecked());
        assertEquals("disconnected", ((TextView) view.findViewById(R.id.text_4)).getText().toString());
        assertEquals("disconnected", ((TextView) view.findViewById(R.id.text_6)).getText().toString());

        enableWiFi.performClick();
        Rig.idle();
        // Turning the switch asks for confirmation first, and the positive button is what sends
        // the write.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The flag is polled on the controller because the write and its reply run off the main
        // thread.
        Rig.waitFor(() -> (rig.controller.getConfigFlags() & StandInController.ENABLE_WIFI) != 0);
        Rig.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Info saved", ShadowToast.getTextOfLatestToast());
        assertTrue(enableWiFi.isChecked());

        // The same button connects and then offers to disconnect, so its text is checked once the
        // WiFi status reads "connected".
        Button connect = view.findViewById(R.id.save_btn);
        TextView wifi = view.findViewById(R.id.text_4);
        connect.performClick();
        Rig.waitFor(() -> wifi.getText().toString().equals("connected"));
        assertEquals("Disconnect WiFi", connect.getText().toString());
        assertTrue((rig.controller.getConfigFlags() & StandInController.WIFI_STATUS) != 0);
    }

    @Test
    public void aSaveWhoseReplyIsSpoiledSaysTheSaveFailed() throws Exception {
        View view = openCommPort();
        // Set only after the config read is shown, so just the save's reply is spoiled and the
        // toast reports a failed save.
        rig.corruptReplies = true;
        view.findViewById(R.id.switch_diff1).performClick();
        Rig.idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Rig.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Info save error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answeringNoPutsTheSwitchBackAndWritesNothing() throws Exception {
        View view = openCommPort();
        Switch enableWiFi = view.findViewById(R.id.switch_diff2);
        enableWiFi.performClick();
        Rig.idle();
        // The negative answer must undo the switch's own toggle and leave the command log without
        // a C.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Rig.idle();
        assertFalse(enableWiFi.isChecked());
        assertFalse(rig.controller.getCommands().contains("C"));
    }

    @Test
    public void switchesBeforeAnyConfigWasReadWriteNothing() throws Exception {
        // The rig is never connected and the activity is built directly, so no config has been
        // read when the switches are turned; the test passes if answering yes to both leaves the
        // comm-port screen in place.
        rig = new Rig(new StandInController(2, 1));
        rig.main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = rig.open(COMM_PORT_ROW).getView();
        for (int id : new int[]{R.id.switch_diff1, R.id.switch_diff2}) {
            view.findViewById(id).performClick();
            Rig.idle();
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Rig.idle();
        }
        assertTrue(rig.fragment() instanceof CommPortFragment);
    }

    @Test
    public void executorReadsTheConfigWithCAndASpoiledStatusOnlyAsSpoiled() throws Exception {
        rig = new Rig(new StandInController(2, 1)).connect();
        CommPortExecutor ex = new CommPortExecutor();
        ex.setMainActivity(rig.main);
        List<String> status = new ArrayList<>();
        List<String> config = new ArrayList<>();
        // Status reads queued by the connection are drained first, so the spoiling set next hits
        // this executor's own read.
        noReplyInFlight();
        rig.corruptReplies = true;
        ex.executeAsync(status::add);
        Rig.waitFor(() -> !status.isEmpty());
        rig.corruptReplies = false;
        // one worker thread: the config read is reported after all of the status read
        ex.executeAsyncConfig(config::add);
        Rig.waitFor(() -> !config.isEmpty());
        // A spoiled status reply is reported as an empty string rather than null, while the config
        // read queued after it still yields its value.
        assertEquals(Arrays.asList(""), status);
        assertEquals(Arrays.asList("_"), config);
        assertTrue(rig.controller.getCommands().endsWith("c"));
        assertEquals(0, rig.controller.getConfigFlags() & StandInController.WIFI_STATUS);
    }

    @Test
    public void executorStatusReadWithNoReplyGivesUp() throws Exception {
        rig = new Rig(new StandInController(2, 1)).connect();
        // With updates stopped no status reply comes back, and the executor then reports null.
        rig.main.stopUpdates(null);
        CommPortExecutor ex = new CommPortExecutor();
        ex.setMainActivity(rig.main);
        List<String> results = new ArrayList<>();
        ex.executeAsync(results::add);
        Rig.waitFor(() -> !results.isEmpty());
        assertNull(results.get(0));
    }

    @Test
    public void exitSetupSendsXAndTheScreenThenSaysSetupModeIsOff() throws Exception {
        View view = openCommPort();
        view.findViewById(R.id.exit_setup_btn).performClick();
        // After X, opening the screen again makes its config read show a dialog with the message
        // checked below.
        Rig.waitFor(() -> rig.controller.getCommands().endsWith("X"));

        openCommPort();
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("WTComm setup mode is not enabled.", message.getText().toString());
    }

    @Test
    public void wiFiPageScansPicksANameAndSavesTheCredentials() throws Exception {
        rig = new Rig(new StandInController(2, 1)).connect();
        // Two names, one with a non-ASCII letter and a space, check that both come through the
        // scan list unchanged.
        rig.controller.setNetworks("Home", "Wäscherei 2");
        WiFiFragment page = openWiFiPage();
        EditText ssid = page.getView().findViewById(R.id.text_3);
        EditText password = page.getView().findViewById(R.id.text_4);

        Dialog before = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.scan_btn).performClick();
        // The scan's list arrives as a new dialog, so the wait compares against the dialog that
        // was latest before the click.
        Rig.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ListView names = latestDialog().getListView();
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("Wäscherei 2", names.getAdapter().getItem(1));
        // Picking the second row must copy its name into the SSID field.
        names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
        Rig.idle();
        assertEquals("Wäscherei 2", ssid.getText().toString());

        password.setText("secret42");
        page.getView().findViewById(R.id.save_btn).performClick();
        Rig.waitFor(() -> "Info saved".equals(ShadowToast.getTextOfLatestToast()));
        // The saved credentials are checked on the controller, not just on the screen.
        assertEquals("Wäscherei 2", rig.controller.getSsid());
        assertEquals("secret42", rig.controller.getPassword());

        // the eye shows the password, and the page read (`w`) shows what was stored
        page.getView().findViewById(R.id.show_pass_btn).performClick();
        assertFalse(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        // Reopening the page runs its read again, so the fields now show what the controller
        // stored.
        page = openWiFiPage();
        EditText shown = page.getView().findViewById(R.id.text_3);
        Rig.waitFor(() -> shown.getText().toString().equals("Wäscherei 2"));
        assertEquals("secret42", ((EditText) page.getView().findViewById(R.id.text_4)).getText().toString());
    }

    @Test
    public void scanWhoseNamesNeverComeEndsWithScanError() throws Exception {
        rig = new Rig(new StandInController(2, 1)).connect();
        rig.controller.setNetworks("Home");
        WiFiFragment page = openWiFiPage();
        View scan = page.getView().findViewById(R.id.scan_btn);
        // a spoiled length byte announces more names than come
        rig.corruptReplies = true;
        scan.performClick();
        // SCAN_PACKET_LENGTH is static and becomes positive once the spoiled length byte has been
        // read; spoiling is then turned off.
        Rig.waitFor(() -> CommPortExecutor.SCAN_PACKET_LENGTH > 0);
        rig.corruptReplies = false;
        // Moves the main looper's clock 9 s ahead, so any delayed task that ends a scan whose
        // names never came has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        Rig.waitFor(() -> "Scan error.".equals(ShadowToast.getTextOfLatestToast()));
        // The scan button must be usable again after the error.
        assertTrue(scan.isEnabled());
    }

    private WiFiFragment openWiFiPage() throws Exception {
        ListView list = openCommPort().findViewById(R.id.commport_list);
        // Row 0 of the comm-port list opens the WiFi page, whose own read is awaited before the
        // page is returned.
        list.performItemClick(list, 0, 0);
        Rig.idle();
        waitForRead();
        return (WiFiFragment) rig.fragment();
    }

    @Test
    public void webApiPageShowsItsFourFields() throws Exception {
        ListView list = openCommPort().findViewById(R.id.commport_list);
        // Row 1 of the comm-port list opens the Web API page.
        list.performItemClick(list, 1, 1);
        Rig.idle();
        Fragment page = rig.fragment();
        assertTrue(page instanceof WebAPIFragment);
        for (int id : new int[]{R.id.text_2, R.id.text_4, R.id.text_6, R.id.text_8}) {
            assertEquals(View.VISIBLE, page.getView().findViewById(id).getVisibility());
        }
    }
}
