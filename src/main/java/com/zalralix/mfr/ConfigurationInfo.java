/*
 * Struct-mapped record of three single-byte fields: firmware version, serial number and
 * configuration status, in StructField order. The string getters return fixed labels and the
 * string setters do nothing, so only the byte fields carry values. equals compares those bytes,
 * while toString prints the labels.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;

@StructClass
public class ConfigurationInfo implements Serializable {

    public String getConfigStatus() {
        // Returns a constant label, not the configStatus byte.
        return "ConfigStatus";
    }

    public String getFirmwareVersion() {
        return "FirmwareVersion";
    }

    public String getSerialNumber() {
        return "SerialNumber";
    }

    public void setConfigStatus(String configStatus) {
    }

    public void setFirmwareVersion(String firmwareVersion) {
    }

    public void setSerialNumber(String serialNumber) {
    }

    @StructField(order = 0)
    public byte firmwareVersion;

    @StructField(order = 1)
    public byte serialNumber;

    @StructField(order = 2)
    public byte configStatus;

    /**
     * Two instances are equal when all three bytes match.
     */
    public boolean equals(Object o) {
        return o instanceof ConfigurationInfo
                && firmwareVersion == ((ConfigurationInfo) o).firmwareVersion
                && serialNumber == ((ConfigurationInfo) o).serialNumber
                && configStatus == ((ConfigurationInfo) o).configStatus;
    }

    public String toString() {
        return "ConfigurationInfo: " +
                "firmwareVersion:" + this.getFirmwareVersion() +
                "; serialNumber:" + this.getSerialNumber() +
                "; configStatus:" + this.getConfigStatus();
    }

}
