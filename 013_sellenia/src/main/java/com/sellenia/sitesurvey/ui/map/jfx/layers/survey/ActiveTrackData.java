/*
 * Identifies a recording track by the pair of its survey's ID and its scanning unit's MAC address.
 * Both constructors reduce their inputs to that pair, so a SurveyTrack and the matching Survey
 * plus Track give equal keys. equals and hashCode use just these two fields, which makes instances
 * usable as hash keys.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

public class ActiveTrackData {
    private final ID id;
    private final MACAddress mac;
    
    /**
     * Reads the survey ID, then the MAC from the track's scanning unit; the fields are final, so
     * the key never changes after construction.
     */
    public ActiveTrackData(SurveyTrack activeTrack) {
        id = activeTrack.getSurvey().getId();
        mac = activeTrack.getTrack().getScanningUnit().getMacAddress();
    }
    
    public ActiveTrackData(Survey survey, Track track) {
        id = survey.getId();
        mac = track.getScanningUnit().getMacAddress();
    }

    public ID getId() {
        return id;
    }

    public MACAddress getMac() {
        return mac;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field hashes as 0, matching equals, which treats two null fields as equal.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((mac == null) ? 0 : mac.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ActiveTrackData other = (ActiveTrackData)obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (mac == null) {
            if (other.mac != null)
                return false;
        } else if (!mac.equals(other.mac))
            return false;
        return true;
    }
}
