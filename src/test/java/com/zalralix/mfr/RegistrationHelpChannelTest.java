/*
 * Covers screens that don't need a working connection beyond the first two tests. Register (9)
 * shows the controller's serial number, and the status list (2) shows the reserved byte. Account
 * (8) shows the register button only while nobody is signed in. Each of the six help rows (10)
 * loads its own HTML page. The channel screens keep each item switch on its own. Tests without a
 * controller build MainActivity themselves and give Rig a null controller with main set by hand,
 * and they still open screens through rig.open.
 */
package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.zalralix.mfr.ui.about.AboutFragment;
import com.zalralix.mfr.ui.about.InstallFragment;
import com.zalralix.mfr.ui.about.MobAppFragment;
import com.zalralix.mfr.ui.about.OperationFragment;
import com.zalralix.mfr.ui.about.SupportFragment;
import com.zalralix.mfr.ui.about.WhatFragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInController;

/** Device registration, account, about and help, and channel configuration (jobs 16-19). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationHelpChannelTest {

    @Test
    public void registerScreenShowsTheControllersSerialNumber() throws Exception {
        StandInController controller = new StandInController(2, 1);
        controller.setSerialNumber(4321987);
        Rig rig = new Rig(controller).connect();
        View screen = rig.open(9).getView();
        TextView detail = screen.findViewById(R.id.detail);
        // The detail text is filled only after the controller replies, hence the wait on its start
        // instead of an immediate read.
        Rig.waitFor(() -> detail.getText().toString().startsWith("Serial number: 4321987\nTime stamp: "));
        // With the device's serial number known, the register button is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.register_btn).getVisibility());
        // the log report's serial number is the device's
        assertEquals(4321987, new DataBaseConnector(rig.main).getDeviceInfo().getSerialNumber());
    }

    /** The status's reserved byte is shown as it is, not byte-swapped as a short. */
    @Test
    public void statusDataShowsTheReservedByte() throws Exception {
        StandInController controller = new StandInController(2, 1);
        controller.setReserved(5);
        Rig rig = new Rig(controller).connect();
        ListView list = rig.open(2).getView().findViewById(android.R.id.list);
        rig.waitForStatus();
        // Item 17 of the status list is the reserved field; 5 in must read 5.
        assertEquals("reserved= 5", list.getAdapter().getItem(17));
    }

    /**
     * The stand-in sign-in keeps its user for the whole JVM, so whether somebody is signed in at
     * first depends on the tests run before; the screen is checked against that, then after a
     * sign-in.
     */
    @Test
    public void accountShowsTheRoleAndRegisterOnlyWhenNobodyIsSignedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No controller here: the Rig is used only to open screens on the activity built above.
        Rig rig = new Rig(null);
        rig.main = main;
        View screen = rig.open(8).getView();
        // The account type is Basic whether or not somebody is signed in.
        assertEquals("Account type \n\nBasic", ((TextView) screen.findViewById(R.id.detail)).getText().toString());
        boolean nobody = FirebaseAuth.getInstance().getCurrentUser() == null;
        assertEquals(nobody ? View.VISIBLE : View.INVISIBLE, screen.findViewById(R.id.register_btn).getVisibility());

        StandInSignInActivity signIn = Robolectric.buildActivity(StandInSignInActivity.class).setup().get();
        LinearLayout form = (LinearLayout) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("+15550100");
        form.getChildAt(1).performClick();
        // Leaving for screen 10 and opening 8 again builds the account screen anew, so it reads
        // the user signed in above.
        rig.open(10);
        screen = rig.open(8).getView();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.register_btn).getVisibility());
    }

    @Test
    public void eachHelpRowOpensItsPageWithItsAsset() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Rig rig = new Rig(null);
        rig.main = main;
        // pages and titles run in parallel, indexed by the help list's row.
        Class<?>[] pages = {AboutFragment.class, WhatFragment.class, OperationFragment.class,
                InstallFragment.class, SupportFragment.class, MobAppFragment.class};
        String[] titles = {"About MFR", "What MFR does", "Operation", "Install", "Support", "Mobile app"};
        for (int row = 0; row < pages.length; row++) {
            // Clicking a row replaces the help list, so the list is opened again on each pass.
            ListView list = rig.open(10).getView().findViewById(android.R.id.list);
            list.performItemClick(list, row, row);
            Rig.idle();
            Fragment page = rig.fragment();
            assertEquals(pages[row], page.getClass());
            WebView webView = page.getView().findViewById(R.id.webView1);
            // The page HTML is read from the last loadDataWithBaseURL call, so it is checked
            // without being rendered.
            String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("<title>" + titles[row] + "</title>"));
            // Only the About page is checked for filled placeholders: version, licence, the
            // current year, and no "{{" left over.
            if (row == 0) {
                assertTrue(html, html.contains("Version: 1.0<"));
                assertTrue(html, html.contains("License #0"));
                assertTrue(html, html.contains("&copy; " + Calendar.getInstance().get(Calendar.YEAR)));
                assertFalse(html, html.contains("{{"));
            }
        }
    }

    @Test
    public void channelSwitchTurnedOffReadsBackOffAndNeighboursKeepTheirs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Drawer item 11 starts ChannelActivity, whose row 2 then starts ItemActivity for a
        // result.
        drawer.performItemClick(drawer, 11, 11);
        Intent toChannels = shadowOf(main).getNextStartedActivity();
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, toChannels).setup().get();
        ListView positions = channels.getListView();
        positions.getAdapter().getView(2, null, positions).performClick();
        Intent toItems = shadowOf(channels).getNextStartedActivityForResult().intent;

        ListView items = Robolectric.buildActivity(ItemActivity.class, toItems).setup().get().getListView();
        assertEquals(MainActivity.ITEM_NUMBER, items.getAdapter().getCount());
        // Switch 5 is turned on; switch 4 is turned on and then off, so its off state has to be
        // stored too.
        switchAt(items, 5).setChecked(true);
        Switch sw = switchAt(items, 4);
        sw.setChecked(true);
        sw.setChecked(false);

        // A second ItemActivity built from the same intent reads the stored state, so the checks
        // below test what was saved, not the first activity's views.
        items = Robolectric.buildActivity(ItemActivity.class, toItems).setup().get().getListView();
        assertEquals("1.3.5", ((TextView) rowAt(items, 4).findViewById(R.id.text_diff)).getText().toString());
        assertFalse(switchAt(items, 4).isChecked());
        assertTrue(switchAt(items, 5).isChecked());
        assertFalse(switchAt(items, 3).isChecked());
    }

    private static View rowAt(ListView list, int position) {
        // getView builds a fresh row without laying out the list, so every position can be
        // reached.
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    private static Switch switchAt(ListView list, int position) {
        return rowAt(list, position).findViewById(R.id.switch_diff);
    }
}
