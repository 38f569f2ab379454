/*
 * Holds the state shared by the concrete heatmap types: a fixed default Levels with an optional
 * override, the input provider, the updater configuration, and a map of configured visualization
 * variable values. A configuration pass runs preProcessConfigure to clear the map, then configure
 * calls that record values through doConfigure, then postProcessConfigure, which hands off to a
 * subclass hook; cleanupConfigure clears the map again. doConfigure sends external and internal
 * variables to the updater configuration, and application variables to a subclass hook or else to
 * the variable's handler. getConfiguration prefers the updater's value over the local map, while
 * getAlpha reads opacity from the map only.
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

import org.apache.log4j.Logger;

/**
 * Common base class for all the concrete heatmap type classes.
 *
 */
public abstract class BaseHeatmapType extends AbstractHeatmapType {
    /**
     * Public and static, so subclasses log to it as well; its category name is a fixed string and
     * does not come from this class.
     */
    public static final Logger logger = Logger.getLogger("com.sellenia.visualization.administration");

    private final String visualizationTypeName;

    private final Levels defaultLevels;

    /**
     * Override set by setLevels or setLevelsOnly; while it is null, getLevels falls back to
     * defaultLevels, and resetLevels puts it back to null.
     */
    private Levels levels = null;

    /**
     * Values recorded by doConfigure during the current pass, including explicit nulls; the batch
     * configure uses key presence to skip options already set, and preProcessConfigure and
     * cleanupConfigure empty it.
     */
    private final Map<VisualizationVariableDefinition, VisualizationVariableValue> configMap = new HashMap<>();

    private HeatmapInputProvider heatmapInputDataProvider;

    private VisualizationUpdaterConfiguration visualizationUpdaterConfiguration;

    public BaseHeatmapType(String name, Levels defaultLevels, String visualizationTypeName,
            HeatmapInputProvider heatmapInputDataProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(name);
        this.defaultLevels = defaultLevels;
        this.visualizationTypeName = visualizationTypeName;
        this.heatmapInputDataProvider = heatmapInputDataProvider;
        this.visualizationUpdaterConfiguration = visualizationUpdaterConfiguration;
    }

    @Override
    protected int getAlpha() {
        VisualizationVariableValue value = this.configMap.get(ApplicationVisualizationVariables.VISUALIZATION_OPACITY);
        final int alpha;
        // Falls back to alpha 180 when no opacity is in the map, for example before any configure
        // call or after cleanupConfigure has cleared it.
        if (value == null) {
            logger.warn("Opacity has not been configured.");
            alpha = 180;
        } else {
            // The stored value is handed to Opacity through its string form, and Opacity derives
            // the alpha from it.
            Opacity opacity = new Opacity(value.toString());
            alpha = opacity.getAlpha();
        }
        return alpha;
    }

    @Override
    public void setLevels(Levels levels) {
        // The levels are stored first, and must be non-null because getUnitFormat is then called
        // on them.
        setLevelsOnly(levels);
        final UnitFormat unitFormat = levels.getUnitFormat();
        if (unitFormat != null) {
            // Pushes the provider's active requirement into the unit format, which needs a
            // non-null input provider; a subclass whose provider is null calls setLevelsOnly
            // instead.
            unitFormat.setGlobalRequirement(getHeatmapInputProvider().getActiveRequirement());
        }
    }

    /**
     * A separate method to set the levels without processing the requirements as well.
     */
    protected void setLevelsOnly(Levels levels) {
        this.levels = levels;
    }

    @Override
    public Levels getDefaultLevels() {
        return this.defaultLevels;
    }

    @Override
    public Levels getLevels() {
        // Returns the override when one is set, otherwise the defaults given to the constructor.
        return this.levels != null ? this.levels : this.defaultLevels;
    }

    @Override
    public void resetLevels() {
        this.levels = null;
    }

    @Override
    public void updateLevels(Range[] ranges) {
        // Leaves the levels held here unchanged; the ranges go to the updater configuration, keyed
        // by this type's visualization type name.
        visualizationUpdaterConfiguration.setLevels(getVisualizationTypeName(), ranges);
    }

