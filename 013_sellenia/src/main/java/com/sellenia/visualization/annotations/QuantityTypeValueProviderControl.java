package com.sellenia.visualization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * No default is declared, so quantityTypes must be written out wherever this annotation is used.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface QuantityTypeValueProviderControl {

    /**
     * Controls QuantityTypes that {@link QuantityTypeValueProvider} instantiation is requested for.
     *
     * @return The QuantityTypes if provided, otherwise provider is instantiated for all QuantityTypes.
     */
    QuantityType[] quantityTypes();
}
