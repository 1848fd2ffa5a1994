package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInController;

@RunWith(RobolectricTestRunner.class)
public class CommPortTest {

    private static final int COMM_PORT_ROW = 7;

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
        Rig.waitFor(() -> progress.getVisibility() != View.VISIBLE);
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
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Rig.waitFor(() -> (rig.controller.getConfigFlags() & StandInController.ENABLE_WIFI) != 0);
        Rig.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Info saved", ShadowToast.getTextOfLatestToast());
        assertTrue(enableWiFi.isChecked());

        Button connect = view.findViewById(R.id.save_btn);
        TextView wifi = view.findViewById(R.id.text_4);
        connect.performClick();
        Rig.waitFor(() -> wifi.getText().toString().equals("connected"));
        assertEquals("Disconnect WiFi", connect.getText().toString());
        assertTrue((rig.controller.getConfigFlags() & StandInController.WIFI_STATUS) != 0);
    }

    @Test
    public void answeringNoPutsTheSwitchBackAndWritesNothing() throws Exception {
        View view = openCommPort();
        Switch enableWiFi = view.findViewById(R.id.switch_diff2);
        enableWiFi.performClick();
        Rig.idle();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Rig.idle();
        assertFalse(enableWiFi.isChecked());
        assertFalse(rig.controller.getCommands().contains("C"));
    }

    @Test
    public void exitSetupSendsXAndTheScreenThenSaysSetupModeIsOff() throws Exception {
        View view = openCommPort();
        view.findViewById(R.id.exit_setup_btn).performClick();
        Rig.waitFor(() -> rig.controller.getCommands().endsWith("X"));

        openCommPort();
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("WTComm setup mode is not enabled.", message.getText().toString());
    }

    @Test
    public void wiFiPageScansPicksANameAndSavesTheCredentials() throws Exception {
        rig = new Rig(new StandInController(2, 1)).connect();
        rig.controller.setNetworks("Home", "Laundry 2");
        WiFiFragment page = openWiFiPage();
        EditText ssid = page.getView().findViewById(R.id.text_3);
        EditText password = page.getView().findViewById(R.id.text_4);

        Dialog before = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.scan_btn).performClick();
        Rig.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ListView names = latestDialog().getListView();
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("Laundry 2", names.getAdapter().getItem(1));
        names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
        Rig.idle();
        assertEquals("Laundry 2", ssid.getText().toString());

        password.setText("secret42");
        page.getView().findViewById(R.id.save_btn).performClick();
        Rig.waitFor(() -> "Info saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Laundry 2", rig.controller.getSsid());
        assertEquals("secret42", rig.controller.getPassword());

        // the eye shows the password, and the page read (`w`) shows what was stored
        page.getView().findViewById(R.id.show_pass_btn).performClick();
        assertFalse(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        page = openWiFiPage();
        EditText shown = page.getView().findViewById(R.id.text_3);
        Rig.waitFor(() -> shown.getText().toString().equals("Laundry 2"));
        assertEquals("secret42", ((EditText) page.getView().findViewById(R.id.text_4)).getText().toString());
    }

    private WiFiFragment openWiFiPage() throws Exception {
        ListView list = openCommPort().findViewById(R.id.commport_list);
        list.performItemClick(list, 0, 0);
        Rig.idle();
        waitForRead();
        return (WiFiFragment) rig.fragment();
    }

    @Test
    public void webApiPageShowsItsFourFields() throws Exception {
        ListView list = openCommPort().findViewById(R.id.commport_list);
        list.performItemClick(list, 1, 1);
        Rig.idle();
        Fragment page = rig.fragment();
        assertTrue(page instanceof WebAPIFragment);
        for (int id : new int[]{R.id.text_2, R.id.text_4, R.id.text_6, R.id.text_8}) {
            assertEquals(View.VISIBLE, page.getView().findViewById(id).getVisibility());
        }
    }
}
