/*
 * Completes a drawn rectangle by recording a command that creates an attenuation area from the
 * shape on the current map. The area gets the behaviour support's active type, or the unknown type
 * when none is active, and is added to the repository. A failing command is rethrown as an
 * unchecked exception.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.UnknownAttenuationAreaType;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.rails.RectangleShape;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Rectangle2D;

/**
 * Implements the drawing behaviour for creation of {@link AttenuationArea AttenuationAreas}.
 */
public class RectangleAttenuationArea extends RectangleShape {

    final AttenuationAreaRepository attenuationAreaRepository;
    final AttenuationAreaBehaviorSupport attenuationAreaBehaviorSupport;

    public RectangleAttenuationArea(
            MapPresentationModel mapPresentationModel,
            ObjectProperty<Optional<Rectangle2D>> drawingBounds,
            CommandHistory commandExecutor,
            DefaultLayerController layerController,
            AttenuationAreaRepository attenuationAreaRepository,
            AttenuationAreaBehaviorSupport attenuationAreaBehaviorSupport) {
        super(
                mapPresentationModel,
                drawingBounds,
                commandExecutor,
                layerController);
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.attenuationAreaBehaviorSupport = attenuationAreaBehaviorSupport;

    }

    @Override
    public void finishUp(Polygon shape) {
        try {
            // The work happens inside the command, so both the active type and the map are read
            // when the command runs, not when finishUp is entered, and the repository is changed
            // only through the command history.
            commandExecutor.executeAndRecord(
                    new AtomicOperationCommand(() -> {
                        AttenuationAreaType activeType =
                                RectangleAttenuationArea.this.attenuationAreaBehaviorSupport
                                        .getActiveType()
                                        .orElse(UnknownAttenuationAreaType.getInstance());

                        AttenuationArea newPolygon = new AttenuationArea(
                                mapPresentationModel.getMap(),
                                shape,
                                activeType);
                        attenuationAreaRepository.add(newPolygon);
                    }));
        } catch (CommandException e) {
            // finishUp declares no checked exceptions, so the checked CommandException is wrapped
            // with its cause kept.
            throw new RuntimeException("Exception occured during creation of attenuation area", e);
        }
    }
}
