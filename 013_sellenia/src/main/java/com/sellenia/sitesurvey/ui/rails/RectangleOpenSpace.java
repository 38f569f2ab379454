/*
 * Turns a finished rectangle drag into an open space in the rail model, recorded as an undoable
 * command. finishUp wraps area creation and the model update in one command and passes it to the
 * command history. execute creates the area on the current map and keeps the resulting open space.
 * redo and undo then add or remove that same object rather than building a new area.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Area;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Rectangle2D;

public class RectangleOpenSpace extends RectangleShape {

    final RailModel railModel;

    public RectangleOpenSpace(
        RailModel railModel,
        MapPresentationModel mapPresentationModel,
        ObjectProperty<Optional<Rectangle2D>> rectangleCandidateReference,
        CommandHistory commandExecutor,
        LayerController layerController) {
        super(
                mapPresentationModel,
                rectangleCandidateReference,
                commandExecutor,
                layerController);
        this.railModel = railModel;
    }

    /**
     * Convenience constructor that supplies a new DefaultLayerController.
     */
    public RectangleOpenSpace(
        RailModel railModel,
        MapPresentationModel mapPresentationModel,
        ObjectProperty<Optional<Rectangle2D>> rectangleCandidateReference,
        CommandHistory commandExecutor) {
      this (railModel,
            mapPresentationModel,
            rectangleCandidateReference,
            commandExecutor,
            new DefaultLayerController());
    }

    @Override
    public void finishUp(final Polygon rectangle) {
        try {
            commandExecutor.executeAndRecord(new AbstractCommand() {

                // Filled by execute and reused by redo and undo, so each works on the same open
                // space object.
                private OpenSpace openSpace;

                @Override
                public void execute() throws CommandException {
                    Area area =
                        mapPresentationModel.getMap().createArea(rectangle);
                    openSpace = new OpenSpace(area);
                    railModel.addOpenSpace(openSpace);
                }

                @Override
                public void redo() {
                    // Re-adds the kept open space instead of creating another area on the map.
                    railModel.addOpenSpace(openSpace);
                }

                @Override
                public void undo() {
                    railModel.removeOpenSpace(openSpace);
                }

            });
        } catch (CommandException e) {
            // A CommandException from executing the command is rethrown unchecked, with the
            // original exception kept as the cause.
            throw new RuntimeException(
                    "Programming error", e);
        }
    }

}
