/*
 * Checks that JavaStruct unpacks Status and CommPortConfigData from wire bytes laid out as the
 * controller lays them out, and packs them back to the same bytes. Each record is written
 * little-endian into a ByteBuffer and closed with a CRC-32 by withCrc. The getters are then
 * compared with the values written, and a buffer one byte short must be refused.
 */
package com.zalralix.mfr.javastruct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalralix.mfr.CalculateCRC32ChecksumForByteArray;
import com.zalralix.mfr.CommPortConfigData;
import com.zalralix.mfr.Status;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class JavaStructTest {

    /** Appends the little-endian CRC-32 of body, as the controller does. */
    private static byte[] withCrc(ByteBuffer body) {
        // The copy keeps the bytes written so far plus 4 zero bytes for the checksum, whatever the
        // buffer's capacity: 28 + 4 = 32 bytes for the status record and 4 + 4 = 8 for the config.
        byte[] b = Arrays.copyOf(body.array(), body.position() + 4);
        long crc = CalculateCRC32ChecksumForByteArray.getCode(Arrays.copyOf(b, body.position()));
        ByteBuffer.wrap(b, body.position(), 4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc);
        return b;
    }

    @Test
    public void statusFromWireBytesReadsBackThroughItsGetters() throws StructException {
        ByteBuffer body = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(7).putInt(3).putShort((short) 1234).putShort((short) 5000).putShort((short) 9);
        // 0x52 carries program 5 in its high nibble and model 2 in its low nibble, which
        // getProgId2 and getModelId2 read back.
        body.put((byte) 2).put((byte) 0).put((byte) 3).put((byte) 0x52);
        // 0xB0 is the started bit 0x80 plus op mode 3 shifted into bits 4 and 5, so getStarted1
        // gives 1 and getOpMode gives 3. The 0x01 after it is read back as the RA sequence.
        body.put((byte) 0xB0).put((byte) 0x01).putShort((short) 0x8001).putShort((short) 0)
                .putShort((short) 0x0004).putShort((short) 0);
        byte[] wire = withCrc(body);

        Status status = new Status();
        JavaStruct.unpack(status, wire);

        assertEquals(7, status.getSession());
        assertEquals(3, status.getCycle());
        assertEquals(1234, status.getTime());
        assertEquals(5000, status.getCycleTime());
        assertEquals(2, status.getModelId2());
        assertEquals(5, status.getProgId2());
        assertEquals(1, status.getStarted1());
        assertEquals(3, status.getOpMode());
        assertEquals(1, status.getRaSequence1());
        assertEquals(0x8001, status.getOutputs());
        assertEquals(CalculateCRC32ChecksumForByteArray.getCode(Arrays.copyOf(wire, 28)), status.getCRC());
        assertArrayEquals(wire, JavaStruct.pack(status));
    }

    @Test
    public void configFromWireBytesReadsBackAndPacksTheSameBytes() throws StructException {
        ByteBuffer body = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // 0x15 sets bits 0x01, 0x04 and 0x10, so setup mode, Wi-Fi enable and IoT status read 1,
        // while bits 0x02 and 0x08 read 0.
        body.put((byte) 0x15).put((byte) 0).putShort((short) 0);
        byte[] wire = withCrc(body);

        CommPortConfigData config = new CommPortConfigData();
        JavaStruct.unpack(config, wire);

        assertEquals(1, config.getSetupMode());
        assertEquals(0, config.getBtAlwaysOn());
        assertEquals(1, config.getEnableWifi());
        assertEquals(0, config.getWifiStatus());
        assertEquals(1, config.getIoTStatus());
        assertEquals(CalculateCRC32ChecksumForByteArray.getCode(Arrays.copyOf(wire, 4)), config.getCRC());
        assertArrayEquals(wire, JavaStruct.pack(config));
    }

    @Test(expected = StructException.class)
    public void tooShortInputIsAStructException() throws StructException {
        // 31 bytes is one byte short of the 32-byte Status record.
        JavaStruct.unpack(new Status(), new byte[31]);
    }
}
