/*
 * Builds a pass/fail heatmap type on top of the requirement-based base class. The constructor
 * gives the base a two-valued level set, labelled with the localized Fail and Pass texts, and the
 * visualization key "applicationRequirements". updateLevels then publishes those binary levels to
 * the shared visualization levels. Both descriptions are read from message keys under the
 * NetworkHealthHeatmapType prefix.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.sitesurvey.heatmap.NetworkRequirementDependent;
import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.Messages;
import com.sellenia.sitesurvey.heatmap.type.RequirementBasedHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
@NetworkRequirementDependent
public class ApplicationHealthHeatmapType extends RequirementBasedHeatmapType {

    /**
     * Resolved once, when the class is initialized, and then passed to the superclass as the type
     * name.
     */
    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.ApplicationHealthHeatmapTypeName"); //$NON-NLS-1$

    public ApplicationHealthHeatmapType(VisualizationMode defaultMode,
                                        VisualizationOptionsModel visualizationOptionsModel,
                                        RequirementsService requirementsService) {
        // createLevels is static because no instance method can run before the superclass
        // constructor.
        super(NAME,
              createLevels(),
              "applicationRequirements", //$NON-NLS-1$
              defaultMode,
              visualizationOptionsModel,
              requirementsService);
    }

    private static Levels createLevels() {
        // BinaryUnitFormat takes the labels by position, Fail first and Pass second, so keep this
        // order when editing.
        return Levels.createBinary(new BinaryUnitFormat(Messages.getString("NetworkHealthHeatmapType.Fail"), //$NON-NLS-1$
                                                        Messages.getString("NetworkHealthHeatmapType.Pass" //$NON-NLS-1$
                                                        )));
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // Uses the binary slot, not a numeric one, to match the two-level set built by
        // createLevels.
        visualizationLevels.setBinaryLevels(getLevels());
    }

    @Override
    public String getHTMLDescription() {
        // The tooltip text is a MessageFormat pattern, and the main description body fills its
        // placeholder, so the tooltip and the report share the same body.
        return MessageFormat.format(Messages.getString("NetworkHealthHeatmapType.ToolTipText"), //$NON-NLS-1$
                                    Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody" //$NON-NLS-1$
                                    ));
    }
    
    @Override
    public String getReportDescription() {
        // The report gets only the body, without the tooltip wrapper.
        return Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }
}
