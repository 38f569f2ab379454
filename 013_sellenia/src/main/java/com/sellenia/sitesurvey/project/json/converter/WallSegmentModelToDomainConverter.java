package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.WallSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

public class WallSegmentModelToDomainConverter implements ModelToDomainConverter<WallSegment> {

    /**
     * A single unknown wall type per converter instance, shared by every segment whose wall type
     * is missing.
     */
    private Optional<WallType> unknwonWallType = Optional.empty();

    public WallSegmentModelToDomainConverter() {
    }

    @Override
    public void modelToDomain(WallSegment model, DomainReference domainReference) throws InvalidProjectFormatException {

        // Both points must already be converted before the segment is.
        SegmentPoint p1 = domainReference.getDomainObject(new ID(model.getPoint1Id()), SegmentPoint.class);
        if (p1 == null) {
            throw new InvalidProjectFormatException(
                    "Wall segment " + model.getId().toString() + " refers to nonexistent wall point 1: " + model.getPoint1Id());
        }

        SegmentPoint p2 = domainReference.getDomainObject(new ID(model.getPoint2Id()), SegmentPoint.class);
        if (p2 == null) {
            throw new InvalidProjectFormatException(
                    "Wall segment " + model.getId().toString() + " refers to nonexistent wall point 2: " + model.getPoint2Id());
        }

        WallType type = domainReference.getDomainObject(new ID(model.getWallTypeId()), WallType.class);
        // A missing wall type does not fail the conversion, unlike missing points.
        if (type == null) {

            // The wall type is missing: reuse the unknown wall type created earlier, or create it once.
            type = unknwonWallType.orElseGet(() -> {
                WallType wt = WallTypeRepository.createNewUnknownWallType();
                // Registered with UNDEFINED status so it is stored alongside the segments that use
                // it.
                domainReference.putDomainObject(wt.getId(), EntityStatus.UNDEFINED, wt, WallType.class);
                unknwonWallType = Optional.of(wt);
                return wt;
            });
        }

        com.sellenia.sitesurvey.model.walls.WallSegment domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.walls.WallSegment.class);
        if (domain == null) {
            // A new segment holds the resolved point objects themselves.
            domain = new com.sellenia.sitesurvey.model.walls.WallSegment(new ID(model.getId()), p1, p2, type, null);
        } else {
            // An existing segment keeps its point objects only while the model refers to the same
            // points; a segment reconnected to other points is replaced by one holding the
            // resolved points, so the points it used to share with other segments stay in place.
            if (domain.getP1() != p1 || domain.getP2() != p2) {
                domain = new com.sellenia.sitesurvey.model.walls.WallSegment(domain.getId(), p1, p2, type, domain.getLayerName());
            }
            domain.setWallType(type);
        }

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain,
                com.sellenia.sitesurvey.model.walls.WallSegment.class);
    }
}
