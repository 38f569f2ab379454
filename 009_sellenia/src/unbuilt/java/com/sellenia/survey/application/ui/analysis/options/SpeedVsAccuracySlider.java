/*
 * Each slider turns its own value changes into SpeedVsAccuracy updates, and through
 * listenToOtherSliders it also copies values pushed by sibling sliders. During a copy from a
 * sibling, currentlyUpdatingBinding is true, so the value is set and then pushed even if it did
 * not change. The suppressUpdates counter is raised while a push is scheduled and during
 * caller-requested silent sets; while it is above zero, pushUpdateCurrentValue returns early.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.sitesurvey.ui.slider.BaseSlider;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Slider over SpeedVsAccuracy indexes that sends the chosen level to listeners through
 * SwingUtilitiesSellenia.invokeLater. A counter stops pushes while it is above zero.
 */
public class SpeedVsAccuracySlider extends BaseSlider {

    private final PushUpdateSupport<SpeedVsAccuracy> updateSupport = new PushUpdateSupport<>();
    private final AtomicInteger suppressUpdates = new AtomicInteger(0);
    private boolean currentlyUpdatingBinding = false;

    public SpeedVsAccuracySlider(final int min, final int max, final int value, final int blockIncrement) {
        super(min, max, value, blockIncrement, true);
        // Positions outside 0 to values().length - 1 are dropped; accepted values are truncated by
        // the int cast, so 2.9 would push index 2.
        addValuePushUpdateListener(givenValue -> {
            if (!hasValidValue(givenValue)) {
                return;
            }
            pushUpdateCurrentValue((int) givenValue.doubleValue());
        });
    }

    public void addListener(final PushUpdateListener<SpeedVsAccuracy> listener) {
        updateSupport.addListener(listener);
    }

    private boolean hasValidValue(final double value) {
        return value >= 0 && value < SpeedVsAccuracy.values().length;
    }

    /**
     * The finally block undoes the increment even if setting throws, so a failed silent set cannot
     * leave pushes blocked.
     */
    public void setSpeedVsAccuracyValue(final SpeedVsAccuracy speedVsAccuracy, final boolean suppressUpdate) {
        try {
            if (suppressUpdate) {
                suppressUpdates.incrementAndGet();
            }
            setSpeedVsAccuracyValue(speedVsAccuracy.ordinal());
        } finally {
            if (suppressUpdate) {
                suppressUpdates.decrementAndGet();
            }
        }
    }

    private void setSpeedVsAccuracyValue(final double valueToSet) {
        setValue(valueToSet);
        // The extra push is sent when getValue differs from the requested value after setValue, or
        // when the call comes from a sibling copy.
        if (getValue() != valueToSet || currentlyUpdatingBinding) {
            pushUpdateCurrentValue(valueToSet);
        }
    }

    private void pushUpdateCurrentValue(double givenValue) {
        if (suppressUpdates.get() > 0) {
            return;
        }
        try {
            suppressUpdates.incrementAndGet();
            // The counter stays raised only around the invokeLater call; the listeners receive the
            // level that SpeedVsAccuracy.fromIndex gives for the truncated value.
            SwingUtilitiesSellenia.invokeLater(() -> updateSupport.updated(SpeedVsAccuracy.fromIndex((int) givenValue)));
        } finally {
            suppressUpdates.decrementAndGet();
        }
    }

    public void listenToOtherSliders(final SpeedVsAccuracySlider... sliders) {
        for (final SpeedVsAccuracySlider givenSlider : sliders) {
            givenSlider.addValuePushUpdateListener(given -> {
                // Set for the duration of the copy so setSpeedVsAccuracyValue pushes the copied
                // value even when it equals the current one.
                currentlyUpdatingBinding = true;
                setSpeedVsAccuracyValue(given.doubleValue());
                currentlyUpdatingBinding = false;
            });
        }
    }

}
