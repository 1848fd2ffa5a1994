package com.zalralix.mfr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.auth.StandInSignInActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInController;

/**
 * The start: the host's part and no more. Runs the app under Robolectric from its launcher, signs
 * in through the stand-in sign-in screen, connects to the stand-in controller and opens each
 * drawer destination, printing its visible texts and writing a PNG of it under target/start/; then
 * the diagrams of model 2 and, with a model 1 controller, of model 1.
 * Run it with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String[] DRAWER = {"Connection", "Status", "Status data", "Diagrams", "Service",
            "Economizer", "Log", "Comm port", "Account", "Register", "About"};
    private static int shot = 0;

    @Test
    public void start() throws IOException {
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class).setup();
        show("Sign in", signIn.get().getWindow().getDecorView());
        ((Button) signIn.get().findViewById(R.id.buttonPhone)).performClick();
        Intent toSignIn = shadowOf(signIn.get()).getNextStartedActivityForResult().intent;
        StandInSignInActivity screen = Robolectric.buildActivity(StandInSignInActivity.class, toSignIn).setup().get();
        LinearLayout form = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("+15550100");
        show("Stand-in sign-in", screen.getWindow().getDecorView());
        form.getChildAt(1).performClick();
        signIn.pause().stop().restart().start();
        Intent toMain = shadowOf(signIn.get()).getNextStartedActivity();

        Rig rig = new Rig(new StandInController(2, 1));
        rig.connect(Robolectric.buildActivity(MainActivity.class, toMain).setup().get());
        for (int row = 0; row < DRAWER.length; row++) {
            rig.open(row);
            rig.waitForStatus();
            show(DRAWER[row], rig.main.getWindow().getDecorView());
            if (DRAWER[row].equals("Diagrams")) {
                diagram(rig, 0, "Full diagram");
                diagram(rig, 1, "Scrolling diagram");
            }
        }
        rig.open(11);
        Intent toChannels = shadowOf(rig.main).getNextStartedActivity();
        show("Channels", Robolectric.buildActivity(ChannelActivity.class, toChannels).setup().get().getWindow().getDecorView());
    }

    /** A model 1 controller (its own test: the shadow Bluetooth socket is one per test). */
    @Test
    public void startWithModel1() throws IOException {
        Rig rig = new Rig(new StandInController(1, 1)).connect();
        diagram(rig, 0, "Full diagram model 1");
        diagram(rig, 1, "Scrolling diagram model 1");
        diagram(rig, 2, "Reversing diagram model 1");
    }

    /** Chooses a row of the diagram list, waits for the download and the diagram, and shows it. */
    private void diagram(Rig rig, int row, String name) throws IOException {
        rig.chooseDiagram(row);
        rig.waitForStatus();
        show(name, rig.main.getWindow().getDecorView());
    }

    private void show(String name, View root) throws IOException {
        System.out.println("== " + name);
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shot++, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
