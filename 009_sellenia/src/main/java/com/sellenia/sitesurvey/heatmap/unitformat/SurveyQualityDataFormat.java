/*
 * Turns heatmap levels and raw values into text labels by position. The index of a level's low
 * bound in the limit list, or the index of the level holding a value, picks an entry from the
 * descriptions copied at construction. Every other describe variant reuses the level lookup, and
 * the suffix is empty.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.limits.Limits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurveyQualityDataFormat extends AbstractUnitFormat{

   private final Limits limits;
   private final List<String> descriptions;

   public SurveyQualityDataFormat(Limits limitsIn, String[] descriptionsIn) {
      super();

      this.limits = limitsIn;
      this.descriptions = new ArrayList<>(Arrays.asList(descriptionsIn));
   }

   @Override
   public String describe(Level level) {
      int index = limits.listLimits().indexOf(level.lowBound());
      if (index < 0) {
         return "";
      }

      // Assumes there are at least as many descriptions as limits; an index past the end of the
      // list throws IndexOutOfBoundsException.
      return descriptions.get(index);
   }

   @Override
   public String describe(double value) {
      int index = limits.indexOfLevelContaining(value);
      if (index < 0) {
         return "";
      }

      return descriptions.get(index);
   }

   @Override
   public String describeUpperBound(Level level) {
      return describe(level);
   }

   @Override
   public String describeVerbosely(Level level) {
      return describe(level);
   }

   @Override
   public String describeLowerBound(Level level) {
      return describe(level);
   }

   @Override
   public String getSuffix() {
      return "";
   }

}
