package com.opendesign.td;

import java.time.LocalDateTime;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbDate {

    private final LocalDateTime time;

    public OdDbDate(LocalDateTime time) {
        this.time = time;
    }

    public short year() {
        return (short) time.getYear();
    }

    public short month() {
        return (short) time.getMonthValue();
    }

    public short day() {
        return (short) time.getDayOfMonth();
    }

    public short hour() {
        return (short) time.getHour();
    }

    public short minute() {
        return (short) time.getMinute();
    }

    public short second() {
        return (short) time.getSecond();
    }

    public short millisecond() {
        return (short) (time.getNano() / 1_000_000);
    }
}
