/*
 * Handles a map event by looking up the unit's band data in the model's table for its type. When
 * found, the data is visited with a SignalVisitor carrying the unit, its type ID and speed times
 * weight.
 */
package com.sellenia.tracking;

class ObservationUpdater implements MapEventHandler
	{
	final SurveyModelHandler listener;
	final SurveyTrainingModel model;

	ObservationUpdater(SurveyTrainingModel surveyTrainingModel,
			SurveyModelHandler listener)
		{
		this.model = surveyTrainingModel;
		this.listener = listener;
		}

	public void onEvent(final ValuedState unit)
		{
		final int typeId = unit.getTypeId();
		final double oldSignal = unit.getSpeed()
				* unit.getWeight();
		BandData bandData = model.typeTables[unit
				.getTypeId()].find(
				unit.getKey());
		// Units whose key is absent are ignored.
		if (bandData != null)
			bandData.accept(new SignalVisitor(this, unit, typeId,
					oldSignal));
		}
	}
