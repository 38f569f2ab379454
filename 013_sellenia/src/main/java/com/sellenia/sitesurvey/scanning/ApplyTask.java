/*
 * Applies one batch of requested scanner settings on the controller's configuration thread. For
 * each interface it reads the live configuration, trims the request against it, and folds the
 * result into the controller's currentConfiguration cache. It then sends what remains, grouped by
 * gateway. The finally block always decrements and notifies pendingTasksCtr, which
 * ensureAllPendingConfigurationsAreApplied waits on, and then fires the configurations-changed
 * event.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ApplyTask implements Runnable {

    private final Map<ScanningInterface, ScannerConfiguration> applyConfig;

    final ScannerConfigurationController controller;

    ApplyTask(final ScannerConfigurationController controller, final Map<ScanningInterface, ScannerConfiguration> applyConfig) {
        this.controller = controller;
        this.applyConfig = applyConfig;
    }

    @Override
    public void run() {
        try {
            for (Iterator<ScanningInterface> iter = applyConfig.keySet().iterator(); iter.hasNext();) {
                ScanningInterface iface = iter.next();
                ScannerConfiguration newConfig = applyConfig.get(iface);
                ScannerConfiguration currentConfig = controller.currentConfiguration.get(iface);
                try {
                    Map<ScanningInterface, ScannerConfiguration> result = iface.getClientGateway()
                            .getScannerConfiguration(Collections.singleton(iface));
                    ScannerConfiguration inSoftwareConfig = result.get(iface);
                    // The live value replaces the cached one unless it is UNKNOWN while a cached
                    // value exists; with nothing cached, even UNKNOWN is used.
                    if (currentConfig == null || !ScannerConfiguration.UNKNOWN.equals(inSoftwareConfig)) {
                        currentConfig = inSoftwareConfig;
                    }
                } catch (Throwable e) {
                    ScannerConfigurationController.LOGGER.error("Failed to query current configuration for adapter " + iface.getHandle(), e);
                    // Skipping leaves this entry in applyConfig, so its untrimmed request is still
                    // sent below.
                    continue;
                }
                newConfig.unsetWithSameValue(currentConfig, true);
                currentConfig.applyFrom(newConfig);
                // Deactivation clears every other cached option, so the cache records only
                // active=false.
                if (currentConfig.isActiveSet() && !currentConfig.isActive()) {
                    currentConfig.unsetAll();
                    currentConfig.setActive(false);
                }
                controller.currentConfiguration.put(iface, currentConfig);
                // With a regulatory domain, the request is widened to the cached configuration
                // overlaid by the request, so every known option goes out with the domain.
                // Replacing an existing key's value is not a structural change, so the iterator
                // stays valid.
                if (newConfig.isRegulatoryDomainSet()) {
                    ScannerConfiguration updated = new ScannerConfiguration();
                    updated.applyFrom(currentConfig);
                    updated.applyFrom(newConfig);
                    newConfig = updated;
                    applyConfig.put(iface, newConfig);
                }
                if (!newConfig.hasOptionsSet()) {
                    // Removing through the iterator drops requests left with no options, such as
                    // one whose only option matched the live value.
                    iter.remove();
                }
            }
            if (!applyConfig.isEmpty()) {
                try {
                    setConfigurationFinal(applyConfig);
                } catch (Throwable e) {
                    ScannerConfigurationController.LOGGER.error("Failed to save new configuration for adapters", e);
                }
            }
        } catch (Throwable e) {
            ScannerConfigurationController.LOGGER.error("An unexpected error occurred when applying Scanner configuration", e);
        } finally {
            // Because this runs in finally, even after a failure, a thread blocked on this monitor
            // can recheck the count instead of waiting out its timeout.
            synchronized (controller.pendingTasksCtr) {
                controller.pendingTasksCtr.decrementAndGet();
                controller.pendingTasksCtr.notify();
            }
            controller.configurationsChangedEvent.stateUpdated();
        }
    }

    /**
     * Groups interfaces by gateway so each gateway gets a single setScannerConfiguration call:
     * interfaces a and b on G1 and c on G2 give two calls. An exception from one call ends the
     * loop, so gateways not yet reached get no call.
     */
    private void setConfigurationFinal(final Map<ScanningInterface, ScannerConfiguration> configurations) throws Exception {
        Map<ClientGateway, Map<ScanningInterface, ScannerConfiguration>> gatewayToIfaceMap = new HashMap<>();
        for (ScanningInterface i : configurations.keySet()) {
            Map<ScanningInterface, ScannerConfiguration> ifaceMap = gatewayToIfaceMap.get(i.getClientGateway());
            if (ifaceMap == null) {
                gatewayToIfaceMap.put(i.getClientGateway(), ifaceMap = new HashMap<>());
            }
            ifaceMap.put(i, configurations.get(i));
        }
        for (ClientGateway gateway : gatewayToIfaceMap.keySet()) {
            gateway.setScannerConfiguration(gatewayToIfaceMap.get(gateway));
        }
    }

}
