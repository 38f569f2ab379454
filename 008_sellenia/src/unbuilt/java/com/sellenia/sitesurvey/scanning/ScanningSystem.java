/*
 * Assembles the scanning subsystem around one ProxyScanner. The constructor builds the gateways
 * from the factory, a snapshot of the available interfaces, and the controller, status and scanner
 * service, all wired to that proxy. start must be called to install the shutdown hook, register
 * listeners, choose the initial interface and begin scanning. After that, snapshot changes swap
 * the proxied scanner, and each proxy update reapplies the selected regulatory domain to Atheros
 * card scanners. getScanningFreeExecutor runs commands with scanning paused.
 */
package com.sellenia.sitesurvey.scanning;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.ScanningInterfaceSnapshot;
import com.sellenia.client.SnapshotListener;
import com.sellenia.client.T201ConfigurationGateway;
import com.sellenia.client.T301ConfigurationGateway;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.scanner.BaseScannerVisitor;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.CardScannerFactory;
import com.sellenia.sitesurvey.scanner.DefaultScannerService;
import com.sellenia.sitesurvey.scanner.NullScanner;
import com.sellenia.sitesurvey.scanner.ProxyScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerController;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class ScanningSystem {
    private static final Logger LOGGER = Logger.getLogger(ScanningSystem.class);
	private final ScanningInterfaceSnapshot snapshot;
	private final ScannerController scannerController;
	private final ClientGateway clientGateway;
	private final ScanningStatus scanningStatus;
	/**
	 * Shared by every executor from getScanningFreeExecutor, so two stop-run-start cycles never
	 * interleave.
	 */
	private final Object scanningFreeExecutorLock = new Object();
	private final ProxyScanner proxyScanner;
	private final CardScannerFactory cardScannerFactory;
	private final T201ConfigurationGateway t201ConfigurationGateway;
	private final T301ConfigurationGateway t301Configurationgateway;
	private final DefaultScannerService scannerService;
    /**
     * Stays null until setRegulatoryDomain is called; while it is null, updateRegulatoryDomain
     * changes nothing.
     */
    private RegulatoryDomain selectedDomain;
	
	public ScanningSystem(TimeSource timeSource, ScanningSink scanningSink, ClientGatewayFactory clientGatewayFactory) {
		this.t201ConfigurationGateway = clientGatewayFactory.createT201ConfigurationGateway();
		this.t301Configurationgateway = clientGatewayFactory.createT301Configurationgateway();
		this.clientGateway = clientGatewayFactory.create(timeSource);
		this.snapshot = new ScanningInterfaceSnapshot(clientGateway);
		this.proxyScanner = new ProxyScanner();
		this.scannerController = new ScannerController(scanningSink, proxyScanner);
		this.scanningStatus = new DefaultScanningStatus(proxyScanner);
		this.cardScannerFactory = new CardScannerFactory(clientGatewayFactory.createT301Configurationgateway(), snapshot);
		this.scannerService = new DefaultScannerService(snapshot, timeSource, proxyScanner, t301Configurationgateway);
	}
	
	public ScannerService getScannerService() {
		return this.scannerService;
	}

	public T201ConfigurationGateway getT201ConfigurationGateway() {
		return this.t201ConfigurationGateway;
	}
	
	public T301ConfigurationGateway getT301ConfigurationGateway() {
		return this.t301Configurationgateway;
	}

	/**
	 * The selection listener is registered before the initial choice, so any update the proxy
	 * reports for that first scanner reaches it. Scanning starts only after an interface has been
	 * chosen.
	 */
	public void start() {
		scannerController.installRuntimeShutdownHook();
		proxyScanner.addUpdateListener(createSanningInterfaceSelectionListener());
		chooseInitialScanningInterface();
		snapshot.addSnapshotListener(createScanningInterfaceChooserListener());
		scannerController.start();
	}

    /**
     * The domain is stored for later scanner swaps and applied now only if the current scanner is
     * a CardScanner; other scanner types ignore the visitor.
     */
    public void setRegulatoryDomain(RegulatoryDomain newDomain) {
        selectedDomain = newDomain;
        proxyScanner.accept(new BaseScannerVisitor() {
			
			@Override
			public void visit(CardScanner scanner) {
				updateRegulatoryDomain(scanner.getScanningInterface());
			}
		});
    }

	private void chooseInitialScanningInterface() {
		ScanningInterface initialScanningInterface = getInitialScanningInterface();
		// With no interfaces at all, the proxy is left as it is and nothing is logged.
		if (ScanningInterface.UNKNOWN.equals(initialScanningInterface)) {
			return;
		}
		
		// Saved settings are narrowed to what the card supports, e.g. saved bands {A, B, G} on a
		// card supporting {B, G} become {B, G}.
		if (preferencesAvailable()) {
			ScanningConfiguration config = ScanningConfiguration.loadFromPreferences(clientGateway.getPreferences());
			Set<WlanBand> supportedBands = initialScanningInterface.getCard().getWlanBands();

			if (initialScanningInterface.canChangeScanBands()) {
				Set<WlanBand> configuredBands = config.getScanBands();
				configuredBands.retainAll(supportedBands);
				initialScanningInterface.setScanBands(configuredBands);
			}
			
			if (initialScanningInterface.canChangeScanChannels()) {
				// The supported channels are the union of the channel sets of all supported bands.
				ChannelSet supportedChannels = channelSetFrom(supportedBands);
				initialScanningInterface.setScanChannels(config.getScanChannels().keep(supportedChannels));
			}
			
			if (initialScanningInterface.canChangeChannelWaitTime()) {
				initialScanningInterface.setChannelWaitTime(config.getChannelWaitTime());
			}
		} else {
			// Without complete preferences, the card's current bands minus band A are used and the
			// channel set is cleared.
			Set<WlanBand> bandsInUse = initialScanningInterface.getScanBands();
			Set<WlanBand> initialScanningBands = removeBandA(bandsInUse);
			if (initialScanningInterface.canChangeScanBands()) {
				initialScanningInterface.setScanBands(initialScanningBands);
			}
			if (initialScanningInterface.canChangeScanChannels()) {
				initialScanningInterface.setScanChannels(ChannelSet.EMPTY);
			}
		}
		
		LOGGER.info(initialScanningInterface.getCard().getDeviceName() + " has the following settings:");
		ScanningConfiguration config = initialScanningInterface.getCurrentScanningConfiguration();
		LOGGER.info("channels: " + config.getScanChannels().asCompressedScanChannels());
		LOGGER.info("bands: " + config.getScanBands());
		LOGGER.info("channel wait time: " + config.getChannelWaitTime());
		
		// The chosen interface is logged and installed in the proxy before its configuration is
		// saved.
		proxyScanner.setScanner(cardScannerFactory.createFrom(initialScanningInterface));
		initialScanningInterface.saveCurrentConfig();

	}

	/**
	 * Prefers the first Atheros interface in list order, otherwise the first interface, and
	 * returns UNKNOWN when the list is empty.
	 */
	private ScanningInterface getInitialScanningInterface() {
		List<ScanningInterface> interfaceList = snapshot.getInterfaceList();
		if (interfaceList.size() >= 1) {
			for (ScanningInterface iface : interfaceList) {
				if (iface.hasChipSet(ChipSet.ATHEROS)) {
					return iface;
				}
			}
			return interfaceList.get(0);
		}
		return ScanningInterface.UNKNOWN;
	}

	private ChannelSet channelSetFrom(Set<WlanBand> supportedBands) {
		ChannelSet channels = ChannelSet.EMPTY;
		for (WlanBand band : supportedBands) {
			channels = channels.plus(band.channelSet());
		}
		return channels;
	}

	/**
	 * True only when all three keys exist; extra keys do not matter. BackingStoreException is
	 * rethrown unchecked.
	 */
	private boolean preferencesAvailable() {
		Preferences preferences = clientGateway.getPreferences();
		try {
			List<String> keys = Arrays.asList(preferences.keys());
			if (!keys.containsAll(Arrays.asList(new String[] {
					"scan_channels",
					"scan_bands",
					"channel_wait_time" }))) {
				return false;
			}
			return true;
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Works on a copy, so the caller's set is never changed.
	 */
	private Set<WlanBand> removeBandA(Set<WlanBand> bandsInUse) {
		Set<WlanBand> startBands = new HashSet<WlanBand>();
		startBands.addAll(bandsInUse);
		if (startBands.contains(WlanBand.A)) {
			startBands.remove(WlanBand.A);
		}
		return startBands;
	}

	/**
	 * Rules are tried in order: an unchanged list does nothing; a T201 or T301 in a changed list
	 * wins; a current card scanner whose interface is still listed is kept; an empty list installs
	 * NullScanner; a single interface is chosen; among several, the first Atheros interface is
	 * chosen, else the first.
	 */
	private SnapshotListener createScanningInterfaceChooserListener() {
		return new SnapshotListener() {

			@Override
			public void snapshotUpdated(List<ScanningInterface> current, List<ScanningInterface> old) {

				if (current.equals(old)) {
					return;
				}

				final ScanningInterface tag = getNewTagScanningInterface(current, old);
				if (! ScanningInterface.UNKNOWN.equals(tag)) {
					proxyScanner.setScanner(cardScannerFactory.createFrom(tag));
					return;
				}
				
				// The running scanner is kept as long as its interface is still listed, even if
				// other interfaces come or go.
				if (isActiveScannerPresentIn(current)) {
					return;
				}
				
				if (current.size() == 0) {
					proxyScanner.setScanner(NullScanner.INSTANCE);
					return;
				}

				if (current.size() == 1) {
					// exactly one Scanner attached: choose it
					proxyScanner.setScanner(cardScannerFactory.createFrom(current.get(0)));
					return;
				}
				
				if (current.size() > 1) {
					// more than one scanner present: let's look for one of the Atheros chipsets
					for (ScanningInterface iface : current) {
						if (iface.hasChipSet(ChipSet.ATHEROS)) {
							proxyScanner.setScanner(cardScannerFactory.createFrom(iface));
							return;
						}
					}
					// could not find any scanner of the specified chipsets: let's take the first one.
					proxyScanner.setScanner(cardScannerFactory.createFrom(current.get(0)));
				}
			}
		};
	}

	/**
	 * False for NullScanner or any scanner that is not a CardScanner, so the listener goes on to
	 * choose a new one.
	 */
	private boolean isActiveScannerPresentIn(List<ScanningInterface> current) {
		if (proxyScanner.getScanner() instanceof CardScanner) {
			CardScanner cardScanner = (CardScanner) proxyScanner.getScanner();
			return current.contains(cardScanner.getScanningInterface());
		}
		return false;
	}

	/**
	 * Only when some interface is new does this search the whole current list, T201 before T301.
	 * For example, if a T301 was already present and an ordinary card is plugged in, the copy
	 * still holds the new card, so the existing T301 is returned and replaces the proxied scanner.
	 */
	private ScanningInterface getNewTagScanningInterface(List<ScanningInterface> current,
			List<ScanningInterface> previousScanningInterfaces) {
		List<ScanningInterface> copyOfCurrent = CollectionUtils.arrayListFrom(current.iterator());
		copyOfCurrent.removeAll(previousScanningInterfaces);

		if (!copyOfCurrent.isEmpty()) {
			ScanningInterface t201 = getT201From(current);
			ScanningInterface t301 = getT301From(current);

			if (!t201.equals(ScanningInterface.UNKNOWN)) {
				return t201;
			}

			if (!t301.equals(ScanningInterface.UNKNOWN)) {
				return t301;
			}
		}

		return ScanningInterface.UNKNOWN;
	}

	/**
	 * Returns the first T201 interface in list order, or UNKNOWN.
	 */
	protected ScanningInterface getT201From(List<ScanningInterface> current) {

		for (ScanningInterface iface : current) {
			if (iface.hasChipSet(ChipSet.T201)) {
				return iface;
			}
		}

		return ScanningInterface.UNKNOWN;
	}

	/**
	 * Returns the first T301 interface in list order, or UNKNOWN.
	 */
	protected ScanningInterface getT301From(List<ScanningInterface> current) {

		for (ScanningInterface iface : current) {
			if (iface.hasChipSet(ChipSet.T301)) {
				return iface;
			}
		}

		return ScanningInterface.UNKNOWN;
	}

	/**
	 * Runs on every proxy update, so a newly installed card scanner gets the selected regulatory
	 * domain.
	 */
	private UpdateListener createSanningInterfaceSelectionListener() {
		return new UpdateListener() {

			@Override
			public void stateUpdated() {
				final Scanner scanner = proxyScanner.getScanner();
    			scanner.accept(new BaseScannerVisitor() {
					@Override
					public void visit(CardScanner scanner) {
						updateRegulatoryDomain(scanner.getScanningInterface());
					};
				});
			}
		};
	}

	private void startScanning() {
		scannerController.start();
		// The name is read from the proxy, so it reports whichever scanner is installed.
		LOGGER.info(String.format("Started scanning with %s", proxyScanner.getName()));
	}
	
	/**
	 * Acts only on Atheros interfaces, and only when a domain is selected and that domain is not
	 * "other". It also leaves the interface alone if the domain already matches.
	 */
	private void updateRegulatoryDomain(ScanningInterface selectedScanningInterface) {
	    // Override the scanner's regulatory domain with the selected one on Atheros interfaces.
	    if (selectedScanningInterface.hasChipSet(ChipSet.ATHEROS) && selectedDomain != null && !selectedDomain.isOther()) {
            RegulatoryDomain scannerDomain = selectedScanningInterface.getRegulatoryDomain();
            LOGGER.info(String.format("RegulatoryDomain: %s", scannerDomain));
            if (!scannerDomain.equals(selectedDomain)) {
                LOGGER.info(String.format("Overriding %s with %s", scannerDomain, selectedDomain));
                // Captured before the domain change so that mode, wait time, bands and channels
                // can be restored afterwards in that order.
                ScanningConfiguration configuration = selectedScanningInterface.getCurrentScanningConfiguration();
                // setRegulatoryDomain reset all settings.
                selectedScanningInterface.setRegulatoryDomain(selectedDomain);
                selectedScanningInterface.setMode(configuration.getMode());
                selectedScanningInterface.setChannelWaitTime(configuration.getChannelWaitTime());
                selectedScanningInterface.setScanBands(configuration.getScanBands());
                selectedScanningInterface.setScanChannels(configuration.getScanChannels());
            }
	    }
	}

	private void stopScanning() {
	    LOGGER.info("Stopped scanning");
		scannerController.stop();
	}

	public void shutdown() {
		scannerController.shutdown();
	}

	public ScanningInterfaceSnapshot getScanningInterfaceSnapshot() {
		return snapshot;
	}

	public ScanningStatus getScanningStatus() {
		return scanningStatus;
	}

	public ClientGateway getClientGateway() {
		return clientGateway;
	}

	/**
	 * Each call returns a new Executor, but all of them share scanningFreeExecutorLock.
	 */
	public Executor getScanningFreeExecutor() {
		return new Executor() {

            @Override
			public void execute(Runnable command) {
				stopScanningWhileExecuting(command);
			}
		};
	}

	/**
	 * Scanning restarts in the finally block, so it resumes even if the command throws; the
	 * exception still propagates to the caller.
	 */
	private void stopScanningWhileExecuting(Runnable command) {
		synchronized (scanningFreeExecutorLock) {
			stopScanning();
			try {
				command.run();
			} finally {
				startScanning();
			}
		}
	}

	public ProxyScanner getProxyScanner() {
		return proxyScanner;
	}

}