    @Override
    public UnitFormat getUnitFormat() {
        // Goes through getLevels, so it reflects the override when one is set.
        return getLevels().getUnitFormat();
    }

    @Override
    public String getVisualizationTypeName() {
        return visualizationTypeName;
    }

    public VisualizationUpdaterConfiguration getVisualizationUpdaterConfiguration() {
        return visualizationUpdaterConfiguration;
    }

    @Override
    public HeatmapInputProvider getHeatmapInputProvider() {
        return heatmapInputDataProvider;
    }

    public SupportedVisualizationOptions getVisualizationVariables() {
        // Looks up the options for this type name in the updater configuration and wraps them in a
        // new set, which subclasses extend with add calls in getSupportedVisualizationOptions.
        final SupportedVisualizationOptions mode = this.visualizationUpdaterConfiguration
                .getSupportedOptions(this.visualizationTypeName);
        final SupportedVisualizationOptionsSet options = new SupportedVisualizationOptionsSet(mode);
        return options;
    }

    @Override
    public void configure(VisualizationVariableDefinition option, VisualizationVariableValue value) {
        // Options outside the supported set are dropped without a warning and are never recorded
        // in the config map.
        if (getSupportedVisualizationOptions().isSupported(option)) {
            doConfigure(option, value);
        }
    }

