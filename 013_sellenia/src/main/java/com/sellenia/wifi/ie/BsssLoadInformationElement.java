/*
 * Decodes the load element with ID 0x0B from exactly 5 data bytes. It yields a station count,
 * channel utilization as a fraction of 255, and available admission capacity converted from
 * 32-microsecond units to seconds. The factory is a named nested class, so its create method can
 * return the concrete type.
 */
package com.sellenia.wifi.ie;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BsssLoadInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int ID = 0x0B;

    public static class BsssLoadInformationElementFactory implements InformationElementFactory {
        @Override
        public boolean matches(int id, byte[] data) {
            // Only a length of exactly 5 matches; elements of any other length with this ID are
            // not decoded by this factory.
            return (ID == id && data.length == 5);
        }

        @Override
        public BsssLoadInformationElement create(byte[] data) {
            //STA count    DEC  [  0] [  1]   //number of stations at AP
            //Channel U    DEC  [  2]         //channel utilization 0-255/255
            //AAC          DEC  [  3] [  4]   //available admission capacity in units of 32 microsecond / sec
            short stationCount = ByteBuffer.wrap(data, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
            int channelUtilization = PrimitiveUtil.toInFromByte(data[2]);
            // Both 16-bit fields are little-endian signed shorts, so values above 32767 come out
            // negative. Example: data {0x05,0x00,d2,0x10,0x00} gives a station count of 5 and a
            // capacity of 16, which becomes 16*32*0.000001 = 0.000512.
            short availableAdmissionCapacity = ByteBuffer.wrap(data, 3, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();

            // Utilization becomes a fraction by dividing by 255. For example, a value of 255 gives
            // 1.0 and 128 gives about 0.502.
            return new BsssLoadInformationElement(stationCount, channelUtilization / 255.0d, availableAdmissionCapacity * 32 * 0.000001d);
        }
    }

    public static final BsssLoadInformationElementFactory FACTORY = new BsssLoadInformationElementFactory();

    private final int stationCount;
    private final double channelUtilization;
    private final double availableAdmissionCapacity;

    public BsssLoadInformationElement(int stationCount, double channelUtilization, double availableAdmissionCapacity)
    {
        this.stationCount = stationCount;
        this.channelUtilization = channelUtilization;
        this.availableAdmissionCapacity = availableAdmissionCapacity;
    }

    public int getStationCount() {
        return stationCount;
    }

    public double getChannelUtilization() {
        return channelUtilization;
    }

    @Override
    public void accept(InformationElementVisitor visitor) {
    }

    @Override
    public int hashCode() {
        // Equal objects always share stationCount, so hashing on it alone stays consistent with
        // equals.
        return stationCount;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;

        final BsssLoadInformationElement that = (BsssLoadInformationElement) obj;
        // The doubles are compared with a tolerance of 1e-6 rather than exact equality, so values
        // that differ only by rounding from the same source still compare equal.
        return that.stationCount == this.stationCount
                && Math.abs(that.channelUtilization - this.channelUtilization) < 0.000001d
                && Math.abs(that.availableAdmissionCapacity - this.availableAdmissionCapacity) < 0.000001d;
    }

    @Override
    public String toString()
    {
        // Both fractions are printed as percentages by multiplying them by 100.
        return String.format("%s<stationCount: %d channelUtilization: %f available admission capacity %f>", getClass().getSimpleName(),
                stationCount, (100 * channelUtilization), (100 * availableAdmissionCapacity));
    }

    @Override
    public String describeShort()
    {
        return String.format("staCount: %d cu: %f available: %f", stationCount, 100 * channelUtilization,
                (100 * availableAdmissionCapacity));
    }
}
