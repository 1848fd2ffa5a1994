/*
 * Stand-in for the laundry machine's controller (a device that can't be had here): plain Java, no
 * Android, over an InputStream (the bytes the app writes) and an OutputStream (the bytes the app
 * reads), so a Bluetooth socket or USB connection of the host can be joined to it. It keeps the
 * controller's state (cycle and time, op mode, outputs, RA, link config, Wi-Fi, device info, log,
 * economizer program) and answers the commands of the controller link, each reply computed from
 * that state: multi-byte fields little-endian, the last 4 bytes the CRC-32 of the bytes before.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class StandInController {

    public static final int SETUP_MODE = 0x01;
    public static final int BT_ALWAYS_ON = 0x02;
    public static final int ENABLE_WIFI = 0x04;
    public static final int WIFI_STATUS = 0x08;
    public static final int IOT_STATUS = 0x10;

    private static final String COMMANDS = "!cCwWgGkKqXsptrohilE";
    private static final int LOG_RECORDS = 15;
    private static final int STATUS_LENGTH = 32;
    private static final int ECO_LENGTH = 128;
    /** One phase a minute, in tenths of a second. */
    private static final int PHASE_TENTHS = 600;
    /**
     * The channel of `h` is the service screen's slot (its view's tag - 20); the bit each screen
     * lights that slot from: 0-15 the outputs word, 16-31 outputs2, 32-47 the inputs word, -1 none.
     * Model 2 (IOFragment) shows 7 of its 13 channels from the inputs word.
     */
    private static final int[] CHANNELS_MODEL_1 = {11, 12, 10, 13, 14, 7, 8, 6, 1, 30, 9, 5, 25, 24, 26, 27,
            -1, 31, 3, -1, 2, 4};
    private static final int[] CHANNELS_MODEL_2 = {34, 5, 6, 35, 36, 4, 39, 33, 3, 1, 37, 38, 2};

    private final int model;
    private final int program;
    private int fw = 3;

    private long session = 1;
    private long cycle = 0;
    private boolean started;
    private boolean sessionClosed;
    private int baseTenths;
    private long startNanos;
    private int lastCycleTenths;
    private int opMode;
    /** Low 16 bits the outputs word, high 16 bits outputs2. */
    private int outputs;
    private int inputs;
    private int raSequence;

    private int configFlags = SETUP_MODE;
    private byte[] configRest = new byte[3];
    private byte[] ssid = new byte[32];
    private byte[] password = new byte[64];
    private final List<String> networks = new ArrayList<>();

    private long serialNumber = 100001;
    private int reserved;
    private final long timeStamp = System.currentTimeMillis() / 1000;

    private final List<byte[]> logRecords = new ArrayList<>();
    private byte[] ecoProgram;

    private final StringBuilder commands = new StringBuilder();

    public StandInController(int model, int program) {
        this.model = model;
        this.program = program;
        ByteBuffer eco = le(ECO_LENGTH);
        eco.put(Arrays.copyOf("ECONOMY".getBytes(StandardCharsets.US_ASCII), 16));
        eco.position(16 + 96 + 4);
        eco.putInt((int) timeStamp);
        ecoProgram = withCrc(eco.array());
    }

    /**
     * Starts a daemon thread that reads the app's commands and writes the replies; it ends quietly
     * when the link closes.
     */
    public void attach(final InputStream fromApp, final OutputStream toApp) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream in = new DataInputStream(fromApp);
                try {
                    int cmd;
                    while ((cmd = in.read()) >= 0) {
                        byte[] arg = new byte[argLength((char) cmd)];
                        in.readFully(arg);
                        byte[] reply = answer((char) cmd, arg);
                        if (reply == null) {
                            continue;
                        }
                        if (cmd == 'q') {
                            // the length first, as a packet of its own, then the names
                            toApp.write(reply, 0, 2);
                            toApp.flush();
                            toApp.write(reply, 2, reply.length - 2);
                        } else {
                            toApp.write(reply);
                        }
                        toApp.flush();
                    }
                } catch (IOException e) {
                    // the link is closed
                }
            }
        }, "stand-in controller");
        thread.setDaemon(true);
        thread.start();
    }

    private static int argLength(char cmd) {
        switch (cmd) {
            case 'C': return 8;
            case 'W': return 100;
            case 'E': return ECO_LENGTH;
            case 'o':
            case 'h': return 1;
            default: return 0;
        }
    }

    /** The reply to one command, null when none is due. */
    private synchronized byte[] answer(char cmd, byte[] arg) {
        if (COMMANDS.indexOf(cmd) < 0) {
            return null;
        }
        commands.append(cmd);
        switch (cmd) {
            case 's':
                if (!started) {
                    if (sessionClosed || cycle == 0) {
                        if (sessionClosed) {
                            session++;
                        }
                        cycle++;
                        baseTenths = 0;
                    }
                    started = true;
                    sessionClosed = false;
                    startNanos = System.nanoTime();
                }
                return status();
            case 'p':
                if (started) {
                    baseTenths = getTimeTenths();
                    started = false;
                }
                return status();
            case 't':
                if (!sessionClosed) {
                    lastCycleTenths = getTimeTenths();
                }
                started = false;
                baseTenths = 0;
                sessionClosed = true;
                return status();
            case 'r':
                raSequence = raSequence == 0 ? 1 : 0;
                return status();
            case 'o':
                if (opMode == 3 && (arg[0] & 3) != 3) {
                    // leaving service mode switches the tested channels off
                    outputs = 0;
                    inputs = 0;
                }
                opMode = arg[0] & 3;
                return status();
            case 'h':
                int[] channels = model == 1 ? CHANNELS_MODEL_1 : CHANNELS_MODEL_2;
                int channel = arg[0] & 0xff;
                int bit = opMode == 3 && channel < channels.length ? channels[channel] : -1;
                if (bit >= 32) {
                    inputs ^= 1 << (bit - 32);
                } else if (bit >= 0) {
                    outputs ^= 1 << bit;
                }
                return status();
            case '!':
                return status();
            case 'i':
                // DeviceInfoData: serial number, time stamp, crc
                return withCrc(le(12).putInt((int) serialNumber).putInt((int) timeStamp).array());
            case 'l':
                ByteBuffer log = le(LOG_RECORDS * STATUS_LENGTH + 4);
                for (byte[] record : logRecords) {
                    log.put(record);
                }
                return withCrc(log.array());
            case 'E':
                ecoProgram = arg.clone();
                return ecoProgram.clone();
            case 'C':
                configFlags = arg[0] & 0xff;
                configRest = Arrays.copyOfRange(arg, 1, 4);
                return config();
            case 'g':
                configFlags |= WIFI_STATUS;
                return config();
            case 'G':
                configFlags &= ~WIFI_STATUS;
                return config();
            case 'k':
                configFlags |= IOT_STATUS;
                return config();
            case 'K':
                configFlags &= ~IOT_STATUS;
                return config();
            case 'c':
                return config();
            case 'W':
                ssid = Arrays.copyOfRange(arg, 0, 32);
                password = Arrays.copyOfRange(arg, 32, 96);
                return wifi();
            case 'w':
                return wifi();
            case 'q':
                return scan();
            case 'X':
                configFlags &= ~SETUP_MODE;
                return null;
            default:
                return null;
        }
    }

    private byte[] status() {
        int time = getTimeTenths();
        int hw = (started ? 0x80 : 0) | opMode << 4;
        return record(session, cycle, time, sessionClosed ? lastCycleTenths : time, logRecords.size(),
                hw, raSequence, outputs, sessionClosed);
    }

    /**
     * A Status record. systemStatusStart is the one word the app reads without a byte swap, so it
     * goes high byte first: the session-closed flag (its bit 7) is the second byte.
     */
    private byte[] record(long session, long cycle, int time, int cycleTime, int log, int hw,
                          int hwReserved, int outputs, boolean closed) {
        ByteBuffer b = le(STATUS_LENGTH);
        b.putInt((int) session).putInt((int) cycle);
        b.putShort((short) time).putShort((short) cycleTime).putShort((short) log);
        b.put((byte) (1 + time / PHASE_TENTHS)).put((byte) reserved).put((byte) fw);
        b.put((byte) (program << 4 | model)).put((byte) hw).put((byte) hwReserved);
        b.putShort((short) outputs).putShort((short) (outputs >>> 16)).putShort((short) inputs);
        b.order(ByteOrder.BIG_ENDIAN).putShort((short) (closed ? 0x80 : 0));
        return withCrc(b.array());
    }

    private byte[] config() {
        ByteBuffer b = le(8);
        b.put((byte) configFlags).put(configRest);
        return withCrc(b.array());
    }

    private byte[] wifi() {
        return withCrc(le(100).put(ssid).put(password).array());
    }

    /**
     * The length N, then 2 header bytes (N again), the names joined by '$' (N - 4 bytes) and the
     * CRC-32 of those names alone: 2 + N + 2 bytes in all.
     */
    private byte[] scan() {
        StringBuilder names = new StringBuilder();
        for (String name : networks) {
            names.append(names.length() > 0 ? "$" : "").append(name);
        }
        byte[] text = names.toString().getBytes(StandardCharsets.UTF_8);
        int n = text.length + 4;
        CRC32 crc = new CRC32();
        crc.update(text);
        return le(n + 4).putShort((short) n).putShort((short) n).put(text)
                .putInt((int) crc.getValue()).array();
    }

    private static ByteBuffer le(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Writes the CRC-32 of all bytes but the last 4 into those 4, little-endian. */
    private static byte[] withCrc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length - 4);
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length - 4, (int) crc.getValue());
        return bytes;
    }

    // Caller setup

    public synchronized void setNetworks(String... names) {
        networks.clear();
        networks.addAll(Arrays.asList(names));
    }

    public synchronized void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** The status's reserved byte. */
    public synchronized void setReserved(int reserved) {
        this.reserved = reserved;
    }

    /**
     * Adds a closed cycle to the log (at most 15 kept, the oldest dropped); badCrc spoils its CRC.
     */
    public synchronized void addLogRecord(long session, long cycle, int timeTenths, boolean badCrc) {
        if (logRecords.size() == LOG_RECORDS) {
            logRecords.remove(0);
        }
        byte[] rec = record(session, cycle, timeTenths, timeTenths, logRecords.size() + 1, 0, 0, 0, true);
        if (badCrc) {
            rec[STATUS_LENGTH - 1] ^= 0xff;
        }
        logRecords.add(rec);
    }

    // State, for the tests

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized int getOpMode() {
        return opMode;
    }

    /** outputs2 in the high 16 bits, outputs in the low 16. */
    public synchronized int getOutputs() {
        return outputs;
    }

    public synchronized int getConfigFlags() {
        return configFlags;
    }

    public synchronized String getSsid() {
        return text(ssid);
    }

    public synchronized String getPassword() {
        return text(password);
    }

    public synchronized byte[] getEcoProgram() {
        return ecoProgram.clone();
    }

    public synchronized long getSession() {
        return session;
    }

    /** Time of the cycle in tenths of a second; it runs on while started. */
    public synchronized int getTimeTenths() {
        long t = baseTenths + (started ? (System.nanoTime() - startNanos) / 100000000L : 0);
        return (int) Math.min(t, 0xFFFF);
    }

    /** The command letters received so far, in order. */
    public synchronized String getCommands() {
        return commands.toString();
    }

    private static String text(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