    /**
     * Configure all end user configurable options not already configured, using the given values
     * or, where missing, the defaults.
     */
    @Override
    public void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> options) {
        final SupportedVisualizationOptions alluserOptions = getEndUserConfigurableOptions();
        // Use natural ordering.
        final List<VisualizationVariableDefinition> sorted = new ArrayList<>(Arrays.asList(alluserOptions.getOptions()));
        // Sorting makes doConfigure run in the definitions' natural order rather than in the set's
        // iteration order.
        Collections.sort(sorted);

        for (VisualizationVariableDefinition option : sorted) {
            // Options already in the map, such as one set by a single-option configure call
            // earlier in the same pass, keep their value.
            if (this.configMap.containsKey(option)) {
                continue;
            }
            VisualizationVariableValue value = options.get(option);
            // A missing entry, or one mapped to null in the given map, falls back to the default
            // from the end-user option set.
            if (value == null) {
                value = alluserOptions.getDefault(option);
            }
            doConfigure(option, value);
        }
    }

    @Override
    public void preProcessConfigure() {
        // Must run before a pass, or the batch configure would skip options still left over from
        // the previous pass.
        this.configMap.clear();
    }

    @Override
    public void cleanupConfigure() {
        // After this, getAlpha falls back to its fixed alpha until opacity is configured again.
        this.configMap.clear();
    }

    /**
     * @return set of visualization variable options supported by this visualization type.
     */
    public abstract SupportedVisualizationOptions getSupportedVisualizationOptions();

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptions() {
        /**
         * First filter on application and external variables.
         */
        final SupportedVisualizationOptionsSet endUserConfigurables = filter(getSupportedVisualizationOptions(),
                new Specification<VisualizationVariableDefinition>() {
                    public boolean matches(VisualizationVariableDefinition option) {
                        // Keeps only application and external definitions from the supported set,
                        // dropping every other definition.
                        return option.isApplication() || option.isExternal();
                    }
                });
        // The application variables added from here on are offered for every type, whether or not
        // the subclass lists them; these first five are added without an explicit default here.
        endUserConfigurables.add(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_METERS);
        endUserConfigurables.add(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_FEET);
        endUserConfigurables.add(ApplicationVisualizationVariables.PREDICTION_ENABLED_MODE);
        endUserConfigurables.add(ApplicationVisualizationVariables.PREDICTION_MODE);
        endUserConfigurables.add(ApplicationVisualizationVariables.GRANULARITY_MODE);
        // Opacity gets its default from Opacity and a validator limited to 0..100.
        endUserConfigurables.add(ApplicationVisualizationVariables.VISUALIZATION_OPACITY,
                new VisualizationVariableFloatType.FloatTypeValue(Opacity.DEFAULT_OPACITY_VALUE),
                VisualizationVariableFloatType.FloatValidator.create(0, 100f));
        // Visualization mode defaults to the smooth mode.
        endUserConfigurables.add(ApplicationVisualizationVariables.VISUALIZATION_MODE,
                new VisualizationModeEnumType().valueOf(VisualizationModeEnum.SMOOTH));
        return endUserConfigurables;
    }

    private SupportedVisualizationOptionsSet filter(SupportedVisualizationOptions source,
            Specification<VisualizationVariableDefinition> filterSpecification) {
        // Builds a new set holding only the matching options, each with the source's default.
        final SupportedVisualizationOptionsSet filtered = new SupportedVisualizationOptionsSet();
        for (VisualizationVariableDefinition option : source.getOptions()) {
            // A null specification keeps every option, along with the source's default and validation.
            if (filterSpecification == null || filterSpecification.matches(option)) {
                // The validator lambda keeps a reference to the source set and checks each value
                // against it when it is called.
                filtered.add(option, source.getDefault(option), value -> source.validate(option, value));
            }
        }
        return filtered;
    }

    /**
     * Ensure configuration an {@link VisualizationVariableDefinition}, validate the preconditions,
     * and post-process consistently.
     *
     * @param option
     * @param value
     */
    final protected void doConfigure(final VisualizationVariableDefinition option,
            final VisualizationVariableValue value) {

        // The guard builds the concatenated message only when debug logging is on.
        if (logger.isDebugEnabled()) {
            logger.debug("doConfigure(" + option + ":" + value);
        }

        // Ensure the null-ness of the resulting value is not intrepreted as
        // implicitely using
        // the default value also when a value has explicitely been configured for
        // the option.
        this.configMap.put(option, value);

        // Kinds are tested in order, external or internal first and then application; a definition
        // of neither kind is only recorded in the map.
        if (option.isExternal() || option.isInternal()) {
            /**
             * External and internal variables are configured on the visualization updater.
             */
            getVisualizationUpdaterConfiguration().configure(option, value);
        } else if (option.isApplication()) {
            final boolean success = applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(option, value);
            /**
             * Apply the handler configuration only if any heatmap specific configuration hasn't
             * succeeded.
             */
            if (!success) {
                // The handler is optional; when the hook returns false and there is no handler,
                // the value is only recorded in the map.
                if (option.getHandler().isPresent()) {
                    // The cast needs any handler on an application variable to be an
                    // ApplicationVariableHandler, or it throws ClassCastException.
                    final ApplicationVariableHandler handler = (ApplicationVariableHandler) option.getHandler().get();
                    // The handler gets the input provider field itself rather than the
                    // getHeatmapInputProvider override, together with the updater configuration
                    // and the result of getViewAsType.
                    handler.configure(option, value, heatmapInputDataProvider, visualizationUpdaterConfiguration, getViewAsType());
                }
            }
        }
    }

    /**
     * Override to apply heatmap specific configuration for an application level variable.
     * Returning true skips the variable's application handler.
     *
     * @param option
     * @param value
     * @return success on true, otherwise false.
     */
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
            VisualizationVariableDefinition option, VisualizationVariableValue value) {

        // By default nothing is handled here, so each application variable goes to its handler
        // when it has one.
        return false;
    }

    @Override
    final public void postProcessConfigure() {
        // Final, so subclasses customize this step through
        // applyHeatmapSpecificPostprocessConfigure, which does nothing by default.
        applyHeatmapSpecificPostprocessConfigure();
    }

    /**
     * Post-process any heatmap specific configuration.
     */
    public void applyHeatmapSpecificPostprocessConfigure() {
    }

    @SuppressWarnings("unchecked")
    public <V extends VisualizationVariableValue> V getConfiguration(VisualizationVariableDefinition option) {
        /**
         * Probe visualization updater before probing local configuration map.
         */
        final VisualizationVariableValue value = this.visualizationUpdaterConfiguration.getConfiguredValue(option);
        // A non-null updater value wins even over a value set locally, so the map is read only
        // when the updater returns null.
        if (value != null) {
            // The cast to V is unchecked; a caller expecting the wrong value type gets a
            // ClassCastException where it assigns the result.
            return (V) value;
        }
        // Returns null both when the option was never configured and when it was configured with
        // null.
        return (V) this.configMap.get(option);
    }
}
