/*
 * Visualization registered under the name failReason that reuses RequirementsVisualization's area
 * computation and switch handling. It supplies its own FailReasonRangeListener, bound to this
 * instance, as the range listener. Both overrides only delegate to the superclass, so behaviour
 * changes belong there or in the listener.
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.VisualizationContentChangedListener;

public class FailReasonVisualization
    extends RequirementsVisualization
{
    private ConfigurableCalculatorSettings gridSource;
    
	private PlanningDataBase rangeListener = new FailReasonRangeListener(this);

    public FailReasonVisualization(ConfigurableCalculatorSettings configuration)
    {
        // The configuration is passed to the superclass and also kept locally in gridSource.
        super("failReason", configuration, true);
        
        this.gridSource = configuration;
    }


	protected void computeAreas(long mapIndex, SignalValues signalValues) throws InterruptedException
	{
	    super.computeAreas(mapIndex, signalValues);
	}

	public GeneralRangeListener getRangeListener()
	{
		return rangeListener;
	}

	
	public void switchValueUpdated(String switchIdentifier, VisualizationContentChangedListener visualizationListener)
	{
		super.switchValueUpdated(switchIdentifier, visualizationListener);
	}
}
