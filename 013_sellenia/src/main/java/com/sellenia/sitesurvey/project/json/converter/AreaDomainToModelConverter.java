/*
 * Writes a completed UserDefinedArea into an Area model and then registers it with the
 * ModelReference. The model receives the name, the floor plan ID, the note IDs, an optional
 * requirement ID, one CapacityItem per area item, and the polygon as coordinates. Areas that are
 * not completed are skipped without output.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Area;
import com.sellenia.ess.model.CapacityItem;
import com.sellenia.ess.model.Coord;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AreaDomainToModelConverter implements DomainToModelConverter<UserDefinedArea> {

    @Override
    public void domainToModel(ID id, EntityStatus status, UserDefinedArea domain, ModelReference modelReference) throws InvalidProjectFormatException {
        // Returning here means an unfinished area produces no model object and so is absent from
        // the written project.
        if (!domain.isCompleted()) {
            return;
        }
        Area model = new Area();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setName(domain.getName());
        model.setFloorPlanId(domain.getMap().getId().toUuid());
        // The note ID list is always set, and is empty when the area has no note holder or no
        // notes.
        List<UUID> noteIds = new ArrayList<>();
        UserDefinedAreaNote domainNotes = domain.getUserDefinedAreaNote();
        if (domainNotes != null && domainNotes.getNotes() != null && !domainNotes.getNotes().isEmpty()) {
            for (Note domainNote: domainNotes.getNotes()) {
                noteIds.add(domainNote.getId().toUuid());
            }
        }
        model.setNoteIds(noteIds);
        // Both null and NullRequirement leave the requirement ID unset; AreaModelToDomainConverter
        // maps an absent ID back to NullRequirement.
        if (domain.getRequirement() != null && !(domain.getRequirement() instanceof NullRequirement)) {
            model.setRequirementId(domain.getRequirement().getId().toUuid());
        }
        List<CapacityItem> modelItems = new ArrayList<>();
        // Each item is stored by reference: its own ID plus the IDs of its usage and device
        // profiles, which must both be non-null.
        for (UserDefinedAreaItem dItem : domain.listUserDefinedAreaItems()) {
            CapacityItem modelItem = new CapacityItem();
            modelItem.setIdentifier(dItem.getId().toUuid());
            modelItem.setDeviceCount(dItem.getNumberOfDevices());
            modelItem.setUsageProfileId(dItem.getUsageProfile().getId().toUuid());
            modelItem.setDeviceProfileId(dItem.getDeviceProfile().getId().toUuid());
            modelItems.add(modelItem);
        }
        model.setCapacityItems(modelItems);
        List<Coord> modelArea = new ArrayList<>();
        // Polygon points keep their domain order when converted to model coordinates.
        for (AreaPoint point : domain.getArea().getPoints()) {
            modelArea.add(ConverterUtils.coordDomainToModel(point.getPoint()));
        }
        model.setArea(modelArea);
        model.setColor(domain.getColor());

        modelReference.putModelObject(model, Area.class);
    }
}
