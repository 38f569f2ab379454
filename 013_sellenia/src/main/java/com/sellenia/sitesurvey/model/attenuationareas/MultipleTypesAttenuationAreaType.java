/*
 * A lazily created singleton attenuation area type. Its name is the localized "multiple
 * attenuation area types selected" message, its color is black and its attenuation is zero. It
 * ignores any context assigned to it, and toString returns the message alone.
 */
package com.sellenia.sitesurvey.model.attenuationareas;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.wifi.physics.AttenuationFactor;

import java.awt.Color;

public class MultipleTypesAttenuationAreaType extends AttenuationAreaType {
    public static final String MULTIPLE_ATTENUATIONAREA_TYPES_NAME = Messages.getString("EditToolOptions.multipleAttenuationAreaTypesSelected");
    private static volatile AttenuationAreaType instance;

    /**
     * The null check and the creation both run under the class lock, so concurrent first calls get
     * one instance. The field is volatile, so the unlocked read on return sees the stored
     * instance.
     */
    public static AttenuationAreaType getInstance() {
        // Lazy initialization
        synchronized (MultipleTypesAttenuationAreaType.class) {
            if (instance == null) {
                instance = new MultipleTypesAttenuationAreaType();
            }
        }
        return instance;
    }

    private MultipleTypesAttenuationAreaType() {
        // This goes through the base constructor that assigns a new ID, a lower edge of 0 and a
        // NaN upper edge.
        super(MULTIPLE_ATTENUATIONAREA_TYPES_NAME, new Color(0, 0, 0), new AttenuationFactor(0.0));
    }

    /**
     * Any context passed in is discarded, so the shared instance never binds to an entity context.
     */
    @Override
    public void setContext(EntityContext<AttenuationAreaType> context) {
        // No-op
    }

    @Override
    public String toString() {
        return MULTIPLE_ATTENUATIONAREA_TYPES_NAME;
    }
}
