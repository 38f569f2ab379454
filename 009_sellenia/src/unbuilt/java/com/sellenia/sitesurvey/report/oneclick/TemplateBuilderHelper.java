/*
 * Produces the JSON visualization tags embedded in DOCX report templates, taking the current
 * heatmap, band and layer state from the application UI. buildVisualization writes one page per
 * visualization into the main document part: a page break, a headline, the heatmap description, a
 * visualization tag and a default legend tag. The two public tag builders read the selected bands
 * and the selected heatmap type from the UI instead of taking them as arguments. All three route
 * through buildVisualizationTagForCurrentSettings, which merges the processor's current options
 * with range limits, colors, modes, a radio filter and page dimensions. In buildVisualization the
 * option processor is prepared for the heatmap type before the tag is built and is cleaned up at
 * the end.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.options.type.GranularityModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SignalPredictionModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType.TargetRadioSetTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.report.template.reporting.DocxVisualization;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerPluginHelper;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererPlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.project.PageType;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.EnabledFrequencyBandsEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBrType;

public class TemplateBuilderHelper
{

  /**
   * Supplies heatmap types, the analysis mode selection, contour visibility and the heatmap state
   * that the tag builders read.
   */
  private final HeatmapSystem heatmapSystem;

  /**
   * Taken from heatmapSystem in the constructor; gives the current option values for a heatmap
   * type.
   */
  private final VisualizationOptionsProcessor visuOptProcessor;

  /**
   * May be null, in which case buildVisualization skips selecting the map.
   */
  private final ObjectSelection<Map> mapSelection;

  private final MeasurementSelectionModel measurementSelectionModel;

  private final LengthUnitSetting lengthUnitSelection;

  private final PowerUnitSetting txPowerUnitSelection;

  /**
   * When empty, the width and height parameters are left out of every visualization tag.
   */
  private final Optional<PageType> pageType;

  public TemplateBuilderHelper(HeatmapSystem heatmapSystem, ObjectSelection<Map> mapSelection,
      MeasurementSelectionModel measurementSelectionModel, LengthUnitSetting lengthUnitSelection,
      PowerUnitSetting txPowerUnitSelection, Optional<PageType> pageType)
  {
    this.heatmapSystem = heatmapSystem;
    this.lengthUnitSelection = lengthUnitSelection;
    this.txPowerUnitSelection = txPowerUnitSelection;
    this.pageType = pageType;
    this.visuOptProcessor = heatmapSystem.getVisualizationOptionsProcessor();
    this.mapSelection = mapSelection;
    this.measurementSelectionModel = measurementSelectionModel;
  }

  /**
   * Looks up the heatmap type by name and makes the map current before building the tag, so the
   * options read later belong to this map and type. Entries of additionalConfig are copied into
   * the visualization tag last.
   */
  public void buildVisualization(WordprocessingMLPackage wmlp, String visualizationName, Map map, Set<FrequencyBand> selectedBands,
      java.util.Map<String, Object> additionalConfig ) throws TemplateBuilderException {

    HeatmapType heatmapType = heatmapSystem.findHeatmapTypeByName(visualizationName);
    if (mapSelection != null) {
      mapSelection.select(map);
    }
    // Prepares the options for this heatmap type before any are read; cleanupOptions at the end of
    // the method is the matching step.
    visuOptProcessor.processSelectedOptionsBeforeModelInitialization(heatmapType);
    visuOptProcessor.processOptionsFor(heatmapType);

    MainDocumentPart part = wmlp.getMainDocumentPart();

    // The page break starts each visualization on a new page.
    TemplateTools.addParagraphWithBreak(wmlp, wmlp.getMainDocumentPart(), STBrType.PAGE, null, null);

    String headline;
    // The band is named only when exactly one band is selected: {FIVE} uses the 5 GHz key, while
    // {TWO, FIVE} uses the format without a band. Any single band other than TWO or FIVE falls
    // through to the 6 GHz key.
    if (selectedBands.size() == 1) {
      String bandMessageKey;
      if (selectedBands.contains(FrequencyBand.TWO)) {
        bandMessageKey = "TemplateHeatmapBuilder.2p4GhzBand";
      } else if (selectedBands.contains(FrequencyBand.FIVE)) {
        bandMessageKey = "TemplateHeatmapBuilder.5GhzBand";
      } else {
        bandMessageKey = "TemplateHeatmapBuilder.6GhzBand";
      }
      // The floor name goes into the headline as an enclosed data tag rather than as literal text.
      headline = MessageFormat.format(Messages.getString("HeatmapReportElement.mapSectionTitleFormatForBand"),
          heatmapType.getName().trim(), TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name")),
          Messages.getString(bandMessageKey));
    } else {
      headline = MessageFormat.format(Messages.getString("HeatmapReportElement.mapSectionTitleFormat"),
          heatmapType.getName().trim(), TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name")));
    }
    TemplateTools.addParagraphWithText(wmlp, part, headline, JcEnumeration.LEFT,
        TemplateTools.HELVETICA_BOLD_12);

    // The empty paragraphs act as spacers around the description and the tag.
    TemplateTools.addParagraphWithText(wmlp, part, null, null, TemplateTools.HELVETICA_PLAIN_12);
    TemplateTools.addParagraphWithText(wmlp, part, heatmapType.getReportDescription(),
        JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
    TemplateTools.addParagraphWithText(wmlp, part, null, null, TemplateTools.HELVETICA_PLAIN_12);
    // The visualization tag is written as centred Courier text inside the document itself.
    TemplateTools.addParagraphWithText(wmlp, part, TemplateTools.encloseInTag(TemplateTools.toJson(
        TemplateTools.createTag("visualization", buildVisualizationTagForCurrentSettings(heatmapType, selectedBands, additionalConfig)), true)), JcEnumeration.CENTER,
        TemplateTools.COURIER_PLAIN_10);

    // default legend
    TemplateTools.addParagraphWithText(wmlp, part, null, null, TemplateTools.HELVETICA_PLAIN_12);
    // The legend tag has no parameters, so it gets default legend settings.
    TemplateTools.addParagraphWithText(wmlp, part, TemplateTools.encloseInTag(TemplateTools.toJson(
        TemplateTools.createTag("visualization-legend", new HashMap<>()))), JcEnumeration.RIGHT,
        TemplateTools.COURIER_PLAIN_10);

    // Pairs with the option processing at the start of the method.
    visuOptProcessor.cleanupOptions(heatmapType);
  }

  /**
   * Returns the tag comprising the type of the heatmap and the current UI setting available here.
   */
  public String buildHeatmapTagForCurrentSettings() throws TemplateBuilderException {
    // Collects every known band that the active measurement selection marks as selected; if none
    // is selected the set stays empty, so neither the band option nor the band filter is
    // overridden.
    Set<FrequencyBand> selectedBands = new HashSet<>();
    FrequencyBand.KNOWN_VALUES.forEach(band -> {
      if (measurementSelectionModel.getActiveMeasurementSelectionProxy().isBandSelected(band)){
        selectedBands.add(band);
      }
    });

    // Uses the heatmap type selected in the UI, and unlike buildVisualization does no option
    // pre-processing or cleanup.
    HeatmapType heatmapType = heatmapSystem.getAnalysisModeSelection().getHeatmapTypeSelection().getSelectedObject();
    return TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("visualization",
        buildVisualizationTagForCurrentSettings(heatmapType, selectedBands, Collections.emptyMap())), true));
  }

  /**
   * Returns all tags comprising the heatmap and the overlays and its current UI setting available
   * here.
   */
  public String buildFullVisualizationTagForCurrentSettings(PluginManager pluginManager)
      throws TemplateBuilderException {
    // Same band collection as buildHeatmapTagForCurrentSettings.
    Set<FrequencyBand> selectedBands = new HashSet<>();
    FrequencyBand.KNOWN_VALUES.forEach(band -> {
      if (measurementSelectionModel.getActiveMeasurementSelectionProxy().isBandSelected(band)){
        selectedBands.add(band);
      }
    });

    HeatmapType heatmapType = heatmapSystem.getAnalysisModeSelection().getHeatmapTypeSelection().getSelectedObject();
    // Overlay entries are added to the base heatmap tag in the steps below.
    java.util.Map<String, Object> visuTag = buildVisualizationTagForCurrentSettings(heatmapType, selectedBands,
        Collections.emptyMap());

    // Walls and holes-in-floor are always written as "true" or "false". The other overlays are
    // added only when their main layer is visible, so a missing key means hidden.
    visuTag.put("walls", Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(WallPlugin.ID))));

    // The areas entry exists only if the capacity area layer is visible; its show-name flag
    // follows the separate labels layer.
    if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID))) {
      visuTag.put("areas",
          TemplateTools.createTag("show-name",
              Boolean.toString(
                  isNotNullAndVisible(
                      pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_LABELS_LAYER_ID)))));
    }

    // For exclusion areas and interferers the empty tag's presence alone carries the information.
    if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.EXCLUSION_AREA_LAYER_ID))) {
      visuTag.put("exclusion-areas", TemplateTools.createTag());
    }

    visuTag.put("holes-in-floor",
        Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(HoleInFloorPlugin.ID))));

    if (isNotNullAndVisible(pluginManager.getLayerController(AttenuationAreaPlugin.ID))) {
      visuTag.put("attenuation-areas", TemplateTools.createTag("show-label",
          Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(AttenuationAreaPlugin.LABELS_LAYER_ID))))
          );
    }

    if (isNotNullAndVisible(pluginManager.getLayerController(SurveyRoutePlugin.ID))) {
      visuTag.put("surveys", Boolean.toString(true));
      // Throughputs are only checked inside the visible-surveys branch, so they never appear
      // without surveys.
      if (isNotNullAndVisible(pluginManager.getLayerController(SurveyRoutePlugin.THROUGHPUT_LAYER_ID))) {
        visuTag.put("throughputs", Boolean.toString(true));
      }
    }

    if (isNotNullAndVisible(pluginManager.getLayerController(SurveyBookmarkPlugin.ID))) {
      visuTag.put("survey-bookmarks", TemplateTools.createTag("show-description", Boolean.toString(
          isNotNullAndVisible(pluginManager.getLayerController(SurveyBookmarkPlugin.LABEL_LAYER_ID)))));
    }

    // Picture notes and cable notes share one layer and one label layer, so both entries always
    // carry the same show-description value.
    if (isNotNullAndVisible(pluginManager.getLayerController(NoteContainerPluginHelper.ID_LAYER_ID))) {
      visuTag.put("picture-notes", TemplateTools.createTag("show-description", Boolean.toString(
          isNotNullAndVisible(pluginManager.getLayerController(NoteContainerPluginHelper.LABEL_LAYER_ID)))));
      visuTag.put("cable-notes", TemplateTools.createTag("show-description", Boolean.toString(
          isNotNullAndVisible(pluginManager.getLayerController(NoteContainerPluginHelper.LABEL_LAYER_ID)))));
    }

    if (isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.ID))) {
      // Each access point flag follows its own sub-layer: name, antenna radiation and radios.
      visuTag.put("aps", TemplateTools.createTag(
          "show-name", Boolean.toString(
              isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.NAME_LAYER_ID))),

          "show-antennas", Boolean.toString(
              isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID))),

          "show-radios", Boolean.toString(
              isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.RADIOS_LAYER_ID)))));
    }

    if (isNotNullAndVisible(pluginManager.getLayerController(InterfererPlugin.ID))) {
      visuTag.put("interferers", TemplateTools.createTag());
    }

    return TemplateTools
        .encloseInTag(TemplateTools.toJson(TemplateTools.createTag("visualization", visuTag), true));
  }

  /**
   * A null controller, meaning no layer under that id, counts as hidden.
   */
  private boolean isNotNullAndVisible(LayerController layerController) {
    return layerController != null && layerController.isLayerVisible();
  }

  /**
   * Core builder shared by all public tag methods. It returns a mutable map so callers can add
   * overlay keys. It throws TemplateBuilderException when a non-empty heatmap type has no tag
   * name.
   */
  private java.util.Map<String, Object> buildVisualizationTagForCurrentSettings(HeatmapType heatmapType,
      Set<FrequencyBand> selectedBands, java.util.Map<String, Object> additionalOptions)
      throws TemplateBuilderException {
    // select options from GUI
    java.util.Map<VisualizationVariableDefinition, VisualizationVariableValue> options =
        visuOptProcessor.getCurrentOptions(heatmapType);
    SupportedVisualizationOptions endUserConfigurableOptions = heatmapType.getEndUserConfigurableOptions();
    // Removing through the iterator lets the map be pruned during iteration; only options the end
    // user can configure for this type survive.
    for (Iterator<VisualizationVariableDefinition> iterator = options.keySet()
        .iterator(); iterator.hasNext();) {
      VisualizationVariableDefinition variableDefinition = iterator.next();
      if (!endUserConfigurableOptions.isSupported(variableDefinition)) {
        iterator.remove();
      }
    }
    // The band option is replaced only if the type supports it and at least one band is selected;
    // otherwise the option's current value stays.
    if (endUserConfigurableOptions.isSupported(VisualizationVariables.FREQUENCY_BANDS) && !selectedBands.isEmpty()) {
      EnabledFrequencyBandsEnumType.EnabledFrequencyBandsEnumTypeValue frequencyBands =
          new EnabledFrequencyBandsEnumType().valueFor(selectedBands);
      options.put(VisualizationVariables.FREQUENCY_BANDS, frequencyBands);
    }

    // write visualization parameter to tag
    java.util.Map<String, Object> parameter = new HashMap<>();
    // For an empty heatmap type there is no heatmap entry, leaving only the dimensions and
    // additional options.
    if (!heatmapType.isEmpty()) {
      // The trimmed display name is the lookup key; a name missing from the table aborts the
      // build.
      String heamapTagName = DocxVisualization.TAG_NAME_BY_HEATMAP_NAME.get(heatmapType.getName().trim());
      if (heamapTagName == null) {
        throw new TemplateBuilderException(
            "Can't find visualization heatmap tag name for heatmap: " + heatmapType.getName());
      }
      java.util.Map<String, Object> heatmapTag = new HashMap<>();
      heatmapTag.put("type", heamapTagName);
      // The filter comes from the public overload, which reads options for the heatmap type
      // selected in the UI, not for the heatmapType argument.
      heatmapTag.put("filter", TemplateTools.createTag("include", getCurrentRadioFilter(selectedBands)));
      heatmapTag.put("show-contours",
          Boolean.toString(heatmapSystem.getContourVisibilityModel().isContoursVisible()));

      Limits limits = heatmapType.getLevels().getRealLimits();
      // Limits other than RangeLimits produce no range, grey-out or color entries.
      if (limits != null && limits instanceof RangeLimits) {
        RangeLimits rangeLimits = (RangeLimits) limits;

        // Infinite or NaN bounds are skipped, and finite ones are rounded to whole numbers: -67.5
        // becomes -67, since Math.round rounds halves upward.
        if (Double.isFinite(rangeLimits.getAbsoluteRangeMin())) {
          String min = Integer.toString((int) Math.round(rangeLimits.getAbsoluteRangeMin()));
          heatmapTag.put(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN.getName(), min);
        }
        if (Double.isFinite(rangeLimits.getAbsoluteRangeMax())) {
          String max = Integer.toString((int) Math.round(rangeLimits.getAbsoluteRangeMax()));
          heatmapTag.put(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX.getName(), max);
        }
        if (Double.isFinite(rangeLimits.getCutoutRangeMin())) {
          String min = Integer.toString((int) Math.round(rangeLimits.getCutoutRangeMin()));
          heatmapTag.put(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN.getName(), min);
        }
        if (Double.isFinite(rangeLimits.getCutoutRangeMax())) {
          String max = Integer.toString((int) Math.round(rangeLimits.getCutoutRangeMax()));
          heatmapTag.put(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX.getName(), max);
        }

        if (Double.isFinite(rangeLimits.getFixedRangeWidth())) {
          String spacing = Integer.toString((int) Math.round(rangeLimits.getFixedRangeWidth()));
          heatmapTag.put(ApplicationVisualizationVariables.RANGE_SPACING.getName(),
              spacing);
        }

        // Grey-out is "true" for every requirement limit type except NONE.
        heatmapTag.put(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT.getName(),
            Boolean.toString(rangeLimits.getRequirementLimitType() != RequirementLimitType.NONE));

        ColorRange colorRange = heatmapType.getLevels().getColorRange();
        if (colorRange != null) {
          // Colors are joined as #RRGGBB hex values separated by '-', so red followed by blue
          // gives "#FF0000-#0000FF".
          StringBuilder colorString = new StringBuilder();
          for (int i = 0; i < colorRange.getSize(); i++) {
            Color color = colorRange.getColor(i);
            if (colorString.length() > 0) {
              colorString.append("-");
            }
            colorString.append("#");
            colorString.append(String.format("%02X", color.getRed() & 0xFF));
            colorString.append(String.format("%02X", color.getGreen() & 0xFF));
            colorString.append(String.format("%02X", color.getBlue() & 0xFF));
          }
          heatmapTag.put(ApplicationVisualizationVariables.RANGE_COLORS.getName(), colorString.toString());
        }
      }

      // The mode, granularity and prediction entries are put into the options map, so they are
      // written together with the GUI options in the loop below.
      options.put(ApplicationVisualizationVariables.VISUALIZATION_MODE,
          new VisualizationModeEnumType()
              .valueOf(heatmapSystem.getHeatmapState().getSelectedVisualizationMode().getModeEnum()));

      // The selected analysis mode is cast to AnalysisMode. Its fill distance is matched by
      // equality against every SpeedVsAccuracy value, and with no match the granularity mode is
      // omitted.
      FillDistanceSetting fillDistanceSetting = ((AnalysisMode) heatmapSystem.getAnalysisModeSelection().getSelectedObject())
          .getGranularityPolicy().getGlobalFillDistanceSetting();
      SpeedVsAccuracy speedVsAccuracy = null;
      for (SpeedVsAccuracy candidate : SpeedVsAccuracy.values()) {
        if (candidate.getFillDistanceSetting()
            .equals(fillDistanceSetting)) {
          speedVsAccuracy = candidate;
          break;
        }
      }
      if (speedVsAccuracy != null) {
        options.put(ApplicationVisualizationVariables.GRANULARITY_MODE,
            new GranularityModeEnumType().valueOf(speedVsAccuracy));
      }
      options.put(ApplicationVisualizationVariables.PREDICTION_MODE,
          new SignalPredictionModeEnumType()
              .valueOf((SignalPredictionMode) heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode()
                  .getSignalPredictionModeSelection().getSelectedObject()));

      // These two options are dropped from the raw parameters; target radios instead reach the tag
      // through the radio filter.
      options.remove(ApplicationVisualizationVariables.TARGET_RADIOS);
      options.remove(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);

      // transform options to strings
      for (VisualizationVariableDefinition visualizationVariable : options.keySet()) {
        VisualizationVariableValue value = options.get(visualizationVariable);
        if (value != null) {
          heatmapTag.put(visualizationVariable.getName(), value.toOptionString());
        }
      }
      parameter.put("heatmap", heatmapTag);
    }

    // setup dimension of the map on a page
    if (pageType.isPresent()) {
      parameter.put("width-in-millis", Integer.toString((int) Math.floor(pageType.get()
          .getDocumentWidthInMillis())));
      parameter.put("height-in-millis", Integer.toString((int) Math.floor(pageType.get()
          .getDocumentHeightInMillis() * 0.66)));
    }

    // Copied last, so an additional option with a key such as "heatmap" or "width-in-millis"
    // replaces the computed value.
    for (String key: additionalOptions.keySet()) {
      parameter.put(key, additionalOptions.get(key));
    }

    return parameter;
  }

  /**
   * Reads the options of the heatmap type selected in the UI and delegates to the private
   * overload.
   */
  public java.util.Map<String, Object> getCurrentRadioFilter(Set<FrequencyBand> selectedBands) {
    HeatmapType heatmapType = heatmapSystem.getAnalysisModeSelection().getHeatmapTypeSelection().getSelectedObject();
    return getCurrentRadioFilter(selectedBands, visuOptProcessor.getCurrentOptions(heatmapType));
  }

  /**
   * Builds the radio filter from the bands and the access point ownership selection, checked in
   * the order "my", then "other", then selected access points. If none of the three is selected,
   * only the band entry can appear.
   */
  private java.util.Map<String, Object> getCurrentRadioFilter(Set<FrequencyBand> selectedBands,
      java.util.Map<VisualizationVariableDefinition, VisualizationVariableValue> options) {
    java.util.Map<String, Object> filterTag = new HashMap<>();
    if (!selectedBands.isEmpty()) {
      EnabledFrequencyBandsEnumType.EnabledFrequencyBandsEnumTypeValue frequencyBands =
          new EnabledFrequencyBandsEnumType().valueFor(selectedBands);
      // valueFor can yield null, and then the band entry is left out.
      if (frequencyBands != null) {
        filterTag.put("band", frequencyBands.toOptionString());
      }
    }
    if (measurementSelectionModel.isSelected(measurementSelectionModel.getMyAccessPointSelection())) {
      filterTag.put("owner", "my");
    } else if (measurementSelectionModel.isSelected(measurementSelectionModel.getNotMyAccessPointSelection())) {
      filterTag.put("owner", "other");
    } else if (measurementSelectionModel
        .isSelected(measurementSelectionModel.getSelectedAccessPointsSelection())) {
      // The target radio option is taken out of the given options map as it is read.
      VisualizationVariableValue targetRadioSet = options.remove(ApplicationVisualizationVariables.TARGET_RADIOS);
      if (targetRadioSet != null && targetRadioSet instanceof TargetRadioSetTypeValue) {
        TargetRadioSetTypeValue targetRadioSetTypeValue = (TargetRadioSetTypeValue) targetRadioSet;
        StringBuilder filteredRadiosStringBuilder = new StringBuilder();
        // Each radio is written as ownerId:index, where the index is its position in its owner's
        // radio list, found by identity. For an owner with radios [a, b, c], radio c gives index
        // 2; a radio not in the list gets the list size.
        for (Radio radio : targetRadioSetTypeValue.getWifiRadios()) {
          int radioIndex = 0;
          for (Radio candidate : radio.getOwner()
              .getRadios()) {
            if (candidate != radio) {
              radioIndex++;
            } else {
              break;
            }
          }
          if (filteredRadiosStringBuilder.length() != 0) {
            filteredRadiosStringBuilder.append(",");
          }
          filteredRadiosStringBuilder.append(radio.getOwner()
              .getId()
              .toParseableString());
          filteredRadiosStringBuilder.append(":");
          filteredRadiosStringBuilder.append(Integer.toString(radioIndex));
        }
        filterTag.put("radios", filteredRadiosStringBuilder);
      }
    }

    return filterTag;
  }

  public LengthUnitSetting getLengthUnitSelection() {
    return this.lengthUnitSelection;
  }

  public PowerUnitSetting getTxPowerUnitSelection() {
    return this.txPowerUnitSelection;
  }

  /**
   * Picks the tag key name from the transmit power unit: milliwatts gives "antenna-tx-power", and
   * any other unit gives the "-in-db" key.
   */
  public String getAntennaTxPowerForSelectedPowerUnit() {
    return this.txPowerUnitSelection.getTxPowerUnit() == PowerUnit.MILLIWATTS
        ? "antenna-tx-power"
        : "antenna-tx-power-in-db";
  }

}
