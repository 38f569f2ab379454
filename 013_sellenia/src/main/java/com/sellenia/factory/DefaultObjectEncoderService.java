/*
 * Keeps a synchronized map from an object class key to its encoder. A lookup for a key with no
 * encoder returns ObjectEncoder.NULL rather than null, so callers need no null check.
 */
package com.sellenia.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the default implementation of {@link ObjectEncoderService}.
 */
public class DefaultObjectEncoderService implements ObjectEncoderService {

    private Map encoders = new HashMap();
    
    /**
     * Constructor.
     */
    public DefaultObjectEncoderService() {
    }

    /**
     * Registering again under the same key replaces the earlier encoder.
     */
    public synchronized void register(Object objectClass, ObjectEncoder encoder) {
        encoders.put(objectClass, encoder);
    }

    public synchronized void unregister(Object objectClass) {
        encoders.remove(objectClass);
    }
    
    public synchronized ObjectEncoder getEncoder(Object objectClass) {
        ObjectEncoder encoder = (ObjectEncoder)encoders.get(objectClass);
        return encoder != null ? encoder : ObjectEncoder.NULL;
    }
}
