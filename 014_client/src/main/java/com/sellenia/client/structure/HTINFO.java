/*
 * Mirrors a native HT operation block of one-byte fields followed by a 16-byte basic MCS set. It
 * turns the control channel number and the extension-offset code into Channel objects. Offset code
 * 1 puts the extension channel four numbers above the control channel, code 3 puts it four below,
 * and code 0 or any other code gives UnknownChannel. Unrecognised codes are also logged at debug
 * level.
 */
package com.sellenia.client.structure;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;
import com.smardec.j2native.Argument;
import com.smardec.j2native.ArrayArgument;
import com.smardec.j2native.Structure;
import com.smardec.j2native.UInt8;

import org.apache.log4j.Logger;

public class HTINFO extends Structure {
	
	private static final Logger LOGGER = Logger.getLogger(HTINFO.class);

	// constants
    private static final int EXT_CHANNEL_OFFSET = 4;
    private static final int EXT_CHANNEL_NOT_PRESENT = 0;
    private static final int EXT_CHANNEL_BELOW = 3;
    private static final int EXT_CHANNEL_ABOVE = 1;
	
	public UInt8 hi_ctrlchannel = new UInt8();
	public UInt8 hi_extchoff = new UInt8();
	public UInt8 hi_txchwidth = new UInt8();
	public UInt8 hi_rifsmode = new UInt8();
	public UInt8 hi_ctrlaccess = new UInt8();
	public UInt8 hi_serviceinterval = new UInt8();
	public UInt8 opmode = new UInt8();
	public UInt8 nongfpresent = new UInt8();
	public UInt8 txburstlimit = new UInt8();
	public UInt8 obssnonhtpresent = new UInt8();
	public UInt8 dualbeacon = new UInt8();
	public UInt8 dualctsprot = new UInt8();
	public UInt8 stbcbeacon = new UInt8();
	public UInt8 lsigtxopprot = new UInt8();
	public UInt8 pcoactive = new UInt8();
	public UInt8 pcophase = new UInt8();
	public UInt8 [] hi_basicmcsset = ArrayHelper.createUInt8Array(16);
	
	public HTINFO() {
		super(new Argument[0], 1);
		
        initialize(new Argument [] {hi_ctrlchannel, hi_extchoff, hi_txchwidth, hi_rifsmode, 
        		hi_ctrlaccess, hi_serviceinterval, opmode, nongfpresent, txburstlimit, obssnonhtpresent,
        		dualbeacon, dualctsprot, stbcbeacon, lsigtxopprot, pcoactive, pcophase, 
        		new ArrayArgument(hi_basicmcsset) });
	}

    public Channel getExtensionChannel()
    {
        if (this.hi_extchoff.intValue() == EXT_CHANNEL_NOT_PRESENT)
        {
            return UnknownChannel.getInstance();
        }
        else if (this.hi_extchoff.intValue() == EXT_CHANNEL_ABOVE)
        {
            return Channel.fromNumber(this.hi_ctrlchannel.intValue() + EXT_CHANNEL_OFFSET);
        }
        else if (this.hi_extchoff.intValue() == EXT_CHANNEL_BELOW)
        {
            return Channel.fromNumber(this.hi_ctrlchannel.intValue() - EXT_CHANNEL_OFFSET);
        }

        // Reached for codes 2 and 4 to 255. Both values are logged to help trace unexpected
        // offsets before the result falls back to UnknownChannel.
        LOGGER.debug("Unknown extension channel offset: " + this.hi_extchoff.intValue());
        LOGGER.debug("hi_ctrlchannel.intValue(): " + hi_ctrlchannel.intValue());
        return UnknownChannel.getInstance();
    }

    public Channel getControlChannel()
    {
        // Passes the raw byte to Channel.fromNumber without any check, so any value, 0 included,
        // is left to that method to handle.
        return Channel.fromNumber(this.hi_ctrlchannel.intValue());
    }
}
