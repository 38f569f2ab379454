/*
 * Wraps the three VisualizationModeEnum constants as enum-type values with string keys and
 * ordinals, and registers them with the superclass. values() gives them back as this subtype, and
 * valueOf maps a mode back to its wrapper.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

public class VisualizationModeEnumType extends VisualizationVariableEnumType {

  /**
   * Each ordinal is taken from the enum constant itself, so it follows VisualizationModeEnum's
   * declaration order, not the key string.
   */
  public static final VisualizationModeEnumTypeValue SMOOTH = 
      new VisualizationModeEnumTypeValue(
         "smooth",
         VisualizationModeEnum.SMOOTH.ordinal(), 
         VisualizationModeEnum.SMOOTH);
  
  public static final VisualizationModeEnumTypeValue DETAILED = 
      new VisualizationModeEnumTypeValue(
          "detailed",
          VisualizationModeEnum.DETAILED.ordinal(), 
          VisualizationModeEnum.DETAILED);
  
  public static final VisualizationModeEnumTypeValue UNKNOWN = 
      new VisualizationModeEnumTypeValue(
          "unknown",
          VisualizationModeEnum.UNKNOWN.ordinal(), 
          VisualizationModeEnum.UNKNOWN);

  public VisualizationModeEnumType() {
    // This array fixes the order that values() returns and that valueOf searches.
    super(new EnumTypeValue[] {SMOOTH, DETAILED, UNKNOWN});

  }

  /**
   * Builds a new array on each call from the inherited values array. The cast holds because the
   * constructor only registers this subtype.
   */
  public VisualizationModeEnumTypeValue[] values() {
    List<VisualizationModeEnumTypeValue> valueList = new ArrayList<>();
    for(EnumTypeValue value : values) {
      valueList.add((VisualizationModeEnumTypeValue) value);
    }
    return (VisualizationModeEnumTypeValue[]) valueList.toArray(new VisualizationModeEnumTypeValue[0]);
  }

  /**
   * Searches linearly in constructor order. A mode not among the three constants, or a null
   * argument, finds no match and yields null.
   */
  public VisualizationModeEnumTypeValue valueOf(VisualizationModeEnum vme) {
    for(VisualizationModeEnumTypeValue value : values()) {
      if(value.get().equals(vme)) {
        return value;
      }
    }
    return null;
  }

  public static class VisualizationModeEnumTypeValue extends EnumTypeValue<VisualizationModeEnum> {

    public VisualizationModeEnumTypeValue(String key, int ordinal, VisualizationModeEnum mode) {
      super(key, ordinal, mode);
    }

  }
}
