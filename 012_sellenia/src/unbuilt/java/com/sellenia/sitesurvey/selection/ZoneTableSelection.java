/*
 * Observable holder for the selected zones, starting from the shared empty list. select replaces
 * the whole list, and getSelection reads it.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.event.ObservableReference;
import com.sellenia.sitesurvey.model.zone.Zone;

import java.util.ArrayList;
import java.util.List;

public class ZoneTableSelection extends ObservableReference<List<Zone>> {

    /**
     * A static instance shared as the initial value, so it must stay unmodified.
     */
    public static final List<Zone> EMPTY_ZONE_LIST = new ArrayList<Zone>();

    //----------------------------------------------------Public Constructors----------------------------------------

    public ZoneTableSelection() {
        super(EMPTY_ZONE_LIST);
    }

    public List<Zone> getSelection() {
        return getValue();
    }

    public void select(List<Zone> zones) {
        setValue(zones);
    }
}
