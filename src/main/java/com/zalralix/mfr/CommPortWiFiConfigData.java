/*
 * Struct-mapped Wi-Fi credentials: a 32-byte SSID buffer, a 64-byte password buffer and a 32-bit
 * CRC, in StructField order. The setters encode a string with the platform default charset, then
 * pad it with zeros or cut it to the fixed length. The CRC passes through Status.little2big on
 * both read and write.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;
import java.util.Arrays;

@StructClass
public class CommPortWiFiConfigData implements Serializable {

    @StructField(order = 0)
    public byte[] ssid = new byte[32];

    public String getSsid() {
        // Decodes only the first 31 bytes, so the last byte never shows, and zero padding comes
        // back as NUL characters.
        return new String(this.ssid, 0, 31);
    }

    @StructField(order = 1)
    public byte[] password = new byte[64];

    public String getPassword() {
        return new String(this.password, 0, 63);
    }

    public void setSsid(String ssid) {
        // Example: "home" becomes 4 bytes followed by 28 zeros; a name longer than 32 bytes is
        // truncated.
        this.ssid = Arrays.copyOf(ssid.getBytes(), 32);
    }

    public void setPassword(String password) {
        this.password = Arrays.copyOf(password.getBytes(), 64);
    }

    @StructField(order = 2)
    public int crc;

    public long getCRC() {
        return (Status.little2big(this.crc) & 0xFFFFFFFFL);
    }

    public void setCRC(final long crc) {
        this.crc = Status.little2big((int)(crc));
    }

    public boolean equals(Object o) {
        return o instanceof CommPortWiFiConfigData
                && Arrays.equals(this.ssid, ((CommPortWiFiConfigData) o).ssid)
                && Arrays.equals(this.password, ((CommPortWiFiConfigData) o).password)
                && getCRC() == ((CommPortWiFiConfigData) o).getCRC();
    }

    public String toString() {
        return "CommPortWiFiConfig: " +
                "ssid:" + this.ssid +
                "password:" + this.password +
                "crc:" + String.valueOf(this.getCRC());
    }

}
