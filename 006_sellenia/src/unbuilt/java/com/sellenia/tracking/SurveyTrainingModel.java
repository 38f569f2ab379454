/*
 * Builds the slot data for a training model from selected surveys. The constructors choose the
 * surveys: training-flagged surveys when training is set, test-flagged surveys when test is set,
 * and the shorter constructor takes training surveys only. initialize creates one SlotData per
 * slot from the environment's quantity ids and seeds each infrared quantity in that slot's first
 * entry. It then sets up the handler, feeds it every selected survey through one
 * ObservationUpdater, sets the measurement service and recalculates. Afterwards it removes those
 * same surveys from the handler. The steps run in this order so that recalculate sees all included
 * surveys at once.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;

import java.util.Set;
import java.util.TreeSet;

public class SurveyTrainingModel extends AbstractSlotCollection {
	private QuantityService quantityService;

	public SurveyTrainingModel(ParticleStore model,
			PositioningDataStore floors, RadioEnvironment environment,
			QuantityService quantities,
			SurveyMeasurementService measurementService,
			SurveyModelService surveys, SurveyModelHandler handler) {
		this(model, floors, environment, quantities, measurementService,
				surveys, true, false, handler);
	}

	public SurveyTrainingModel(ParticleStore model,
			PositioningDataStore floors, RadioEnvironment environment,
			QuantityService quantities,
			SurveyMeasurementService measurementService,
			SurveyModelService surveys, boolean training, boolean test,
			SurveyModelHandler handler) {
		super(model);
		Set includeIDs = new TreeSet();
		// Walks local survey ids from 0 to getSurveyCount() - 1. A survey that is both training
		// and test data is added once, since includeIDs is a set.
		for (short i = 0; i < surveys.getSurveyCount(); i = (short) (i + 1)) {
			SurveyModel survey = surveys.getSurveyByLocalId(i);
			if (((training) && (survey.isTrainingData()))
					|| ((test) && (survey.isTestData()))) {
				includeIDs.add(survey.getGlobalId());
			}
		}
		initialize(model, floors, environment, quantities, measurementService,
				surveys, includeIDs, handler);
	}

	public void initialize(ParticleStore model,
			PositioningDataStore floors, RadioEnvironment environment,
			QuantityService quantities,
			SurveyMeasurementService measurementService,
			SurveyModelService surveys, Set includeIDs, SurveyModelHandler handler) {
		this.quantityService = quantities;
		int[] groupLookupTable = this.quantityService.getQuantityGroupLookupTable();
		// One SlotData per existing slot in slotArray, built with the quantity service's group
		// lookup table.
		for (int i = 0; i < this.slotArray.length; i++) {
			QuantityID[] quantityIDs = environment.getQuantityIds(i);
			this.slotArray[i] = new SlotData(i, quantityIDs, groupLookupTable);

			for (int j = 0; j < quantityIDs.length; j++) {
				QuantityID id = quantityIDs[j];
				if (this.quantityService.getInfraredQuantitySupport()
						.isInfraredQuantity(id.getIdNumber())) {
					// Each infrared quantity starts in entry 0 of its slot with value -60 and
					// weight 1.0, before any survey data is added.
					this.slotArray[i].getSlot(0).updateQuantity(
							id.getIdNumber(), -60.0F, 1.0D);
				}
			}

		}

		// The handler must be initialized before any sample is added; all samples share one
		// updater bound to this collection.
		handler.initialize(model, floors, surveys, quantities, environment);
		ObservationUpdater updater = new ObservationUpdater(this, handler);
		for (Long surveyId : (Set<Long>) includeIDs) {
			handler.addSample(surveyId.longValue(), updater);
		}
		// The measurement service is set only after every sample has been added and right before
		// recalculate.
		handler.setMeasurementService(measurementService);
		recalculate();
		for (Long surveyId : (Set<Long>) includeIDs) {
			handler.removeSample(surveyId.longValue(), updater);
		}
	}

	@Override
	public QuantityService getQuantityService() {
		return this.quantityService;
	}
}
