package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInController;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void connectingGivesTheControllersStatus() throws Exception {
        Rig rig = new Rig(new StandInController(2, 1)).connect();
        Status status = rig.main.currStatus;
        assertEquals(rig.controller.getSession(), status.getSession());
        assertEquals(2, MainActivity.currentModelID);
        assertEquals(0, MainActivity.currentOpMode);
    }
}
