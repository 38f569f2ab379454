/*
 * Base for planning steps whose execute call stores the topology and builds a SignalSourceIndex
 * from the model. It takes a coordinate system manager only when the model service is a
 * FloorBasedModelService; otherwise modelService keeps its previous value, null at first.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.filter.FloorBasedModelService;

public abstract class AbstractModuleBuilder implements PlanningStep {

	protected CoordinateSystemManagerRef modelService = null;
	protected RenderConfig positioningSystem;
	protected SignalSourceIndex modelHelper;

	public void execute(RenderConfig system, ModelContext model,
			ModelService modelService) {
		positioningSystem = system;
		modelHelper = new SignalSourceIndex(model);
		if (modelService instanceof FloorBasedModelService) {
			this.modelService = ((FloorBasedModelService) modelService)
					.getCoordinateSystemManager();
		}
	}

}
