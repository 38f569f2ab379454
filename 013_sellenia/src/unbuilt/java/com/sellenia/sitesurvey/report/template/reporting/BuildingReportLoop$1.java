/*
 * Combines an exclude filter and an include filter for buildings. A building that matches the
 * exclude filter is rejected even if it also matches the include filter. Otherwise the include
 * filter alone decides. Both filters are called unconditionally, so both must be non-null.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Building;

class BuildingReportLoop$1 implements Specification<Building> {

   final BuildingReportLoop$BuildingFilter excludeFilter;
   final BuildingReportLoop$BuildingFilter includeFilter;
   final BuildingReportLoop loop;

   BuildingReportLoop$1(BuildingReportLoop loop, BuildingReportLoop$BuildingFilter excludeFilter, BuildingReportLoop$BuildingFilter includeFilter) {
      this.loop = loop;
      this.excludeFilter = excludeFilter;
      this.includeFilter = includeFilter;
   }

   @Override
   public boolean matches(Building building) {
      if (this.excludeFilter.matches(building)) {
         return false;
      } else {
         return this.includeFilter.matches(building);
      }
   }
}
