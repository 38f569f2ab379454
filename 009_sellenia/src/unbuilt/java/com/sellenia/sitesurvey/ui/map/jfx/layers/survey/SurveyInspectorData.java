/*
 * Builds the model behind the inspector layer for one survey: for each recorded track it turns
 * scanning time intervals into map positions and wraps them with the track's kind and activity
 * flags. The constructor does all the work once, and SurveyInspectorNode then reads the result
 * through getTracks. The two AtomicBoolean flags are shared with the layer, and because TrackData
 * is an inner class its shouldShow reads them live, so toggling primary or secondary visibility
 * needs no rebuild. Equality and hashing use only the survey id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Point2D;

public class SurveyInspectorData implements LayerObjectData {

    /**
     * Thinning gap: after a point is kept, any scanning whose midpoint falls before that point's
     * time plus this duration is dropped.
     */
    private final static Duration MIN_DURATION_BETWEEN_POINTS = Duration.seconds(2);

    private final ID id;
    private final ID mapId;
    private final Set<TrackData> tracks;
    final AtomicBoolean showPrimary;
    final AtomicBoolean showSecondary;

    public SurveyInspectorData(final Survey survey, final Set<ActiveTrackData> activeTrackDatas, final boolean includeAllTracks,
        final AtomicBoolean showPrimary, final AtomicBoolean showSecondary) {
        this.showPrimary = showPrimary;
        this.showSecondary = showSecondary;
        id = survey.getId();
        final Route route = survey.getRecording().getRoute();
        // The map is taken from the first route point; an empty route yields NullID instead of
        // failing on index 0.
        mapId = route.getRoutePointCount() == 0
            ? NullID.INSTANCE
            : route.getRoutePointAt(0).getPosition().getMap().getId();
        tracks = new HashSet<>();
        survey.getRecording().trackIterator().forEachRemaining(track -> {
            // A track counts as active only if an equal ActiveTrackData for this survey and track
            // is in the given set.
            final boolean show = activeTrackDatas.contains(new ActiveTrackData(survey, track));
            // Tracks that are neither active nor requested through includeAllTracks are left out
            // entirely.
            if(show || includeAllTracks) {
                final List<Point2D> scannings = new ArrayList<>();
                TimePoint lastTimePoint = null;
                for(final TimeInterval timeInterval : track.getScanningTimeIntervals()) {
                    final TimePoint timePoint = TimeUtil.middleOf(timeInterval);
                    // Besides out-of-order intervals, this rejects points too close to the last
                    // kept one, because lastTimePoint already includes the gap. Example: a point
                    // kept at 10 s sets it to 12 s; a midpoint at 11 s is skipped, while one at 12
                    // s or 12.5 s is kept.
                    final boolean invalidTimePoint = lastTimePoint != null && timePoint.isBefore(lastTimePoint);
                    // Only times the route has a position for can be placed on the map; other
                    // times are skipped without moving lastTimePoint.
                    final boolean inspectionRoute = route.isKnownAt(timePoint);
                    if(!invalidTimePoint && inspectionRoute) {
                        final Position position = route.positionAt(timePoint);
                        scannings.add(new Point2D(position.getPoint().getX(), position.getPoint().getY()));
                        lastTimePoint = timePoint.plus(MIN_DURATION_BETWEEN_POINTS);
                    }
                }
                // TrackData equality is by MAC only, so when two tracks share a scanning unit's
                // MAC the HashSet keeps the first one added and ignores the later one.
                tracks.add(new TrackData(track.getScanningUnit().getMacAddress(), scannings,
                    track.isCalibrationData(), track.isTestingData(), show));
            }
        });
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return mapId;
    }

    public Set<TrackData> getTracks() {
        return tracks;
    }

    public AtomicBoolean getShowPrimary() {
        return showPrimary;
    }

    public AtomicBoolean getShowSecondary() {
        return showSecondary;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        final SurveyInspectorData other = (SurveyInspectorData) obj;
        if(id == null) {
            if(other.id != null) {
                return false;
            }
        }
        else if(!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public class TrackData {

        private final MACAddress mac;
        private final List<Point2D> scannings;
        private final boolean isPrimary;
        private final boolean isSecondary;
        private final boolean isActive;

        public TrackData(final MACAddress mac, final List inspectionPoints,
            final boolean isPrimary, final boolean isSecondary, final boolean isActive) {
            this.mac = mac;
            this.scannings = inspectionPoints;
            this.isPrimary = isPrimary;
            this.isSecondary = isSecondary;
            this.isActive = isActive;
        }

        public MACAddress getMac() {
            return mac;
        }

        public List<Point2D> getScannings() {
            return scannings;
        }

        public boolean shouldShow() {
            // Primary comes from the track's calibration flag and secondary from its testing flag;
            // a track that is both shows when either flag is set, and one that is neither never
            // shows.
            return (showPrimary.get() && isPrimary) || (showSecondary.get() && isSecondary);
        }

        public boolean isPrimary() {
            return isPrimary;
        }

        public boolean isSecondary() {
            return isSecondary;
        }

        public boolean isActive() {
            return isActive;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mac == null) ? 0 : mac.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj == null) {
                return false;
            }
            if(getClass() != obj.getClass()) {
                return false;
            }
            final TrackData other = (TrackData) obj;
            if(mac == null) {
                if(other.mac != null) {
                    return false;
                }
            }
            else if(!mac.equals(other.mac)) {
                return false;
            }
            return true;
        }

    }
}
