package com.sellenia.visualization.capacity.network;

import com.sellenia.visualization.capacity.BandSteeringConfiguration;

import java.util.Optional;

/**
 * <p>Interface for network settings on quantity level</p>
 */
public interface NetworkCapacitySettingsI {
    
    /**
     * Configured SSIDs
     * @return
     */
    public int getNumberOfSSIDs();
    
    /**
     * IEEE 802.11 MAC config name
     * @return
     */
    public String getIEEE80211MacConfigName();
    
    /**
     * Is RTS-CTS enabled
     * @return
     */
    public boolean isRTSCTSEnabled();

    /**
     * Band steering settings
     * @return
     */
    Optional<BandSteeringConfiguration> getBandSteeringConfiguration();

    /**
     * Maximum associated client limit
     * @return
     */
    int getMaxAssociatedClientsAmount();

}
