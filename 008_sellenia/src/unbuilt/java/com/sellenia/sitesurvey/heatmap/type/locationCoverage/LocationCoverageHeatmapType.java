/*
 * Sets up a heatmap type with four coverage levels: excellent, good, moderate and low. Each level
 * is tied to requirements on how many access points are present and how strong their signal is.
 * createLocationCoverageLevels builds the levels through LocationCoverageLevelBuilder and
 * Requirements. DefaultLocationCoverageLevels then turns them into heatmap levels for the base
 * class. The same build runs at construction and again on each updateLevels call, which also hands
 * the level set to VisualizationLevels.
 */
package com.sellenia.sitesurvey.heatmap.type.locationCoverage;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Messages;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
public class LocationCoverageHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("LocationCoverageHeatmapType.Name");

    static final String LOW = Messages.getString("LocationCoverageHeatmapType.Low");
    static final String LOW_VERBOSE = Messages.getString("LocationCoverageHeatmapType.LowVerbose");

    static final String MODERATE = Messages.getString("LocationCoverageHeatmapType.Moderate");
    static final String MODERATE_VERBOSE = Messages.getString("LocationCoverageHeatmapType.ModerateVerbose");

    static final String GOOD = Messages.getString("LocationCoverageHeatmapType.Good");
    static final String GOOD_VERBOSE = Messages.getString("LocationCoverageHeatmapType.GoodVerbose");

    static final String EXCELLENT = Messages.getString("LocationCoverageHeatmapType.Excellent");
    static final String EXCELLENT_VERBOSE = Messages.getString("LocationCoverageHeatmapType.ExcellentVerbose");

    /**
     * Field initializers run only after the super constructor returns, so this value does not
     * exist yet while super runs. updateLevels builds its own copy and leaves this field as it is.
     */
    private DefaultLocationCoverageLevels locationCoverageLevels = createLocationCoverageLevels();

    public LocationCoverageHeatmapType(VisualizationMode mode, VisualizationOptionsModel visualizationOptionsModel) {
        // An empty level set is passed as a placeholder because the field above is not yet set
        // here; setLevels replaces it on the next line.
        super(NAME, Levels.EMPTY, "DominantSignalOverlapVisualization", mode, visualizationOptionsModel);
        setLevels(locationCoverageLevels.createHeatmapLevels());
    }

    private static DefaultLocationCoverageLevels createLocationCoverageLevels() {
        // Levels are appended from excellent down to low, and DefaultLocationCoverageLevels
        // receives them in that order.
        List<LocationCoverageLevel> levels = new ArrayList<>();

        LocationCoverageLevelBuilder excellent = level(EXCELLENT, EXCELLENT_VERBOSE, Color.GREEN);
        // Each Requirements is an anonymous subclass whose instance initializer (the inner braces)
        // records the access-point rules. This level gets two separate requirement sets, one per
        // isSatisfiedBy call.
        excellent.isSatisfiedBy(new Requirements() {{ accessPoints(1).signalStrenghtAtLeast(-40); }});
        excellent.isSatisfiedBy(new Requirements() {{ accessPoints(1).signalStrenghtAtLeast(-55); accessPoints(2).signalStrenghtAtLeast(-75); }});
        levels.add(excellent.getResult());

        LocationCoverageLevelBuilder good = level(GOOD, GOOD_VERBOSE, Color.YELLOW);
        good.isSatisfiedBy(new Requirements() {{ accessPoints(1).signalStrenghtAtLeast(-62); accessPoints(2).signalStrenghtAtLeast(-75); }});
        levels.add(good.getResult());

        LocationCoverageLevelBuilder moderate = level(MODERATE, MODERATE_VERBOSE, Color.ORANGE);
        moderate.isSatisfiedBy(new Requirements() {{  accessPoints(3).signalStrenghtAtLeast(-75); }});
        levels.add(moderate.getResult());

        // Low takes Requirements.anything(), so it comes last as the level with no signal rule.
        LocationCoverageLevelBuilder low = level(LOW, LOW_VERBOSE, new Color(210, 105, 30));
        low.isSatisfiedBy(Requirements.anything());
        levels.add(low.getResult());

        return new DefaultLocationCoverageLevels(levels);
    }

    private static LocationCoverageLevelBuilder level(String description, String verboseDescription, Color color) {
        return new LocationCoverageLevelBuilder(description, verboseDescription, color);
    }

    @Override
    public void updateLevels(final VisualizationLevels visualizationLevels) {
        // A fresh level set is built on every call, and the same set is both installed as heatmap
        // levels and passed on as overlap ranges.
        DefaultLocationCoverageLevels locationCoverageLevels = createLocationCoverageLevels();
        setLevels(locationCoverageLevels.createHeatmapLevels());
        visualizationLevels.setDominantSignalOverlapRanges(locationCoverageLevels);
    }

    @Override
    public String getHTMLDescription() {
        // The tooltip template receives the main description body as its argument, while
        // getReportDescription returns that body alone.
        return MessageFormat.format(Messages.getString("LocationCoverageHeatmapType.ToolTipText"),
                Messages.getString("LocationCoverageHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("LocationCoverageHeatmapType.MainDescriptionBody");
    }

}
