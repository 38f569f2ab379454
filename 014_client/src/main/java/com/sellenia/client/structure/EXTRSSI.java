/*
 * Holds the combined RSSI reading, and per-position RSSI arrays for the control and extension
 * channels, from a native struct. It turns each array into a list of Power values. Each raw
 * reading is shifted by a fixed noise-floor offset, and sentinel readings are replaced by
 * UnknownPower, so callers always get one entry per array slot.
 */
package com.sellenia.client.structure;

import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.smardec.j2native.Argument;
import com.smardec.j2native.ArrayArgument;
import com.smardec.j2native.Int32;
import com.smardec.j2native.Structure;

import java.util.ArrayList;
import java.util.List;

public class EXTRSSI extends Structure {
	/**
	 * Added to every good raw reading to get dBm. For example, a raw value of 40 becomes 40 +
	 * (-95) = -55 dBm.
	 */
	public static final int ATH_DEFAULT_NOISE_FLOOR = -95;

	public Int32 rssi = new Int32();
    public Int32 [] rssictl = ArrayHelper.createInt32Array(3);
    public Int32 [] rssiextn = ArrayHelper.createInt32Array(3);
    public Int32 abs_rssi = new Int32();
    public Int32 rate = new Int32();
    public Int32 flags = new Int32();

	public EXTRSSI() {
		super(new Argument[0], 1);
		
        // Each three-element array is wrapped in an ArrayArgument, so it takes the place of a
        // single argument in the layout. The order of this list has to match the native struct.
        initialize(new Argument [] {rssi, new ArrayArgument(rssictl), 
        		new ArrayArgument(rssiextn), abs_rssi, rate, flags});

	}

    public List<Power> getControlChannelRssiList()
    {
        return powerListFrom(rssictl);
    }

    public List<Power> getExtensionChannelRssiList()
    {
        return powerListFrom(rssiextn);
    }

    /**
     * Adds exactly one entry per array element, in array order, so both public lists always hold
     * three entries and keep each position lined up with its slot, even when the reading is
     * unknown.
     */
    private List<Power> powerListFrom(Int32 [] int32Array)
    {
        ArrayList<Power> result = new ArrayList<Power>();
        for (Int32 each : int32Array)
        {
            int rssiValue = each.intValue();
            if (isGood(rssiValue))
            {
                result.add(Power.dBm(rssiValue + ATH_DEFAULT_NOISE_FLOOR));
            } 
            else
            {
                result.add(UnknownPower.INSTANCE);
            }
        }
        return result;
    }

    private boolean isGood(int rssiValue)
    {
        // Only 0 and -128 count as "no reading". Every other value is used, including other
        // negative values; for example, -10 gives -105 dBm.
        if (rssiValue == 0 || rssiValue == -128)
        {
            return false;
        }
        return true;
    }
}
