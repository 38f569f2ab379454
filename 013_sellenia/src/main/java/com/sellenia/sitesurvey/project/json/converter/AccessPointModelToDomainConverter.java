/*
 * Converts model AccessPoints into domain AccessPoints in two phases. modelToDomain updates an
 * existing domain object from the DomainReference, or creates one with no radios, and records the
 * AP's tags by UUID. postConversionOperations, called afterwards, looks up those tag keys and
 * applies them. Deferring tags this way lets TagKey objects that are registered after the AP still
 * be found.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.AccessPoint;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class AccessPointModelToDomainConverter implements ModelToDomainConverter<AccessPoint> {

    /**
     * Pending tags for each AP UUID, mapping a TagKey UUID to its value. modelToDomain fills this
     * map and postConversionOperations empties it.
     */
    private final Map<UUID, Map<UUID, String>> tagsByAP = new HashMap<>();

    @Override
    public void modelToDomain(AccessPoint model, DomainReference domainReference) throws InvalidProjectFormatException {
        com.sellenia.sitesurvey.model.accesspoint.AccessPoint domain = domainReference
                .getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.accesspoint.AccessPoint.class);
        // Reusing an object already registered under this ID keeps its existing state; only the
        // fields set below are overwritten.
        if (domain == null) {
            domain = com.sellenia.sitesurvey.model.accesspoint.AccessPoint.withRadios(new ID(model.getId()),
                    Collections.emptySet());
        }
        if (model.getLocation() != null) {
            domain.setPosition(ConverterUtils.floorPlanCoordModelToDomain(model.getLocation(), domainReference));
        } else {
            // A missing location resets the position to NullPosition instead of keeping an old
            // one.
            domain.setPosition(NullPosition.INSTANCE);
        }
        domain.getAccessPointNote().setName(model.getName());
        // A null boolean leaves the matching domain flag unchanged.
        if (model.isMine() != null) {
            domain.setMyAccessPoint(model.isMine());
        }
        if (model.isUserDefinedPosition() != null) {
            domain.setUserDefinedPosition(model.isUserDefinedPosition());
        }
        ConverterUtils.ensureNotesAreSame(domainReference, model, domain.getAccessPointNote(), model.getNoteIds());
        // Both vendor and model must be non-null; otherwise the existing vendor model is kept.
        if (model.getVendor() != null && model.getModel() != null) {
            domain.setApVendorModel(Optional.of(new AccessPointVendorModel(model.getVendor(), model.getModel())));
        }
        // Unlike the flags, color is always set, so a null model color clears it.
        domain.setColor(Optional.ofNullable(model.getColor()));
        tagsByAP.put(model.getId(), ConverterUtils.mapTagKeyUUIDsToValues(model.getTags()));
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain,
                com.sellenia.sitesurvey.model.accesspoint.AccessPoint.class);
    }

    @Override
    public void postConversionOperations(DomainReference domainReference) throws InvalidProjectFormatException {
        tagsByAP.forEach((apID, apTags) -> {
            com.sellenia.sitesurvey.model.accesspoint.AccessPoint ap = domainReference
                    .getDomainObject(new ID(apID), com.sellenia.sitesurvey.model.accesspoint.AccessPoint.class);
            if (ap != null) {
                // Existing tags are cleared so the AP ends up with exactly the model's tags.
                ap.clearTags();
                apTags.forEach((tagKeyID, value) -> {
                    TagKey tagKey = domainReference.getDomainObject(new ID(tagKeyID), TagKey.class);
                    ap.setTag(tagKey, value);
                });
            }
        });
        // Clearing the pending tags stops them from being applied again if the converter is
        // reused.
        tagsByAP.clear();
    }

}
