/*
 * Stands in for a GPS point dialog factory supplied later: both dialog methods forward to the
 * factory set through setDialogFactory, and do nothing while none is set.
 */
package com.sellenia.sitesurvey;

import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.ui.survey.GpsPointDialogFactory;
import com.sellenia.sitesurvey.ui.survey.GpsPointUpdateListener;

public class GpsPointDialogFactoryProxy implements GpsPointDialogFactory {
    private GpsPointDialogFactory dialogFactory;

    /**
     * Can be called again to swap the target, or with null to make the proxy ignore requests.
     */
    public void setDialogFactory(GpsPointDialogFactory factory) {
        dialogFactory = factory;
    }

    @Override
    public void showGpsPointDialog(GpsPointUpdateListener updateListener) {
        if (dialogFactory != null) {
            dialogFactory.showGpsPointDialog(updateListener);
        }
    }

    @Override
    public void showGpsPointDialog(GpsPointUpdateListener updateListener, GpsPoint initialGpsPoint) {
        if (dialogFactory != null) {
            dialogFactory.showGpsPointDialog(updateListener, initialGpsPoint);
        }
    }

}
