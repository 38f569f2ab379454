/*
 * Converts a cable note in two passes: every point is created on the cable's floor plan and
 * indexed by ID, then each segment is resolved against that index and added to the new cable.
 * Because all points are indexed before any segment is read, segments may name points in any
 * order, and two segments naming the same ID share one SegmentPoint object. A missing floor plan
 * or a segment naming an unknown point throws InvalidProjectFormatException.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.CableNote;
import com.sellenia.ess.model.CablePoint;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * Builds the cable anew from the model, with its points and segments; the reference replaces an existing cable
 * of the same ID with it. Floor plans and notes must be converted first.
 */
public class CableNoteModelToDomainConverter implements ModelToDomainConverter<CableNote> {

    @Override
    public void modelToDomain(CableNote model, DomainReference domainReference) throws InvalidProjectFormatException {
        // The floor plan must be found before any point, because every point position is created
        // on it.
        Map map = domainReference.getDomainObject(new ID(model.getFloorPlanId()), DefaultMap.class);
        if (map == null) {
            throw new InvalidProjectFormatException("Cable " + model.getId() + " refers to nonexistent floor plan: " + model.getFloorPlanId());
        }
        Cable domain = new Cable(new ID(model.getId()), Collections.emptyList(), map, ConverterUtils.colorModelToDomain(model.getColor()));

        java.util.Map<UUID, SegmentPoint> points = new HashMap<>();
        // Null point or segment lists are treated as empty.
        if (model.getPoints() != null) {
            for (CablePoint point : model.getPoints()) {
                SegmentPoint domainPoint = new SegmentPoint(new ID(point.getId()), map.createPosition(ConverterUtils.coordModelToDomain(point.getLocation())));
                ConverterUtils.copyBaseFieldsModelToDomain(point, domainPoint);
                // A repeated point ID replaces the earlier point in the index, so segments get the
                // last one.
                points.put(point.getId(), domainPoint);
            }
        }
        if (model.getSegments() != null) {
            for (com.sellenia.ess.model.CableSegment segment : model.getSegments()) {
                SegmentPoint p1 = points.get(segment.getPoint1Id());
                SegmentPoint p2 = points.get(segment.getPoint2Id());
                if (p1 == null || p2 == null) {
                    throw new InvalidProjectFormatException("Cable " + model.getId() + " has a segment with a nonexistent point: " + segment.getId());
                }
                CableSegment domainSegment = new CableSegment(new ID(segment.getId()), domain, p1, p2);
                ConverterUtils.copyBaseFieldsModelToDomain(segment, domainSegment);
                domain.addCableSegment(domainSegment);
            }
        }
        // Notes are handled only after all segments. Base fields are then copied before
        // registration, so the ID and status handed to the reference come from the finished cable.
        ConverterUtils.ensureNotesAreSame(domainReference, model, domain, model.getNoteIds());
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, Cable.class);
    }
}
