/*
 * Base for heatmap types that keeps per-type level state and a local map of configured values, and
 * forwards settings to a shared VisualizationUpdaterConfiguration. A configuration pass runs in
 * order. preProcessConfigure clears the map. The configure calls store each value through
 * doConfigure, which sends external and internal variables to the updater and application
 * variables to a subclass hook or the variable's handler. postProcessConfigure runs the subclass
 * hook, and cleanupConfigure clears the map again. getLevels falls back to the constructor's
 * defaults until setLevels supplies others.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.ApplicationVariableHandler;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseHeatmapType extends AbstractHeatmapType {

    public static final Logger logger = LoggerFactory.getLogger("com.sellenia.visualization.administration");

    private final Levels defaultLevels;
    private final String visualizationTypeName;
    private Levels levels = null;
    /**
     * Holds the values set in the current configuration pass. It is emptied at the start and end
     * of each pass, so once a pass ends, getAlpha and getConfiguration no longer see these values.
     */
    private final Map<VisualizationVariableDefinition, VisualizationVariableValue> configMap = new HashMap<>();
    private HeatmapInputProvider heatmapInputDataProvider;
    private VisualizationUpdaterConfiguration visualizationUpdaterConfiguration;

    public BaseHeatmapType(
    		String name,
    		String untranslatedName,
    		Levels defaultLevels,
    		String visualizationTypeName,
            HeatmapInputProvider heatmapInputDataProvider,
    		VisualizationUpdaterConfiguration visualizationUpdaterConfiguration
    ) {
        super(name, untranslatedName);
        this.defaultLevels = defaultLevels;
        this.visualizationTypeName = visualizationTypeName;
        this.heatmapInputDataProvider = heatmapInputDataProvider;
        this.visualizationUpdaterConfiguration = visualizationUpdaterConfiguration;
    }

    @Override
    protected int getAlpha() {
        // This fallback alpha applies whenever opacity is missing from the map, including after
        // cleanupConfigure has emptied it.
        int alpha = 179;
        VisualizationVariableValue opacityFactor = configMap.get(ApplicationVisualizationVariables.VISUALIZATION_OPACITY);
        if (opacityFactor == null) {
            logger.debug("Opacity has not been configured.");
        } else {
            // Opacity parses the value's string form. For example, a float value prints as text
            // and is converted to an alpha there.
            alpha =  new Opacity(opacityFactor.toString()).getAlpha();
        }
        return alpha;
    }

    @Override
    public void setLevels(Levels levels) {
        // levels must not be null, because getUnitFormat is called on it. A null unit format is
        // allowed and simply gets no global requirement.
        this.setLevelsOnly(levels);
        UnitFormat unitFormat = levels.getUnitFormat();
        if (unitFormat != null) {
        	unitFormat.setGlobalRequirement(getHeatmapInputProvider().getActiveRequirement());
        }
    }

	protected void setLevelsOnly(Levels levels) {
		this.levels = levels;
	}

    @Override
    public Levels getDefaultLevels() {
        return this.defaultLevels;
    }

    @Override
    public Levels getLevels() {
        // Null means no override is in place. resetLevels returns to this state, so the
        // constructor's defaults are used again.
        if (levels != null) {
            return levels;
        }
        return this.defaultLevels;
    }

    @Override
    public void resetLevels() {
        this.levels = null;
    }

    @Override
    public void updateLevels(Range[] ranges) {
		// This does not change the levels field. The ranges go to the updater under this type's
		// visualization type name.
		this.visualizationUpdaterConfiguration.setLevels(this.getVisualizationTypeName(), ranges);
    }

    @Override
    public UnitFormat getUnitFormat() {
        return this.getLevels().getUnitFormat();
    }

	@Override
	public String getVisualizationTypeName() {
		return visualizationTypeName;
	}

	public VisualizationUpdaterConfiguration getVisualizationUpdaterConfiguration() {
		return this.visualizationUpdaterConfiguration;
	}
	
	@Override
	public HeatmapInputProvider getHeatmapInputProvider() {
		return this.heatmapInputDataProvider;
	}

	public SupportedVisualizationOptions getVisualizationVariables() {
		// The inherited visualization field must be set before this runs, because its properties
		// decide whether NOISE_TYPE is added.
		SupportedVisualizationOptionsSet supportedVisualizationOptionsSet =
				new SupportedVisualizationOptionsSet(visualizationUpdaterConfiguration.getSupportedOptions(visualizationTypeName));
		if (this.visualization.getVisualizationProperties().supportsCommonSNRCalculation()) {
			supportedVisualizationOptionsSet.add(ApplicationVisualizationVariables.NOISE_TYPE);
		}
		return supportedVisualizationOptionsSet;
    }

    @Override
    public void configure(
        VisualizationVariableDefinition vc,
        VisualizationVariableValue value
    ) {
        // Definitions this type does not support are dropped without notice. The supported set is
        // rebuilt on every call.
        if (this.getSupportedVisualizationOptions().isSupported(vc)) {
            this.doConfigure(vc, value);
        }
    }

	@Override
	public void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> map) {
		// Works from the end-user options, not the full supported set. Sorting makes values apply
		// in the definitions' natural order, whatever order the map uses.
		SupportedVisualizationOptions supportedOptions = this.getEndUserConfigurableOptions();
		List<VisualizationVariableDefinition> list = new ArrayList<VisualizationVariableDefinition>(Arrays.asList(supportedOptions.getOptions()));
		Collections.sort(list);
		for (VisualizationVariableDefinition visualizationVariableDefinition : list) {
			// Values already set in this pass win over the map. For example, if configure(vc, x)
			// ran after preProcessConfigure, the map's entry for vc is ignored.
			if (this.configMap.containsKey(visualizationVariableDefinition)) {
				continue;
			}
			VisualizationVariableValue value = map.get(visualizationVariableDefinition);
			if (value == null) {
				// A missing or null entry falls back to the option's default, so every end-user
				// option is set once in each pass.
				value = supportedOptions.getDefault(visualizationVariableDefinition);
			}
			this.doConfigure(visualizationVariableDefinition, value);
		}
	}

	@Override
	public void preProcessConfigure() {
		this.configMap.clear();
	}

	@Override
	public void cleanupConfigure() {
		this.configMap.clear();
	}

    public abstract SupportedVisualizationOptions getSupportedVisualizationOptions();

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptions() {
        // Keeps the application and external variables, dropping internal ones. It then adds
        // options shared by every heatmap type.
        SupportedVisualizationOptionsSet filteredVisualizationOptions = this.filter(
        		this.getSupportedVisualizationOptions(),
        		new Specification<VisualizationVariableDefinition>() {
                    @Override
                    public boolean matches(VisualizationVariableDefinition vc) {
                        return vc.isApplication() || vc.isExternal();
                    }
                }
        		);
        filteredVisualizationOptions.add(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_METERS);
        filteredVisualizationOptions.add(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_FEET);
        filteredVisualizationOptions.add(ApplicationVisualizationVariables.PREDICTION_ENABLED_MODE);
        filteredVisualizationOptions.add(ApplicationVisualizationVariables.PREDICTION_MODE);
        filteredVisualizationOptions.add(ApplicationVisualizationVariables.GRANULARITY_MODE);
        // Opacity defaults to Opacity.DEFAULT_OPACITY_VALUE and accepts values from 0 to 100.
        filteredVisualizationOptions.add(ApplicationVisualizationVariables.VISUALIZATION_OPACITY,
                new VisualizationVariableFloatType.FloatTypeValue(Opacity.DEFAULT_OPACITY_VALUE),
                VisualizationVariableFloatType.FloatValidator.create(
                        0.0F,
                        100.0F
                )
        );
        // The visualization mode defaults to SMOOTH.
        filteredVisualizationOptions.add(ApplicationVisualizationVariables.VISUALIZATION_MODE,
            new VisualizationModeEnumType().valueOf(VisualizationModeEnum.SMOOTH));

        return filteredVisualizationOptions;
    }

    private SupportedVisualizationOptionsSet filter(SupportedVisualizationOptions all, Specification<VisualizationVariableDefinition> filter) {
        SupportedVisualizationOptionsSet ret = new SupportedVisualizationOptionsSet();
        for (VisualizationVariableDefinition vc : all.getOptions()) {
            // A null specification keeps every option. Each kept option carries its default from
            // the source set.
            if (filter == null || filter.matches(vc)) {
                ret.add(vc, all.getDefault(vc));
            }
        }
        return ret;
    }

    protected final void doConfigure(
        VisualizationVariableDefinition vc,
        VisualizationVariableValue value
    ) {
    	if (logger.isDebugEnabled()) {
    		logger.debug("doConfigure(" + vc + ":" + value);
    	}
        // The value is recorded before routing, so getConfiguration and getAlpha see it even when
        // no handler acts on it.
        this.configMap.put(vc, value);
        // External and internal variables go straight to the updater. Application variables reach
        // the updater only if the hook or the handler forwards them.
        if (vc.isExternal() || vc.isInternal()) {
            this.getVisualizationUpdaterConfiguration().configure(vc, value);
        } else if (vc.isApplication()) {
        	
        	// When the subclass hook returns true, the variable's handler is not called.
        	if (applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(vc, value)) {
        		return;
        	}
            
            // An application variable without a handler is only recorded in configMap.
            if (vc.getHandler().isPresent()) {
                ((ApplicationVariableHandler) vc.getHandler().get()).configure(vc, value, this.heatmapInputDataProvider, this.visualizationUpdaterConfiguration, this.getViewAsType());
            }
        }
    }

    /**
     * The default returns false, so a handler, when present, always runs. Overrides return true
     * for the variables they fully handle.
     */
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
    		VisualizationVariableDefinition vc, VisualizationVariableValue value) {
    	return false;
	}

	@Override
    public final void postProcessConfigure() {
    	applyHeatmapSpecificPostprocessConfigure();
    }
    
    public void applyHeatmapSpecificPostprocessConfigure() {
    	/*
    	 * Do nothing by default.
    	 */
    }

	public VisualizationVariableValue getConfiguration(VisualizationVariableDefinition definition) {
	    // The updater's value takes priority over the local map. Null from both means the
	    // definition is not configured.
	    VisualizationVariableValue configuredValue = this.visualizationUpdaterConfiguration.getConfiguredValue(definition);
	    if (configuredValue != null) {
	        return configuredValue;
	    }
	    return configMap.get(definition);
	}

}
