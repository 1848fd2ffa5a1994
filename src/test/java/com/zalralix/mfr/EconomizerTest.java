package com.zalralix.mfr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalralix.mfr.javastruct.JavaStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import standin.StandInController;

/**
 * The economizer screen as a user drives it: its rows open the edit screens, their changes come
 * back to the list, and the menu sends the program to the controller. Program 1 of model 2 has
 * the phases Wash (0-60 s), Drain, Spin (90-120 s) and Done! (120 s): rows 2 to 5.
 */
@RunWith(RobolectricTestRunner.class)
public class EconomizerTest {

    /**
     * Row 0 holds the on/off switch and row 1 the program header; the phases follow from row 2, so
     * Drain is row 3 and goes unused here.
     */
    private static final int HEADER = 1;
    private static final int WASH = 2;
    private static final int SPIN = 4;
    private static final int DONE = 5;

    private Rig rig;
    private ListView list;

    @Before
    public void openEconomizer() throws Exception {
        // The phase database outlives a test (its helper is a static singleton): start blank, as
        // installed.
        PhDataBaseConnector db = new PhDataBaseConnector(RuntimeEnvironment.getApplication());
        // Written before the rig connects, so the screen opened below starts from a blank program
        // marked as saved.
        db.updateEcoProgramData(new EcoProgData());
        db.updateEconomizerSaved(1);
        rig = new Rig(new StandInController(2, 1)).connect();
        // Choosing a diagram loads the served program, whose phase times (wash ending at 60 s,
        // spin at 90-120 s) the rows, time ranges and clamp below depend on.
        rig.chooseDiagram(0);
        // Screen 5 is the economizer list; only its ListView is kept, and row() lays it out again
        // before each read.
        list = rig.open(5).getView().findViewById(android.R.id.list);
    }

    @Test
    public void editedProgramIsListedThenSentToTheController() throws Exception {
        ActivityController<NameActivity> name = tap(HEADER, NameActivity.class);
        ((EditText) name.get().findViewById(R.id.text_4)).setText("Eco 1");
        back(name);

        // switch_diff1 with radioHigh sets the level the row shows as "High"; switch_diff turns on
        // the duration field that the 30 goes into.
        ActivityController<WashActivity> wash = tap(WASH, WashActivity.class);
        wash.get().<Switch>findViewById(R.id.switch_diff1).setChecked(true);
        wash.get().findViewById(R.id.radioHigh).performClick();
        wash.get().<Switch>findViewById(R.id.switch_diff).setChecked(true);
        ((EditText) wash.get().findViewById(R.id.text_4)).setText("30");
        back(wash);

        ActivityController<SpinActivity> spin = tap(SPIN, SpinActivity.class);
        spin.get().<Switch>findViewById(R.id.switch_diff).setChecked(true);
        ((EditText) spin.get().findViewById(R.id.text_4)).setText("15");
        back(spin);

        // The header shows the name after "Program name: ", so the prefix is cut off and the text
        // trimmed before comparing.
        assertEquals("Eco 1", text(HEADER, R.id.text_diff3).replace("Program name: ", "").trim());
        assertEquals("Changes not saved", text(HEADER, R.id.text_diff5));
        assertEquals("High", text(WASH, R.id.text_2));
        assertEquals("30 seconds", text(WASH, R.id.text_3));
        assertEquals("15 seconds", text(SPIN, R.id.text_2));
        // Spin started at 90 s (01:30) and lasted 30 s; with 15 s added it runs to 135 s, 02:15,
        // and Done! moves from 02:00 to start there.
        assertEquals("01:30-02:15", text(SPIN, R.id.text_7));
        assertEquals("02:15", text(DONE, R.id.text_7));

        Menu menu = new RoboMenu(rig.main);
        rig.main.onCreateOptionsMenu(menu);
        // Item id 4 is the send entry; its title is checked so a reordered menu fails here instead
        // of sending something else.
        MenuItem send = menu.findItem(4);
        assertEquals("Send to controller", send.getTitle().toString());
        rig.main.onOptionsItemSelected(send);
        // The "Changes not saved" text clearing is the sign that the send has finished, so the
        // compare below sees the controller's copy.
        Rig.waitFor(() -> text(HEADER, R.id.text_diff5).isEmpty());
        // The stored program, packed by JavaStruct, must be 128 bytes and match the controller's
        // bytes one for one.
        byte[] stored = JavaStruct.pack(new PhDataBaseConnector(rig.main).getCurrentEcoProgramData());
        assertEquals(128, stored.length);
        assertArrayEquals(stored, rig.controller.getEcoProgram());
    }

