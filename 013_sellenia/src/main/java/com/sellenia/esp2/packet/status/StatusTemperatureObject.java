/*
 * Holds a temperature status record: an optional time, a one-byte status and a FLOAT64 main
 * temperature kept as a Double. The static DATAS table ties tags 0x05, 0x10 and 0x11 to their
 * EspPacketField entries. Values begin empty, a setter wraps its value in an Optional and an unset
 * method clears it. getType and getSubtype report 0xa0 and 0x11.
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

public class StatusTemperatureObject implements EspObject
{
    public static final Map<Integer, EspPacketField> DATAS;

    static
    {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();

        m.put( 0x05, new EspPacketField( EspFieldType.TIME, "time", true ) );
        m.put( 0x10, new EspPacketField( EspFieldType.INT8, "status", true ) );
        // Only this entry uses FLOAT64, which matches the double setter. Its third argument is
        // false, like the battery object's INT32 entries, while time and status pass true.
        m.put( 0x11, new EspPacketField( EspFieldType.FLOAT64, "mainTemperature", false ) );

        DATAS = Collections.unmodifiableMap( m );
    }

    private Optional<Date> time = Optional.empty();

    private Optional<Byte> status = Optional.empty();

    private Optional<Double> mainTemperature = Optional.empty();

    public Optional<Date> getTime()
    {
        return time;
    }

    public void setTime( Date time )
    {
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

    public Optional<Double> getMainTemperature()
    {
        return mainTemperature;
    }

    public void setMainTemperature( double mainTemperature )
    {
        // The primitive double is boxed with no range check, so NaN or an infinity is stored as
        // given.
        this.mainTemperature = Optional.of( mainTemperature );
    }

    public void unsetMainTemperature()
    {
        this.mainTemperature = Optional.empty();
    }

    @Override
    public String toString()
    {
        return "StatusTemperatureObject [time=" + EspFieldText.value( time ) + ", status=" + EspFieldText.value( status ) + ", mainTemperature="
            + EspFieldText.value( mainTemperature ) + "]";
    }

    @Override
    public int getType()
    {
        return 0xa0;
    }

    @Override
    public int getSubtype()
    {
        // Subtype 0x11 follows the battery subtype 0x10 under the same type 0xa0.
        return 0x11;
    }

    @Override
    public Map<Integer, EspPacketField> getDatas()
    {
        return DATAS;
    }
}
