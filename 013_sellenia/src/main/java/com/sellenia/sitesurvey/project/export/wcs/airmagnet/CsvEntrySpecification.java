/*
 * Matches tar entries whose name ends in lowercase .csv; the test is case-sensitive, so an entry
 * ending in .CSV does not match.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.commons.specification.Specification;

import org.xeustechnologies.jtar.TarEntry;

class CsvEntrySpecification implements Specification<TarEntry> {
    @Override
    public boolean matches(TarEntry item) {
        return item.getName().endsWith(".csv");
    }

   
}
