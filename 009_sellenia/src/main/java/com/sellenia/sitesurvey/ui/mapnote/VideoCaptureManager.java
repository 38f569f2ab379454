/*
 * Keeps one shared OpenIMAJ video capture per device identifier string, and lists the available
 * capture devices. getCaptureByIdentifier opens a capture on the first request for a device and
 * caches it, so later callers get that same object whatever width and height they pass.
 * getCaptureDevices reaches the native grabber through reflection and creates it lazily on its
 * first call. Both methods synchronize on the class, so the static cache and flags are touched
 * only under that lock.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import org.bridj.Pointer;
import org.openimaj.video.capture.Device;
import org.openimaj.video.capture.VideoCapture;
import org.openimaj.video.capture.VideoCaptureException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoCaptureManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(VideoCaptureManager.class);

    /**
     * Keyed by the device's identifier string; this class only ever adds entries.
     */
    private static Map<String, VideoCapture> captureByIdentifier = new HashMap<>();
    /**
     * Set on the first failed open, so the file-chooser retry runs at most once per program run
     * and any later failure is rethrown.
     */
    private static boolean workaroundAttempted = false;
    private static boolean grabberInited = false;
    private static Object grabber = null;

    public static synchronized VideoCapture getCaptureByIdentifier(int width, int height, Device identifier)
            throws VideoCaptureException {
        VideoCapture capture = captureByIdentifier.get(identifier.getIdentifierStr());
        if (capture == null) {
            try {
                // A new capture at 30 frames per second.
                capture = new VideoCapture(width, height, 30, identifier);
            } catch (VideoCaptureException e) {
                // Workaround, tried only once: show and hide a file chooser on the AWT thread,
                // then retry opening the capture.
                if (!workaroundAttempted) {
                    workaroundAttempted = true;
                    SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> {
                        JFileChooser chooser = new JFileChooser();
                        chooser.setVisible(true);
                        chooser.setVisible(false);
                    });
                    capture = new VideoCapture(width, height, 30, identifier);
                } else {
                    throw e;
                }
            }

            captureByIdentifier.put(identifier.getIdentifierStr(), capture);
        }
        return capture;
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<Device> getCaptureDevices() {
        List<Device> retVal;
        // The flag flips before the reflective construction, so a failed construction is never
        // retried: grabber stays null and every later listing is empty.
        if (grabberInited == false) {
            grabberInited = true;
            try {
                Class clazz = Class.forName("org.openimaj.video.capture.OpenIMAJGrabber");
                Constructor ctor = clazz.getConstructor();
                ctor.setAccessible(true);
                grabber = ctor.newInstance();
            } catch (Exception e) {
                LOGGER.warn("Failed to initialize OpenIMAJGrabber", e);
            }
        }
        if (grabber != null) {
            try {
                Method getVideoDevices = grabber.getClass().getMethod("getVideoDevices");
                getVideoDevices.setAccessible(true);
                // The native call returns a pointer to a device list, whose asArrayList result is
                // cast unchecked to a list of Device.
                Pointer pointer = (Pointer) getVideoDevices.invoke(grabber);
                Object nativeArrayList = pointer.get();
                Method asArrayList = nativeArrayList.getClass().getMethod("asArrayList");
                asArrayList.setAccessible(true);
                retVal = (List<Device>) asArrayList.invoke(nativeArrayList);
            } catch (Exception e) {
                LOGGER.warn("Failed to list video capture devices", e);
                // A failed listing yields an empty list instead of an exception.
                retVal = Collections.emptyList();
            }
        } else {
            retVal = Collections.emptyList();
        }
        return retVal;
    }
}
