/*
 * Finds the picture note nearest a given map position, measured in presentation coordinates. It
 * loads the notes on the position's map from the note manager and converts the query point and
 * each note's point through the presentation model. It keeps the closest note that lies within the
 * cutoff distance, and returns null when no note qualifies.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;

import java.util.List;

public class PictureNoteFinder {
    private final MapPresentationModel mapPresentationModel;
    private final PictureNoteManager pictureNoteService;

    public PictureNoteFinder(MapPresentationModel mapPresentationModel,
            PictureNoteManager pictureNoteService) {
        this.mapPresentationModel = mapPresentationModel;
        this.pictureNoteService = pictureNoteService;
    }

    public PictureNote find(Position position) {
        final List<PictureNote> pictureNotes = pictureNoteService.findNotesOnMap(position.getMap());

        Point<Double> converted = mapPresentationModel.convertToPresentationPoint(
                position.getPoint());

        // Cutoff in presentation units; a note exactly 20 away is not matched because the test
        // below is strict.
        final double maxDistance = 20;

        double bestDistance = Double.MAX_VALUE;
        PictureNote bestPictureNote = null;

        for (PictureNote pictureNote : pictureNotes) {
            Point<Double> centerPoint = mapPresentationModel.convertToPresentationPoint(
                    pictureNote.getPosition().getPoint());

            double distance = centerPoint.distance(converted);
            // Strict less-than on bestDistance keeps the first note found when two are equally
            // close.
            if (distance < maxDistance && distance < bestDistance) {
                bestDistance = distance;
                bestPictureNote = pictureNote;
            }
        }

        return bestPictureNote;
    }
}
