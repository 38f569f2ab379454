package com.sellenia.sitesurvey.ui.accesspoint.networksimulator;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointEditView;

import java.util.Optional;

/**
 * Migration target chosen for a group of access points. equals and hashCode use only the access
 * point type and selection type, so selections that differ only in AP count or the completeness
 * flag are equal.
 */
public class AccessPointTransitionSelection {
    public enum Type {

        /**
         * Used when no vendor is available for selection. A {@link AccessPointType}
         *  is not stored for this value.
         **/
        NO_VENDOR,
        /** Used when a complete vendor is selected, but not the vendor model. **/
        VENDOR_ONLY,
        /** Used when user selects default 6 GHz simulation. */
        SIMULATE_6GHZ,
        /** Used when user decides to keep the current access points intact. */
        KEEP_CURRENT,
        /** Used when the user has specified the complete vendor and  vendor model for the access points.
         * The corresponding {@link AccessPointType} instance is always available in this scenario.
         * **/
        ACCESS_POINT_TYPE,
        /** Used when the access points are set to be excluded from the migration. */
        EXCLUDE;
    }

    /**
     * One shared instance is used for every exclusion. It stores no type, and its count is -1.
     */
    private static final AccessPointTransitionSelection EXCLUDE = new AccessPointTransitionSelection(
            AccessPointTransitionSelection.Type.EXCLUDE,
            null,
            false,
            -1);

    /** Specific type of access point to which the migration occurs. **/
   	private final AccessPointType accessPointType;
    /** The type of selection. **/
    private final Type selectionType;
    /**
     * Indicates whether the entry has a complete {@link AccessPointType} specified
     * which is the case for a {@link Type#SIMULATE_6GHZ}, {@link Type#KEEP_CURRENT}
     * or a {@link Type#ACCESS_POINT_TYPE} selection.
     **/
    private final boolean hasCompleteAccessPointType;
    /** The number of access points that are selected for this type. */
    private final int numberOfAps;

    /**
     * No type is stored here, so getAccessPointType is empty.
     */
    public static AccessPointTransitionSelection noVendor(int numberOfAps) {
        return new AccessPointTransitionSelection(
                AccessPointTransitionSelection.Type.NO_VENDOR,
                null,
                false,
                numberOfAps);
    }

    public static AccessPointTransitionSelection exclude() {
        return EXCLUDE;
    }

    /**
     * The type is kept, but it is marked incomplete; only its vendor name is shown.
     */
    public static AccessPointTransitionSelection vendorOnly(AccessPointType accessPointType, int numberOfAps) {
        return new AccessPointTransitionSelection(
                AccessPointTransitionSelection.Type.VENDOR_ONLY,
                accessPointType,
                false,
                numberOfAps);
    }

    public static AccessPointTransitionSelection simulate6GHz(AccessPointType accessPointType, int numberOfAps) {
        return new AccessPointTransitionSelection(
                AccessPointTransitionSelection.Type.SIMULATE_6GHZ,
                accessPointType,
                true,
                numberOfAps);
    }

    public static AccessPointTransitionSelection keepCurrent(AccessPointType accessPointType, int numberOfAps) {
        return new AccessPointTransitionSelection(
                AccessPointTransitionSelection.Type.KEEP_CURRENT,
                accessPointType,
                true,
                numberOfAps);
    }

    public static AccessPointTransitionSelection forAccessPointType(AccessPointType accessPointType,
                                                                    int numberOfAps) {
        return new AccessPointTransitionSelection(
                AccessPointTransitionSelection.Type.ACCESS_POINT_TYPE,
                accessPointType,
                true,
                numberOfAps);
    }

    /**
     * Nothing checks that the completeness flag matches the selection type. Callers using this
     * constructor must keep them consistent, as the factories do.
     */
    public AccessPointTransitionSelection(Type selectionType,
                                          AccessPointType accessPointType,
                                          boolean hasCompleteAccessPointType,
                                          int numberOfAps) {
        this.selectionType = selectionType;
        this.accessPointType = accessPointType;
        this.hasCompleteAccessPointType = hasCompleteAccessPointType;
        this.numberOfAps = numberOfAps;
    }

    public Type getSelectionType() {
        return this.selectionType;
    }

    /**
     * This is empty for NO_VENDOR and EXCLUDE selections.
     */
    public Optional<AccessPointType> getAccessPointType() {
        return Optional.ofNullable(this.accessPointType);
    }

    public boolean hasCompleteAccessPointType() {
        return this.hasCompleteAccessPointType;
    }

    public int getNumberOfAps() {
        return this.numberOfAps;
    }

    /**
     * hashCode uses the same two fields as equals, so equal selections hash alike in sets and
     * maps.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.accessPointType == null) ? 0 : this.accessPointType.hashCode());
        result = prime * result + ((this.selectionType == null) ? 0 : this.selectionType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        AccessPointTransitionSelection other = (AccessPointTransitionSelection) obj;
        if (this.accessPointType == null) {
            if (other.accessPointType != null) {
                return false;
            }
        } else if (!this.accessPointType.equals(other.accessPointType)) {
            return false;
        }
        if (this.selectionType != other.selectionType) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // This is the display text. VENDOR_ONLY and ACCESS_POINT_TYPE dereference the access point
        // type, so a null type throws NullPointerException. A null selection type also throws in
        // the switch.
        switch (this.selectionType) {
            case NO_VENDOR:
                return AccessPointEditView.NO_VENDOR;
            case VENDOR_ONLY:
                return this.accessPointType.getVendorName();
            case SIMULATE_6GHZ:
                return Messages.getString("AccessPointTransitionUnitModel.Simulate6GHz");
            case KEEP_CURRENT:
                return Messages.getString("AccessPointTransitionUnitModel.KeepCurrent");
            case ACCESS_POINT_TYPE:
                return this.accessPointType.getAccessPointVendorModel().describe();
            // Any type without its own case shows the exclude text.
            case EXCLUDE:
            default:
                return Messages.getString("AccessPointTransitionUnitModel.Exclude");
        }
    }
}
