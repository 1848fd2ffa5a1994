/*
 * Short-lived activity that, when started by a USB-attached intent, opens the attached device
 * through UsbManager if permission is already held, then closes itself.
 */
package com.zalralix.mfr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

public class UsbActivity extends Activity {
    private final static String TAG="UsbActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // The device is opened only when the action matches and the device, the USB service and
        // the permission are all present; finish() runs on every path, so the activity never stays
        // open.
        if ((intent != null) && (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))) {
            Log.w(TAG, "ACTION_USB_DEVICE_ATTACHED");
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Log.w(TAG, "UsbDevice");
            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            Log.w(TAG, "UsbManager");
            if ((device != null) && (manager != null) && (manager.hasPermission(device))) {
                Log.w(TAG, "openDevice");
                manager.openDevice(device);
            }
        }
        finish();
    }

}
