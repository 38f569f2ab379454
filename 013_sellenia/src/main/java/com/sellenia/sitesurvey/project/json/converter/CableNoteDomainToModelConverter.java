/*
 * Flattens a domain cable into one cable note holding its floor plan UUID, color, note IDs, a
 * point list without duplicates, and segments that refer to points by UUID. Points pass through
 * addPoint into one ordered map shared across the segment loop, which lets two segments name the
 * same point. The finished note is registered with the model reference as a CableNote.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.CableNote;
import com.sellenia.ess.model.CablePoint;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Writes a cable with its segments. Points shared by two segments are written once and referred to by ID.
 */
public class CableNoteDomainToModelConverter implements DomainToModelConverter<Cable> {

    @Override
    public void domainToModel(ID id, EntityStatus status, Cable domain, ModelReference modelReference) throws InvalidProjectFormatException {
        CableNote model = new CableNote();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setFloorPlanId(domain.getMap().getId().toUuid());
        model.setColor(ConverterUtils.colorDomainToModel(domain.getColor()));

        List<UUID> noteIds = new ArrayList<>();
        // A cable without notes still gets an empty ID list, not null.
        if (domain.getNotes() != null && domain.containsNotes()) {
            for (Note domainNote : domain.getNotes()) {
                noteIds.add(domainNote.getId().toUuid());
            }
        }
        model.setNoteIds(noteIds);

        // Keyed by point UUID in first-seen order; e.g. segments (a,b) and (b,c) give the points
        // a, b, c, with b written once.
        java.util.Map<UUID, CablePoint> points = new LinkedHashMap<>();
        List<com.sellenia.ess.model.CableSegment> segments = new ArrayList<>();
        for (CableSegment domainSegment : domain.getCableSegments()) {
            com.sellenia.ess.model.CableSegment segment = new com.sellenia.ess.model.CableSegment();
            ConverterUtils.copyBaseFieldsDomainToModel(domainSegment, segment);
            segment.setPoint1Id(addPoint(points, domainSegment.getP1()));
            segment.setPoint2Id(addPoint(points, domainSegment.getP2()));
            segments.add(segment);
        }
        model.setPoints(new ArrayList<>(points.values()));
        model.setSegments(segments);

        modelReference.putModelObject(model, CableNote.class);
    }

    /**
     * Builds the CablePoint, with its base fields and location, only the first time an ID is seen.
     * Later calls just return the same UUID, so the first occurrence wins.
     */
    private static UUID addPoint(java.util.Map<UUID, CablePoint> points, SegmentPoint domainPoint) throws InvalidProjectFormatException {
        UUID pointId = domainPoint.getId().toUuid();
        if (!points.containsKey(pointId)) {
            CablePoint point = new CablePoint();
            ConverterUtils.copyBaseFieldsDomainToModel(domainPoint, point);
            point.setLocation(ConverterUtils.coordDomainToModel(domainPoint.getPosition().getPoint()));
            points.put(pointId, point);
        }
        return pointId;
    }
}
