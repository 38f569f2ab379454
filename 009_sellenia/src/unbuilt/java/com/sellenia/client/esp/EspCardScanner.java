/*
 * Represents one scan card reached through the gateway. It adds a numeric id and its own
 * ScannerConfiguration to the base CardScanner, and the gateway updates that configuration in
 * place.
 */
package com.sellenia.client.esp;

import com.sellenia.client.CardCapabilities;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.wifi.ScanningUnit;

import java.util.Collections;
import java.util.List;

public class EspCardScanner extends CardScanner {

    private final int id;
    private final ScannerConfiguration configuration;

    EspCardScanner(int id, ScanningUnit scanningUnit, long portCurrent, ClientGateway clientGateway, ChipSet chipSet, CardCapabilities capabilities) {
        super(scanningUnit, portCurrent, clientGateway, chipSet, capabilities);
        configuration = new ScannerConfiguration();
        this.id = id;
    }

    int getId() {
        return id;
    }

    ScannerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Always returns an immutable empty list, and no scan is started here.
     */
    @Override
    public List<Scanning> scan() throws ScanFailedException {
        return Collections.emptyList();
    }

    /**
     * Folds id into the base hash as 31 * base + id, matching equals. Both matter because the
     * gateway uses scanners as HashMap keys.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (int) id;
        return result;
    }

    /**
     * Two scanners are equal only if base equality holds, the runtime classes match and the ids
     * match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EspCardScanner other = (EspCardScanner) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

}
