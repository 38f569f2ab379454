/*
 * Holds one battery status record as six optional values, and gives its field table to the
 * EspObject side through getDatas. The static DATAS map ties each integer tag to an EspPacketField
 * that holds an EspFieldType and a name. Each value starts empty. A setter wraps its argument in
 * an Optional and the matching unset method empties it again, so a value that was never set stays
 * distinct from zero. getType and getSubtype return the fixed pair 0xa0 and 0x10.
 */
package com.sellenia.esp2.packet.status;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class StatusBatteryObject implements EspObject
{
    /**
     * Shared by every instance and filled once in the static block below. Keys are integer tags,
     * and each entry's third argument is true for time and status and false for the four INT32
     * values.
     */
    public static final Map<Integer, EspPacketField> DATAS;

    static
    {
        // Built in a mutable HashMap first and wrapped at the end, so later put or remove calls on
        // DATAS throw UnsupportedOperationException.
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();

        m.put( 0x05, new EspPacketField( EspFieldType.TIME, "time", true ) );
        m.put( 0x10, new EspPacketField( EspFieldType.INT8, "status", true ) );
        m.put( 0x11, new EspPacketField( EspFieldType.INT32, "batteryLevel", false ) );
        m.put( 0x12, new EspPacketField( EspFieldType.INT32, "batteryTimeRemaining", false ) );
        m.put( 0x13, new EspPacketField( EspFieldType.INT32, "batteryChargeTime", false ) );
        m.put( 0x14, new EspPacketField( EspFieldType.INT32, "powerUsage", false ) );

        DATAS = Collections.unmodifiableMap( m );
    }

    /**
     * Every field starts empty, so a freshly built object reports no values until its setters run.
     */
    private Optional<Date> time = Optional.empty();

    private Optional<Byte> status = Optional.empty();

    private Optional<Integer> batteryLevel = Optional.empty();

    private Optional<Integer> batteryTimeRemaining = Optional.empty();

    private Optional<Integer> batteryChargeTime = Optional.empty();

    private Optional<Integer> powerUsage = Optional.empty();

    public Optional<Date> getTime()
    {
        return time;
    }

    public void setTime( Date time )
    {
        // Optional.of throws NullPointerException on a null argument, so clearing the time must go
        // through unsetTime instead.
        this.time = Optional.of( time );
    }

    public void unsetTime()
    {
        this.time = Optional.empty();
    }

    public Optional<Byte> getStatus()
    {
        return status;
    }

    public void setStatus( byte status )
    {
        this.status = Optional.of( status );
    }

    public void unsetStatus()
    {
        this.status = Optional.empty();
    }

    public Optional<Integer> getBatteryLevel()
    {
        return batteryLevel;
    }

    public void setBatteryLevel( int batteryLevel )
    {
        this.batteryLevel = Optional.of( batteryLevel );
    }

    public void unsetBatteryLevel()
    {
        this.batteryLevel = Optional.empty();
    }

    public Optional<Integer> getBatteryTimeRemaining()
    {
        return batteryTimeRemaining;
    }

    public void setBatteryTimeRemaining( int batteryTimeRemaining )
    {
        this.batteryTimeRemaining = Optional.of( batteryTimeRemaining );
    }

    public void unsetBatteryTimeRemaining()
    {
        this.batteryTimeRemaining = Optional.empty();
    }

    public Optional<Integer> getBatteryChargeTime()
    {
        return batteryChargeTime;
    }

    public void setBatteryChargeTime( int batteryChargeTime )
    {
        this.batteryChargeTime = Optional.of( batteryChargeTime );
    }

    public void unsetBatteryChargeTime()
    {
        this.batteryChargeTime = Optional.empty();
    }

    public Optional<Integer> getPowerUsage()
    {
        return powerUsage;
    }

    public void setPowerUsage( int powerUsage )
    {
        this.powerUsage = Optional.of( powerUsage );
    }

    public void unsetPowerUsage()
    {
        this.powerUsage = Optional.empty();
    }
    
    @Override
    public String toString()
    {
        // Each Optional is passed whole to EspFieldText.value, so that helper decides how an empty
        // field is shown in this text.
        return "StatusBatteryObject [time=" + EspFieldText.value( time ) + ", status=" + EspFieldText.value( status ) + ", batteryLevel="
            + EspFieldText.value( batteryLevel ) + ", batteryTimeRemaining=" + EspFieldText.value( batteryTimeRemaining ) + ", batteryChargeTime="
            + EspFieldText.value( batteryChargeTime ) + ", powerUsage=" + EspFieldText.value( powerUsage ) + "]";
    }

    @Override
    public int getType()
    {
        // Type and subtype together mark this record kind: 0xa0 is shared with the other status
        // objects here, and subtype 0x10 sets the battery record apart.
        return 0xa0;
    }

    @Override
    public int getSubtype()
    {
        return 0x10;
    }

    @Override
    public Map<Integer, EspPacketField> getDatas()
    {
        return DATAS;
    }
}
