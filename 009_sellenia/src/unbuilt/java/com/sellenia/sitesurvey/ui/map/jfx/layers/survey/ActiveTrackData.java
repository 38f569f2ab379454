/*
 * Two constructors fill the same two final fields, one from a SurveyTrack and one from a separate
 * Survey and Track. Either source therefore yields equal keys for the same survey and scanning
 * unit. equals and hashCode cover both fields and tolerate nulls.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.ui.survey.list.SurveyTrack;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

/**
 * Identifies an active track by its survey id and scanning unit MAC address.
 */
public class ActiveTrackData {

    private final ID id;
    private final MACAddress mac;

    public ActiveTrackData( SurveyTrack surveyTrack ) {
        this.id = surveyTrack.getSurvey().getId();
        this.mac = surveyTrack.getTrack().getScanningUnit().getMacAddress();
    }

    public ActiveTrackData( Survey survey, Track track ) {
        this.id = survey.getId();
        this.mac = track.getScanningUnit().getMacAddress();
    }

    public ID getId() {
        return this.id;
    }

    public MACAddress getMac() {
        return this.mac;
    }

    @Override
    public int hashCode() {
        // Hash is 31 × (31 + hash of id) + hash of mac, with a null field contributing 0.
        int prime = 31;
        int result = 1;
        result = prime * result + (( this.id == null ) ? 0 : this.id.hashCode());
        result = prime * result + (( this.mac == null ) ? 0 : this.mac.hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        ActiveTrackData other = (ActiveTrackData) obj;
        // Two null IDs count as equal; the MAC is then compared the same way.
        if ( this.id == null ) {
            if ( other.id != null )
                return false;
        } else if ( !this.id.equals( other.id ) )
            return false;
        if ( this.mac == null ) {
            if ( other.mac != null )
                return false;
        } else if ( !this.mac.equals( other.mac ) )
            return false;
        return true;
    }

}
