package com.sellenia.sitesurvey.model.ble;

import com.sellenia.ble.ad.BleAdTypeElement;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The advertising data elements of a BLE device measurement, looked up by element class.
 */
public class BleAdTypeLookup {

    private final Set<BleAdTypeElement> elements;

    public BleAdTypeLookup(Set<BleAdTypeElement> elements) {
        this.elements = Collections.unmodifiableSet(new LinkedHashSet<>(elements));
    }

    /** All elements of the given class, empty when there are none. */
    public <T extends BleAdTypeElement> Set<T> getBleAdTypeElement(Class<T> klass) {
        Set<T> result = new LinkedHashSet<>();
        for (BleAdTypeElement element : elements) {
            if (klass.isInstance(element)) {
                result.add(klass.cast(element));
            }
        }
        return result;
    }

    public Set<BleAdTypeElement> getAllBleAdTypeElements() {
        return elements;
    }
}
