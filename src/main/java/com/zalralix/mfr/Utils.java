/*
 * Static helpers that turn bytes into hex text, second or tenth-of-second counts into minute
 * strings, epoch seconds into a local date string, and text into an MD5 hex digest.
 */
package com.zalralix.mfr;

import android.text.format.DateFormat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

public class Utils {
    public static int kBillingListLimit;
    public static int kInitialSum;

    static {
        kBillingListLimit = 10;
        kInitialSum = 500;
    }

    public Utils() {
        super();
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        int length = bytes.length;
        int i;
        for(i = 0; i < length; ++i) {
            // %02x formats a negative Byte as its unsigned value, so {0x0A, -1} gives "0aff".
            builder.append(String.format("%02x", bytes[i]));
        }

        return builder.toString();
    }

    public static String floatToTime(float time) {
        // Drops whole hours first: 3725.5 becomes 125.5, which gives 2 minutes and 5 seconds,
        // "02:05".
        time -= ((float)(((int)(time / 3600f)) * 3600));
        int minutes = ((int)(time / 60));
        return String.format("%02d:%02d", minutes, ((int)((time - ((float)(minutes * 60))) / 1)));
    }

    public static String formattedTimeString(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        // Adds the default zone's offset at that instant before formatting with a 12-hour clock
        // and AM/PM.
        calendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
        return DateFormat.format("MM/dd/yyyy hh:mm:ss a", calendar).toString();
    }

    public static String intToMMSS(int time) {
        // The input counts tenths of a second, 36000 per hour and 600 per minute: 37250 drops one
        // hour to 1250, which gives "02:05".
        int minutes = time / 36000;
        minutes *= 36000;
        time -= minutes;
        minutes = time / 600;
        time = (time - (minutes * 60 * 10)) / 10;
        return String.format("%02d:%02d", minutes, time);
    }

    public static String intToTime(int time) {
        // The input is in seconds: 3725 leaves 125, so 2 minutes and 5 seconds; rest is under 60,
        // so tenths is rest / 10, giving "02:05.0".
        int remainder = time - time / 3600 * 3600;
        int minutes = remainder / 60;
        int rest = remainder - minutes * 60;
        int seconds = rest / 1;
        int tenths = (rest - rest / 60 * 60) / 10;
        return String.format("%02d:%02d.%01d", minutes, seconds, tenths);
    }

    public static String intToTimeLog(int time) {
        // Same tenths input as intToMMSS, but keeps the last digit: 37253 gives "02:05.3".
        int minutes = time / 36000;
        minutes *= 36000;
        time -= minutes;
        minutes = time / 600;
        time -= minutes * 60 * 10;
        int seconds = time / 10;
        time -= seconds * 10;
        return String.format("%02d:%02d.%01d", minutes, seconds, time / 1);
    }

    public static String md5(String s) {
        String hex;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. Each digest byte becomes two zero-padded
            // lowercase hex digits, 32 characters in all, and an empty string is returned when MD5
            // is unavailable.
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            int length = hash.length;
            int i;
            for(i = 0; i < length; ++i) {
                hex = Integer.toHexString(hash[i] & 255);
                while(hex.length() < 2) {
                    hex = "0" + hex;
                }

                builder.append(hex);
            }

            hex = builder.toString();
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            hex = "";
        }

        return hex;
    }
}
