/*
 * Defines a visualization variable type whose value is a coverage requirement name, parsed
 * straight from a string. A value either holds a name or is the shared UNDEFINED value with no
 * name. Both print as that name or as the text Undefined, while equality and hashing follow only
 * the optional name.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.options.ParseableVisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.Optional;

public class CoverageRequirementType extends ParseableVisualizationVariableType {

    public static final CoverageRequirementType.CoverageRequirementTypeValue UNDEFINED = new CoverageRequirementType.CoverageRequirementTypeValue();

    public VisualizationVariableValue parse(String requirementName) {
        return new CoverageRequirementType.CoverageRequirementTypeValue(requirementName);
    }

    public static class CoverageRequirementTypeValue extends VisualizationVariableValue {

        private Optional<String> requirementName;

        public CoverageRequirementTypeValue(String requirementName) {
            // Optional.of throws NullPointerException for a null name, so parse fails on null
            // input.
            this.requirementName = Optional.of(requirementName);
        }

        public CoverageRequirementTypeValue() {
            this.requirementName = Optional.empty();
        }

        public String get() {
            if (requirementName.isPresent()) {
                return requirementName.get();
            }
            // A value named Undefined prints the same as UNDEFINED, yet the two stay unequal
            // because equals compares the optionals.
            return "Undefined";
        }

        @Override
        public int hashCode() {
            return requirementName.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            // Requires the exact same class, so an instance of a subclass never equals this one.
            if (!object.getClass().equals(getClass())) {
                return false;
            }
            CoverageRequirementType.CoverageRequirementTypeValue anotherCoverageRequirementTypeValue = (CoverageRequirementType.CoverageRequirementTypeValue) object;
            return requirementName.equals(anotherCoverageRequirementTypeValue.requirementName);
        }

        @Override
        public String toString() {
            return get();
        }

        @Override
        public String toOptionString() {
            return get();
        }
    }
}
