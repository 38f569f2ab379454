/*
 * Picks the map note closest to a given position. Distances are compared in presentation
 * coordinates, so the reach of 20 is measured after conversion rather than in map units.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.survey.model.map.Position;

import java.util.List;

public class MapNoteFinder {

    private final MapPresentationModel mapPresentationModel;
    private final MapNoteRemover mapNoteService;
    
    public MapNoteFinder(MapPresentationModel mapPresentationModel, MapNoteRemover mapNoteService) {
        this.mapPresentationModel = mapPresentationModel;
        this.mapNoteService = mapNoteService;
    }

    public MapNoteContainer find(Position position) {
        // Only notes on the position's own map are candidates.
        List<MapNoteContainer> mapNotes = this.mapNoteService.findMapNotes(position.getMap());
        Point<Integer> presentationPoint = this.mapPresentationModel
                .convertToPresentationPoint(position.getPoint());
        
        // find the closest map note near the given point
        MapNoteContainer mapNote = null;
        // Starts at the largest double so the first note inside the reach always wins; if no note
        // is closer than 20, null is returned.
        double minDistance = Double.MAX_VALUE;
        for(MapNoteContainer note : mapNotes) {
            Point<Integer> notePresentationPoint = this.mapPresentationModel
                    .convertToPresentationPoint(note.getPosition().getPoint());
            double distance = notePresentationPoint.distance(presentationPoint);
            // Both comparisons are strict: a note exactly 20 away is ignored, and on a tie the
            // note met first is kept.
            if(distance < 20.0 && distance < minDistance) {
                minDistance = distance;
                mapNote = note;
            }
        }
        
        return mapNote;
    }

}
