/*
 * Builds the JSON "visualization" tags that a docx report template uses to draw a heatmap and map
 * layers, from the heatmap system's current options and selections. buildVisualization selects the
 * map and has the options processor prepare and apply the options for one named heatmap type. It
 * then writes a page break, a title, a description, the visualization tag and a legend tag into
 * the document, and finally calls cleanupOptions. buildHeatmapTagForCurrentSettings and
 * buildFullVisualizationTagForCurrentSettings take their bands from the active measurement
 * selection and their heatmap type from the analysis mode. The full variant also adds flags for
 * the visible plugin layers. All three share buildVisualizationTagForCurrentSettings, which merges
 * options, range limits, colours, radio filter and page size into one parameter map.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.options.type.GranularityModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SignalPredictionModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.report.template.reporting.DocxVisualization;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.customnote.CustomNotePluginHelper;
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
import com.sellenia.accesspoint.LengthUnitSetting;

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

public class TemplateBuilderHelper {
	private final HeatmapSystem heatmapSystem;
	private final VisualizationOptionsProcessor visuOptProcessor;
	private final ObjectSelection<Map> mapSelection;
	private final MeasurementSelectionModel measurementSelectionModel;
	private final LengthUnitSetting lengthUnitSelection;
	/**
	 * When empty, no width-in-millis or height-in-millis entries go into the tags.
	 */
	private final Optional<PageType> pageType;

	public TemplateBuilderHelper(HeatmapSystem heatmapSystem,
								 ObjectSelection<Map> mapSelection,
	                             MeasurementSelectionModel measurementSelectionModel,
	                             LengthUnitSetting lengthUnitSelection, Optional<PageType> pageType) {
		this.heatmapSystem = heatmapSystem;
		this.lengthUnitSelection = lengthUnitSelection;
		this.pageType = pageType;
		// The processor is fetched once and reused, so every method here works on the same option
		// state.
		visuOptProcessor = this.heatmapSystem.getVisualizationOptionsProcessor();
		this.mapSelection = mapSelection;
		this.measurementSelectionModel = measurementSelectionModel;
	}

	/**
	 * Order matters: options are prepared and applied before the tag reads them through
	 * getCurrentOptions, and they are cleaned up only after the legend is written. Entries in tags
	 * are added to the visualization parameters last.
	 */
	public void buildVisualization(WordprocessingMLPackage docxPackage, String heatmapName, Map map, Set<FrequencyBand> bands, java.util.Map<String, Object> tags) throws TemplateBuilderException {
		final HeatmapType heatmaptype = heatmapSystem.findHeatmapTypeByName(heatmapName);
		// The map argument is used only here, so with a null mapSelection it has no effect.
		if (mapSelection != null) {
			mapSelection.select(map);
		}

		visuOptProcessor.processSelectedOptionsBeforeModelInitialization(heatmaptype);

		// set configured options to visualization
		visuOptProcessor.processOptionsFor(heatmaptype);

		MainDocumentPart mainDocumentPart = docxPackage.getMainDocumentPart();
		// The page break makes each visualization start on a new page.
		TemplateTools.addParagraphWithBreak(docxPackage, docxPackage.getMainDocumentPart(), STBrType.PAGE, null, null);

		String mapTitle;

		// Exactly one band picks the per-band title. That band is labelled 2.4 GHz if it is TWO
		// and 5 GHz otherwise, so {FIVE} gives the 5 GHz label. An empty set or two bands use the
		// generic title. The floor name is left as a data tag inside the title text.
		if (bands.size() == 1) {
			mapTitle = MessageFormat.format(Messages.getString("HeatmapReportElement.mapSectionTitleFormatForBand"),
					heatmaptype.getName().trim(),
					TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name")),
					Messages.getString(bands.contains(FrequencyBand.TWO) ? "TemplateHeatmapBuilder.2p4GhzBand" : "TemplateHeatmapBuilder.5GhzBand"));
		} else {
			mapTitle = MessageFormat.format(Messages.getString("HeatmapReportElement.mapSectionTitleFormat"),
					heatmaptype.getName().trim(),
					TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name")));
		}
		TemplateTools.addParagraphWithText(docxPackage, mainDocumentPart, mapTitle, JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_12);
		// Paragraphs with null text add vertical spacing between the blocks.
		TemplateTools.addParagraphWithText(docxPackage, mainDocumentPart, null, null, TemplateTools.HELVETICA_PLAIN_12);

		TemplateTools.addParagraphWithText(docxPackage, mainDocumentPart, heatmaptype.getReportDescription(), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);

		TemplateTools.addParagraphWithText(docxPackage, mainDocumentPart, null, null, TemplateTools.HELVETICA_PLAIN_12);

		TemplateTools.addParagraphWithText(docxPackage, mainDocumentPart, TemplateTools.encloseInTag(
				TemplateTools.toJson(
						TemplateTools.createTag(
								"visualization",
								buildVisualizationTagForCurrentSettings(heatmaptype, bands, tags)),
						true)
		), JcEnumeration.CENTER, TemplateTools.COURIER_PLAIN_10);

		TemplateTools.addParagraphWithText(docxPackage, mainDocumentPart, null, null, TemplateTools.HELVETICA_PLAIN_12);

		// The legend tag carries an empty parameter map and is right-aligned, below the centred
		// visualization tag.
		TemplateTools.addParagraphWithText(docxPackage, mainDocumentPart, TemplateTools.encloseInTag(
				TemplateTools.toJson(
						TemplateTools.createTag(
								"visualization-legend",
								new HashMap<>()))
		), JcEnumeration.RIGHT, TemplateTools.COURIER_PLAIN_10);

		visuOptProcessor.cleanupOptions(heatmaptype);
	}

	/**
	 * Uses the heatmap type currently selected in the analysis mode and skips the
	 * processOptionsFor and cleanupOptions steps. With neither band enabled, the band set is
	 * empty, so the stored band option is kept and the filter gets no band entry.
	 */
	public String buildHeatmapTagForCurrentSettings() throws TemplateBuilderException {
		final Set<FrequencyBand> bands = new HashSet<>();
		if (measurementSelectionModel.getActiveMeasurementSelectionProxy().isTwoGhzEnabled())
			bands.add(FrequencyBand.TWO);
		if (measurementSelectionModel.getActiveMeasurementSelectionProxy().isFiveGhzEnabled())
			bands.add(FrequencyBand.FIVE);

		HeatmapType heatmaptype = heatmapSystem.getAnalysisModeSelection().getHeatmapTypeSelection().getSelectedObject();

		return TemplateTools.encloseInTag(
				TemplateTools.toJson(
						TemplateTools.createTag(
								"visualization",
								buildVisualizationTagForCurrentSettings(heatmaptype, bands, Collections.emptyMap())),
						true)
		);
	}

	/**
	 * A layer with no controller counts as hidden, so a missing plugin yields "false" or no entry
	 * at all.
	 */
	private boolean isNotNullAndVisible(LayerController layerController) {
		return layerController != null && layerController.isLayerVisible();
	}

	/**
	 * "walls" and "holes-in-floor" are always present as "true" or "false". Every other layer key
	 * appears only when its main layer is visible, and its sub-flags come from the matching label
	 * or detail layers. For example, a visible access point layer with a hidden name layer gives
	 * aps with show-name "false". All flags are strings.
	 */
	public String buildFullVisualizationTagForCurrentSettings(PluginManager pluginManager) throws TemplateBuilderException {
		final Set<FrequencyBand> bands = new HashSet<>();
		if (measurementSelectionModel.getActiveMeasurementSelectionProxy().isTwoGhzEnabled())
			bands.add(FrequencyBand.TWO);
		if (measurementSelectionModel.getActiveMeasurementSelectionProxy().isFiveGhzEnabled())
			bands.add(FrequencyBand.FIVE);

		HeatmapType heatmaptype = heatmapSystem.getAnalysisModeSelection().getHeatmapTypeSelection().getSelectedObject();

		java.util.Map<String, Object> visualizationUmap = buildVisualizationTagForCurrentSettings(heatmaptype, bands, Collections.emptyMap());

		// put replaces any entry of the same name from the base map.
		visualizationUmap.put("walls", Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(WallPlugin.ID))));

		if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID)))
			visualizationUmap.put("areas", TemplateTools.createTag("show-name",
					Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_LABELS_LAYER_ID)))
			));

		if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.EXCLUSION_AREA_LAYER_ID))) {
			visualizationUmap.put("exclusion-areas", TemplateTools.createTag());
		}

		visualizationUmap.put("holes-in-floor", Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(HoleInFloorPlugin.ID))));

		if (isNotNullAndVisible(pluginManager.getLayerController(AttenuationAreaPlugin.ID))) {
			visualizationUmap.put("attenuation-areas", TemplateTools.createTag("show-label",
					Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(AttenuationAreaPlugin.LABELS_LAYER_ID)))
			));
		}


		// Throughputs are looked at only when the survey layer itself is visible.
		if (isNotNullAndVisible(pluginManager.getLayerController(SurveyRoutePlugin.ID))) {
			visualizationUmap.put("surveys", Boolean.toString(true));

			if (isNotNullAndVisible(pluginManager.getLayerController(SurveyRoutePlugin.THROUGHPUT_LAYER_ID))) {
				visualizationUmap.put("throughputs", Boolean.toString(true));
			}
		}

		if (isNotNullAndVisible(pluginManager.getLayerController(SurveyBookmarkPlugin.ID))) {
			visualizationUmap.put("survey-bookmarks", TemplateTools.createTag("show-description",
					Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(SurveyBookmarkPlugin.LABEL_LAYER_ID)))
			));
		}

		// Picture notes and cable notes both take their show-description flag from the same label
		// layer.
		if (isNotNullAndVisible(pluginManager.getLayerController(CustomNotePluginHelper.ID_LAYER_ID))) {
			visualizationUmap.put("picture-notes", TemplateTools.createTag("show-description",
					Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(CustomNotePluginHelper.LABEL_LAYER_ID)))
			));
			visualizationUmap.put("cable-notes", TemplateTools.createTag("show-description",
					Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(CustomNotePluginHelper.LABEL_LAYER_ID)))
			));
		}

		if (isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.ID))) {
			visualizationUmap.put("aps", TemplateTools.createTag(
					"show-name", Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.NAME_LAYER_ID))),
					"show-antennas", Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID))),
					"show-radios", Boolean.toString(isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.RADIOS_LAYER_ID)))
			));
		}

		if (isNotNullAndVisible(pluginManager.getLayerController(InterfererPlugin.ID))) {
			visualizationUmap.put("interferers", TemplateTools.createTag());
		}

		return TemplateTools.encloseInTag(
				TemplateTools.toJson(
						TemplateTools.createTag(
								"visualization",
								visualizationUmap),
						true)
		);
	}

	/**
	 * Starts from the processor's current options for the type and then mutates that map:
	 * unsupported options are removed, bands, mode, granularity and prediction are overridden, and
	 * two options are dropped. What is left becomes heatmap parameters, followed by page size and
	 * caller tags.
	 */
	@SuppressWarnings("unchecked")
	private java.util.Map<String, Object> buildVisualizationTagForCurrentSettings(HeatmapType heatmaptype, Set<FrequencyBand> bands, java.util.Map<String, Object> tags) throws TemplateBuilderException {
		final java.util.Map<VisualizationVariableDefinition, VisualizationVariableValue> visuOptions = visuOptProcessor.getCurrentOptions(heatmaptype);
		final SupportedVisualizationOptions supportedOptions = heatmaptype.getEndUserConfigurableOptions();
		// Removal goes through the iterator because removing from the key set while looping over
		// it would throw ConcurrentModificationException.
		Iterator<VisualizationVariableDefinition> i = visuOptions.keySet().iterator();
		while (i.hasNext()) {
			if (!supportedOptions.isSupported(i.next())) {
				i.remove();
			}
		}

		// desired frequency bands
		if (supportedOptions.isSupported(VisualizationVariables.FREQUENCY_BANDS) && !bands.isEmpty()) {
			visuOptions.put(VisualizationVariables.FREQUENCY_BANDS, new EnabledFrequencyBandsEnumType().valueFor(bands));
		}

		final java.util.Map<String, Object> params = new HashMap<>();

		// For an empty heatmap type, no "heatmap" entry is built, and params holds only the page
		// size and the caller tags.
		if (!heatmaptype.isEmpty()) {

			final String heatmapTypeName = heatmaptype.getName().trim();
			// The lookup uses the trimmed name. An unknown name stops the build with
			// TemplateBuilderException.
			final String heatmapTagType = DocxVisualization.TAG_NAME_BY_HEATMAP_NAME.get(heatmapTypeName);
			if (heatmapTagType == null)
				throw new TemplateBuilderException("Can't find visualization heatmap tag name for heatmap: " + heatmaptype.getName());

			final java.util.Map<String, Object> heatmapTagParams = new HashMap<String, Object>();

			heatmapTagParams.put("type", heatmapTagType);
			// The filter reads the options of the heatmap type currently selected in the analysis
			// mode, which need not be heatmaptype.
			heatmapTagParams.put("filter", TemplateTools.createTag("include", getCurrentRadioFilter(bands)));
			heatmapTagParams.put("show-contours", Boolean.toString(heatmapSystem.getContourVisibilityModel().isContoursVisible()));


			Limits limits = heatmaptype.getLevels().getRealLimits();
			// Only range limits add range values. Each bound is written only if it is finite,
			// rounded to the nearest integer: a minimum of -67.5 becomes "-67" via Math.round, and
			// an infinite bound is omitted.
			if (limits != null && limits instanceof RangeLimits) {

				RangeLimits rangeLimits = (RangeLimits) limits;
				if (Double.isFinite(rangeLimits.getAbsoluteRangeMin()))
					heatmapTagParams.put(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN.getName(), Integer.toString((int) Math.round(rangeLimits.getAbsoluteRangeMin())));

				if (Double.isFinite(rangeLimits.getAbsoluteRangeMax()))
					heatmapTagParams.put(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX.getName(), Integer.toString((int) Math.round(rangeLimits.getAbsoluteRangeMax())));

				if (Double.isFinite(rangeLimits.getCutoutRangeMin()))
					heatmapTagParams.put(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN.getName(), Integer.toString((int) Math.round(rangeLimits.getCutoutRangeMin())));

				if (Double.isFinite(rangeLimits.getCutoutRangeMax()))
					heatmapTagParams.put(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX.getName(), Integer.toString((int) Math.round(rangeLimits.getCutoutRangeMax())));

				if (Double.isFinite(rangeLimits.getFixedRangeWidth()))
					heatmapTagParams.put(ApplicationVisualizationVariables.RANGE_SPACING.getName(), Integer.toString((int) Math.round(rangeLimits.getFixedRangeWidth())));

				// Grey-out is "true" for any requirement limit type other than NONE.
				heatmapTagParams.put(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT.getName(),
						Boolean.toString(rangeLimits.getRequirementLimitType() != RangeLimits.RequirementLimitType.NONE));

				ColorRange colorRange = heatmaptype.getLevels().getColorRange();
				if (colorRange != null) {

					// Produces "#RRGGBB" entries joined by "-". For example, red then blue gives
					// "#FF0000-#0000FF", and an empty range gives "".
					StringBuilder builder = new StringBuilder();
					for (int j = 0; j < colorRange.getSize(); j++) {
						Color color = colorRange.getColor(j);
						if (builder.length() > 0)
							builder.append("-");
						builder.append("#");
						builder.append(String.format("%02X", color.getRed() & 0xFF));
						builder.append(String.format("%02X", color.getGreen() & 0xFF));
						builder.append(String.format("%02X", color.getBlue() & 0xFF));
					}
					heatmapTagParams.put(ApplicationVisualizationVariables.RANGE_COLORS.getName(), builder.toString());
				}
			}


			// Mode, granularity and prediction come from the live heatmap system selections and
			// override whatever the stored options held.
			visuOptions.put(ApplicationVisualizationVariables.VISUALIZATION_MODE, new VisualizationModeEnumType().valueOf(heatmapSystem.getVisualizationModes().getSelectedObject().getModeEnum()));

			AnalysisMode analysisModeEnum = heatmapSystem.getAnalysisModeSelection().getSelectedObject();
			FillDistanceSetting fillDistanceSetting = analysisModeEnum.getGranularityPolicy().getGlobalFillDistanceSetting();
			SpeedVsAccuracy matchingSpeedVsAccuracyEnum = null;
			// Takes the first SpeedVsAccuracy whose fill distance equals the global one. With no
			// match, the granularity option is left as it was.
			for (SpeedVsAccuracy enu : SpeedVsAccuracy.values()) {
				if (enu.getFillDistanceSetting().equals(fillDistanceSetting)) {
					matchingSpeedVsAccuracyEnum = enu;
					break;
				}
			}
			if (matchingSpeedVsAccuracyEnum != null)
				visuOptions.put(ApplicationVisualizationVariables.GRANULARITY_MODE, new GranularityModeEnumType().valueOf(matchingSpeedVsAccuracyEnum));

			final SignalPredictionModeEnumType signalPredictionMode = new SignalPredictionModeEnumType();
			visuOptions.put(ApplicationVisualizationVariables.PREDICTION_MODE, signalPredictionMode.valueOf(heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getSignalPredictionModeSelection().getSelectedObject()));


			// these options are left out of the report tag
			visuOptions.remove(ApplicationVisualizationVariables.TARGET_RADIOS);
			visuOptions.remove(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);


			// Every remaining option with a non-null value is written under its variable name as
			// its option string.
			for (VisualizationVariableDefinition var : visuOptions.keySet()) {
				VisualizationVariableValue value = visuOptions.get(var);
				if (value != null) {
					heatmapTagParams.put(var.getName(), value.toOptionString());
				}
			}

			params.put("heatmap", heatmapTagParams);
		}

		// Width is floored. Height is floored after taking 66% of the document height, so 297
		// gives 196.02, which becomes "196".
		if (pageType.isPresent()) {
			params.put("width-in-millis", Integer.toString((int) Math.floor(pageType.get().getDocumentWidthInMillis())));
			params.put("height-in-millis", Integer.toString((int) Math.floor(pageType.get().getDocumentHeightInMillis() * 0.66)));
		}

		// Caller tags go in last and replace same-named keys, including "heatmap".
		for (String key : tags.keySet()) {
			params.put(key, tags.get(key));
		}

		return params;
	}

	/**
	 * Reads the options of the currently selected heatmap type, not of any type passed elsewhere.
	 */
	public java.util.Map<String, Object> getCurrentRadioFilter(Set<FrequencyBand> bands) {
		HeatmapType heatmaptype = heatmapSystem.getAnalysisModeSelection().getHeatmapTypeSelection().getSelectedObject();
		return getCurrentRadioFilter(bands, visuOptProcessor.getCurrentOptions(heatmaptype));
	}

	/**
	 * Adds "band" when bands are given. Adds "owner" as "my" or "other", checked in that order.
	 * Only when neither of those is selected and selected access points are, it adds "radios" as
	 * comma-separated "apId:radioIndex" pairs, for example "id1:0,id1:1".
	 */
	@SuppressWarnings("unchecked")
	private java.util.Map<String, Object> getCurrentRadioFilter(Set<FrequencyBand> bands, java.util.Map<VisualizationVariableDefinition, VisualizationVariableValue> visuOptions) {
		final java.util.Map<String, Object> filter = new HashMap<>();

		// desired frequency bands
		if (!bands.isEmpty()) {
			final EnabledFrequencyBandsEnumType.EnabledFrequencyBandsEnumTypeValue frequencyBandsVar = new EnabledFrequencyBandsEnumType().valueFor(bands);
			if (frequencyBandsVar != null)
				filter.put("band", frequencyBandsVar.toOptionString());
		}

		if (measurementSelectionModel.isSelected(measurementSelectionModel.getMyAccessPointSelection()))
			filter.put("owner", "my");
		else if (measurementSelectionModel.isSelected(measurementSelectionModel.getNotMyAccessPointSelection()))
			filter.put("owner", "other");
		else if (measurementSelectionModel.isSelected(measurementSelectionModel.getSelectedAccessPointsSelection())) {
			// remove takes the target radios out of the passed options map as well as reading
			// them.
			VisualizationVariableValue selectedTargetRadiosVariableValue = visuOptions.remove(ApplicationVisualizationVariables.TARGET_RADIOS);
			if (selectedTargetRadiosVariableValue != null && selectedTargetRadiosVariableValue instanceof TargetRadioSetType.TargetRadioSetTypeValue) {
				TargetRadioSetType.TargetRadioSetTypeValue radios = (TargetRadioSetType.TargetRadioSetTypeValue) selectedTargetRadiosVariableValue;
				StringBuilder builder = new StringBuilder();
				for (Radio radio : radios.getWifiRadios()) {
					AccessPoint owner = radio.getOwner();
					int radioIndex = 0;
					// The index is the radio's position in its owner's list, found by identity. If
					// the radio is not found, the index equals the owner's radio count.
					for (Radio foo : owner.getRadios()) {
						if (foo == radio) {
							break;
						}
						radioIndex++;
					}
					if (builder.length() != 0) {
						builder.append(",");
					}
					builder.append(radio.getOwner().getId().toParseableString());
					builder.append(":");
					builder.append(Integer.toString(radioIndex));
				}
				filter.put("radios", builder);
			}
		}

		return filter;
	}

	public LengthUnitSetting getLengthUnitSelection() {
		return lengthUnitSelection;
	}
}
