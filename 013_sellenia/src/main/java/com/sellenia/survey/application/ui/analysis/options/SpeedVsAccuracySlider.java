/*
 * Extends BaseSlider to report its position as a SpeedVsAccuracy value to listeners added with
 * addListener. Position changes go through pushUpdateCurrentValue, which queues the notification
 * on the Swing event thread unless the suppressUpdates counter is above zero.
 * setSpeedVsAccuracyValue sets a position from code and can hold back notification for the length
 * of that call. listenToOtherSliders ties this slider's position to the others.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.sitesurvey.ui.slider.BaseSlider;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

public class SpeedVsAccuracySlider extends BaseSlider {

    private final PushUpdateSupport<SpeedVsAccuracy> updateSupport = new PushUpdateSupport<>();

    /**
     * A counter rather than a flag, so nested suppressing calls each undo only their own
     * increment.
     */
    private final AtomicInteger suppressUpdates = new AtomicInteger(0);
    private boolean currentlyUpdatingBinding = false;

    public SpeedVsAccuracySlider(int min, int max, int initialValue, int blockIncrement) {
        super(min, max, initialValue, blockIncrement, true);

        addValuePushUpdateListener(value -> {
            // Positions outside 0 to count-1 are ignored: with four values, 3.0 passes and 4.0
            // does not. The cast then truncates to the index.
            if (!hasValidValue(value)) return;
            pushUpdateCurrentValue((int) value.doubleValue());
        });
    }

    public void addListener(PushUpdateListener<SpeedVsAccuracy> listener) {
        updateSupport.addListener(listener);
    }

    private boolean hasValidValue(final double value) {
        return value >= 0 && value < SpeedVsAccuracy.values().length;
    }

    public void setSpeedVsAccuracyValue(SpeedVsAccuracy speedVsAccuracy, boolean suppressUpdate) {
        try {
            if (suppressUpdate) {
                suppressUpdates.incrementAndGet();
            }
            // The finally block restores the counter even if setting the value throws.
            setSpeedVsAccuracyValue(speedVsAccuracy.ordinal());
        } finally {
            if (suppressUpdate) {
                suppressUpdates.decrementAndGet();
            }
        }
    }

    private void setSpeedVsAccuracyValue(double value) {
        setValue(value);
        if (getValue() != value || currentlyUpdatingBinding) {
            // Notify when the slider did not take the value as given, or when the value came from a bound slider.
            pushUpdateCurrentValue(value);
        }
    }

    private void pushUpdateCurrentValue(final double value) {
        // While any suppression is active the notification is dropped, not deferred.
        if (suppressUpdates.get() > 0) {
            return;
        }

        try {
            suppressUpdates.incrementAndGet();  // We temporally suppress any updates for this slider by incrementing.
            // Listeners run later on the Swing event thread; the counter is raised only while the
            // task is queued, not while it runs.
            SwingUtilities.invokeLater(() -> updateSupport.updated(SpeedVsAccuracy.fromIndex((int) value)));
        } finally {
            suppressUpdates.decrementAndGet();
        }
    }

    public void listenToOtherSliders(SpeedVsAccuracySlider... listenTo) {
        for (SpeedVsAccuracySlider sliderToMonitor : listenTo) {
            sliderToMonitor.addValuePushUpdateListener(value -> {
                // Marks the change as coming from a linked slider, so setSpeedVsAccuracyValue
                // notifies this slider's listeners even when the value did not change.
                currentlyUpdatingBinding = true;
                setSpeedVsAccuracyValue(value.doubleValue());
                currentlyUpdatingBinding = false;
            });
        }
    }
}
