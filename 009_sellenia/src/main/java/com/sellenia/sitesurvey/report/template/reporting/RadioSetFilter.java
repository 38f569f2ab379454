/*
 * Parses a comma-separated list of access point entries into a set of identifiers, then matches a
 * radio when its owning access point is listed either as a whole or together with the radio's
 * position among that access point's radios. An entry "X" selects every radio of access point X.
 * An entry "X:1" selects only the radio at zero-based index 1 in X's radio list. The constructor
 * fills the set once, and matches only reads it.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.entity.ID;

import java.util.HashSet;
import java.util.Set;

public class RadioSetFilter implements Specification<Radio> {

    public static final String RADIOS_SEPARATOR = ",";
    public static final String RADIO_ORDER_SEPARATOR = ":";

    
    /**
     * Keys compare by access point id and order number; order -1 marks an entry that covers all
     * radios of that access point.
     */
    private final Set<Identifier> set;
    
    public RadioSetFilter(String txt) {
        this.set = new HashSet<>();
        String[] frags = txt.split(RADIOS_SEPARATOR);
        for (int i = 0; i < frags.length; i++) {
            String frag = frags[i].trim();
            // Blank fragments are skipped, such as the one between the commas in "X,,Y" or after a
            // trailing comma.
            if (frag.isEmpty()) {
                continue;
            }
            int pos = frag.indexOf(RADIO_ORDER_SEPARATOR);
            if (pos != -1) {
                String apIdTxt = frag.substring(0, pos).trim();
                String radioOrderTxt = frag.substring(pos + 1).trim();
                // An entry with an empty side, such as "X:" or ":2", adds nothing; a non-numeric
                // order makes Integer.parseInt throw NumberFormatException.
                if (!apIdTxt.isEmpty() && !radioOrderTxt.isEmpty()) {
                    this.set.add(new Identifier(ID.parse(apIdTxt), Integer.parseInt(radioOrderTxt)));
                }
            }
            else {
                this.set.add(new Identifier(ID.parse(frag), -1));
            }
        }
    }
    
    @Override
    public boolean matches(Radio radio) {
        // Whole-access-point entries are checked first, so for them no index has to be computed.
        if (this.set.contains(new Identifier(radio.getOwner().getId(), -1))) {
            return true;
        }
        AccessPoint ap = radio.getOwner();
        int radioOrder = 0;
        // The index is found by identity, not equals; a radio missing from its owner's list gets
        // an index equal to the list size.
        for (Radio r : ap.getRadios()) {
            if (r == radio) {
                break;
            }
            radioOrder++;
        }
        return this.set.contains(new Identifier(radio.getOwner().getId(), radioOrder));
    }
    
    /**
     * Set key pairing an access point id with a radio order; equals and hashCode both use the two
     * fields, which lets matches look up freshly built keys in the HashSet.
     */
    static class Identifier {

        private final ID apId;
        private final int orderNumber;
        
        public Identifier(ID apId, int orderNumber) {
            this.apId = apId;
            this.orderNumber = orderNumber;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.apId == null) ? 0 : this.apId.hashCode());
            result = prime * result + this.orderNumber;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Identifier other = (Identifier) obj;
            if (this.apId == null) {
                if (other.apId != null)
                    return false;
            }
            else if (!this.apId.equals(other.apId))
                return false;
            if (this.orderNumber != other.orderNumber)
                return false;
            return true;
        }
        
    }

}
