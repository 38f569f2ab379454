/*
 * Lists the IPv4 addresses of this machine's network interfaces, leaving out loopback addresses.
 * resolve walks every interface and each of its addresses, keeps the ones that pass both filters,
 * and returns them as an array. It returns null when nothing qualifies or the interface query
 * fails. main prints the result or a "None found." line.
 */
package com.sellenia.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Resolves the local IP addresses of this computer.
 *
 */
public
class LocalInetAddressResolver
{
    /**
     * Resolves all local (non-loopback, non-IPv6) IP addresses
     * of this computer.
     *
     */
    public static
    InetAddress[]                   resolve()
    {
        try
        {
            // A SocketException from this query is caught below and turns the whole result into
            // null.
            Enumeration         interfaces =
                NetworkInterface.getNetworkInterfaces();

            List                validAddresses = new LinkedList();


            while( interfaces.hasMoreElements() )
            {
                NetworkInterface    nif =
                    (NetworkInterface) interfaces.nextElement();

                Enumeration         addresses = nif.getInetAddresses();

                int                 naddrs = 0;


                while( addresses.hasMoreElements() )
                {
                    InetAddress         addr =
                        (InetAddress) addresses.nextElement();

                    if( addr.isLoopbackAddress() )
                    {
                        continue;
                    }

                    // Any IPv6 address is skipped, so only IPv4 addresses are collected.
                    if( addr instanceof Inet6Address )
                    {
                        continue;
                    }

                    validAddresses.add( addr );
                }
            }


            // An empty result gives null rather than a zero-length array, so callers must test for
            // null.
            if( validAddresses.isEmpty() )
            {
                return( null );
            }
            else
            {
                // The zero-length typed argument makes toArray return an InetAddress[] sized to
                // the list.
                return( (InetAddress[]) validAddresses.toArray( new InetAddress[ 0 ] ) );
            }
        }
        catch( SocketException ex )
        {
            return( null );
        }
    }


    /**
     * Outputs all local (non-loopback, non-IPv6) IP addresses
     * of this computer.
     *
     */
    public static
    void                            main( String[] args )
    {
        System.out.println( "All non-loopback local interface addresses:" );

        InetAddress[]           addresses =
            resolve();

        // null means either that no address qualified or that the interface query failed.
        if( addresses == null )
        {
            System.out.println( "None found." );
        }
        else
        {
            for( int i = 0 ; i < addresses.length ; ++i )
            {
                System.out.println( addresses[ i ] );
            }
        }
    }
}
