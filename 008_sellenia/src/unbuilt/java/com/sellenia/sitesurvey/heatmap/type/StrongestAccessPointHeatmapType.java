/*
 * Defines the strongest access point heatmap type, whose levels come from AccessPointLevelsFactory
 * instead of a fixed scale. The factory is built from the access point repository, the radio id
 * manager and the measurement selection. Both updateLevels and createHeatmap ask it for new levels
 * in the translucent blue, yellow and red range. createHeatmap passes those levels, the level area
 * list and the radio id manager to HeatmapTrimmer, which builds the heatmap for the list's map
 * under this type's name.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.selection.MeasurementSelection;

import java.awt.Color;
import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType=PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed=true)
public class StrongestAccessPointHeatmapType extends BaseHeatmapType {

    /**
     * This field is package-private and used for every levels request, so all levels from this
     * type use the same translucent colors.
     */
    static final ColorRange COLOR_RANGE = ColorRange.createTranslucent(Color.BLUE, Color.YELLOW, Color.RED);
    public static final String NAME = Messages.getString("StrongestAccessPointHeatmapType.Name");
    
    private final AccessPointLevelsFactory levelsFactory;
    /**
     * The radio id manager is used by the trimmer, returned by getRadioIdManager, and also passed
     * to the levels factory.
     */
    private final IdManager<Radio> radioIdManager;

    public StrongestAccessPointHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel optionsModel,
            CompositeAccessPointRepository compositeAccessPointRepository,
            IdManager<Radio> radioIdManager,
            MeasurementSelection measurementSelection) {
        
        // The base class holds Levels.EMPTY. This type's levels come from levelsFactory on each
        // request, so getLevels() inherited from the base does not return them.
        super(NAME, Levels.EMPTY, "StrongestAP", defaultMode, optionsModel);
        this.radioIdManager = radioIdManager;
        levelsFactory = new AccessPointLevelsFactory(compositeAccessPointRepository,
                radioIdManager, measurementSelection);
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format( 
                Messages.getString("StrongestAccessPointHeatmapType.TooltipText"),
                Messages.getString("StrongestAccessPointHeatmapType.MainDescriptionBody")
                );
    }
    
    @Override
    public String getReportDescription() {
        return Messages.getString("StrongestAccessPointHeatmapType.MainDescriptionBody");
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // New levels are requested from the factory on every call rather than cached in a field.
        visualizationLevels.setStrongestAccessPointLevels(levelsFactory.create(COLOR_RANGE));
    }
    
    @Override
    public Heatmap createHeatmap(LevelAreaList levelAreaList) {
        // The factory is asked again here, independently of updateLevels, so the heatmap does not
        // reuse levels from an earlier update.
        Levels fullLevels = levelsFactory.create(COLOR_RANGE);
        // The trimmer gets the full levels together with the radio id manager and the level area
        // list, and builds the result from them.
        HeatmapTrimmer trimmer = new HeatmapTrimmer(levelAreaList, fullLevels, radioIdManager);
        return trimmer.createHeatmap(getName(), levelAreaList.getMap());
    }
    
    public IdManager<Radio> getRadioIdManager() {
        return radioIdManager;
    }
}
