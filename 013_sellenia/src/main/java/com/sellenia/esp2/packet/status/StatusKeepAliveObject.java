/*
 * Carries a keep-alive status record whose only content is an optional time, keyed by tag 0x05 in
 * the shared DATAS table, and reports type 0xa0 with subtype 0.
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

public class StatusKeepAliveObject implements EspObject
{
    public static final Map<Integer, EspPacketField> DATAS;
    
    static
    {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();

        m.put( 0x05, new EspPacketField( EspFieldType.TIME, "time", true ) );
        DATAS = Collections.unmodifiableMap( m );
    }

    private Optional<Date> time = Optional.empty();

    public Optional<Date> getTime()
    {
        return time;
    }

    public void setTime( Date time )
    {
        // A null Date makes Optional.of throw NullPointerException, so unsetTime is the way to
        // clear the time.
        this.time = Optional.of( time );
    }

    public void unsetTime()
    {
        this.time = Optional.empty();
    }

    @Override
    public String toString()
    {
        return "StatusKeepAliveObject [time=" + EspFieldText.value( time ) + "]";
    }

    @Override
    public int getType()
    {
        return 0xa0;
    }

    @Override
    public int getSubtype()
    {
        // Subtype 0 is what separates this record from the other 0xa0 objects, whose subtypes are
        // 0x10, 0x11 and 0x80.
        return 0;
    }

    @Override
    public Map<Integer, EspPacketField> getDatas()
    {
        return DATAS;
    }

}
