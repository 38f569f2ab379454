package com.sellenia.survey.esx.migration;

import java.util.regex.Pattern;

public class ChipsetInformationUtil {

    private final static Pattern atherosChipsetInformationPattern = Pattern.compile("[0-9]+.[0-9]+.[0-9]+.[0-9]+");

    /**
     * Returns true if the given chipset information looks like a four-part number, e.g. "5.6.1.57",
     * which is taken to identify an Atheros chipset.
     * @param chipsetInformation The chipset information to check
     * @return true if the chipset information matches the four-part number pattern
     */
    public static boolean isAtherosChipsetInformation(String chipsetInformation) {
        return atherosChipsetInformationPattern.matcher(chipsetInformation).matches();
    }

    /**
     * Exact match ignoring case: "t201" matches, "T201-A" does not.
     */
    public static boolean isT201ChipsetInformation(String chipSetInformation) {
        return chipSetInformation.equalsIgnoreCase("T201");
    }

    /**
     * Unlike the T201 check, this is a substring test, so "ABC t301 rev2" matches.
     */
    public static boolean isT301ChipsetInformation(String chipsetInformation) {
        return (chipsetInformation.contains("T301") || chipsetInformation.contains("t301"));
    }

}
