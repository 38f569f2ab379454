/*
 * Keeps a composite graphics element in step with the coverage areas of the map currently shown by
 * the presentation model. create() builds the mapper and calls start with the presentation model
 * and the repository, cast to the raw Repository type. updateGraphics clears the root and adds one
 * element per coverage area on the current map, each made by a factory bound to the presentation
 * model's transform.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.repository.Repository;
import com.sellenia.ui.graphics.AbstractGraphicsMapper;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;

public class CoverageAreaGraphicsMapper extends AbstractGraphicsMapper {

    private final CoverageAreaRepository repository;
    private final CoverageAreaGraphicsElementFactory graphicsElementFactory;
    private final CompositeGraphicsElement graphicsRoot;
    private final MapPresentationModel mapPresentationModel;

    public CoverageAreaGraphicsMapper(CoverageAreaRepository repository, MapPresentationModel mapPresentationModel) {
        this.repository = repository;
        this.mapPresentationModel = mapPresentationModel;
        // The factory receives the transform object returned here at construction; the
        // presentation model is not asked for it again.
        this.graphicsElementFactory = new DefaultCoverageAreaGraphicsElementFactory(this.mapPresentationModel.getTransform());
        this.graphicsRoot = new CompositeGraphicsElement();
    }

    public static CoverageAreaGraphicsMapper create(CoverageAreaRepository repository, MapPresentationModel mapPresentationModel) {
        CoverageAreaGraphicsMapper result = new CoverageAreaGraphicsMapper(repository, mapPresentationModel);
        result.start(mapPresentationModel, (Repository) repository);
        return result;
    }

    public GraphicsElement getGraphics() {
        return graphicsRoot;
    }

    public void updateGraphics() {
        // Rebuilding from scratch means elements for areas that were removed or moved to another
        // map disappear; the current map is read from the presentation model for each candidate
        // tested.
        graphicsRoot.removeAll();
        for (CoverageArea each : Elements.of(repository.findAll(new Specification<CoverageArea>() {
            public boolean matches(CoverageArea candidate) {
                return candidate.getArea().getMap().equals(mapPresentationModel.getMap());
            }
        }))) {
            graphicsRoot.add(graphicsElementFactory.create(each));
        }
    }

}
