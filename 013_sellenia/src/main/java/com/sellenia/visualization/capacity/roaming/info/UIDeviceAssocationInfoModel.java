package com.sellenia.visualization.capacity.roaming.info;

import com.sellenia.visualization.capacity.CapacityRequirementItemType;
import com.sellenia.wifi.FrequencyBand;

import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * Interface for association information model with ids mapped to UI system
 */
public interface UIDeviceAssocationInfoModel {

    /**
     * Total number of all client across all pssids
     * @return
     */
    public double getTotalNumberOfClients();

    /**
     * How many of the client have support for 802.11ac to be assigned to the client bit rates
     * @return
     */
    public double getTotalNumberOfACClients();

    /**
     * Total number of all client in band across all pssids
     * @return
     */
    public double getTotalNumberOfClientsInBand(FrequencyBand frequencyBand);

    /**
     * pssids ids which have associations
     * @return
     */
    public Set<UUID> getPssidsWithAssociations();

    /**
     * Number of all clients on given pssid
     * @param pssidId
     * @return
     */
    public double getNumberOfAllClients(UUID pssidId);

    /**
     * Number of AC clients on given pssid
     * @param pssidId
     * @return
     */
    public double getNumberOfACClients(UUID pssidId);

    /**
     * Total bit rate on given pssid
     * @param pssidId
     * @return
     */
    public double getTotalBitRate(UUID pssidId);

    /**
     * End user traffic bit rate for given pssid 
     * @param pssidId
     * @return
     */
    public double getEndUserBitRate(UUID pssidId);

    /**
     * Background or management traffic bit rate for given pssid 
     * @param pssidId
     * @return
     */
    public double getBackgroundOrManagementBitRate(UUID pssidId);
    
    /**
     * Iterate over capacity requirement items for given pssid
     * @param pssid
     * @param consumer (capacity requirement item type, bit rate)
     */
    public void forEachCapacityRequirementItemOf(UUID pssid, BiConsumer<CapacityRequirementItemType, Double> consumer);
}
