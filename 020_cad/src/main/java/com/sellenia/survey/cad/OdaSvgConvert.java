/*
 * Binds the static native methods below to the "svg_convert" library through JNA and forwards that
 * library's progress notifications to a ProgressMeter. addProgressMeter wraps each of the meter's
 * four methods in a callback, hands each one to native code, and records the list both under the
 * meter and as the set last registered. removeProgressMeter clears the native registrations only
 * when the meter's list is that last registered set, so removing an older meter leaves a newer one
 * wired.
 */
package com.sellenia.survey.cad;

import com.sun.jna.Callback;
import com.sun.jna.Native;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OdaSvgConvert {

    static {
        // Binds every native method declared in this class to the library when the class is first
        // loaded, so a missing library fails at class initialisation.
        Native.register("svg_convert");
    }

    public static native int convert(String dwgFile, String svgFile);

    public static native int setStartCallback(StartCallback listener);

    public static native int setStopCallback(StopCallback listener);

    public static native int setProgressMeterCallback(ProgressMeterCallback listener);

    public static native int setSetLimitCallback(SetLimitCallback listener);

    public static void addProgressMeter(final ProgressMeter meter) {
        // keep the callbacks referenced so they are not garbage collected while native code holds them
        ArrayList<Callback> callbacks = new ArrayList<Callback>();
        // Adding the same meter twice replaces its earlier list here, and that earlier list loses
        // the reference this map held for it.
        CALLBACKS.put(meter, callbacks);
        // removeProgressMeter compares against this list by identity to decide whether the native
        // side must be cleared.
        registered = callbacks;

        StartCallback startCallback = new StartCallback() {
            @Override
            public void start(String task) {
                meter.start(task);
            }
        };
        OdaSvgConvert.setStartCallback(startCallback);
        callbacks.add(startCallback);

        StopCallback stopCallback = new StopCallback() {
            @Override
            public void stop() {
                meter.stop();
            }
        };
        OdaSvgConvert.setStopCallback(stopCallback);
        callbacks.add(stopCallback);

        SetLimitCallback limitCallback = new SetLimitCallback() {
            @Override
            public void setLimit(int limit) {
                meter.setLimit(limit);
            }
        };
        OdaSvgConvert.setSetLimitCallback(limitCallback);
        callbacks.add(limitCallback);

        ProgressMeterCallback meterCallback = new ProgressMeterCallback() {
            @Override
            public void meterProgress() {
                meter.meterProgress();
            }
        };
        OdaSvgConvert.setProgressMeterCallback(meterCallback);
        callbacks.add(meterCallback);
    }

    /**
     * Drops the Java references. If the meter's callbacks are the ones registered on the native
     * side, they are unregistered there first.
     */
    public static void removeProgressMeter(final ProgressMeter meter) {
        List<Callback> removed = CALLBACKS.get(meter);
        // For example, after adding A and then B, removing A leaves B's callbacks registered
        // natively because A's list is not the one registered.
        if (removed != null && removed == registered) {
            OdaSvgConvert.setStartCallback(null);
            OdaSvgConvert.setStopCallback(null);
            OdaSvgConvert.setSetLimitCallback(null);
            OdaSvgConvert.setProgressMeterCallback(null);
            registered = null;
        }
        // Runs even when nothing was unregistered, so an older meter's callbacks also stop being
        // held here.
        CALLBACKS.remove(meter);
    }

    public static interface StartCallback extends Callback {
        void start(String task);
    };

    public static interface StopCallback extends Callback {
        void stop();
    };

    public static interface ProgressMeterCallback extends Callback {
        void meterProgress();
    };

    public static interface SetLimitCallback extends Callback {
        void setLimit(int limit);
    };

    /**
     * Holds strong references to each meter's callbacks for as long as the meter is added.
     */
    private static final Map<ProgressMeter, List<Callback>> CALLBACKS = new HashMap<ProgressMeter, List<Callback>>();

    /**
     * The callbacks last handed to native code.
     */
    private static List<Callback> registered;
}
