package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;

/**
 * Deletes one vertex of an attenuation area. The area records the removal in the current atomic
 * operation; removing an area left with too few points is AttenuationAreaDeletion's part.
 */
public class AttenuationAreaPointHandleDeletion extends AbstractCommand {

    private final AttenuationArea attenuationArea;
    private final AreaPoint areaPoint;

    public AttenuationAreaPointHandleDeletion(AttenuationArea attenuationArea, AreaPoint areaPoint) {
        this.attenuationArea = attenuationArea;
        this.areaPoint = areaPoint;
    }

    @Override
    public void execute() throws CommandException {
        attenuationArea.getArea().delete(areaPoint);
    }

    @Override
    public void undo() {
    }

    @Override
    public void redo() {
    }
}
