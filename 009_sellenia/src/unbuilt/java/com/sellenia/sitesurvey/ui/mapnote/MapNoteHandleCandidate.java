/*
 * Presents a map note as something the handle system can hit-test and turn into a MapNoteHandle;
 * the note and the remover are required and are checked on construction. Hit testing widens the
 * reach as the map is zoomed in, within fixed bounds. Equality depends only on the note, so
 * candidates rebuilt for the same note compare equal.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.survey.model.map.Position;

public class MapNoteHandleCandidate extends PointHandleCandidate {

    private final MapNoteContainer mapNote;
    private final MapNoteRemover mapNoteService;

    /**
     * Also read by MapNoteHandle for its drag threshold.
     */
    protected static final double SELECTION_THRESHOLD = 20.0;
    
    public MapNoteHandleCandidate(MapNoteRemover mapNoteService, MapNoteContainer mapNote) {
        if (mapNoteService == null) {
            throw new IllegalArgumentException("mapNoteService: null");
        }
        if (mapNote == null) {
            throw new IllegalArgumentException("mapNote: null");
        }
        this.mapNoteService = mapNoteService;
        this.mapNote = mapNote;
    }

    @Override
    public boolean isWithinDistance(Position positionToTest, double zoomFactor,
            ScaleTransform mapPresentationTransform) {
        // Determine the threshold on presentation level
        double noteScaleInPixels = this.mapNote.getPosition().getMap().getScale().toPixelsPerMeter();
        double selectionThreshold = SELECTION_THRESHOLD * 0.75;
        double zoomFactorThreshold = 1.3;
        double scale = mapPresentationTransform.getScale();
        double maxThresholdPixels = 60.0;
        
        double distanceThresholdPixels;
        // In effect the reach is 1.3 × scale × pixels per meter, clamped to 15..60. Example: scale
        // 2 and 10 pixels per meter give 26; scale 1 and 5 give 6.5, raised to 15; scale 10 and 10
        // give 130, capped at 60.
        if(zoomFactorThreshold * scale * noteScaleInPixels < selectionThreshold) {
            // zoomed out: use the fixed minimum threshold
            distanceThresholdPixels = selectionThreshold;
        } else {
            // Dividing 60 by scale and by pixels per meter and comparing with 1.3 is the same as
            // checking that 1.3 × scale × pixels per meter is below 60, when both are positive.
            if(maxThresholdPixels / scale / noteScaleInPixels > zoomFactorThreshold) {
                // threshold grows with the map scale
                distanceThresholdPixels = zoomFactorThreshold * scale * noteScaleInPixels;
            } else {
                // zoomed in: cap the threshold
                distanceThresholdPixels = maxThresholdPixels;
            }
        }
        
        // The distance test is delegated to the note's position, using the computed pixel reach.
        return this.getPosition().isWithinDistance(positionToTest, distanceThresholdPixels, mapPresentationTransform);
    }

    @Override
    public Handle createHandle() {
        return new MapNoteHandle(this.mapNoteService, this.mapNote, this);
    }

    @Override
    public Position getPosition() {
        return this.mapNote.getPosition();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (mapNote == null ? 0 : mapNote.hashCode());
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
        MapNoteHandleCandidate other = (MapNoteHandleCandidate) obj;
        if (mapNote == null) {
            if (other.mapNote != null)
                return false;
        }
        else if (!mapNote.equals(other.mapNote))
            return false;
        return true;
    }
    
    

}
