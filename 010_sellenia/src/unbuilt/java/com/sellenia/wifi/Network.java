/*
 * Wraps an SSID string as a value that compares, orders and tests equality by that string alone.
 * An empty SSID counts as unknown and prints as a localized placeholder.
 */
package com.sellenia.wifi;

public class Network implements Comparable<Network>
{
    private static final String UNKNOWN = Messages.getString("Network.unknown");
    private final String ssid;

    public static Network parse(String s)
    {
        return new Network(s);
    }

    public Network(String ssid)
    {
        this.ssid = ssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    public int compareTo(Network rhs)
    {
        // String.compareTo compares char codes, so "B" sorts before "a".
        return ssid.compareTo(rhs.ssid);
    }

    @Override
    public int hashCode()
    {
        // Every instance hashes alike, which still agrees with equals.
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (null == obj)
            return false;
        // Exact class match, so a subclass never equals a plain Network.
        if (!obj.getClass().equals(getClass()))
            return false;
        Network that = (Network)obj;
        return that.ssid.equals(ssid);
    }

    @Override
    public String toString()
    {
        if (!isKnown())
            return UNKNOWN;
        else
            return ssid;
    }

    public boolean isKnown()
    {
        // parse("") gives an unknown network.
        return !ssid.isEmpty();
    }
}
