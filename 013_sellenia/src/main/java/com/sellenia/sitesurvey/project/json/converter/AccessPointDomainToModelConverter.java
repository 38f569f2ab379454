/*
 * Converts a domain AccessPoint into the persisted model AccessPoint and registers it with the
 * ModelReference. Optional domain values (position, vendor model, color) are copied only when
 * present, and notes and tags are reduced to UUIDs.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class AccessPointDomainToModelConverter implements DomainToModelConverter<AccessPoint> {

	@Override
	public void domainToModel(ID id, EntityStatus status, AccessPoint domain, ModelReference modelReference)
			throws InvalidProjectFormatException {
		com.sellenia.ess.model.AccessPoint model = new com.sellenia.ess.model.AccessPoint();
		ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
		// An unknown position leaves the model location unset instead of writing a placeholder
		// coordinate.
		if (!domain.getPosition().isUnknown()) {
			model.setLocation(ConverterUtils.floorPlanCoordDomainToModel(domain.getPosition()));
		}
		// Null characters are removed from the name before it is stored.
		model.setName(StringUtils.removeUnicodeNullCharacters(domain.getAccessPointNote().getName()));
		model.setMine(domain.isMyAccessPoint());
		model.setUserDefinedPosition(domain.isUserDefinedPosition());
		// Only note IDs are stored. A missing note holder or an empty note list gives an empty
		// list, not null.
		List<UUID> noteIds = new ArrayList<>();
		AccessPointNote apNote = domain.getAccessPointNote();
		if (apNote != null && apNote.getNotes() != null && !apNote.getNotes().isEmpty()) {
			for (Note domainNote : apNote.getNotes()) {
				noteIds.add(domainNote.getId().toUuid());
			}
		}
		model.setNoteIds(noteIds);
		Optional<AccessPointVendorModel> apVendorModel = domain.getApVendorModel();
		if (apVendorModel.isPresent()) {
			// Vendor and model are written together, and only when a vendor model is present.
			model.setVendor(apVendorModel.get().getVendor().getVendor());
			model.setModel(apVendorModel.get().getModel().getModel());
		}
		domain.getColor().ifPresent(color -> model.setColor(color));
		List<EntityTag<AccessPoint>> domainTags = domain.getTags();
		// Tags are keyed by the UUID of their TagKey; if two tags share a key, the later value
		// wins.
		Map<UUID, String> tagKeyUUIDsToTagValues = new HashMap<>();
		for (EntityTag<AccessPoint> domainTag : domainTags) {
			tagKeyUUIDsToTagValues.put(domainTag.getKey().getId().toUuid(), domainTag.getValue());
		}
		model.setTags(ConverterUtils.listTagsForModel(tagKeyUUIDsToTagValues));
		modelReference.putModelObject(model, com.sellenia.ess.model.AccessPoint.class);
	}

}
