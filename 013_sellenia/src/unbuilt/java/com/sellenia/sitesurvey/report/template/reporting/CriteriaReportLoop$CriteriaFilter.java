/*
 * Tests a requirement criterion against an optional band attribute, which is compared as a string
 * with the name of the criterion's frequency band. With no band attribute, matches returns
 * matchByDefault, and a null map acts as an empty one.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.wifi.FrequencyBand;

import java.util.Map;

class CriteriaReportLoop$CriteriaFilter implements Specification<RequirementCriterion<?>> {

   final CriteriaReportLoop loop;
   private final boolean matchByDefault;
   private final StringFilter bandFilter;

   public CriteriaReportLoop$CriteriaFilter(CriteriaReportLoop loop, Map<String, String> attributes, boolean matchByDefault) {
      this.loop = loop;
      this.matchByDefault = matchByDefault;
      String band = attributes == null ? null : attributes.get("band");
      if(band != null) {
         this.bandFilter = new StringFilter(band);
      } else {
         this.bandFilter = null;
      }

   }

   @Override
   public boolean matches(RequirementCriterion<?> criterion) {
      boolean constraintsFound = false;
      if(this.bandFilter != null) {
         // Set before the test, so a criterion with an unknown band still counts as constrained
         // and returns true instead of matchByDefault.
         constraintsFound = true;
         // criteria with an unknown band pass the band filter
         if(!FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand()) && !this.bandFilter.matches(criterion.getFrequencyBand().getName())) {
            return false;
         }
      }

      return constraintsFound?true:this.matchByDefault;
   }
}
