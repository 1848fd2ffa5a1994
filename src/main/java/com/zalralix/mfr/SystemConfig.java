/*
 * Configuration block packed by JavaStruct as a short array followed by firmware-version,
 * serial-number and status bytes. The array is addressed as ITEM_NUMBER words per position, and
 * single bits in it are read and written by getDataValueForPosition and setDataValueForPosition.
 * getConfiguration and getConfigurationInfo split the block into two view objects.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

import java.io.Serializable;
import java.util.Arrays;

@StructClass
public class SystemConfig   implements Serializable {
    @StructField(order = 0)
    public short[] data = new short[MainActivity.DATA_VAL];
    @StructField(order = 1)
    public byte firmwareVersion;
    @StructField(order = 2)
    public byte serialNumber;
    @StructField(order = 3)
    public byte configStatus;

    public Configuration getConfiguration(){
        Configuration config = new Configuration();
        // The same array is assigned, not copied, so edits through the returned Configuration
        // change this object's data.
        config.data =  data;
        return config;
    }

    /**
     * bit must be below BIT_NUMBER or bits[bit] throws; only the lowest bit of value is written.
     */
    public void setDataValueForPosition(int bit, int pos, int def, int value){
        int defSize = MainActivity.ITEM_NUMBER;
        int bitSize = MainActivity.BIT_NUMBER;
        boolean[] bits = new boolean[bitSize];
        for (int i = 0; i < bitSize; i++){
            bits[i] = true;
        }
        bits[bit] = false;
        // mask with every bit set except the one being written
        int k = 0;
        // Builds k from the highest index down, so bit i of k equals bits[i]: with BIT_NUMBER 4
        // and bit 1, k is binary 1101, which is 13.
        for(int i = bitSize - 1; i >= 0; i--){
            int m = bits[i] == false ? 0 : 1;
            k = (k << 1) + m;
        }
        // The word index is pos * ITEM_NUMBER + def; the AND clears the target bit, then the OR
        // sets it when value is odd.
        data[pos * defSize + def] = (short) ((data[pos * defSize + def] & (k)) | ((value & 1) << bit));
    }
    public int getDataValueForPosition(int bit, int pos, int def){
        int defSize = MainActivity.ITEM_NUMBER;
        // The short is promoted with sign extension, but & 1 keeps only the shifted bit, so any
        // bit below 16 reads correctly.
        return (data[pos * defSize + def] >>> bit) & (1);
    }
    public ConfigurationInfo getConfigurationInfo(){
        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        configurationInfo.firmwareVersion = firmwareVersion;
        configurationInfo.serialNumber = serialNumber;
        configurationInfo.configStatus = configStatus;
        return configurationInfo;
    }
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof SystemConfig) {
            SystemConfig rec = (SystemConfig) o;
            if (Arrays.equals(data, rec.data)
                    && (firmwareVersion == rec.firmwareVersion)
                    && serialNumber == (rec.serialNumber)
                    && configStatus== (rec.configStatus))
                res = true;
        }

        return res;
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SystemConfig: ");
        b.append("data:");
        b.append(data.toString());
        b.append("firmwareVersion:");
        b.append(getConfigurationInfo().getFirmwareVersion());
        b.append("; ");
        b.append("serialNumber:");
        b.append(getConfigurationInfo().getSerialNumber());
        b.append("; ");
        b.append("configStatus:");
        b.append(getConfigurationInfo().getConfigStatus());

        return b.toString();
    }

}
