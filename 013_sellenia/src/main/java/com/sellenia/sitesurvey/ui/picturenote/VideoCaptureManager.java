/*
 * Creates VideoCapture objects, caches them by device identifier string, and lists the available
 * capture devices. The first time a capture cannot be created, it shows and hides a Swing file
 * chooser on the AWT thread and tries once more; any later failure is thrown. Device listing
 * builds the library's grabber object by reflection once, then asks it for devices on each call.
 * It returns an empty list if either step fails. Both methods are synchronized on the class, so
 * the static fields are only used under that lock.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;
import org.bridj.Pointer;
import org.openimaj.video.capture.Device;
import org.openimaj.video.capture.VideoCapture;
import org.openimaj.video.capture.VideoCaptureException;

public class VideoCaptureManager {

    private static final Logger LOGGER = Logger.getLogger(VideoCaptureManager.class);

    // VideoCapture objects are cached by video identifier and reused.
    private static Map<String, VideoCapture> captureByIdentifier = new HashMap<>();

    /**
     * Static and set on the first failure, so the file chooser retry happens at most once in the
     * process, not once per device.
     */
    private static boolean workaroundAttempted = false;
    /**
     * Set before the attempt, so a failed construction is never retried and grabber stays null.
     */
    private static boolean grabberInited = false;
    private static Object grabber = null; 

    public static synchronized
    VideoCapture getCaptureByIdentifier(final int width, final int height, final Device cameraIdentifier)
    throws VideoCaptureException {
        // Width and height only matter when nothing is cached: if a device is first opened at
        // 1280x720, a later request for 4096x2160 returns that same cached capture.
        VideoCapture capture = captureByIdentifier.get(cameraIdentifier.getIdentifierStr());

        if (capture == null) {
            try {
                // Requested at 30 frames per second.
                capture = new VideoCapture(width, height, 30.0, cameraIdentifier);
            } catch (VideoCaptureException e) {
                if (workaroundAttempted) {
                    throw e;
                }
                else {
                    workaroundAttempted = true;
                    // Workaround: call FileChooser at least once
                    SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> {
                        final JFileChooser jFileChooser = new JFileChooser();
                        jFileChooser.setVisible(true);
                        jFileChooser.setVisible(false);
                    });
                    // Try video capture again:
                    capture = new VideoCapture(width, height, 30.0, cameraIdentifier);
                }
            }

            // Reached only when creation, or the single retry, succeeded; a throwing retry
            // propagates and nothing is cached.
            captureByIdentifier.put(cameraIdentifier.getIdentifierStr(), capture);
        }

        return capture;
    }

    public static synchronized
    List<Device> getCaptureDevices() {
        if (!grabberInited) {
            grabberInited = true;
            try {
                Class<?> openIMAJGrabberCls = Class
                    .forName("org.openimaj.video.capture.OpenIMAJGrabber");
                final Constructor constructor = openIMAJGrabberCls.getConstructor();
                constructor.setAccessible(true);
                grabber = constructor.newInstance();
            }
            catch (Exception e) {
                LOGGER.warn("Failed to initialize OpenIMAJGrabber", e);

            }
        }
        // With no grabber, listing falls through to the empty list on every call.
        if (grabber != null) {
            try {
                Method getVideoDevices = grabber.getClass().getMethod("getVideoDevices");
                getVideoDevices.setAccessible(true);
                // getVideoDevices returns a bridj Pointer; get() yields the device list object,
                // and its asArrayList method gives the devices.
                Object intP = ((Pointer) getVideoDevices.invoke(grabber)).get();
                Method asArrayList = intP.getClass().getMethod("asArrayList");
                asArrayList.setAccessible(true);
                return (List<Device>) asArrayList.invoke(intP);
            }
            catch (Exception e) {
                LOGGER.warn("Failed to list video capture devices", e);
            }
        }
        // Callers get an empty list, never null, when the grabber is missing or listing throws.
        return Collections.emptyList();
    }

}
