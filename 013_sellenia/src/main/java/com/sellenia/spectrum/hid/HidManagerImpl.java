/*
 * Tracks which HID devices are attached by polling the native device list every ten seconds on a
 * background thread, and tells registered listeners about devices that appear or vanish. init
 * loads the native library and starts polling, cleanup stops it, and connect opens a device as a
 * HidConnectionImpl. The known-device set and the listener list are guarded by the instance lock,
 * which the poller also holds while calling listeners, so a new listener's initial snapshot and
 * later events neither overlap nor leave a gap. The hid.disable system property makes init do
 * nothing and connect fail with DISPOSED.
 */
package com.sellenia.spectrum.hid;

import com.codeminders.hidapi.ClassPathLibraryLoader;
import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDDeviceNotFoundException;
import com.codeminders.hidapi.HIDManager;
import com.sellenia.commons.os.OS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class HidManagerImpl implements HidManager {
    private static final Logger LOGGER = Logger.getLogger(HidManagerImpl.class);

    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the property's value is
     * "true", ignoring case.
     */
    private static boolean disableHid = Boolean.getBoolean("hid.disable");

    /**
     * Static, so all instances share one polling thread; cleanup cancels only this instance's
     * task, and nothing in this class shuts the thread down.
     */
    private final static ScheduledExecutorService usbDevicePoller = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "HidManagerImpl.HidDevicePoller");
        }
    });

    private HIDManager manager = null;
    private ScheduledFuture<?> pollerFuture = null;

    private final Set<HidDevice> connectedDevices = new HashSet<>();

    private final List<HidConnectedDevicesListener> listeners = new ArrayList<>();

    public HidManagerImpl() {
    }

    public void init() throws HidException {
        if (disableHid) {
            LOGGER.info("HID support disabled");
            return;
        }

        // Load the native JNI library containing the HID API implementation.
        if (OS.isWindows() || OS.isLinux()) {
            if (!ClassPathLibraryLoader.loadNativeHIDLibrary()) {
                throw new HidException(HidError.UNKNOWN, "Unable to initialize HID API");
            }
        } else if (OS.isMacOS()) {
            System.loadLibrary("hidapi-jni");
        } else {
            throw new HidException(HidError.UNKNOWN, "Unsupported OS");
        }

        try {
            manager = HIDManager.getInstance();
        }
        catch (IOException ex) {
            throw new HidException(HidError.UNKNOWN, "Unable to initialize HID Manager", ex);
        }

        // Runs immediately and then every 10 seconds. Exceptions are caught inside because a
        // scheduled task that throws would suppress all later runs.
        pollerFuture = usbDevicePoller.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    pollDevices();
                }
                catch (IOException ex) {
                    LOGGER.warn("Error when polling HID devices", ex);
                } catch (Throwable t) {
                    LOGGER.error("Unexpected Error when polling HID devices: " + t.getMessage());
                }
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    public void cleanup() {
        if (pollerFuture != null) {
            // Passing false lets a poll that is already running finish rather than interrupting
            // it.
            pollerFuture.cancel(false);
            pollerFuture = null;
        }
    }

    @Override
    public void addConnectedDeviceListener(HidConnectedDevicesListener listener) {
        synchronized (this) {
            listeners.add(listener);
            // A copy is passed so the listener does not see later changes to the set. The call is
            // made while holding the lock.
            listener.initialDevices(new HashSet<>(connectedDevices));
        }
    }

    @Override
    public void removeConnectedDeviceListener(HidConnectedDevicesListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    private void pollDevices() throws IOException {
        HIDDeviceInfo[] info = manager.listDevices();
        // A null list is treated as empty, which makes the removal pass below report every known
        // device as disconnected.
        if (info == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("HID manager returned null for device list. Assuming that there are no devices connected.");
            }
            info = new HIDDeviceInfo[] {};
        }
        for (int i = 0; i < info.length; ++i) {
            HidDevice dev = new HidDevice(info[i]);
            // Devices without a manufacturer string are not reported as connected.
            if (info[i].getManufacturer_string() == null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Excluding HID device " + dev.toString() + " because manuafacurer is nulll");
                }
                continue;
            }
            // HidDevice equality decides whether a listed device is new, so each device is
            // announced once while it stays in the list.
            synchronized (this) {
                if (!connectedDevices.contains(dev)) {
                    LOGGER.info("HID device connected: " + dev.toString());
                    connectedDevices.add(dev);
                    for (HidConnectedDevicesListener l : listeners)
                        l.deviceConnected(dev);
                }
            }
        }
        synchronized (this) {
            Iterator<HidDevice> devIt = connectedDevices.iterator();
            while (devIt.hasNext()) {
                HidDevice dev = devIt.next();
                boolean stillConnected = false;
                // The comparison covers all listed devices, including those skipped above for
                // lacking a manufacturer string.
                for (int i = 0; i < info.length; ++i) {
                    if (new HidDevice(info[i]).equals(dev)) {
                        stillConnected = true;
                        break;
                    }
                }
                if (!stillConnected) {
                    LOGGER.info("HID device disconnected: " + dev.toString());
                    // Removed through the iterator so the set can be changed while it is being
                    // walked.
                    devIt.remove();
                    for (HidConnectedDevicesListener l : listeners)
                        l.deviceDisconnected(dev);
                }
            }
        }
    }

    @Override
    public HidConnection connect(HidDevice device) throws HidException {
        if (disableHid) {
            throw new HidException(HidError.DISPOSED, "HID has been disabled");
        }
        HidConnectionImpl result;
        try {
            // Opens by vendor id, product id and serial number. A HidException thrown inside the
            // try is unchecked and passes through the catches unchanged.
            HIDDevice dev = manager.openById(device.getInfo().getVendor_id(), device.getInfo().getProduct_id(), device.getInfo().getSerial_number());
            if (dev == null)
                throw new HidException(HidError.DEVICE_BUSY, "Failed to open device. Possibly in use by another application");
            result = new HidConnectionImpl(this, device, dev);
        }
        catch (HIDDeviceNotFoundException ex) {
            throw new HidException(HidError.DEVICE_NOT_CONNECTED, ex);
        }
        catch (IOException ex) {
            throw new HidException(HidError.UNKNOWN, ex);
        }

        return result;
    }

    /**
     * Configures basic console logging and starts polling, so connects and disconnects are logged.
     */
    public static void main(String[] args) {
        BasicConfigurator.configure();
        HidManagerImpl m = new HidManagerImpl();
        m.init();
    }
}
