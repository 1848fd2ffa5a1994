package com.zalralix.mfr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.zalralix.mfr.ui.diagram.DiagListFragNew;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInController;
import standin.StandInWebServer;

/**
 * Joins the app to the stand-ins as the host would: the stand-in controller on the shadow
 * Bluetooth socket, the stand-in web server on 127.0.0.1 (one for the whole run, since
 * InternetConnector reads its addresses once).
 */
public class Rig {

    public static final StandInWebServer SERVER = new StandInWebServer(new File("stubs/standin/programs"));

    static {
        try {
            SERVER.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ConstantsMFR.urlToSendPrograms = SERVER.getBaseUrl() + "/programs/";
        ConstantsMFR.urlToSendLog = SERVER.getBaseUrl() + "/log";
    }

    public final StandInController controller;
    /** While set, the last byte of each reply is changed on its way to the app. */
    public volatile boolean corruptReplies = false;
    public MainActivity main;

    public Rig(StandInController controller) {
        this.controller = controller;
    }

    /** Opens MainActivity, pairs the controller and presses the connect button, as a user does. */
    public Rig connect() throws IOException {
        return connect(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    public Rig connect(MainActivity activity) throws IOException {
        main = activity;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(MainActivity.SPP_UUID);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        controller.attach(new PatientInput(shadow.getOutputStreamSink()), new FilterOutputStream(shadow.getInputStreamFeeder()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                byte[] reply = Arrays.copyOfRange(b, off, off + len);
                if (corruptReplies) {
                    reply[len - 1] ^= 1;
                }
                out.write(reply);
            }
        });

        Button button = fragment().getView().findViewById(R.id.start_updates);
        button.performClick();
        waitFor(() -> button.getText().toString().equals(MainActivity.TITLE_DISCONNECT));
        waitForStatus();
        return this;
    }

    /** Opens MainActivity and attaches the controller as a USB device, as the system does. */
    public Rig connectUsb() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "link", 255, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "link", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "stand-in", "controller",
                "1", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) main.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        waitFor(() -> MainActivity.isUsbConnection);
        ShadowUsbDeviceConnection link = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(main, "usbConnection"));
        waitFor(() -> {
            try {
                link.writeIncomingData(new byte[0]);
                return true;
            } catch (IllegalStateException notYetReading) {
                return false;
            }
        });
        controller.attach(new PatientInput(link.getOutgoingDataStream()), new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                link.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
            }
        });
        waitForStatus();
        return this;
    }

    public Fragment fragment() {
        return fragment(main);
    }

    /** The screen MainActivity shows now. */
    public static Fragment fragment(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Chooses a drawer entry as the user does. */
    public Fragment open(int drawerRow) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer, drawerRow, drawerRow);
        idle();
        return fragment();
    }

    /** Chooses a row of the diagram list, as a user does, and waits until its program is downloaded and shown. */
    public Fragment chooseDiagram(int row) {
        ListView list = open(3).getView().findViewById(android.R.id.list);
        list.performItemClick(list, row, row);
        waitFor(() -> main.mProgramOK && !(fragment() instanceof DiagListFragNew));
        return fragment();
    }

    /** Lets the next status read run and waits for its reply to be handled. */
    public void waitForStatus() {
        Status before = main.currStatus;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.STATUS_PERIOD_MS));
        waitFor(() -> main.currStatus != before);
    }

    /** Lets the next status read run and waits until its reply, good or not, was handed on. */
    public void waitForReply() {
        int asked = controller.getCommands().length();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.STATUS_PERIOD_MS));
        waitFor(() -> controller.getCommands().length() > asked && main.btDataAvailable);
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while background threads work, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A pipe's read end gives up when the thread that last wrote has ended; the app writes from
     * pooled threads that come and go, so reads are tried again until the pipe is closed.
     */
    static class PatientInput extends InputStream {
        private final InputStream in;

        PatientInput(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            while (true) {
                try {
                    return in.read();
                } catch (IOException e) {
                    if (!"Pipe broken".equals(e.getMessage()) && !"Write end dead".equals(e.getMessage())) {
                        throw e;
                    }
                    try {
                        Thread.sleep(1); // controllers of earlier tests wait here without taking the CPU
                    } catch (InterruptedException stop) {
                        return -1;
                    }
                }
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int c = read();
            if (c < 0) {
                return -1;
            }
            b[off] = (byte) c;
            return 1;
        }
    }
}
