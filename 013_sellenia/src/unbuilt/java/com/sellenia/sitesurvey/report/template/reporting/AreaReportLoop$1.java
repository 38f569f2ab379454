/*
 * Orders user-defined areas by name with String.compareTo, which is case-sensitive, so uppercase
 * names sort before lowercase ones.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;

import java.util.Comparator;

class AreaReportLoop$1 implements Comparator<UserDefinedArea> {

   final AreaReportLoop loop;

   AreaReportLoop$1(AreaReportLoop loop) {
      this.loop = loop;
   }

   @Override
   public int compare(UserDefinedArea area, UserDefinedArea otherArea) {
      return area.getName().compareTo(otherArea.getName());
   }
}
