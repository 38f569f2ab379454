/*
 * Enumerates the states the GPS receiver can report, each paired with a localized display name for
 * the UI. The names are looked up through Messages once, when the enum class initializes, so a
 * later change of locale does not alter them. The map and GPS variants distinguish which side's
 * reference points are duplicated or degenerate.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.locale.Messages;

public enum GpsReceiverStatus {
    NOT_AVAILABLE(Messages.getString("GpsReceiverStatus.notInstalled")), 
    DISABLED(Messages.getString("GpsReceiverStatus.disabled")), 
    SIMULATION(Messages.getString("GpsReceiverStatus.simulationMode")), 
    NO_DATA(Messages.getString("GpsReceiverStatus.noData")), 
    NO_REFERENCE_POINT_ON_MAP(Messages.getString("GpsReceiverStatus.noReferencePoints")), 
    DUPLICATE_REFERENCE_POINT_ON_MAP(Messages.getString("GpsReceiverStatus.duplicateRefPointOnMap")), 
    DEGENERATE_REFERENCE_POINTS_ON_MAP(Messages.getString("GpsReceiverStatus.degenerateRefPointsOnMap")), 
    DUPLICATE_REFERENCE_POINT_ON_GPS(Messages.getString("GpsReceiverStatus.duplicateRefPointOnMap")), 
    DEGENERATE_REFERENCE_POINTS_ON_GPS(Messages.getString("GpsReceiverStatus.degenerateRefPointOnMap")), 
    OK(Messages.getString("GpsReceiverStatus.OK"));
    
    private String displayName;
    
    private GpsReceiverStatus(String displayName) {
        this.displayName = displayName;
    }
    
    public String getDisplayName() {
        return displayName;
    }
}
