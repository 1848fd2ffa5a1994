/*
 * Drives the phone sign-in from SignInActivity through StandInSignInActivity into MainActivity,
 * then walks the drawer. Pressing the phone button must start an activity for result that resolves
 * to StandInSignInActivity. Signing in there makes FirebaseAuth hold a user, so when
 * SignInActivity comes back to the front it is expected to start MainActivity and finish. Drawer
 * rows 0 to 10 are each checked against the screen that becomes primary, and row 11 against a
 * started ChannelActivity.
 */
package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.zalralix.mfr.ui.about.AboutFragNew;
import com.zalralix.mfr.ui.account.AccountFragment;
import com.zalralix.mfr.ui.commport.CommPortFragment;
import com.zalralix.mfr.ui.connection.ConnectionFragment;
import com.zalralix.mfr.ui.diagram.DiagListFragNew;
import com.zalralix.mfr.ui.economizer.EconomizerFragment;
import com.zalralix.mfr.ui.log.LogFragmentNew;
import com.zalralix.mfr.ui.progress.StatusFragment;
import com.zalralix.mfr.ui.register.RegisterFragment;
import com.zalralix.mfr.ui.service.IOFragment;
import com.zalralix.mfr.ui.statusdata.StatusDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signingInOpensMainActivityAndEachDrawerEntryItsScreen() {
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class).setup();
        ((Button) signIn.get().findViewById(R.id.buttonPhone)).performClick();
        Intent toSignIn = shadowOf(signIn.get()).getNextStartedActivityForResult().intent;
        assertEquals(StandInSignInActivity.class.getName(),
                signIn.get().getPackageManager().resolveActivity(toSignIn, 0).activityInfo.name);

        // The screen builds its views in code without ids: child 0 of the layout is the phone
        // field and child 1 the sign-in button, which finishes the screen only when the field is
        // not empty.
        StandInSignInActivity screen = Robolectric.buildActivity(StandInSignInActivity.class, toSignIn).setup().get();
        LinearLayout layout = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("+15550100");
        layout.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());

        // Stopping and restarting runs onStart again, and that is where SignInActivity is expected
        // to find the signed-in user and move on to MainActivity.
        signIn.pause().stop().restart().start();
        Intent toMain = shadowOf(signIn.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(signIn.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(Rig.fragment(main) instanceof ConnectionFragment);
        Class<?>[] screens = {ConnectionFragment.class, StatusFragment.class, StatusDataFragment.class,
                DiagListFragNew.class, IOFragment.class, EconomizerFragment.class, LogFragmentNew.class,
                CommPortFragment.class, AccountFragment.class, RegisterFragment.class, AboutFragNew.class};
        ListView drawer = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(drawer, i, i);
            // Idling lets the navigation started by the click finish before the shown screen is
            // read.
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], Rig.fragment(main).getClass());
        }
        // Row 11 opens a separate activity rather than a screen inside the host, so it is checked
        // through the next started intent.
        drawer.performItemClick(drawer, 11, 11);
        assertEquals(ChannelActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
