/*
 * Stores six RSSI readings as whole dBm, three from a control-channel list and three from an
 * extension-channel list, keyed by a measurement index, and converts them to and from MimoData and
 * a fixed-size binary record. createFrom turns live MimoData into an entry. write and read
 * serialise it, and iterate streams entries back from an InputStream. mimoDataFrom rebuilds
 * MimoData from a stored entry. The binary layout is fixed by the order of calls in write, and
 * read must mirror that order exactly.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds mimo data for a measurement. This uses consecutive measurement index numbers to associate a
 * mimo data to a {@link Measurement}.
 */
public class MimoMeasurementEntry
{
    /**
     * Index of the Measurement this entry belongs to; written first in each binary record.
     */
    private final long measurementIndex;

    /**
     * Control-channel values taken from positions 0 to 2 of the control list, truncated to whole
     * dBm by createFrom.
     */
    private final int controlRssi0;
    private final int controlRssi1;
    private final int controlRssi2;
    /**
     * Extension-channel values taken from positions 0 to 2 of the extension list, truncated the
     * same way.
     */
    private final int extensionRssi0;
    private final int extensionRssi1;
    private final int extensionRssi2;

    public MimoMeasurementEntry(long measurementIndex,
                                int controlRssi0,
                                int controlRssi1,
                                int controlRssi2,
                                int extensionRssi0,
                                int extensionRssi1,
                                int extensionRssi2)
    {
        this.measurementIndex = measurementIndex;
        this.controlRssi0 = controlRssi0;
        this.controlRssi1 = controlRssi1;
        this.controlRssi2 = controlRssi2;
        this.extensionRssi0 = extensionRssi0;
        this.extensionRssi1 = extensionRssi1;
        this.extensionRssi2 = extensionRssi2;
    }

    /**
     * Writes one 32-byte record: an 8-byte long index, then six 4-byte ints, big-endian as
     * DataOutputStream defines, with control values before extension values. There is no header or
     * version and read consumes fields by position, so changing this order or any width makes
     * every existing record unreadable.
     */
    public void write(DataOutputStream out) throws IOException
    {
        out.writeLong(measurementIndex);

        out.writeInt(controlRssi0);
        out.writeInt(controlRssi1);
        out.writeInt(controlRssi2);

        out.writeInt(extensionRssi0);
        out.writeInt(extensionRssi1);
        out.writeInt(extensionRssi2);
    }

    public int getControlRssi0()
    {
        return controlRssi0;
    }

    public int getControlRssi1()
    {
        return controlRssi1;
    }

    public int getControlRssi2()
    {
        return controlRssi2;
    }

    public int getExtensionRssi0()
    {
        return extensionRssi0;
    }

    public int getExtensionRssi1()
    {
        return extensionRssi1;
    }

    public int getExtensionRssi2()
    {
        return extensionRssi2;
    }

    public long getMeasurementIndex()
    {
        return measurementIndex;
    }

    @Override
    public String toString()
    {
        // Emits the fields in the same order as the binary record, separated by tabs, with a
        // trailing tab after the last value.
        StringBuilder sb = new StringBuilder();
        sb.append(measurementIndex);
        sb.append('\t');
        sb.append(controlRssi0);
        sb.append('\t');
        sb.append(controlRssi1);
        sb.append('\t');
        sb.append(controlRssi2);
        sb.append('\t');
        sb.append(extensionRssi0);
        sb.append('\t');
        sb.append(extensionRssi1);
        sb.append('\t');
        sb.append(extensionRssi2);
        sb.append('\t');
        return sb.toString();
    }

    /**
     * Both lists must hold at least three elements, otherwise List.get throws
     * IndexOutOfBoundsException; any extra elements are ignored. If dBmValue() yields -67.8, the
     * int cast stores -67, so a round trip through mimoDataFrom does not restore fractional
     * values.
     */
    public static MimoMeasurementEntry createFrom(long measurementIndex, MimoData mimoData)
    {
        List<Power> controlRssi = mimoData.getControlChannelRssiList();
        List<Power> extensionRssi = mimoData.getExtensionChannelRssiList();

        return new MimoMeasurementEntry(
            measurementIndex,
            (int) controlRssi.get(0).dBmValue(),
            (int) controlRssi.get(1).dBmValue(),
            (int) controlRssi.get(2).dBmValue(),

            (int) extensionRssi.get(0).dBmValue(),
            (int) extensionRssi.get(1).dBmValue(),
            (int) extensionRssi.get(2).dBmValue());
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads fill the fields in the same
     * order write produced them. A stream that ends mid-record surfaces as EOFException from
     * DataInputStream.
     */
    public static MimoMeasurementEntry read(DataInputStream in) throws IOException
    {
            return new MimoMeasurementEntry(
                in.readLong(),
                in.readInt(),
                in.readInt(),
                in.readInt(),
                in.readInt(),
                in.readInt(),
                in.readInt());
    }

    public static Iterator<MimoMeasurementEntry> iterate(InputStream in)
    {
        // Buffering means the many small readLong and readInt calls do not each hit the underlying
        // stream.
        DataInputStream dataIn = new DataInputStream(new BufferedInputStream(in));
        return BinaryFileEntryIterator.createMimoMeasurementEntryIterator(dataIn);
    }

    /**
     * Always yields three-element control and extension lists in stored order, with zero-valued
     * powers replaced as powerFrom describes.
     */
    public static MimoData mimoDataFrom(MimoMeasurementEntry nextMimoEntry)
    {
        List<Power> controlRssiList = Arrays.asList(powerFrom(nextMimoEntry.getControlRssi0()),
            powerFrom(nextMimoEntry.getControlRssi1()),
            powerFrom(nextMimoEntry.getControlRssi2()));

        List<Power> extensionRssiList = Arrays.asList(powerFrom(nextMimoEntry.getExtensionRssi0()),
            powerFrom(nextMimoEntry.getExtensionRssi1()),
            powerFrom(nextMimoEntry.getExtensionRssi2()));

        return new MimoData(controlRssiList, extensionRssiList);
    }

    private static Power powerFrom(int value)
    {
        Power powerValue = Power.dBm(value);
        // A Power whose getValue() is zero is swapped for the shared UnknownPower, so a stored 0
        // cannot be told apart from a missing reading.
        if (powerValue.getValue() == 0) {
            return UnknownPower.getInstance();
        }
        return powerValue;
    }
}
