/*
 * Builds access-point levels for the currently selected measurements. Radios in the repository
 * that contain matching measurements become one level each, bounded by their numeric ids from the
 * IdManager. The levels use an AccessPointUnitFormat over the same IdManager and the caller's
 * color range. With no matching radio, the shared empty levels are returned.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.unitformat.AccessPointUnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.selection.MeasurementSelection;

import java.util.ArrayList;
import java.util.List;

public class AccessPointLevelsFactory {

    private final CompositeAccessPointRepository repository;
    private final IdManager<Radio> radioIdManager;
    private final MeasurementSelection measurementSelection;

    public AccessPointLevelsFactory(CompositeAccessPointRepository repository,
            IdManager<Radio> radioIdManager,
            MeasurementSelection measurementSelection) {
        this.repository = repository;
        this.radioIdManager = radioIdManager;
        this.measurementSelection = measurementSelection;
    }
    
    public Levels create(ColorRange colorRange) {
        List<Radio> radios = selectedRadios();
        if (radios.isEmpty()) {
            return Levels.EMPTY;
        }
        return new Levels(
                createIdLimits(radios),
                colorRange,
                new AccessPointUnitFormat(radioIdManager));
    }

    private FreeLimits createIdLimits(List<Radio> accessPoints) {
        return new FreeLimits(createIdLimitValues(accessPoints));
    }

    /**
     * Adds one limit per radio id in repository order, then a closing limit one above the last id,
     * so ids 3, 7, 12 give [3, 7, 12, 13]. The ids are not sorted, so the closing limit follows
     * the last radio returned, not the largest id.
     */
    private List<Double> createIdLimitValues(List<Radio> accessPoints) {
        List<Double> results = new ArrayList<>();
        for (Radio each : accessPoints) {
            results.add(accessPointId(each));
        }
        if (!results.isEmpty()) {
            double lastId = results.get(results.size() - 1);
            results.add(lastId + 1.0d);
        }
        return results;
    }

    private double accessPointId(Radio each) {
        return radioIdManager.getId(each);
    }

    private List<Radio> selectedRadios() {
        return CollectionUtils.listFrom(
                repository.findAllRadios(withSelectedMeasurements()));
    }

    private Specification<Radio> withSelectedMeasurements() {
        return new Specification<Radio>() {
            @Override
            public boolean matches(Radio accessPoint) {
                // getSpecification is called for every radio tested, so the filter follows the
                // measurement selection that is current when create runs.
                return accessPoint.containsMatchingMeasurements(
                        measurementSelection.getSpecification());
            }
        };
    }

}