    @Test
    public void blankNameIsIgnored() throws Exception {
        ActivityController<NameActivity> name = tap(HEADER, NameActivity.class);
        ((EditText) name.get().findViewById(R.id.text_4)).setText("Eco 1");
        back(name);
        name = tap(HEADER, NameActivity.class);
        ((EditText) name.get().findViewById(R.id.text_4)).setText("   ");
        back(name);
        assertEquals("Eco 1", text(HEADER, R.id.text_diff3).replace("Program name: ", "").trim());
    }

    @Test
    public void washDurationPastThePhaseIsClamped() throws Exception {
        ActivityController<WashActivity> wash = tap(WASH, WashActivity.class);
        wash.get().<Switch>findViewById(R.id.switch_diff).setChecked(true);
        EditText duration = wash.get().findViewById(R.id.text_4);
        duration.setText("100");
        // The wash phase ends at 60 s, so the field rewrites 100 to 60 as soon as it is typed,
        // before Back.
        assertEquals("60", duration.getText().toString());
        back(wash);
        assertEquals("60 seconds", text(WASH, R.id.text_3));
    }

    @Test
    public void accentedNameKeepsThePhases() throws Exception {
        ActivityController<SpinActivity> spin = tap(SPIN, SpinActivity.class);
        spin.get().<Switch>findViewById(R.id.switch_diff).setChecked(true);
        ((EditText) spin.get().findViewById(R.id.text_4)).setText("15");
        back(spin);
        ActivityController<NameActivity> name = tap(HEADER, NameActivity.class);
        ((EditText) name.get().findViewById(R.id.text_4)).setText("\u00c9co 1");
        back(name);
        assertEquals("\u00c9co 1", text(HEADER, R.id.text_diff3).replace("Program name: ", "").trim());
        assertEquals("15 seconds", text(SPIN, R.id.text_2));
    }

    @Test
    public void spinFieldLeftEmptyStillSavesTheSwitch() throws Exception {
        ActivityController<SpinActivity> spin = tap(SPIN, SpinActivity.class);
        spin.get().<Switch>findViewById(R.id.switch_diff).setChecked(true);
        ((EditText) spin.get().findViewById(R.id.text_4)).setText("");
        back(spin);
        // With the switch on but no time given, the row shows the prompt instead of a duration.
        assertEquals("Add spin time", text(SPIN, R.id.text_5));
    }

    @Test
    public void onOffRowSwitchesTheEconomizerModeOnceEachWay() {
        Switch onOff = row(0).findViewById(R.id.switch_diff1);
        onOff.performClick();
        // The first click must reach the controller as mode 1; setEconomizerOn(true) then brings
        // the app in line before the second click switches back to 0.
        Rig.waitFor(() -> MainActivity.currentOpMode == 1);
        assertEquals(1, rig.controller.getOpMode());
        rig.main.setEconomizerOn(true);
        onOff.performClick();
        Rig.waitFor(() -> MainActivity.currentOpMode == 0);
        // The controller's command log, cut down to its 'o' characters, must hold exactly two: one
        // for each click, with no repeats.
        assertEquals("oo", rig.controller.getCommands().replaceAll("[^o]", ""));
    }

    /** Taps a row and builds the screen it starts, as the system would. */
    private <T extends Activity> ActivityController<T> tap(int position, Class<T> screen) {
        row(position).performClick();
        // Robolectric records the started intent instead of launching it; the test checks its
        // target and builds that activity from the same intent.
        Intent intent = shadowOf(rig.main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Back: the screen finishes (and saves as it pauses), then its result reaches MainActivity. */
    private void back(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        // The controller takes the activity through pause, where it saves, so stored data is
        // written before MainActivity gets the result.
        screen.pause().stop().destroy();
        // RESULT_CANCELED with no data: MainActivity's handler runs, and the idle lets the list
        // refresh before it is read.
        shadowOf(rig.main).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        Rig.idle();
    }

    /** The row as the list lays it out on the screen. */
    private View row(int position) {
        // An exact 480 by 4000 layout leaves room for every row as a child; getChildAt is offset
        // by the first visible position in case the list scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
