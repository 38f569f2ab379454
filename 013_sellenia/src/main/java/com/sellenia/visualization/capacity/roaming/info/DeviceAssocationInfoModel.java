package com.sellenia.visualization.capacity.roaming.info;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.capacity.CapacityRequirementItemType;
import com.sellenia.wifi.FrequencyBand;

import java.util.Set;
import java.util.function.BiConsumer;

/**
 * <p>
 * Interface for association information model
 * </p>
 */
public interface DeviceAssocationInfoModel {

    /**
     * Total number of all client across all quantities
     * @return
     */
    public double getTotalNumberOfClients();

    /**
     * How many of the client have support for 802.11ac to be assigned to the client bit rates
     * @return
     */
    public double getTotalNumberOfACClients();

    /**
     * Total number of all client in band across all quantities
     * @return
     */
    public double getTotalNumberOfClientsInBand(FrequencyBand frequencyBand);

    /**
     * Quantity ids which have stations with associations
     * @return
     */
    public Set<QuantityID> getQuanititiesWithAssociations();

    /**
     * Number of all clients on given quantity
     * @param quantityId
     * @return
     */
    public double getNumberOfAllClients(QuantityID quantityId);

    /**
     * Number of AC clients on given quantity
     * @param quantityId
     * @return
     */
    public double getNumberOfACClients(QuantityID quantityId);

    /**
     * Total bit rate on given quantity
     * @param quantityId
     * @return
     */
    public double getTotalBitRate(QuantityID quantityId);

    /**
     * End user traffic bit rate for given quantity 
     * @param quantityId
     * @return
     */
    public double getEndUserBitRate(QuantityID quantityId);

    /**
     * Background or management traffic bit rate for given quantity 
     * @param quantityId
     * @return
     */
    public double getBackgroundOrManagementBitRate(QuantityID quantityId);
    
    /**
     * Iterate over device classes
     * @param quantityId
     * @param consumer (device class, bit rate)
     */
    public void forEachDeviceClass(QuantityID quantityId, BiConsumer<CapacityRequirementItemType, Double> consumer);
    
}
