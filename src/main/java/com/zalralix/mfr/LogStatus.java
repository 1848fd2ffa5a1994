/*
 * Pairs one log Status record, null until set, with an int counter named crcWorng.
 */
package com.zalralix.mfr;

public class LogStatus {
    public Status data = null;
    public int crcWorng = 0;
}
