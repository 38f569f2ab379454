/*
 * Reads capability values from the VHT Capabilities element in an InformationElementLookup and
 * returns a fixed default when the lookup or the element is absent. The spatial stream count is
 * built on getMimoDefinition. isShortGI dispatches by bandwidth: 20 and 40 MHz go to
 * HtCapInformationElementHelper, while 80 and 160 MHz use this class's VHT checks. Most accessors
 * accept a null lookup, but getTxVhtMCSMap requires a non-null one.
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.VhtCapInformationElement;
import com.sellenia.wifi.ie.VhtMCSMap;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Optional;

public class VHtCapInformationElementHelper {
    
    /**
     * Takes the transmit stream count from the MIMO definition; when the definition reports itself
     * as not valid, the count defaults to 1, a single stream.
     */
    static int getSpatialStreamCount(InformationElementLookup ieProps) {
        MimoDefinition mimo = getMimoDefinition(ieProps);
        if (mimo.isValid()) {
            return mimo.getSpatialStreamsTx();
        } else { // Default to SISO
            return 1;
        }
        
    }

    /**
     * Returns UNDEFINED rather than null for a null lookup or a missing element, so callers can
     * call isValid directly.
     */
    static MimoDefinition getMimoDefinition(InformationElementLookup ieProps) {
        if(ieProps == null){
            return MimoDefinition.UNDEFINED;
        }
        VhtCapInformationElement vhtCapIE = ieProps.getInformationElement(VhtCapInformationElement.class);
        if (vhtCapIE != null) {
            return vhtCapIE.getMimoDefinition();
        }
        
        return MimoDefinition.UNDEFINED;
    }

    public static boolean isShortGI80MHz(InformationElementLookup ieProps) {
        if (ieProps == null) {
            return false;
        }
        
        VhtCapInformationElement vhtCapIE = ieProps.getInformationElement(VhtCapInformationElement.class);
        if (vhtCapIE != null) {
            return vhtCapIE.isShortGI80MHz();
        }
        
        return false;
    }

    /**
     * Uses the element's combined short GI flag for 160 and 80+80 MHz, so a true result also
     * stands for 80+80 MHz.
     */
    public static boolean isShortGI160MHz(InformationElementLookup ieProps) {
        if (ieProps == null) {
            return false;
        }
        
        VhtCapInformationElement vhtCapIE = ieProps.getInformationElement(VhtCapInformationElement.class);
        if (vhtCapIE != null) {
            return vhtCapIE.isShortGI160and80plus80MHz();
        }
        
        return false;
    }

    /**
     * Any other bandwidth, including null, gives false, because equals on a constant with a null
     * argument is false.
     */
    static boolean isShortGI(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
        if (ChannelBandwidth.BW_20.equals(bandwidth)) {
            return HtCapInformationElementHelper.isShortGI20MHz(ieProps);
        } else if (ChannelBandwidth.BW_40.equals(bandwidth)) {
            return HtCapInformationElementHelper.isShortGI40MHz(ieProps);
        } else if (ChannelBandwidth.BW_80.equals(bandwidth)) {
            return isShortGI80MHz(ieProps);
        } else if (ChannelBandwidth.BW_160.equals(bandwidth)) {
            return isShortGI160MHz(ieProps);
        }
        return false;
    }

    /**
     * The answer comes from the Tx map. It is 7, 8 or 9, and -1 covers a null lookup, a missing
     * VHT element, an unsupported stream count and any other SupportedMCS value.
     */
    public static Short getMaxMcsIndex(InformationElementLookup ieProps, int numberOfStreams) {
        if (ieProps == null) {
            return (short) -1;
        }
        VhtCapInformationElement vhtCapIE = ieProps.getInformationElement(VhtCapInformationElement.class);
        if (vhtCapIE != null) {
            // Only the Tx map is consulted; for example, a map reporting MCS_0_8 for 2 streams
            // makes this method return 8.
            VhtMCSMap.SupportedMCS mcs = vhtCapIE.getVhtSupportedMCSSet().getTxMCSMap().getMaximumSupportedMCSFor(numberOfStreams);
            if (VhtMCSMap.SupportedMCS.NOT_SUPPORTED.equals(mcs)) {
                return (short) -1;
            } else if (VhtMCSMap.SupportedMCS.MCS_0_7.equals(mcs)) {
                return (short) 7;
            } else if (VhtMCSMap.SupportedMCS.MCS_0_8.equals(mcs)) {
                return  (short) 8;
            } else if (VhtMCSMap.SupportedMCS.MCS_0_9.equals(mcs)) {
                return  (short) 9;
            }
        }
        
        return (short) -1;
    }

    public static VhtMCSMap getTxVhtMCSMap(InformationElementLookup ieProps) {
        // ieProps must not be null here, and a missing element yields null rather than an empty
        // map.
        VhtCapInformationElement vhtCapIE = ieProps.getInformationElement(VhtCapInformationElement.class);
        if (vhtCapIE != null) {
            return vhtCapIE.getVhtSupportedMCSSet().getTxMCSMap();
        }
        
        return null;
    }

    /**
     * Passes the element's Optional through unchanged; it is empty when the lookup or the element
     * is missing.
     */
    public static Optional<Short> getMaxAMPDULenghtExponent(InformationElementLookup ieProps) {
        if (ieProps == null) {
            return Optional.empty();
        }
        VhtCapInformationElement vhtCapIE = ieProps.getInformationElement(VhtCapInformationElement.class);
        if (vhtCapIE != null) {
            return vhtCapIE.getMaxAMPDULenghtExponent();
        }
        return Optional.empty();
    }

}
