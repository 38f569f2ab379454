/*
 * A rectangle drawing tool that, when the shape is finished, turns the drawn polygon into a
 * completed attenuation area and stores it in the repository. Creating the area, flagging it
 * completed and adding it all run inside one AtomicOperationCommand, which is recorded through the
 * inherited command history. The mapPresentationModel and commandExecutor fields come from
 * RectangleShape.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.tool.pointpair.RectangleShape;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Rectangle2D;

public class RectangleAttenuationArea extends RectangleShape {

    final AttenuationAreaRepository attenuationAreaRepository;
    final AttenuationAreaBehaviorSupport attenuationAreaBehaviorSupport;

    public RectangleAttenuationArea(MapPresentationModel mapPresentationModel,
                                    ObjectProperty<Optional<Rectangle2D>> shape,
                                    CommandHistory commandExecutor,
                                    DefaultLayerController layerController,
                                    AttenuationAreaRepository attenuationAreaRepository,
                                    AttenuationAreaBehaviorSupport attenuationAreaBehaviorSupport)
    {
        super(mapPresentationModel, shape, commandExecutor, layerController);
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.attenuationAreaBehaviorSupport = attenuationAreaBehaviorSupport;
    }

    /**
     * The area is built on the map that the presentation model holds when the command runs. A
     * CommandException is rethrown unchecked, so the failure reaches the caller of finishUp and is
     * not silently dropped.
     */
    @Override
    public void finishUp(final Polygon polygon) {
        try {
            commandExecutor.executeAndRecord(new AtomicOperationCommand(new Runnable(){
                @Override
                public void run() {
                    AttenuationArea attenuationArea = attenuationAreaBehaviorSupport.createWith(mapPresentationModel.getMap().createArea(polygon));
                    // The area is flagged completed before the add, so it is already completed
                    // when the repository receives it.
                    attenuationArea.setCompleted(true);
                    attenuationAreaRepository.add(attenuationArea);
                }
            }));
        } catch (CommandException e) {
            throw new RuntimeException("Exception occured during creation of attenuation area", e);
        }
    }
}
