/*
 * Supplies heatmap visualization options from the requirement that RequirementsService currently
 * reports as active. The adapter, network load and noise type are read from that requirement
 * directly. The minimum data rate and the signal strength limit are set only when one of its
 * criteria uses the matching measurement function. Every override asks the service again, so a
 * change of active requirement is picked up at the next options update without rebuilding this
 * object.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationOptions;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.requirements.SignalToNoiseRatioFunction;
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.util.Iterator;

public class RequirementBasedHeatmapType extends BaseHeatmapType {

    /**
     * This field is protected so subclasses can reach the same service. Each override queries it
     * afresh rather than caching the requirement.
     */
    protected final RequirementsService requirementsService;
    
    public RequirementBasedHeatmapType(String name, Levels levels, String visualizationTypeName, VisualizationMode defaultMode,
            VisualizationOptionsModel visualizationOptionsModel, RequirementsService requirementsService) {
        super(name, levels, visualizationTypeName, defaultMode, visualizationOptionsModel);
        this.requirementsService = requirementsService;
    }
    
    @Override
    protected WlanAdapter getCurrentlySelectedAdapter() {
        return requirementsService.getActiveRequirement().getAdapter();
    }
    
    @Override
    protected void updateNetworkLoad(VisualizationOptions options) {
        options.setNetworkLoad(getCurrentlyActiveNetworkLoad());
    }
    
    @Override
    protected void updateMinimumDataRate(VisualizationOptions options) {
        // Only the presence of a signal-to-noise criterion matters here; the function instance
        // found is not read further.
        final SignalToNoiseRatioFunction signalToNoiseRatioFunction = (SignalToNoiseRatioFunction) findFunction(SignalToNoiseRatioFunction.class) ;
        if (signalToNoiseRatioFunction == null) {
            // With no such criterion the minimum data rate option is left untouched and keeps
            // whatever value it already had.
            return;
        }
        // The value set is a fixed constant from SignalToNoiseRatioFunction, not a value taken
        // from the requirement.
        options.setMinimumDataRate(SignalToNoiseRatioFunction.LOWEST_SENSITIVITY_DATA_RATE);
    }    
    
    @Override
    protected void updateSignalStrengthLimit(VisualizationOptions options) {
    	final NumberOfAccessPointsFunction numberOfAccessPointsFunction = (NumberOfAccessPointsFunction) findFunction(NumberOfAccessPointsFunction.class);
    	if (numberOfAccessPointsFunction == null) {
    		// Without a number-of-access-points criterion the signal strength limit stays as it
    		// was. Otherwise the function's dBm power limit is copied.
    		return;
    	}
    	options.setSignalStrengthLimit(numberOfAccessPointsFunction.getPowerLimitDBm());
    }

    @Override
    protected void updateNoiseTypeOption(VisualizationOptions options) {
        options.setNoiseType(requirementsService.getActiveRequirement().getNoiseType());
    }
    
    /**
     * Matching compares runtime classes with equals, so a subclass of the requested class does not
     * match. When several criteria share the class, the first one from the iterator wins, and null
     * means none matched.
     */
    private MeasurementListFunction<?> findFunction(Class<? extends MeasurementListFunction<?>> functionKlass) {
        final Requirement requirement = requirementsService.getActiveRequirement();

        for (final Iterator<RequirementCriterion<?>> criterionIter = requirement.allCriteria(); criterionIter.hasNext();) {
            final RequirementCriterion<?> criterion = criterionIter.next();
            final MeasurementListFunction<?> function = criterion.getMeasurementListFunction();
            if (function.getClass().equals(functionKlass)) {
                return function;
            }
        }
        return null;
    }
    
    private Percentage getCurrentlyActiveNetworkLoad() {
        return requirementsService.getActiveRequirement().getNetworkLoad();
    }
}
