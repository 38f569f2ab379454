/*
 * Maps each distinct (MAC, network, channel) triple to one shared AccessPointMeasurementEntry and
 * asks IdManager for its id. Entries are grouped by MAC, so a lookup scans only the entries
 * already stored for that MAC.
 */
package com.sellenia.survey.esx.migration;

import com.sellenia.sitesurvey.project.idmanager.IdManager;

import java.util.Iterator;

class AccessPointMeasurementMapper {

    private MultiMap<String, AccessPointMeasurementEntry> macToAccessPoints = new MultiMap<String, AccessPointMeasurementEntry>();
    private IdManager<AccessPointMeasurementEntry> idManager = new IdManager<AccessPointMeasurementEntry>();

    /**
     * Unlike contains, this registers the triple on first use, so a later call with the same
     * values hands IdManager the same entry object.
     */
    public long idOf(String mac, String network, int channel) {
        return idManager.getId(getEntry(mac, network, channel));
    }

    private AccessPointMeasurementEntry getEntry(String mac, String network, int channel) {
        Iterator<AccessPointMeasurementEntry> entriesForMacIterator = macToAccessPoints.get(mac);
        while (entriesForMacIterator.hasNext()) {
            AccessPointMeasurementEntry entry = entriesForMacIterator.next();
            if (entry.hasProperties(mac, network, channel)) {
                return entry;
            }
        }
        // A new entry is stored only when no stored entry for this MAC matched, so each triple is
        // kept at most once.
        AccessPointMeasurementEntry entry = new AccessPointMeasurementEntry(mac, network, channel);
        macToAccessPoints.put(mac, entry);
        return entry;
    }

    public boolean contains(String mac, String network, int channel) {
        Iterator<AccessPointMeasurementEntry> iter = macToAccessPoints.get(mac);
        while (iter.hasNext()) {
            AccessPointMeasurementEntry entry = iter.next();
            if (entry.hasProperties(mac, network, channel)) {
                return true;
            }
        }
        return false;
    }
}
