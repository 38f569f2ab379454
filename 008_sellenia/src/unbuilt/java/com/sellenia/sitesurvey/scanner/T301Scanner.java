/*
 * CardScanner variant that, on activation, puts the snapshot's interface for the chipset constant
 * it looks up into T301 calibration mode and sets that interface's T301 communication channel from
 * the gateway's current configuration. Visitors reach their T301Scanner overload, and deactivate
 * does nothing.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanningInterface;
import com.sellenia.client.ScanningInterfaceSnapshot;
import com.sellenia.client.T301ConfigurationGateway;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.constants.WlanScannerMode;

public class T301Scanner extends CardScanner {
	private final T301ConfigurationGateway configurationGateway;

	public T301Scanner(ScanningInterface scanningInterface, ScanningInterfaceSnapshot snapshot, T301ConfigurationGateway configurationGateway) {
		super(scanningInterface, snapshot);
		this.configurationGateway = configurationGateway;
	}
    
	/**
	 * Overriding with the same body makes overload resolution pick visit(T301Scanner) instead of
	 * the CardScanner overload.
	 */
	@Override
	public void accept(final ScannerVisitor visitor) {
		visitor.visit(this);
	}

    public void activate() {
        configureFirstAtherosCardToT301CommunicationMode();
    }

    public void deactivate() {
        // nothing to do
    }

	private void configureFirstAtherosCardToT301CommunicationMode() {
        ScanningInterface atheros = getSnapshot().getScanningInterfaceByChipSet(ChipSet.ATHEROS);
        // The lookup returns ScanningInterface.UNKNOWN when no interface matches, and then nothing
        // is configured and no error is raised. The channel is read on each activation, so the
        // latest configuration is used.
        if (!atheros.equals(ScanningInterface.UNKNOWN)) {
        	atheros.setMode(WlanScannerMode.T301_CALIBRATION);
        	atheros.setT301CommunicationChannel(configurationGateway.getT301Configuration().getChannel());
        }
	}
}
