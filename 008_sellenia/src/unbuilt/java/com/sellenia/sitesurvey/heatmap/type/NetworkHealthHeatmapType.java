/*
 * Pass/fail heatmap type for the network requirement, built on RequirementBasedHeatmapType with
 * the given RequirementsService. Its levels are binary, labelled with the localized Fail and Pass
 * texts, and are registered as binary levels. The annotations mark it as needing a per-map
 * positioning model service, with fast initialisation allowed, and as dependent on network
 * requirements.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.NetworkRequirementDependent;
import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
@NetworkRequirementDependent
public class NetworkHealthHeatmapType extends RequirementBasedHeatmapType {
    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.NetworkHealthHeatmapTypeName");

    public NetworkHealthHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel visualizationOptionsModel,
            RequirementsService requirementsService) {
        super(NAME, createLevels(), "networkRequirements", defaultMode, visualizationOptionsModel, requirementsService);
    }

    private static Levels createLevels() {
        // The labels are passed in the order Fail, then Pass, which is the order BinaryUnitFormat
        // receives them in.
        return Levels.createBinary(new BinaryUnitFormat(Messages.getString("NetworkHealthHeatmapType.Fail"),
                Messages.getString("NetworkHealthHeatmapType.Pass")));
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setBinaryLevels(getLevels());
    }

    @Override
    public String getHTMLDescription() {
        // Placeholder {0} of the tooltip template receives the main body, which
        // getReportDescription also returns on its own.
        return MessageFormat.format(Messages.getString("NetworkHealthHeatmapType.ToolTipText"),
                Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody");
    }
}
