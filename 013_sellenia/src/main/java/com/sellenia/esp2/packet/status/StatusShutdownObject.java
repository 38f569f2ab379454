/*
 * Holds a shutdown status record with an optional time and an optional one-byte reason, declared
 * as tags 0x05 and 0x10 in the static DATAS table. Setters wrap values in Optional, the unset
 * methods empty them, and getType and getSubtype report 0xa0 and 0x80.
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

public class StatusShutdownObject implements EspObject
{
    public static final Map<Integer, EspPacketField> DATAS;
    
    static
    {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();

        m.put( 0x05, new EspPacketField( EspFieldType.TIME, "time", true ) );
        m.put( 0x10, new EspPacketField( EspFieldType.INT8, "reason", true ) );
        // Wrapped as unmodifiable, so this two-entry table cannot change after class loading, and
        // it is the same object that getDatas returns.
        DATAS = Collections.unmodifiableMap( m );
    }

    private Optional<Date> time = Optional.empty();

    private Optional<Byte> reason = Optional.empty();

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

    public Optional<Byte> getReason()
    {
        return reason;
    }

    public void setReason( byte reason )
    {
        this.reason = Optional.of( reason );
    }

    /**
     * Clears the reason so that getReason returns an empty Optional again.
     */
    public void unsetgetReason()
    {
        this.reason = Optional.empty();
    }

    @Override
    public String toString()
    {
        // Both values go to EspFieldText.value still wrapped, whether empty or set.
        return "StatusShutdownObject [time=" + EspFieldText.value( time ) + ", reason=" + EspFieldText.value( reason ) + "]";
    }

    @Override
    public int getType()
    {
        return 0xa0;
    }

    @Override
    public int getSubtype()
    {
        return 0x80;
    }

    @Override
    public Map<Integer, EspPacketField> getDatas()
    {
        return DATAS;
    }

}
