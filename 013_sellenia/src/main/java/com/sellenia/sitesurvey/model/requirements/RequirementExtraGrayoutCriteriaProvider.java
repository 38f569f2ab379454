package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.wifi.physics.Power;

import java.util.Arrays;
import java.util.Collection;

/**
 * Keeps track of extra criteria that are not part of the normal requirement
 * calculations but can be used for grayouts.
 */
public class RequirementExtraGrayoutCriteriaProvider {

    /**
     * Defaults for the bluetooth grayout: -80 dBm minimum signal strength and at least 3 beacons.
     */
    public static final int DEFAULT_BLUETOOTH_COVERAGE_MINIMUM_SIGNAL_STRENGTH = -80;
    public static final int DEFAULT_BLUETOOTH_COVERAGE_NUMBER_OF_BEACONS = 3;
    
    private static final RequirementCriterion<Integer> DEFAULT_BLUETOOTH_CRITERION =
        new RequirementCriterion<>(
            new BluetoothCoverageFunction(Power.dBm(DEFAULT_BLUETOOTH_COVERAGE_MINIMUM_SIGNAL_STRENGTH)), 
            AccessPointCountSpecification.atLeast(DEFAULT_BLUETOOTH_COVERAGE_NUMBER_OF_BEACONS));
    
    /**
     * Starts at the default and is replaced as a whole by setCriterionLimit; it is never mutated.
     */
    private RequirementCriterion<?> bluetoothGrayoutCriterion = DEFAULT_BLUETOOTH_CRITERION;

    public boolean isGrayoutExtraCriteria(String criterionTypeName) {
        return "bluetooth_coverage".equals(criterionTypeName);
    }

    /**
     * Type names other than "bluetooth_coverage" are ignored.
     */
    public void setCriterionLimit(String criterionTypeName, double limit) {
        if("bluetooth_coverage".equals(criterionTypeName)) {
            bluetoothGrayoutCriterion = makeReplacement(limit, bluetoothGrayoutCriterion);
        }
    }

    /**
     * Keeps the function and changes only the limit. Technology and band fall back to the
     * constructor defaults instead of being taken from the given criterion.
     */
    private RequirementCriterion<?> makeReplacement(double limit, RequirementCriterion<?> criterion) {
        MeasurementListFunction<?> function = criterion.getMeasurementListFunction();
        CriterionSpecification<?> specification = criterion.getCriterionSpecification().cloneWithLimitValue(limit);
        // The function and the cloned specification read the same value type; the wildcards
        // cannot show it, so the criterion is built raw.
        @SuppressWarnings({"rawtypes", "unchecked"})
        RequirementCriterion<?> replacement = new RequirementCriterion(function, specification);
        return replacement;
    }

    public Collection<? extends RequirementCriterion<?>> getExtraGrayoutCriteria() {
        return Arrays.asList(bluetoothGrayoutCriterion);
    }

    /**
     * Returns null for any type other than "bluetooth_coverage".
     */
    public RequirementCriterion<?> getGrayoutExtraCriteria(String type) {
        if("bluetooth_coverage".equals(type)) {
            return bluetoothGrayoutCriterion;
        }
        return null;
    }
}
