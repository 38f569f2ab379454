/*
 * Tests a building against optional name and has-floors attributes read from a map. Each attribute
 * that is present must pass, and when neither is present, matches returns matchByDefault. A null
 * map behaves like an empty one.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Building;

import java.util.Map;

class BuildingReportLoop$BuildingFilter implements Specification<Building> {

   final BuildingReportLoop loop;
   private final StringFilter nameFilter;
   private final BooleanFilter hasFloorsFilter;
   private final boolean matchByDefault;

   public BuildingReportLoop$BuildingFilter(BuildingReportLoop loop, Map<String, String> attributes, boolean matchByDefault) {
      this.loop = loop;
      this.matchByDefault = matchByDefault;
      String name = attributes == null?null:(String)attributes.get("name");
      if(name != null) {
         this.nameFilter = new StringFilter(name);
      } else {
         this.nameFilter = null;
      }

      String hasFloors = attributes == null?null:(String)attributes.get("has-floors");
      if(hasFloors != null) {
         this.hasFloorsFilter = new BooleanFilter(hasFloors);
      } else {
         this.hasFloorsFilter = null;
      }

   }

   @Override
   public boolean matches(Building building) {
      boolean constraintsFound = false;
      if(this.nameFilter != null) {
         constraintsFound = true;
         if(!this.nameFilter.matches(building.getName())) {
            return false;
         }
      }

      if(this.hasFloorsFilter != null) {
         constraintsFound = true;
         // The value tested is whether getAllMaps is non-empty, so a building with no maps is
         // treated as having no floors.
         if(!this.hasFloorsFilter.matches(Boolean.valueOf(!building.getAllMaps().isEmpty()))) {
            return false;
         }
      }

      // Any present filter sets constraintsFound before its test, and a failure returns false at
      // once, so reaching here with constraintsFound set means every present filter passed.
      return constraintsFound?true:this.matchByDefault;
   }
}
