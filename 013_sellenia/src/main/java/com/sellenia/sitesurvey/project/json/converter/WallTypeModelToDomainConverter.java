/*
 * Builds or updates a wall type domain object from its model and registers it in the
 * DomainReference. All values are converted first. A wall type already registered under the
 * model's ID receives each value through its setters; otherwise a new one is constructed with
 * them, so both paths end with the same field values.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.WallType;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;

public class WallTypeModelToDomainConverter implements ModelToDomainConverter<WallType> {

    @Override
    public void modelToDomain(WallType model, DomainReference domainReference) throws InvalidProjectFormatException {
        // Name handling matches the usage profile converter: the name is localizable only when a
        // key is present.
        LocalizableName name = LocalizableName.nonLocalizedName(model.getName());
        if (model.getKey() != null) {
            name = new LocalizableName(model.getKey(), model.getName());
        }
        Color color = ConverterUtils.colorModelToDomain(model.getColor());
        // Attenuation stays a boxed Double, so a missing value is passed on as null rather than as
        // zero.
        Double attenuation = model.getTotalAttenuation();
        Length width = Length.metres(model.getThickness());
        // A missing edge becomes a NaN length, which the domain-to-model converter skips on
        // export; for example, a null lower edge gives Length.metres(NaN) and 0.5 gives 0.5 m.
        Length lowerEdgeHeightFromFloor = model.getLowerEdge() == null ? Length.metres(Double.NaN)
                : Length.metres(model.getLowerEdge());
        Length upperEdgeHeightFromFloor = model.getUpperEdge() == null ? Length.metres(Double.NaN)
                : Length.metres(model.getUpperEdge());

        com.sellenia.sitesurvey.model.walls.WallType domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.walls.WallType.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.walls.WallType(new ID(model.getId()), name, color,
                    attenuation, width, lowerEdgeHeightFromFloor, upperEdgeHeightFromFloor);
        } else {
            // Every field is overwritten, including edges that are set back to NaN when the model
            // omits them.
            domain.setName(name);
            domain.setColor(color);
            domain.setAttenuation(attenuation);
            domain.setWidth(width);
            domain.setLowerEdgeHeightFromFloor(lowerEdgeHeightFromFloor);
            domain.setUpperEdgeHeightFromFloor(upperEdgeHeightFromFloor);
        }

        // Base fields are copied after the value fields and before registration, on both the new
        // and the updated path.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.walls.WallType.class);
    }

}
