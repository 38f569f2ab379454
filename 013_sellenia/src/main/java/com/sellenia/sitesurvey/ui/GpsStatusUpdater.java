/*
 * Listens for state updates and shows the GPS point of the most recent observation in the GPS
 * status view.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.survey.application.ui.gps.GpsStatusView;

class GpsStatusUpdater implements UpdateListener {

    final GpsStatusView gpsStatusView;
    final SiteSurveyApplication siteSurveyApplication;
    final SiteSurveyUI siteSurveyUI;

    GpsStatusUpdater(SiteSurveyUI siteSurveyUI,
                     GpsStatusView gpsStatusView,
                     SiteSurveyApplication siteSurveyApplication) {
        this.siteSurveyUI = siteSurveyUI;
        this.gpsStatusView = gpsStatusView;
        this.siteSurveyApplication = siteSurveyApplication;
    }

    @Override
    public void stateUpdated() {
        // Each update fetches the latest observation from the GPS service again, so the view shows
        // whatever the service holds at that moment rather than a value passed with the event.
        gpsStatusView.displayGpsPoint(siteSurveyApplication.getGpsService().getLatestGpsObservation().getGpsPoint());
    }

}
