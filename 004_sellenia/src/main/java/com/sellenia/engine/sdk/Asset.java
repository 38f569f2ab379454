package com.sellenia.engine.sdk;

/**
 * Holds an id and a name, both fixed at construction.
 */
public class Asset 
{
	private final Long mId;
	private final String mName;

	public Asset( Long pId, String pName)
	{
	    super();
		mId = pId;
		mName = pName;
	}
	
	/**
	 * Returns the id of this asset.
	 */
	public Long getId()
	{
		return mId;
	}
	
	/**
	 * Returns the name of this asset.
	 */
	public String getName()
	{
		return mName;
	}
	
	/**
	 * Only the name is printed, so two assets with the same name print alike.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append( "[NAME=" );
		sb.append( mName );
		sb.append( "]" );
		return sb.toString();
	}
}
