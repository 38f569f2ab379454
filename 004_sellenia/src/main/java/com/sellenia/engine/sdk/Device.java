package com.sellenia.engine.sdk;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;

public class Device 
{
	private final String mMac;
	private final String mName;
	private final String mType;
	private final Long   mAssetId;

	public Device( String pMac, String pName, String pType, Long pAssetId)
	{
	    super();
		mMac = pMac;
		mName = pName;
		mType = pType;
		mAssetId = pAssetId;
	}

	/**
	 * The mac is read without a default, while name, type and asset id are read with a null
	 * default.
	 */
	public Device( EMsg msg) throws EException
	{
		super();
		mMac = msg.get( "mac");
		mName = msg.get( "name", null);
		mType = msg.get( "type", null);
		mAssetId = msg.getLong( "assetid", null);
	}

	/**
	 * Returns the MAC address of this device.
	 */
	public String getMAC()
	{
		return mMac;
	}
	
	/**
	 * Returns the id of this device.
	 */
	public Long getId()
	{
		// The id is not stored but derived from the MAC on every call, so it always follows mMac.
		return PositioningEngine.macToTagId( mMac);
	}

	/**
	 * Returns the name of this device.
	 */
	public String getName()
	{
		return mName;
	}
	
	
	/**
	 * Returns the optional associated asset id of this device. 
	 */
	public Long getAssetId()
	{
		return mAssetId;
	}

	/**
	 * Returns the type of this device.
	 */
	public String getType()
	{
		return mType;
	}

	/**
	 * The asset id is not printed.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append( "[MAC=" );
		sb.append( mMac );
		sb.append( " name=" ).append( mName );
		sb.append( " type=" ).append( mType );
		sb.append( "]" );
		return sb.toString();
	}
}
