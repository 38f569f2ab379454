/*
 * Polls the WiFi system on a background thread and keeps a map of current associations keyed by
 * adapter MAC, telling listeners whenever it changes. The thread starts with the first listener
 * and loops only while it is still the thread stored in monitorThread; removing the last listener
 * clears that field, so the loop exits at its next check. Each round matches connected interfaces
 * with routing-table adapters, then sleeps for a period scaled from how long the query took.
 */
package com.sellenia.accesspoint;

import com.sellenia.nativewifi.NullWifiSystem;
import com.sellenia.nativewifi.WifiInterface;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.windows.AdapterInfo;
import com.sellenia.sitesurvey.windows.RoutingTable;
import com.sellenia.wifi.MACAddress;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class MonitoredAssociationSource implements AssociationSource, Runnable {
	
	private static final Logger logger = Logger.getLogger(MonitoredAssociationSource.class);
	
	/**
	 * Identity token for the live poller; volatile so the running thread sees it cleared or
	 * replaced and stops.
	 */
	private volatile Thread monitorThread = null;
	
	private final Map<MACAddress,Association> associations = new HashMap<MACAddress,Association>();
	private final WifiSystem wifiSystem;
	private final List<AssociationListener> listeners = new CopyOnWriteArrayList<AssociationListener>();
	
	private final ScanningSystem scanningSystem;
	
	public MonitoredAssociationSource(WifiSystem wifiSystem, ScanningSystem scanningSystem) {
		this.wifiSystem = wifiSystem;
		this.scanningSystem = scanningSystem;
	}

	@Override
	public void addListener(AssociationListener listener) {
		this.listeners.add(listener);
		synchronized(this.associations) {
			// The new listener gets a copy of the current map at once, taken under the lock so it
			// never sees a half-replaced map.
			listener.currentActiveAssociations(new HashMap<MACAddress, Association>(this.associations));
		}
		// Only the first listener starts a thread, and never for the null WiFi system; if
		// listeners drop to zero and return to one, a new thread replaces the old, which ends
		// after its current sleep.
		if (this.wifiSystem != NullWifiSystem.INSTANCE && this.listeners.size() == 1) {
			this.monitorThread = new Thread(this, "NetworkAssociationyMonitor");
			this.monitorThread.start();
		}
	}

	@Override
	public void removeListener(AssociationListener listener) {
		this.listeners.remove(listener);
		if (this.listeners.size() == 0) {
			this.monitorThread = null;
		}
	}

	@Override
	public void run() {
		logger.debug("Starting to monitor active WiFi associations");
		try {
			while(Thread.currentThread() == this.monitorThread) {
				long startTimeInNs = System.nanoTime();
				long queryTimeInMs = 0;
				try {
					Map<String,Association> nativeAdaptersAssociations = new HashMap<String,Association>();
					for (WifiInterface wifiInterface : this.wifiSystem.listWifiInterfaces()) {
						if (wifiInterface.isConnected()) {
							Association association = wifiInterface.getAssociation();
							nativeAdaptersAssociations.put(wifiInterface.getName(),association);
						}
					}
					Map<MACAddress,Association> ourAssociations = new HashMap<MACAddress,Association>();
					Collection<AdapterInfo> connectedAdapters = RoutingTable.getInfoOfConnectedAdaptersNative();
					// continue still runs the finally block, so with no adapter list the next try
					// comes after the minimum 5000 ms.
					if (connectedAdapters == null) {
						continue;
					}
					for (AdapterInfo adapterInfo : connectedAdapters) {
						// Interfaces and adapters are matched by name; adapters without a
						// connected WiFi interface are left out.
						Association nativeAssociation = nativeAdaptersAssociations.get(adapterInfo.getName());
						if (nativeAssociation != null) {
							ourAssociations.put(adapterInfo.getMacAddress(), new DefaultAssociation(
								this.scanningSystem.getConnectedScanningUnitFor(adapterInfo.getMacAddress()),
								nativeAssociation.getBssid(),
								nativeAssociation.getEssid(),
								nativeAssociation.getChannel(),
								nativeAssociation.getWlanBand(),
								adapterInfo.getTxRate(),
								adapterInfo.getRxRate()
							));
						}
					}
					// A thread stopped or replaced during the query publishes nothing.
					if (Thread.currentThread() == this.monitorThread) {
						queryTimeInMs = (System.nanoTime() - startTimeInNs) / (1000 * 1000);
						boolean hasChanged = false;
						synchronized(associations) {
							if (!associations.equals(ourAssociations)) {
								associations.clear();
								associations.putAll(ourAssociations);
								hasChanged = true;
							}
						}
						if (hasChanged) {
							for (AssociationListener listener : this.listeners) {
								listener.currentActiveAssociations(ourAssociations);
							}
						}
					}
				} catch(Throwable t) {
					logger.error("Unexpected exception when querying for active WiFi associations. Retrying shortly.", t);
				} finally {
					if (Thread.currentThread() == this.monitorThread) {
						// Wait is 50 times the query time, held to 5 to 60 s: 30 ms gives 1500,
						// raised to 5000; 200 ms gives 10000; 2000 ms gives 100000, cut to 60000.
						long waitTimeInMs = queryTimeInMs * 50;
						if (waitTimeInMs < 5000) {
							waitTimeInMs = 5000;
						} else if (waitTimeInMs > 60000) {
							waitTimeInMs = 60000;
						}
						try {
							Thread.sleep((int)waitTimeInMs);
						} catch (InterruptedException e) {
							// Interruption ends the loop and so the thread.
							break;
						}
					}
				}
			}
		} finally {
			logger.debug("Ending to monitor of active WiFi associations");
		}
	}

	@Override
	public Map<MACAddress, Association> getAssociations() {
		return new HashMap<MACAddress, Association>(this.associations);
	}

	@Override
	public Association getActiveAssociation() {
		// Works on a copy; with several entries the one returned follows HashMap iteration order,
		// not any ranking.
		Map<MACAddress, Association> localAssociations = getAssociations();
		if (localAssociations.isEmpty()) {
			return NullAssociation.INSTANCE;
		}
		return localAssociations.values().iterator().next();
	}

	
}
