/*
 * Copies every alignment axis from the repository into the model service. Each axis gets a model
 * id from the id mapper and is added as a reference point. Each of the axis's map positions is
 * then added as a map projection that carries the reference point id, the model id of the
 * position's map, and the position's x and y.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.survey.model.map.Position;

/**
 * Puts the alignment axes into the model service: each axis is a reference point, and each of its
 * positions a projection of that point on the position's map.
 */
public class AlignmentAxisMapper {

    private final DomainToModelIdMapper domainToModelIdMapper;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final EsxModelService modelService;

    public AlignmentAxisMapper(DomainToModelIdMapper domainToModelIdMapper,
            AlignmentAxisRepository alignmentAxisRepository, EsxModelService modelService) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.alignmentAxisRepository = alignmentAxisRepository;
        this.modelService = modelService;
    }

    public void mapReferencePoints() {
        for (AlignmentAxis axis : alignmentAxisRepository.listAll()) {
            // The axis gets its model id first, so each projection below can point to it.
            long referencePointId = domainToModelIdMapper.getOrCreateModelId(axis.getId().toUuid());
            // The reference point is added before any of its projections.
            modelService.addReferencePoint(new ReferencePoint(referencePointId));
            for (Position position : Elements.of(axis.allMapPositions())) {
                // Map model ids come from the same mapper, keyed by the map's uuid.
                long mapId = domainToModelIdMapper.getOrCreateModelId(position.getMap().getId().toUuid());
                modelService.addMapProjection(new MapProjection(referencePointId,
                        new MapPoint(mapId, position.getPoint().getX(), position.getPoint().getY())));
            }
        }
    }
}
