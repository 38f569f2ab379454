/*
 * Captures one survey as the per-track scanning positions that a map layer draws, identified by
 * survey id and placed on the map of its first route point. The constructor walks every recorded
 * track and keeps either only the selected tracks or all of them. It turns each scanning interval
 * into a point at the route position of the interval's midpoint. Inner TrackData objects read the
 * two visibility flags of their enclosing instance, which callers share, so shouldShow follows
 * setting changes without a rebuild. Equality of the outer and inner classes each rests on one
 * key: survey id and MAC address respectively.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Point2D;
import com.sellenia.wifi.MACAddress;

public class SurveyInspectorData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final Set<SurveyInspectorData.TrackData> tracks;
    final AtomicBoolean showPrimary;
    final AtomicBoolean showSecondary;

    public SurveyInspectorData(Survey survey, Set<ActiveTrackData> activeTracks, boolean withUnselected,
                               AtomicBoolean showPrimary, AtomicBoolean showSecondary) {
        this.showPrimary = showPrimary;
        this.showSecondary = showSecondary;
        this.id = survey.getId();
        Route route = survey.getRecording().getRoute();
        // An empty route gives NullID; otherwise only the first route point's map decides, even if
        // later points lie on another map.
        this.mapId = route.getRoutePointCount() == 0 ? NullID.INSTANCE :
                route.getRoutePointAt(0).getPosition().getMap().getId();
        this.tracks = new HashSet<>();

        survey.getRecording().trackIterator().forEachRemaining(track -> {
            // Selection is a set lookup, so it depends on ActiveTrackData equality for the
            // (survey, track) pair.
            boolean selected = activeTracks.contains(new ActiveTrackData(survey, track));
            // With withUnselected false only selected tracks are kept; with true every track is
            // kept and the last TrackData flag records whether it was selected.
            if (!selected && !withUnselected) {
                return;
            }

            Collection<TimeInterval> scanningTimeIntervals = track.getScanningTimeIntervals();
            List<Point2D> points = new ArrayList<>();
            scanningTimeIntervals.forEach(scanningTimeInterval -> {
                // Each interval gives one point at its middle time, e.g. an interval from 10 s to
                // 14 s is placed at the route position at 12 s. Intervals whose midpoint the route
                // does not cover are dropped, so a track can have fewer points than intervals, or
                // none.
                TimePoint scanningPoint = TimeUtil.middleOf(scanningTimeInterval);
                if (route.isKnownAt(scanningPoint)) {
                    Position position = route.positionAt(scanningPoint);
                    points.add(new Point2D(position.getPoint().getX(),
                            position.getPoint().getY()));
                }
            });

            // TrackData equality is by MAC only, so if two tracks share a scanning unit MAC the
            // HashSet keeps the first and ignores the later one.
            tracks.add(new TrackData(track.getScanningUnit().getMacAddress(), points, track.isCalibrationData(),
                    track.isTestingData(), selected));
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

    public Set<SurveyInspectorData.TrackData> getTracks() {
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
        // Only the survey id is hashed, matching equals, so sets of these objects collapse data
        // built for the same survey.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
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
        SurveyInspectorData other = (SurveyInspectorData) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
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
            // Reads the enclosing instance's shared flags at call time: a track flagged both
            // primary and secondary shows if either flag is on, and a track flagged neither never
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
