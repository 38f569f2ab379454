/*
 * Implements a heatmap type that always reports itself empty and can never be created. All of its
 * configuration and level hooks do nothing, its user options are an empty set, and it has no input
 * provider. Any two instances of exactly this class are equal and share one constant hash code.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.Map;

public class EmptyHeatmapType extends AbstractHeatmapType {
    
    public static final String LOCALIZATION_KEY = "EmptyHeatmapType.Name";
    
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public EmptyHeatmapType() {
        super(NAME, UNTRANSLATED_NAME);
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash is consistent with equals, which treats all instances of this class as
        // equal.
        return 0;
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter visualizationProblemReporter) {
        // Refuses whatever the ability is; the problem reporter is never used.
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        // Compares exact classes, so an instance of a subclass never equals an instance of this
        // class.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        
        return true;
    }

    @Override
    public String getPersistentName() {
        return "Empty";
    }

	@Override
	public void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> options) {
	}

	@Override
	public SupportedVisualizationOptions getEndUserConfigurableOptions() {
		// An empty set, so no options are offered to the end user.
		return new SupportedVisualizationOptionsSet();
	}
	
	@Override
	public void updateLevels(Range[] ranges) {
	}
	
	@Override
	public void configure(VisualizationVariableDefinition option, VisualizationVariableValue value) {
	}
	
	@Override
	public void preProcessConfigure() {
	}
	
	@Override
	public void postProcessConfigure() {
	}
    
	@Override
	public void cleanupConfigure() {
	}
	
	@Override
	public HeatmapInputProvider getHeatmapInputProvider() {
		// Returns null, so callers going through HeatmapType have to cope with a missing provider.
		return null;
	}
	
	@Override
	protected int getAlpha() {
		return 179;
	}
	
	@Override
	public void setLevels(Levels levels) {
	}
}
