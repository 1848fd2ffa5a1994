/*
 * Checks two database connectors on Robolectric's application context. Log statuses come back with
 * the highest session first, and rows whose session or fw is 0 are left out. Updating a program by
 * its id changes only that program's row. Each test clears its table first, so rows left by
 * earlier tests don't change the counts.
 */
package com.zalralix.mfr;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseConnectorTest {

    /**
     * Builds a status with only session and fw set; the session goes through Status.little2big, so
     * getSession later reads back the number passed here (5 in, 5 out).
     */
    private static Status status(int session, int fw) {
        Status status = new Status();
        status.session = Status.little2big(session);
        status.fw = (byte) fw;
        return status;
    }

    @Test
    public void logStatusesComeBackNewestSessionFirstWithoutEmptyOnes() {
        DataBaseConnector db = new DataBaseConnector(RuntimeEnvironment.getApplication());
        db.clearAllTheLogData();
        db.insertLogStatus(status(2, 3), 0);
        // Session 0 and, below, fw 0 are the two rows the read must drop, leaving 2 of the 4.
        db.insertLogStatus(status(0, 3), 0);
        // The only row stored with flag 1: it must come first and keep crcWorng 1.
        db.insertLogStatus(status(5, 3), 1);
        db.insertLogStatus(status(4, 0), 0);

        ArrayList<LogStatus> statuses = db.getLogStatuses();

        assertEquals(2, statuses.size());
        assertEquals(5, statuses.get(0).data.getSession());
        assertEquals(1, statuses.get(0).crcWorng);
        assertEquals(2, statuses.get(1).data.getSession());
    }

    @Test
    public void updatedProgramReplacesItsOwnRowOnly() {
        PhDataBaseConnector db = new PhDataBaseConnector(RuntimeEnvironment.getApplication());
        db.clearProgramsData();
        // Both programs start with modelIdProgId 0, so a 0 read back for 0x11 shows that the
        // update of 0x12 left it alone.
        db.insertSuperProgramData(new SuperProgData(), 0x11, 0);
        db.insertSuperProgramData(new SuperProgData(), 0x12, 0);
        SuperProgData changed = new SuperProgData();
        changed.modelIdProgId = 0x12;
        db.updateSuperProgramData(changed, 0x12);

        assertEquals(0, db.getSuperProgramDataForProgId(0x11).modelIdProgId);
        assertEquals(0x12, db.getSuperProgramDataForProgId(0x12).modelIdProgId);
    }
}
