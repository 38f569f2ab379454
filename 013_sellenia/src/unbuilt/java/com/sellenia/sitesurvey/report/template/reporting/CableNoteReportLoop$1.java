/*
 * Orders cables by the x coordinate of their first point, ascending, boxing both values as Double
 * so that Double.compareTo places NaN last and -0.0 before 0.0.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.cables.Cable;

import java.util.Comparator;

class CableNoteReportLoop$1 implements Comparator<Cable> {

   final CableNoteReportLoop loop;

   CableNoteReportLoop$1(CableNoteReportLoop loop) {
      this.loop = loop;
   }

   @Override
   public int compare(Cable cable, Cable otherCable) {
      return ((Double)cable.getFirstPointPosition().getPoint().getX()).compareTo((Double)otherCable.getFirstPointPosition().getPoint().getX());
   }
}
