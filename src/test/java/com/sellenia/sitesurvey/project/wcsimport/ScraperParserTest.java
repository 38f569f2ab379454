package com.sellenia.sitesurvey.project.wcsimport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ScraperParserTest {

    /**
     * The WCS import lists a site's buildings from the script of the server's page: the entries between the
     * "All Buildings" and "All Outdoor Areas" entries.
     */
    @Test
    public void buildingsAreTheEntriesBetweenAllBuildingsAndAllOutdoorAreas() {
        String page = "<html><head><script>\n"
                + entry("All Buildings", "All Buildings") + entry("11", "Main") + entry("12", "Annex")
                + entry("All Outdoor Areas", "All Outdoor Areas") + entry("13", "Yard")
                + "</script></head><body></body></html>";

        List<Entry> buildings = ScraperParser.parseBuildings(new ByteArrayInputStream(page.getBytes(UTF_8)));

        assertEquals(List.of("11 Main", "12 Annex"),
                buildings.stream().map(building -> building.key + " " + building.name).collect(Collectors.toList()));
    }

    private static String entry(String key, String name) {
        return "keys[keys.length] = \"" + key + "\";\nnames[names.length] = \"" + name + "\";\n";
    }
}
