/*
 * Orders buildings by name with String.compareTo, ascending and case-sensitive, so "B" sorts
 * before "a".
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.building.Building;

import java.util.Comparator;

class BuildingReportLoop$2 implements Comparator<Building> {

   final BuildingReportLoop loop;

   BuildingReportLoop$2(BuildingReportLoop loop) {
      this.loop = loop;
   }

   @Override
   public int compare(Building building, Building otherBuilding) {
      return building.getName().compareTo(otherBuilding.getName());
   }
}
