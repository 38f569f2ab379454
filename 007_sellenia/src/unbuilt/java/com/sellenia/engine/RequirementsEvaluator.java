/*
 * Turns a Requirements object into Constraint trees and tests map points against them.
 * loadRequirements builds one Constraint for each criterion with a recognised type, with child
 * Constraints for its recognised conditions, and records each type code they use in requiredTypes.
 * checkRequirements computes just those quantities once per call through SignalMetrics, then walks
 * the criteria in order and stops at the first failure, writing the matching FailReason into the
 * holder. The AP set and square-root power set beforehand are passed into the metric calls.
 */
package com.sellenia.engine;

import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.visualization.Condition;
import com.sellenia.visualization.Criterion;
import com.sellenia.visualization.Criterion.Function;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.VisualizationVariables.FailReason;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RequirementsEvaluator {
	/**
	 * Top-level Constraints in load order; each can hold child condition Constraints.
	 */
	LinkedList criteria = new LinkedList(); 

	
	/**
	 * Type codes: they key values, order requiredTypes and select the FailReason in
	 * reportFailReason.
	 */
	private final int SIGNAL_STRENGTH_TYPE = 0;
	private final int DATA_RATE_TYPE = 1;
	private final int INTERFERENCE_TYPE = 2;
	private final int NUMBER_OF_APS_TYPE = 3;
	private final int SIGNAL_TO_NOISE_TYPE = 4;
	
	/**
	 * Distinct type codes used by loaded criteria and conditions, iterated in ascending order.
	 */
	TreeSet requiredTypes = new TreeSet ();
	/**
	 * Per-call map from type code to computed quantity, refilled by checkRequirements.
	 */
	HashMap values = new HashMap ();
	private double sqrtPower = 0.0;
    private Set apSet = new TreeSet ();
	
	
	public void setApSet(Set apSet) {
        this.apSet = apSet;
    }
    
    public void setSqrtPower (double power) {
        // Stores the square root, not the power; e.g. 4.0 stores 2.0, and a negative power stores
        // NaN.
        sqrtPower = Math.sqrt (power);
    }
	
	public void loadRequirements (Requirements requirements) {
		// Only criteria is reset; requiredTypes keeps the codes added by earlier loads, so their
		// quantities are still computed in checkRequirements.
		criteria.clear ();
		
		Iterator criteriaIt = requirements.allCriteria();
		
		while (criteriaIt.hasNext()) {
			Criterion criterion = (Criterion) criteriaIt.next();
			
			criterion.allConditions();
			
			// construct core criterion
			boolean relAtLeast = false;
			// Compared by ordinal; any other function makes the constraint an at-most relation, as
			// handled in passes.
			if(criterion.getFunction().ordinal() == Function.AT_LEAST.ordinal()) {
				relAtLeast = true;
			}
			
			Constraint cRule = createCriterionRule (criterion, relAtLeast);
			// A criterion with an unrecognised type yields null and is dropped together with all
			// its conditions.
			if(cRule == null) {
				continue;
			}
			
			// conditions
			Iterator conditions = criterion.allConditions();
			while (conditions.hasNext()) {
				Condition condition = (Condition) conditions.next();
				Constraint cond = createConditionRule (condition);
				// Conditions with an unrecognised type are skipped; the criterion is still kept.
				if(cond == null) {
				    continue;
				}
				
				cRule.addChild (cond);
			}
			
			// Appended in iteration order, which is the order checkRequirements tests them and so
			// decides which failure is reported.
			criteria.addLast (cRule);
		}
	}
	
	/**
	 * Maps the condition type string to a code, registers the code as required and returns an
	 * at-least Constraint on the condition value; unknown types return null and register nothing.
	 */
	private Constraint createConditionRule (Condition condition) {
		Constraint cond = null;
		String type = condition.getType();
		if (type.equals ("signal_strength")) {
		    requiredTypes.add (new Integer (SIGNAL_STRENGTH_TYPE));
			cond = new Constraint (this, true, SIGNAL_STRENGTH_TYPE, condition.getValue());
		} else if (type.equals ("data_rate")) {
		    requiredTypes.add (new Integer (DATA_RATE_TYPE));
		    cond = new Constraint (this, true, DATA_RATE_TYPE, condition.getValue());
		} else if (type.equals ("interference")) {
		    requiredTypes.add (new Integer (INTERFERENCE_TYPE));
		    cond = new Constraint (this, true, INTERFERENCE_TYPE, condition.getValue());
		} else if (type.equals ("number_of_access_points")) {
		    requiredTypes.add (new Integer (NUMBER_OF_APS_TYPE));
		    cond = new Constraint (this, true, NUMBER_OF_APS_TYPE, condition.getValue());
		} else if (type.equals ("signal_to_noise_ratio")) {
		    requiredTypes.add (new Integer (SIGNAL_TO_NOISE_TYPE));
		    cond = new Constraint (this, true, SIGNAL_TO_NOISE_TYPE, condition.getValue());
        }
		return cond;
	}
	
	/**
	 * Same mapping as for conditions, but the relation comes from the criterion's function instead
	 * of being at-least.
	 */
	private Constraint createCriterionRule (Criterion cond, boolean relAtLeast) {
		Constraint cRule = null;
		String type = cond.getType();
		if (type.equals ("signal_strength")) {
            requiredTypes.add (new Integer (SIGNAL_STRENGTH_TYPE));
			cRule = new Constraint (this, relAtLeast, SIGNAL_STRENGTH_TYPE, cond.getValue());
		} else if (type.equals ("data_rate")) {
            requiredTypes.add (new Integer (DATA_RATE_TYPE));
			cRule = new Constraint (this, relAtLeast, DATA_RATE_TYPE, cond.getValue());
		} else if (type.equals ("interference")) {
            requiredTypes.add (new Integer (INTERFERENCE_TYPE));
			cRule = new Constraint (this, relAtLeast, INTERFERENCE_TYPE, cond.getValue());
		} else if (type.equals ("number_of_access_points")) {
		    requiredTypes.add (new Integer (NUMBER_OF_APS_TYPE));
			cRule = new Constraint (this, relAtLeast, NUMBER_OF_APS_TYPE, cond.getValue());
		} else if (type.equals ("signal_to_noise_ratio")) {
            requiredTypes.add (new Integer (SIGNAL_TO_NOISE_TYPE));
            cRule = new Constraint (this, relAtLeast, SIGNAL_TO_NOISE_TYPE, cond.getValue());
		} 
		return cRule;
	}
	
	/**
	 * At-least passes when value >= limit; at-most passes when value <= limit, since equality
	 * returns the true result first. E.g. at-most 10: 12 fails, 10 and 8 pass. A NaN value fails
	 * at-least but passes at-most.
	 */
	private boolean passes (double value, Constraint constraint) {
		boolean result = value >= constraint.value;
		if (constraint.relationAtLeast || value == constraint.value) {
			return result;
		} 
		return !result;
	}
	
	/**
	 * Returns true only if every criterion and each of its checked conditions pass; the holder
	 * then gets FailReason.NULL.
	 */
	public boolean checkRequirements(MapObjectRef ref,
            SignalMetrics metrics,
            QuantityIdManager config,
            CalculatorProvider manager,
            QuantityProperties range,
            ModelContext context,
            FailReasonHolder rponse,
            DataRateSettings speedCalculator,
            double maxInterference,
            double spacing,
            ConversionFunction converter)
	{
	    
		// One calculator, chosen by the point's map id, is shared by all metric calls below.
		QuantityCalculator calculator = manager.getCalculator (ref.getMapId());

		// Cleared so no quantity computed for a previous point is reused.
		values.clear ();
		
		// calculate only quantities appearing in requirements
		Iterator typesIt = requiredTypes.iterator ();
		while (typesIt.hasNext ()) {
		    Integer requiredType = (Integer) typesIt.next ();
			double value = Double.NaN;
			switch (requiredType.intValue ()) {
				case SIGNAL_STRENGTH_TYPE: 
					value = metrics.getSignalStrength (ref, config, calculator, range, apSet, speedCalculator, converter);
					break;
				case DATA_RATE_TYPE:
					value =  metrics.getDataRate (ref, config, calculator, range, speedCalculator, sqrtPower, apSet);
					break;
                case INTERFERENCE_TYPE:
                    value = metrics.getInterference (ref, config, calculator, range, speedCalculator, sqrtPower, maxInterference, apSet);
                    break;
                case SIGNAL_TO_NOISE_TYPE: 
                    value = metrics.getSignalToNoiseRatio (ref, config, calculator, range, speedCalculator, sqrtPower, Double.NaN, apSet, maxInterference);
                    break;
                case NUMBER_OF_APS_TYPE:
                    value = metrics.getNumberOfAPs (ref, config.getSelectedAccessPoints(), manager, context, range, apSet, spacing, speedCalculator);
                    break;
			} 
			// Autoboxed to Integer and Double, matching the new Integer keys and Double casts used
			// in the lookups below.
			values.put (requiredType.intValue (), value);
		}

		// go through the rules in the criteria array
		Iterator criteriaIt = criteria.iterator ();
		while (criteriaIt.hasNext ()) {
			Constraint criterion = (Constraint) criteriaIt.next ();
		    
			// check the core criterion
			int type = criterion.type;
			// Each criterion's type was registered when it was built, so this lookup finds a
			// computed Double.
			if (!passes (((Double) values.get (new Integer (type))).doubleValue (), criterion)) {
				reportFailReason (rponse, criterion);
				return false;
			}
			// skip checking children for SNR
			if(criterion.type == SIGNAL_TO_NOISE_TYPE) {
			    continue;
			}
			
			// check all conditions related with core criterion
			List children = criterion.getChildren ();
			for (Iterator childrenIt = children.iterator (); childrenIt.hasNext ();) {
				Constraint condition = (Constraint) childrenIt.next ();
				int type2 = condition.type;
				if (!passes (((Double) values.get (new Integer (type2))).doubleValue (), condition)) {
					// A failing condition reports the parent criterion's type, e.g. a data-rate
					// condition under a signal-strength criterion reports SIGNAL_STRENGTH.
					reportFailReason (rponse, criterion);
					return false;
				}
			}
		}
		
		rponse.setFailReason (FailReason.NULL);
		return true;
	}

	private void reportFailReason (FailReasonHolder rponse, Constraint criterion) {
		switch (criterion.type) {
			case SIGNAL_STRENGTH_TYPE: rponse.setFailReason (FailReason.SIGNAL_STRENGTH); break;
		    case DATA_RATE_TYPE: rponse.setFailReason (FailReason.DATA_RATE); break;
		    case INTERFERENCE_TYPE: rponse.setFailReason (FailReason.INTERFERENCE); break;
		    case NUMBER_OF_APS_TYPE: rponse.setFailReason (FailReason.NUMBER_OF_ACCESSPOINTS); break;
		    case SIGNAL_TO_NOISE_TYPE: rponse.setFailReason (FailReason.SIGNAL_TO_NOISE_RATIO); break;
			default: rponse.setFailReason (FailReason.NULL); break;
		}
	}
}
