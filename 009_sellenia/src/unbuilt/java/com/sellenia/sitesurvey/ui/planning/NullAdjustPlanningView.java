/*
 * Implements the adjust planning view as one that does nothing: every call is ignored and it
 * always reports itself as hidden.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.support.ValueHolder;

public class NullAdjustPlanningView implements AdjustPlanningView {
    /**
     * A single shared instance is enough because the class holds no state.
     */
    public final static AdjustPlanningView NULL_VIEW = new NullAdjustPlanningView();

    /**
     * Listeners are discarded, so they are never called.
     */
    @Override
    public void addPlanMoreListener(final UpdateListener listener) {
    }

    @Override
    public void addPlanLessListener(final UpdateListener listener) {
    }

    @Override
    public void addBackListener(final UpdateListener listener) {
    }

    @Override
    public void setVisible(final boolean show) {
    }

    /**
     * The passed value holders are neither read nor kept.
     */
    @Override
    public void initialize(final ValueHolder<Integer> valueHolder,
                           final ValueHolder<Double> liveValueHolder,
                           final ValueHolder<Boolean> planMoreEnabledValueHolder,
                           final ValueHolder<Boolean> planLessEnabledValueHolder,
                           final ValueHolder<Double> minValueHolder,
                           final ValueHolder<Double> maxValueHolder) {

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setMoreApsButtonState(boolean b) {

    }

    @Override
    public void setLessApsButtonState(boolean b) {

    }
}
