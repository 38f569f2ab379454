package com.sellenia.planning.api.model;

import java.util.UUID;

/**
 * Planning id of an access point (a composite AP whose radios are {@link RadioID}s).
 */
public interface AccessPointID {

    /**
     * The domain UUID of the access point.
     */
    UUID toLong();
}
