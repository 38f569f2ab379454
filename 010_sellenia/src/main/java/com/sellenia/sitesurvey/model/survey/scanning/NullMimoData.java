/*
 * Stands for MIMO data that was not measured: both RSSI lists hold UnknownPower for each antenna,
 * and the object prints as "none".
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.ArrayList;
import java.util.List;

public class NullMimoData extends MimoData {

    public static final NullMimoData INSTANCE = new NullMimoData();

    /** The shared instance (013's callers ask for it this way). */
    public static NullMimoData getInstance() {
        return INSTANCE;
    }


    public NullMimoData() {
        super(createUnknownPowerList(), createUnknownPowerList());
    }

    private static List<Power> createUnknownPowerList() {
        ArrayList<Power> result = new ArrayList<Power>();
        // Fills exactly ANTENNA_COUNT entries so that the size check in the MimoData constructor
        // passes.
        for (int i = 0; i < ANTENNA_COUNT; i++) {
            result.add(UnknownPower.INSTANCE);
        }
        return result;
    }

    @Override
    public String toString() {
        return "none";
    }

}
