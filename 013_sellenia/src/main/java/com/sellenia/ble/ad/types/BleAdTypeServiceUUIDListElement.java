/*
 * Holds the service UUIDs taken from one advertising record, together with the record type they
 * came from and whether the list is marked complete. Six shared factories, one for each UUID width
 * (2, 4 or 16 bytes) combined with the complete or incomplete flag, match records by type id and
 * cut the data into fixed-size UUID chunks. Equality compares the id, the flag and the UUID bytes
 * by content.
 */
package com.sellenia.ble.ad.types;

import com.sellenia.ble.ad.AbstractBleAdTypeElement;
import com.sellenia.ble.ad.BleAdTypeElement;
import com.sellenia.ble.ad.BleAdTypeElementFactory;
import com.sellenia.ble.ad.BleAdTypeElementFormatException;
import com.sellenia.ble.ad.BleAdTypeElementID;
import com.sellenia.wifi.ie.HexStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleAdTypeServiceUUIDListElement extends AbstractBleAdTypeElement
        implements BleAdTypeElement
{

    /**
     * Each instance is fixed to one ad type id, one UUID width and one completeness flag; because
     * the constructor is private, instances come only from the constants below.
     */
    public static class BleAdTypeServiceUUIDListElementFactory
            implements BleAdTypeElementFactory
    {
        private final BleAdTypeElementID elementID;
        private int numberOfBytes;
        private boolean completeList;

        private BleAdTypeServiceUUIDListElementFactory(
                BleAdTypeElementID elementID, int numberOfBytes, boolean completeList )
        {
            this.elementID = elementID;
            this.numberOfBytes = numberOfBytes;
            this.completeList = completeList;
        }

        @Override
        public boolean matches( int id, byte[] data )
        {
            // The length test holds for every array, so matching depends on the id alone and size
            // problems surface in create.
            return elementID.getAdTypeID() == id && data.length >= 0;
        }

        @Override
        public BleAdTypeServiceUUIDListElement create( byte[] data )
                throws BleAdTypeElementFormatException
        {


            int sourceDataLengthBytes = data.length;
            int numberOfBytesInUUID = this.numberOfBytes;

            // Data must split evenly into UUIDs: e.g. 5 bytes in a 16-bit list give 5 % 2 = 1 and
            // are rejected, which BleAdTypeElementParser logs before trying the other factories.
            if (sourceDataLengthBytes % numberOfBytesInUUID != 0)
            {
                throw new BleAdTypeElementFormatException(
                        "Unparseable UUID format sourceDataLengthBytes:"
                                + sourceDataLengthBytes + " numberOfBytesInUUID:"
                                + numberOfBytesInUUID );
            }
            else
            {
                // Example: 4 bytes in a 16-bit list give 2 UUIDs, bytes 0–1 and 2–3; empty data
                // gives an empty list rather than an error.
                int numberOfUUIDValues = sourceDataLengthBytes / numberOfBytesInUUID;

                // construct the UUID list
                List<byte[]> uuidBytesList = new ArrayList<>( numberOfUUIDValues );

                for (int i = 0; i < numberOfUUIDValues; i++)
                {
                    // copyOfRange gives each UUID its own array, so the element does not share
                    // storage with the parser's data array.
                    byte[] uuid = Arrays.copyOfRange( data, i * numberOfBytesInUUID,
                            (i + 1) * numberOfBytesInUUID );
                    uuidBytesList.add( uuid );
                }

                return new BleAdTypeServiceUUIDListElement( elementID, uuidBytesList,
                        completeList );
            }
        }

    }

    /**
     * Widths are in bytes: 16 for 128-bit UUIDs, 4 for 32-bit UUIDs and 2 for 16-bit UUIDs.
     */
    public final static BleAdTypeServiceUUIDListElementFactory FACTORY_128bit_COMPLETE =
            new BleAdTypeServiceUUIDListElementFactory(
                    BleAdTypeElementID.SERVICE_CLASS_128bitUUIDS_COMPLETE_LIST, 16, true );

    public final static BleAdTypeServiceUUIDListElementFactory FACTORY_128bit_INCOMPLETE =
            new BleAdTypeServiceUUIDListElementFactory(
                    BleAdTypeElementID.SERVICE_CLASS_128bitUUIDS_INCOMPLETE_LIST, 16,
                    false );

    public final static BleAdTypeServiceUUIDListElementFactory FACTORY_32bit_COMPLETE =
            new BleAdTypeServiceUUIDListElementFactory(
                    BleAdTypeElementID.SERVICE_CLASS_32bitUUIDS_COMPLETE_LIST, 4, true );

    public final static BleAdTypeServiceUUIDListElementFactory FACTORY_32bit_INCOMPLETE =
            new BleAdTypeServiceUUIDListElementFactory(
                    BleAdTypeElementID.SERVICE_CLASS_32bitUUIDS_INCOMPLETE_LIST, 4,
                    false );

    public final static BleAdTypeServiceUUIDListElementFactory FACTORY_16bit_COMPLETE =
            new BleAdTypeServiceUUIDListElementFactory(
                    BleAdTypeElementID.SERVICE_CLASS_16bitUUIDS_COMPLETE_LIST, 2, true );

    public final static BleAdTypeServiceUUIDListElementFactory FACTORY_16bit_INCOMPLETE =
            new BleAdTypeServiceUUIDListElementFactory(
                    BleAdTypeElementID.SERVICE_CLASS_16bitUUIDS_INCOMPLETE_LIST, 2,
                    false );

    /**
     * Each entry holds one UUID's raw bytes, in the order they appeared in the record.
     */
    private final List<byte[]> uuidBytesList;
    private final boolean isComplete;
    private final BleAdTypeElementID elementID;

    public BleAdTypeServiceUUIDListElement( BleAdTypeElementID elementID,
            List<byte[]> uuidBytesList, boolean isComplete )
    {
        super();
        this.elementID = elementID;
        this.uuidBytesList = uuidBytesList;
        this.isComplete = isComplete;
    }

    @Override
    public void accept( BleAdTypeElementVisitor visitor )
    {
        visitor.visit( this );
    }

    private String toUUIDString( byte[] uuidBytes )
    {
        return HexStringUtil.toLittleEndianHexString( uuidBytes );
    }

    /**
     * Joins the per-UUID strings with commas and no trailing separator, e.g. two UUIDs a and b
     * give a,b; an empty list gives an empty string.
     */
    public String toUUIDString()
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < uuidBytesList.size(); i++)
        {
            buffer.append( toUUIDString( uuidBytesList.get( i ) ) );
            if (i < uuidBytesList.size() - 1)
            {
                buffer.append( "," );
            }
        }
        return buffer.toString();
    }



    @Override
    public String toString()
    {
        return "BleAdTypeServiceUUIDListElement [elementID=" + elementID + ", uuids="
                + toUUIDString() + ", isComplete=" + isComplete + "]";
    }

    @Override
    public String describeShort()
    {
        return "ServiceUUID [" + toUUIDString() + ", isCompl="+isComplete+ "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result =
                prime * result + ((elementID == null) ? 0 : elementID.hashCode());
        result = prime * result + (isComplete ? 1231 : 1237);
        result = prime * result
                + ((uuidBytesList == null) ? 0 : uuidBytesList.size());
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (this == obj)
            return true;
        if (getClass() != obj.getClass())
            return false;
        BleAdTypeServiceUUIDListElement other = (BleAdTypeServiceUUIDListElement) obj;
        // elementID is compared by reference.
        if (elementID != other.elementID)
            return false;
        if (isComplete != other.isComplete)
            return false;
        // deepEquals compares the byte arrays element by element, so two lists holding the same
        // UUIDs in the same order are equal.
        if (uuidBytesList == null)
        {
            if (other.uuidBytesList != null)
                return false;
        }
        else if (!Arrays.deepEquals(uuidBytesList.toArray(), other.uuidBytesList.toArray()))
            return false;
        return true;
    }


}
