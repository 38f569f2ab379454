package com.sellenia.sitesurvey.ui.capacityrelatedarea;

/**
 * Constant names are used as layer IDs, so renaming one changes that ID.
 */
public enum CapacityRelatedAreaPlugin$AreaLayer {
    USER_DEFINED_AREA_LAYER,
    AREA_NAME_LABEL_LAYER,
    EXCLUSION_AREA_LAYER
}
