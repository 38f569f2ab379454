package com.sellenia.sitesurvey.model.attenuationareas;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;

/**
 * Shared placeholder type. AttenuationAreaRepository gives it to areas whose type is removed, and readers give it
 * to areas whose type cannot be found; it never sits in the type repository.
 */
public class UnknownAttenuationAreaType extends AttenuationAreaType {

    public static final String UNKNOWN_ATTENUATIONAREA_TYPE_NAME = Messages.getString("UnknownAttenuationAreaType.name");

    private static volatile AttenuationAreaType instance;

    private UnknownAttenuationAreaType() {
        super(NullID.INSTANCE, UNKNOWN_ATTENUATIONAREA_TYPE_NAME, new Color(255, 222, 222), new AttenuationFactor(0.0),
                new Length(0.0), new Length(Double.NaN));
    }

    public static AttenuationAreaType getInstance() {
        synchronized (UnknownAttenuationAreaType.class) {
            if (instance == null) {
                instance = new UnknownAttenuationAreaType();
            }
        }
        return instance;
    }

    /**
     * Ignores the context, so the shared instance is never bound to a repository.
     */
    @Override
    public void setContext(EntityContext<AttenuationAreaType> context) {
        // NOP
    }
}
