/*
 * Null-object AdjustPlanningView: every method does nothing and isVisible reports false. Callers
 * can hold this instead of null when no adjust view exists.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.accesspoint.ObservableValue2;

public class NullAdjustPlanningView implements AdjustPlanningView {
    /**
     * One shared instance serves all callers, which works because the view has no state.
     */
    public static final AdjustPlanningView NULL_VIEW = new NullAdjustPlanningView();

    @Override
    public void addPlanMoreListener(UpdateListener planMoreListener) {

    }

    @Override
    public void addPlanLessListener(UpdateListener planLessListener) {

    }

    @Override
    public void addBackListener(UpdateListener backListener) {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void initialize(ObservableValue2<Integer> apCount, ObservableValue2<Double> apCoverage,
            ObservableValue2<Boolean> planMoreEnabled, ObservableValue2<Boolean> planLessEnabled,
            ObservableValue2<Double> minMoreAps, ObservableValue2<Double> maxLessAps) {

    }

    @Override
    public boolean isVisible() {
        // Always reports hidden, since setVisible ignores its argument.
        return false;
    }

    @Override
    public void setMoreApsButtonState(boolean isEnabled) {

    }

    @Override
    public void setLessApsButtonState(boolean isEnabled) {

    }
}
