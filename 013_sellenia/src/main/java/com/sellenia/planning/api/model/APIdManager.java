package com.sellenia.planning.api.model;

import java.util.UUID;

/**
 * Gives the planning ids of the access points of a plan.
 */
public interface APIdManager {

    AccessPointID getAPId(UUID accessPointUuid);
}
