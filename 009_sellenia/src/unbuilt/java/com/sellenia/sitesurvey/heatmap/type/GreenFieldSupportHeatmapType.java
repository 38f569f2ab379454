/*
 * Defines a heatmap type with two levels, off and on, whose tooltip texts are localized strings.
 * Its only option beyond the base visualization variables is the target radios. It passes
 * "greenFieldSupported" to the superclass as its visualization type string and uses
 * "GreenFieldSupport" as its persistent name.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType=ModelServiceType.PER_MAP)
public class GreenFieldSupportHeatmapType extends BaseHeatmapType {


	public static final String LOCALIZATION_KEY = "GreenFieldSupportHeatmapType.GreenFieldSupportName";

	public static final String NAME = Messages.getString(LOCALIZATION_KEY);
	public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

	public GreenFieldSupportHeatmapType(HeatmapInputProvider heatmapInputProvider,
    		VisualizationUpdaterConfiguration updaterConfiguration) {
        // createLevels must be static because it runs as a constructor argument, before the
        // instance exists.
        super(NAME, UNTRANSLATED_NAME, createLevels(), "greenFieldSupported", heatmapInputProvider, updaterConfiguration);
    }
	
	@Override
	public SupportedVisualizationOptions getSupportedVisualizationOptions() {
		// Adds target radios to the base variables and nothing else.
		return new SupportedVisualizationOptionsSet(getVisualizationVariables())
				.add(ApplicationVisualizationVariables.TARGET_RADIOS);
	}
    
    private static Levels createLevels() {
        // The off text is passed first and the on text second to the binary unit format.
        return DefaultLevels.createBinary(new BinaryUnitFormat(
                Messages.getString("OffTooltipText"),
                Messages.getString("OnTooltipText"))
        );
    }

    @Override
    public String getHTMLDescription() {
        // A tooltip pattern filled with the main description body; getReportDescription returns
        // that body without the pattern.
        final String formatString = Messages.getString("GreenFieldSupportHeatmapType.TooltipFormat");
        return MessageFormat.format(formatString, Messages.getString("GreenFieldSupportHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("GreenFieldSupportHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Differs in spelling and case from the "greenFieldSupported" string passed to super.
        return "GreenFieldSupport";
    }
}
