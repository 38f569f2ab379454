package com.sellenia.planning.api.model;

import com.sellenia.visualization.RadioTechnology;

import java.util.UUID;

/**
 * Planning id of one radio of an access point in a {@link DeploymentPlan}.
 */
public interface RadioID {

    AccessPointID getParentID();

    /**
     * The domain UUID of the radio.
     */
    UUID getPssid();

    RadioTechnology getRadioTechnology();

    boolean isSimulated();

    boolean hasTag(String tag);
}
