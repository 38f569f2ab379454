package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.survey.model.map.AreaPoint;

/**
 * Deletes one vertex of an attenuation area as one atomic operation, so undo puts it back at its
 * place. Removing an area left with too few points is AttenuationAreaDeletion's part.
 */
public class AttenuationAreaPointHandleDeletion extends AtomicOperationCommand {

    public AttenuationAreaPointHandleDeletion(AttenuationArea attenuationArea, AreaPoint areaPoint) {
        super(() -> attenuationArea.getArea().delete(areaPoint));
    }
}
