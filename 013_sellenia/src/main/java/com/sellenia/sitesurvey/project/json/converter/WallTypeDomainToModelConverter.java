/*
 * Converts a wall type domain object into its JSON model and stores it in the ModelReference. It
 * writes the name with its optional localization key, the colour, the total attenuation, the
 * thickness in metres, and the lower and upper edge heights when they are set.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

public class WallTypeDomainToModelConverter implements DomainToModelConverter<WallType> {

    @Override
    public void domainToModel(ID id, EntityStatus status, WallType domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        com.sellenia.ess.model.WallType model = new com.sellenia.ess.model.WallType();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);

        // The key is written only for localizable names; the display name is always written.
        if (domain.getName().getKey() != null) {
            model.setKey(domain.getName().getKey());
        }
        model.setName(domain.getName().getDisplayName());
        model.setColor(ConverterUtils.colorDomainToModel(domain.getColor()));
        model.setTotalAttenuation(domain.getAttenuation());
        model.setThickness(domain.getWidth().toMetres());
        // An edge height is written only when it is known and not NaN. The model-to-domain
        // converter reads a missing edge back as a NaN length, so an unset edge stays absent
        // through a save and a load.
        if (domain.getLowerEdgeHeightFromFloor().isKnown() && !Double.isNaN(domain.getLowerEdgeHeightFromFloor().getValue())) {
            model.setLowerEdge(domain.getLowerEdgeHeightFromFloor().toMetres());
        }
        if (domain.getUpperEdgeHeightFromFloor().isKnown() && !Double.isNaN(domain.getUpperEdgeHeightFromFloor().getValue())) {
            model.setUpperEdge(domain.getUpperEdgeHeightFromFloor().toMetres());
        }

        modelReference.putModelObject(model, com.sellenia.ess.model.WallType.class);
    }
}
