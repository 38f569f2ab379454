package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

/**
 * A contour visibility flag that is set by hand rather than followed from the heatmap type, as for
 * the map images of a report.
 */
public class MockContourVisibilityModel implements ContourVisibilityModel {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private boolean contoursVisible;

    public MockContourVisibilityModel(boolean contoursVisible) {
        this.contoursVisible = contoursVisible;
    }

    @Override
    public void setContoursVisible(boolean areVisible) {
        if (contoursVisible != areVisible) {
            contoursVisible = areVisible;
            updateSupport.stateUpdated();
        }
    }

    @Override
    public boolean isContoursVisible() {
        return contoursVisible;
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }
}
