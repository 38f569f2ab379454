/*
 * Maps each supported PlanningOperation to a new operation implementation through one shared
 * instance. requestOperation builds a fresh implementation on each call, applies an algorithm
 * version when one is given, and throws UnsupportedOperationException for any operation without a
 * mapping.
 */
package com.sellenia.planning.ess.system.impl.oper;

import com.sellenia.planning.api.system.PlanningManager;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.ess.system.impl.PlanningOperationImpl;
import com.sellenia.planning.facade.PlanningSystemFactory;

import java.util.Optional;

public class PlanningOperationImplFactory {

    /**
     * Created eagerly when the class is initialized, so getInstance always returns this same
     * object.
     */
    private final static PlanningOperationImplFactory instance = new PlanningOperationImplFactory();

    public static PlanningOperationImplFactory getInstance() {
        return instance;
    }

    public PlanningOperationImpl requestOperation(PlanningOperation operation, Optional<String> algorithmVersion) {
        PlanningOperationImpl operationImpl = createOperImpl(operation);
        if (operationImpl != null) {
            // The version is set only when the Optional holds a value; an empty Optional leaves
            // the implementation untouched by this call.
            algorithmVersion.ifPresent(s -> operationImpl.setAlgorithmVersion(s));
        } else {
            // A null operation also ends here, because every check in createOperImpl calls equals
            // on a constant, which returns false for null, giving "Operation not supported:null".
            throw new UnsupportedOperationException("Operation not supported:" + operation);
        }
        return operationImpl;
    }

    private PlanningOperationImpl createOperImpl(PlanningOperation operation) {

        // The coverage and capacity variants share one class and differ only in the flag passed,
        // false or true; an operation that matches no branch falls through to null.
        if(PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_COVERAGE.equals(operation)) {
            return new GreenfieldHotspotAPPlacementPlanningOperImpl(false);
        }
        if(PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CAPACITY.equals(operation)) {
            return new GreenfieldHotspotAPPlacementPlanningOperImpl(true);
        }
        if(PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_COVERAGE.equals(operation)) {
            return new GreenfieldHotspotAPPlacementWithCAPlanningOperImpl(false);
        }
        if(PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_CAPACITY.equals(operation)) {
            return new GreenfieldHotspotAPPlacementWithCAPlanningOperImpl(true);
        }
        if(PlanningOperation.CHANNEL_ASSIGNMENT.equals(operation)) {
            return new ChannelAssignmentPlanningOperImpl();
        }
        if(PlanningOperation.EXTENSION_DISABLE_RADIOS.equals(operation)) {
            return new DisableRadiosPlanningOperImpl();
        }
        if(PlanningOperation.DISABLE_RADIOS_WITH_CHANNEL_ASSIGNMENT.equals(operation)) {
            return new DisableRadiosWithChannelAssignmentPlanningOperImpl();
        }

        return null;
    }

    /**
     * Whatever operation is passed, every call asks PlanningSystemFactory for a manager named
     * PlanningManagerHotspot.
     */
    public PlanningManager getPlanningManager(PlanningOperation operation) {
        return PlanningSystemFactory.createPlanningManager("PlanningManagerHotspot");
    }
}
