/*
 * Splits a BLE advertising payload into length, type and data records and turns each record into
 * an element object, using an ordered array of factories in which the first factory whose matches
 * accepts the record wins. parse walks the buffer once. It can copy each record that produced an
 * element back out in raw form. For analysis, it attaches the raw length and data to each element
 * and wraps records that no factory parsed as unparsed elements. The static helpers read a
 * three-byte vendor identifier or a one-byte extension id from the start of a record's data and
 * compare them with given values.
 */
package com.sellenia.ble.ad;

import com.sellenia.ble.ad.types.BleAdTypeAppereanceElement;
import com.sellenia.ble.ad.types.BleAdTypeFlagsElement;
import com.sellenia.ble.ad.types.BleAdTypeLocalNameElement;
import com.sellenia.ble.ad.types.BleAdTypeServiceUUIDListElement;
import com.sellenia.ble.ad.types.BleAdTypeTxPowerElement;
import com.sellenia.wifi.oui.OUIdentifier;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class BleAdTypeElementParser
{
    private static final Logger LOGGER =
            Logger.getLogger(BleAdTypeElementParser.class);


    /**
    * The default ad type element factories. They are provided as an immutable
    * List<BleAdTypeElementFactory> obtained using Collections.unmodifiableList for
    * possible sharing e.g. between threads etc. This list is used as static
    * part for constructing specialized {@link BleAdTypeElementParser}s.
    */
   public static final List<BleAdTypeElementFactory> DEFAULT_FACTORIES_STATIC =
       Collections.unmodifiableList( Arrays.asList(
               BleAdTypeFlagsElement.FACTORY,
               BleAdTypeLocalNameElement.FACTORY_COMPLETE,
               BleAdTypeLocalNameElement.FACTORY_SHORTENED,
               BleAdTypeServiceUUIDListElement.FACTORY_128bit_COMPLETE,
               BleAdTypeServiceUUIDListElement.FACTORY_128bit_INCOMPLETE,
               BleAdTypeServiceUUIDListElement.FACTORY_32bit_COMPLETE,
               BleAdTypeServiceUUIDListElement.FACTORY_32bit_INCOMPLETE,
               BleAdTypeServiceUUIDListElement.FACTORY_16bit_COMPLETE,
               BleAdTypeServiceUUIDListElement.FACTORY_16bit_INCOMPLETE,
               BleAdTypeTxPowerElement.FACTORY,
               BleAdTypeAppereanceElement.FACTORY ));

   /**
    * The default statically constructed {@link BleAdTypeElementParser} for convenience.
    */
   public static final BleAdTypeElementParser DEFAULT_PARSER_STATIC;
   static {
       // Static initializers run in textual order, so this block must stay below
       // DEFAULT_FACTORIES_STATIC; placed above it, the constructor would receive null and fail on
       // toArray.
       DEFAULT_PARSER_STATIC =
           new BleAdTypeElementParser( DEFAULT_FACTORIES_STATIC );
   }

   /**
    * The default dynamic {@link BleAdTypeElementParser}, constructed without
    * any factories.
    */
   public static final BleAdTypeElementParser DEFAULT_PARSER_DYNAMIC =
       new BleAdTypeElementParser(
               Collections.<BleAdTypeElementFactory>emptyList() );


    /**
     * Order matters: parse tries the factories in array order and stops at the first one that both
     * matches and creates an element.
     */
    private final BleAdTypeElementFactory[] factories;

    /**
     * Copies the list into an array, so later changes to the passed list do not affect this
     * parser; a null list throws here.
     */
    public BleAdTypeElementParser( List<BleAdTypeElementFactory> factories )
    {
        this.factories =
            factories.toArray( new BleAdTypeElementFactory[0] );
    }

    /**
     * Parses without a raw copy and without unparsed elements, so records that no factory accepts
     * are dropped from the result.
     */
    public Set<BleAdTypeElement> parse( byte[] bytes )
    {
        return parse( bytes, false, null );
    }

    /**
     * Returns a HashSet, so records yielding equal elements collapse into one and record order is
     * not kept; parsableBytes, when given, receives only records that produced an element.
     */
    public Set<BleAdTypeElement> parse( byte[] bytes,
            boolean includeDataForAnalysis, ByteArrayOutputStream parsableBytes )
    {
        // Null or empty input returns an immutable empty set instead of a new HashSet.
        if (bytes == null || bytes.length == 0)
        {
            return Collections.emptySet();
        }

        ByteBuffer buffer =
                ByteBuffer.wrap( bytes );

        Set<BleAdTypeElement> result = new HashSet<>();

        for (;;) {
            // At least two bytes are needed for the length and the id, so a single trailing byte
            // is ignored and ends the loop.
            if (buffer.position() >= buffer.limit() || buffer.remaining() < 2) {
                break;
            }

            // Masking with 0xff reads each signed byte as 0..255; the length counts the id byte
            // plus the data, so a length of 2 means one data byte.
            int len = buffer.get() & 0xff;
            int id = buffer.get() & 0xff;


            // A rejected record is logged, and scanning resumes right after its two header bytes,
            // which were already consumed.
            if ((len < 1) || (len > 255) || (len - 1 > buffer.remaining())) {
                LOGGER.debug("invalid ie length ("+len+") for id " + id + ", ie data: " + printHex(bytes)+" at position "+buffer.position());
                continue;
            }

            // Example: bytes 02 01 06 give len 2, id 1 and a one-byte data array holding 06,
            // leaving the buffer position past all three bytes.
            byte[] data = new byte[len - 1];
            buffer.get( data );

            BleAdTypeElement ie = null;
            for (BleAdTypeElementFactory each : factories) {
                if (each.matches( id, data ) )
                {
                    try {
                        ie = each.create( data );
                    }
                    catch (BleAdTypeElementFormatException e) {
                        LOGGER.warn( "Ignoring element with invalid format. msg:"+e.getMessage());
                        // A format failure skips only this factory; the loop goes on to try the
                        // remaining factories on the same record, and ie stays null if none
                        // succeeds.
                        continue;
                    }
                    result.add( ie );
                    if (parsableBytes != null) {
                        // write the parsed element back in its raw form
                        // (length, id, data)
                        parsableBytes.write( data.length + 1 ); /* length covers id + data */
                        parsableBytes.write( id );
                        parsableBytes.write( data, 0, data.length );
                    }
                    // Only the first successful factory counts for a record.
                    break;
                }
            }

            // In analysis mode every record yields an element: a parsed one gets its raw length
            // and data attached, and an unmatched or unparseable one becomes an
            // UnparsedBleAdTypeElement keyed by its id.
            if (includeDataForAnalysis)
            {
                if (ie != null)
                {
                    // The cast requires every element produced by the factories to also implement
                    // BleAdTypeElementAnalysis.
                    BleAdTypeElementAnalysis ieAnalysis =
                        (BleAdTypeElementAnalysis) ie;
                    ieAnalysis.set( len, data );
                }
                else
                {
                    BleAdTypeElementAnalysis ieAnalysis =
                        new UnparsedBleAdTypeElement( id );
                    ieAnalysis.set( len, data );
                    result.add( ieAnalysis );
                }
            }
        }

        return result;
    }

    /**
     * Renders each byte as two uppercase hex digits with no separators, e.g. bytes 0x0A and 0xFF
     * give 0AFF; it feeds only the debug log above.
     */
    private static String printHex( byte[] bytes )
    {
        Formatter formatter = new Formatter();

        for (byte each : bytes)
        {
            formatter.format( "%02X", each );
        }

        return formatter.toString();
    }


    /**
     * Packs the first three data bytes big-endian into 24 bits, e.g. 00 1A 2B gives 0x001A2B; data
     * must hold at least three bytes.
     */
    public static int getOuiFrom( byte[] data )
    {
        return ((data[0] & 0xff) << 16 )
                | ((data[1] & 0xff) << 8 )
                | (data[2] & 0xff );
    }

    /**
     * Linear search that returns true at the first identifier whose value equals oui; an empty
     * array gives false.
     */
    public static boolean matchesOui( long oui, OUIdentifier[] vendorOuis )
    {
        for (OUIdentifier each : vendorOuis)
        {
            if (each.getOuiValue() == oui)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The type and size check runs first, so getOuiFrom only ever reads data longer than three
     * bytes.
     */
    public static boolean matchesVendorSpecific(  int id, byte[] data,
            OUIdentifier[] vendorOuis )
    {
        if (!isVendorSpecific( id, data ))
        {
            return false;
        }
        return matchesOui( getOuiFrom( data), vendorOuis );

    }

    /**
     * Requires more than three data bytes, that is the three-byte identifier plus at least one
     * payload byte.
     */
    public static boolean isVendorSpecific( int id, byte[] data )
    {
        return (id == 0xDD &&  data.length > 3);
    }

    /**
     * True only when the record id equals elementID and the first data byte equals
     * elementIDExtension.
     */
    public static boolean matchesWithExtension(  int elementID, int elementIDExtension,
            int id, byte[] data )
    {
        if (elementID != id)
        {
            return false;
        }
        // without data there is no extension ID to compare
        if(data.length==0)
        {
         return false;
        }
        return getExtensionIDFrom( data )==elementIDExtension;

    }
    /**
     * The extension id is the first data byte read as 0..255, so data must not be empty.
     */
    public static int getExtensionIDFrom( byte[] data )
    {
        return  data[0] & 0xff;
    }


}
