/*
 * Module builder that runs the base execute and then keeps the RenderConfig in the inherited
 * positioningSystem field. getReport hands out an AreaRangeClassifier bound to this builder.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.ModelService;

public class ServiceBoundTaskFactory extends AbstractModuleBuilder {

	/*
	 * @see com.sellenia.engine.AbstractModuleBuilder#execute(com.sellenia.engine.RenderConfig,
	 *      com.sellenia.engine.ModelContext, com.sellenia.modelservice.ModelService)
	 */
	@Override
	public void execute(RenderConfig positioningSystem, ModelContext context, ModelService modelService) {
		super.execute(positioningSystem, context, modelService);
		
		// Stored after the base execute has run, so any value the base assigned is overwritten.
		this.positioningSystem = positioningSystem;
	}

	/*
	 * @see com.sellenia.engine.AbstractModuleBuilder#getReport()
	 */
	@Override
	public OverlapCalculator getReport() {
		// Each call returns a new classifier built with this builder.
		return new AreaRangeClassifier(this);
	}

	

}
