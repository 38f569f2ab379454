package com.sellenia.visualization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares the quantity types a value provider depends on
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface QuantityTypeValueProviderDepencency {

    /**
     * Neither array has a default, so both must be given, even if empty.
     */
    QuantityType[] dependsPreCalculated();

    /**
     * New values for QuantityTypeValueProviderDataInitializer
     */
    QuantityType[] depends();

}
