/*
 * Partially implements a client gateway by building the scanning interface list from lookups that
 * subclasses supply, and by exposing a detection flag. getScanningInterfaceList asks
 * getScanningUnitHandles for the handles, resolves each one through getScanningInterface, and
 * drops any handle that resolves to ScanningInterface.UNKNOWN, so an empty handle list yields an
 * empty result.
 */
package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public abstract class AbstractClientGateway implements ClientGateway {

    /**
     * The flag starts true and is private with no writer in this class, so
     * initialScanDevicesDetectedProperty always reports true here.
     */
    private final BooleanProperty initialScanDevicesDetected = new SimpleBooleanProperty(true);
    private final ReadOnlyBooleanProperty initialScanDevicesDetectedReadOnly =
        SimpleBooleanProperty.readOnlyBooleanProperty(initialScanDevicesDetected);

    protected abstract ScanningInterface getScanningInterface(long scanningUnitHandle);

    protected abstract List<Long> getScanningUnitHandles();

    public abstract int getNumberOfScanningUnits();

    protected abstract ChipSet getChipset(long id);

    public List<ScanningInterface> getScanningInterfaceList() {
        List<ScanningInterface> list = new ArrayList<>();
        for (Long handle : getScanningUnitHandles()) {
            ScanningInterface scanningInterface = getScanningInterface(handle);
            if (!ScanningInterface.UNKNOWN.equals(scanningInterface)) {
                list.add(scanningInterface);
            }
        }
        return list;
    }

    public ReadOnlyBooleanProperty initialScanDevicesDetectedProperty() {
        return initialScanDevicesDetectedReadOnly;
    }

}
