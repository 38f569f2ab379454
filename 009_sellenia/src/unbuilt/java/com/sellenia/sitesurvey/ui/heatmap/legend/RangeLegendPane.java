/*
 * Draws the range part of a heatmap legend: a strip of colored segments on a canvas and a row of
 * caption texts naming the adapter conversion, the requirement and the unit. refresh reads the
 * current heatmap type from the shared model and rebuilds the segment list on the calling thread
 * with updateGradient. It then repaints the canvas and captions on the JavaFX thread and passes
 * the new legend values to the slider builder on the AWT thread before notifying legend listeners.
 * The painter and the options popup receive the segment list object itself, so it is cleared and
 * refilled in place, never replaced.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.RequirementGrayoutState;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsPopupController;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.support.ColorBlender;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.FrequencyBand;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.geometry.Insets;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class RangeLegendPane extends AbstractLegendPane {
    
    private final static String HELP_TOOLTIP_TEXT = Messages.getString("RangeLegendPane.RequirementGreyOutHelpTooltip");
    /**
     * Insets order is top, right, bottom, left, so the help icon gets 5 px of space on its right
     * and 2 px below.
     */
    private static final Insets HELP_LABEL_PADDING = new Insets(0,5,2,0);
    
    private final CurrentDisplaySettings currentDisplaySettings;
    private final HeatmapSystem heatmapSystem;

    private final WlanAdapterService wlanAdapterService;
    private final RequirementGrayoutState requiremenGrayoutState;
    private final Pane rangeLegendRequirementLabelBox;
    private final UserDefinedAreaSelectionService areaSelectionService;
    
    /**
     * Segments of the legend strip in positions relative to the full range, where 0 is
     * rangeLimitMin and 1 is rangeLimitMax; rebuilt by each updateGradient.
     */
    private final List<ColorPair> gradientPairs = new CopyOnWriteArrayList<>();
    private final Text rangeLegendAdapterText;
    private final Text rangeLegendRequirementText;
    private final Text rangeLegendUnitNameText;
    private final Label helpLabel;
    
    /**
     * Values from the most recent refresh that got past the empty-levels check; read by the
     * painter, the slider builder and the options popup.
     */
    private HeatmapLegendValues heatmapValues;
    /**
     * Set by updateGradient before any getRelativePos call, because getRelativePos maps through
     * these two fields.
     */
    private double totalRangeMin;
    private double totalRange;
    private Label greyoutSliderLabel;
    private Label coveragePlanningLabel;

    
    public RangeLegendPane(SiteSurveyApplication application,
            UpdateSupport legendUpdateSupport, BorderPane pane,
            HBox rangeLegendRequirementLabelBox,
            UserDefinedAreaSelectionService areaSelectionService,
            HeatmapOptionsPopupController controller) {
        super(application, legendUpdateSupport, pane, controller);
        this.currentDisplaySettings = application.getCurrentDisplaySettings();
        this.heatmapSystem = application.getHeatmapSystem();
        this.wlanAdapterService = application.getWlanAdapterService();
        this.requiremenGrayoutState = heatmapSystem.getRequirementGrayoutState();
        this.rangeLegendRequirementLabelBox = rangeLegendRequirementLabelBox;
        this.areaSelectionService = areaSelectionService;
        
        Font jfxFont = ESSFont.REGULAR.getJFXFont(12);
        
        helpLabel = createHelpIconLabelWithTooltip(HELP_TOOLTIP_TEXT, HELP_LABEL_PADDING);
        

        rangeLegendAdapterText = new Text("");
        rangeLegendAdapterText.setFont(jfxFont);
        rangeLegendRequirementText = new Text("");
        rangeLegendRequirementText.setFont(jfxFont);
        rangeLegendUnitNameText = new Text("");
        rangeLegendUnitNameText.setFont(jfxFont);
        
        // The sliders are created once through the static builder; their labels are later fetched
        // from it by getGreyoutSliderLabel and getCoveragePlanningSliderLabel.
        MainLegendSliderBuilder.createMainLegendSliders(model, heatmapSystem,
                currentDisplaySettings, wlanAdapterService, requirementsService, invoker, this);

        // When the heatmap type selection changes, fresh legend values are built for the new type
        // and both slider ranges are updated, while refresh updates only the one matching the
        // current mode.
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(
                () -> {
                    HeatmapType type = model.currentHeatmapType().get();
                    HeatmapLegendValues values = new HeatmapLegendValues(model,
                            heatmapSystem, currentDisplaySettings, type);

                    MainLegendSliderBuilder
                            .updateCoveragePlanningSliderRange(values);
                    MainLegendSliderBuilder.updateGreyoutSliderRange(values);
                });
    }

    /**
     * Creates a label with an alert icon that shows a help tooltip on hover.
     * 
     * @param tooltipText The tooltip text to be used on hover.
     * @param labelPadding The padding of the label.
     * @return A label to be used as a help icon.
     */
    private static Label createHelpIconLabelWithTooltip(String tooltipText, Insets labelPadding) {
        Label helpLabel = new Label();
        helpLabel.setPadding(labelPadding);
        helpLabel.setGraphic(ThemeIcon.ALERT.getImageView(16));
        helpLabel.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipText, ToolTipUtil.TOOLTIP_WIDTH_300));
        return helpLabel;
    }
  
    
    @Override
    protected void addPopupOptionsToView(VisualizationOptionsView view) {
        // Both flags are read when the popup opens; the popup also gets heatmapValues from the
        // last refresh and the live gradientPairs list.
        boolean hasRelatedRequirement = model.hasRelatedRequirementProperty().get();
        boolean coveragePlanning = model.currentHeatmapType().get().isCoveragePlanning();
        new LegendRangePopupMenu(gradientPairs, model, contourModel,
                legendUpdateSupport, hasRelatedRequirement,
                currentDisplaySettings, heatmapSystem, heatmapValues,
                requirementsService, wlanAdapterService, coveragePlanning)
                        .addToOptionsView(view);
    }
    
    @Override
    public void refresh() {
        HeatmapType type = model.currentHeatmapType().get();
        UnitFormat format = model.unitFormat().get();
        Levels levels = type.getLevels();
        // With no levels the method returns before anything changes, so the canvas, captions,
        // segments and heatmapValues keep their previous state.
        if (levels.isEmpty()) {
            return;
        }
        Optional<UserDefinedArea> firstSelectedAreaOrLargest = areaSelectionService.getFirstSelectedAreaOrLargest();
        // The first selected area is used, else the largest area; with no area at all the default
        // area id picks the levels to paint.
        UUID uuid = firstSelectedAreaOrLargest.isPresent() ? firstSelectedAreaOrLargest.get().getUuid() :
            Levels.DEFAULT_AREA_ID; 
        heatmapValues = new HeatmapLegendValues(model, heatmapSystem, currentDisplaySettings, type);
        // The segments are rebuilt before the JavaFX task is queued, so the gradient painter reads
        // the list for this refresh.
        updateGradient();
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The pane is emptied and a canvas is added again on every refresh, so each paint
            // starts from a blank canvas.
            getChildren().clear();
            addCanvas();
            if (!isCoveragePlanning) {
                painter.paintRangeLegendLevels(legendCanvas, levels, heatmapValues, uuid);
            } else {
                painter.paintRangeGradientLegend(legendCanvas, gradientPairs, true, heatmapValues);
            }
            // For Bluetooth values the caption row is not touched at all, so texts from an earlier
            // refresh stay in place.
            if (!heatmapValues.isBluetooth()) {
                paintRangeLegendLabels(type, format, legendCanvas);
            }
            
            // The slider builder is called on the AWT thread; only the slider range for the
            // current mode is updated.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                if (heatmapValues.isCoveragePlanning()) {
                    MainLegendSliderBuilder.updateCoveragePlanningSliderRange(heatmapValues);
                } else {
                    MainLegendSliderBuilder.updateGreyoutSliderRange(heatmapValues);
                }
            });
            
            // Listeners are notified from inside the JavaFX task, after the canvas and captions
            // have been redrawn.
            legendUpdateSupport.stateUpdated();
        });
    }

    private void paintRangeLegendLabels(HeatmapType type, UnitFormat format,
            Canvas legendCanvas) {
        // Show the warning icon when the chart has related requirements but grayout is not enabled.
        if (showWarningIcon()) {
            // A JavaFX node may appear only once in a children list and a duplicate add throws, so
            // each caption node is added only when absent and removed otherwise.
            if (! rangeLegendRequirementLabelBox.getChildren().contains(helpLabel)) {
                rangeLegendRequirementLabelBox.getChildren().add(helpLabel);
            }
        } else {
            rangeLegendRequirementLabelBox.getChildren().remove(helpLabel);
        }
        
        // Add adapter name text if conversion applied
        WlanAdapter adapter = model.selectedAdapter().get();
        // The adapter caption appears only for adapters with a conversion applied, that is neither
        // a mobile device offset nor raw, and ends with a separator before the requirement text.
        if (!adapter.isMobileDeviceOffset() && !adapter.isRaw()) {
            String adapterText = adapter.getViewAsAdapterWithConversionInfo() + "  |  ";
            rangeLegendAdapterText.setText(adapterText);
            if (! rangeLegendRequirementLabelBox.getChildren().contains(rangeLegendAdapterText)) {
                rangeLegendRequirementLabelBox.getChildren().add(rangeLegendAdapterText);
            }
        } else {
            rangeLegendRequirementLabelBox.getChildren().remove(rangeLegendAdapterText);
        }
        
        // Show requirement text
        String requirementInfo = getRequirementInfo(type);
        // An empty requirement name removes the requirement caption instead of showing a blank
        // text.
        if (!"".equals(requirementInfo)) {
            rangeLegendRequirementText.setText(requirementInfo);
            if (! rangeLegendRequirementLabelBox.getChildren().contains(rangeLegendRequirementText)) {
                rangeLegendRequirementLabelBox.getChildren().add(rangeLegendRequirementText);
            }
        } else {
            rangeLegendRequirementLabelBox.getChildren().remove(rangeLegendRequirementText);
        }

        // With no unit format the unit caption is left as it was.
        if (format != null) {
            // Show unit name if set
            String suffix = format.getSuffix().trim();
            if (!"".equals(suffix)) {
                // The suffix is trimmed and wrapped in parentheses, so a suffix of " dBm " shows
                // as " (dBm)".
                String unitName = " (" + suffix + ")";
                rangeLegendUnitNameText.setText(unitName);
                if (! rangeLegendRequirementLabelBox.getChildren().contains(rangeLegendUnitNameText)) {
                    rangeLegendRequirementLabelBox.getChildren().add(rangeLegendUnitNameText);
                }
            } else {
                rangeLegendRequirementLabelBox.getChildren().remove(rangeLegendUnitNameText);
            }
        }
    }

    /**
     * Builds the requirement caption. Coverage planning always uses the active requirement; other
     * types use the requirement of the single selected area or the largest one, falling back to
     * the active requirement.
     */
    private String getRequirementInfo(HeatmapType type) {
        String requirementInfo;
        if (type.isCoveragePlanning()) {
            requirementInfo = requirementsService.getActiveRequirement().getDisplayName();
        } else {
            // Use the requirement of the selected or largest area, else the active requirement
            Optional<UserDefinedArea> selectedAreaOrArea = areaSelectionService.getSingleCurrentlySelectedAreaOrLargest();
            requirementInfo = selectedAreaOrArea.isPresent()
                    ? selectedAreaOrArea.get().getRequirement().getDisplayName()
                    : requirementsService.getActiveRequirement().getDisplayName();
        }
        // With exactly one active frequency band the band is appended through the localized
        // pattern; with zero or several bands the plain requirement name is returned.
        if (requiremenGrayoutState.getActiveFrequencyBands().size() == 1) {
            // Mention the band only if a single one is active.
            String band = requiremenGrayoutState.getActiveFrequencyBands().iterator().next().describe();
            requirementInfo = requirementInfo
                    + " " + MessageFormat.format(Messages.getString("RangeLegendPane.ForBand"), band);
        }
        return requirementInfo;
    }

    /**
     * The warning icon shows only when several or no bands are active, the view is not coverage
     * planning, the chart has a related requirement, and grayout is off; any earlier return hides
     * it.
     */
    private boolean showWarningIcon() {
        if (requiremenGrayoutState.getActiveFrequencyBands().size() == 1) {
            return false;
        }
        if (isCoveragePlanning) {
            return false;
        }
        if ( ! model.hasRelatedRequirementProperty().get()) {
            return false;
        }
        
        return ! requiremenGrayoutState.isGrayOutEnabled();
    }

    /**
     * Each call fetches the label again from the builder and keeps it in the field.
     */
    public Label getGreyoutSliderLabel() {
        greyoutSliderLabel = MainLegendSliderBuilder.getGreyoutSliderLabel();
        return greyoutSliderLabel;
    }

    public Label getCoveragePlanningSliderLabel() {
        coveragePlanningLabel = MainLegendSliderBuilder.getCoveragePlanningSliderLabel();
        return coveragePlanningLabel;
    }
    /**
     * Rebuilds gradientPairs in ascending order: white below the lower cutout, an optional gray
     * zone, the heatmap colors clipped to the window from gradientStart to gradientEnd, an
     * optional gray zone above, and white above the upper cutout. The color ranges are laid out
     * over the absolute range and each piece is cut to its window by addColorRange.
     */
    private void updateGradient() {
        totalRangeMin = model.rangeLimitMin().get();
        double rangeMax = model.rangeLimitMax().get();
        totalRange = rangeMax - totalRangeMin;
        double cutoutMinPos = getRelativePos(model.cutoutRangeMin().get());
        double cutoutMaxPos = getRelativePos(model.cutoutRangeMax().get());
        double gradientStart = cutoutMinPos;
        // The colored window starts as the cutout range; a requirement limit may narrow it below.
        double gradientEnd = cutoutMaxPos;
        double absoluteMinPos = getRelativePos(model.absoluteRangeMin().get());
        double absoluteMaxPos = getRelativePos(model.absoluteRangeMax().get());
        double requirementPos = getRelativePos(model.requirementLimit().get());
        String visualizationOpacity = currentDisplaySettings.getVisualizationOpacity();
        // All gray and heatmap colors get the alpha of the current visualization opacity, so the
        // legend matches how the heatmap is drawn.
        int alpha = new Opacity(visualizationOpacity).getAlpha();
        ColorRange outsideRange = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE.createTranslucent(alpha);
        ColorRange outsideRangeInverted = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE_INVERTED.createTranslucent(alpha);
        // Cleared before refilling so that the painter and popup, which hold this same list, never
        // see segments from two builds.
        gradientPairs.clear();
        // White band from 0 up to the lower cutout; when the cutout is at or below the range
        // start, the band ends at or before 0 and is skipped.
        addColorRange(getRelativePos(totalRangeMin), getRelativePos(rangeMax), Color.WHITE,
                0, Color.WHITE, cutoutMinPos);
        
        // Values between cutoutMinPos and the requirement limit are shown as gray.
        if (!Double.isNaN(model.requirementLimit().get()) && requiremenGrayoutState.isGrayOutSelected()) {
            if (model.requirementType().get() == RequirementLimitType.GREATER_THAN &&
                    requirementPos > cutoutMinPos) {
                ColorPair colorPair = outsideRange.getColorPair(0);
                Color startColor = colorPair.getStartColor();
                Color endColor = colorPair.getEndColor();
                // Because requirementPos is above cutoutMinPos here, the colored window starts at
                // the requirement limit and the gray fills the gap below it.
                gradientStart = Math.max(cutoutMinPos, requirementPos);
                // The gray gradient runs flat up to absoluteMinPos, blends to its end color up to
                // absoluteMaxPos and stays flat after; each of the three pieces is clipped to the
                // span from cutoutMinPos to requirementPos.
                addColorRange(cutoutMinPos, requirementPos, startColor, cutoutMinPos,
                        startColor,absoluteMinPos);
                addColorRange(cutoutMinPos, requirementPos, startColor, absoluteMinPos,
                        endColor, absoluteMaxPos);
                addColorRange(cutoutMinPos, requirementPos, endColor, absoluteMaxPos, endColor, requirementPos);
            } else if (model.requirementType().get() == RequirementLimitType.LESS_THAN) {
                // For a less-than requirement the colored window stops at the requirement limit,
                // or at the upper cutout if that is lower.
                gradientEnd = Math.min(requirementPos, cutoutMaxPos);
            }
        }
        ColorRange range = model.colors().get().createTranslucent(alpha);
        // Each color pair stores positions as fractions of the absolute range; for example with
        // absoluteMinPos 0.2 and absoluteMaxPos 0.8 the span is 0.6 and a pair start of 0.5 lands
        // at 0.2 + 0.5 * 0.6 = 0.5.
        double absoluteSpan = absoluteMaxPos - absoluteMinPos;
        
        // Add coloring below absoluteMinPos

        ColorPair colorPair = range.getColorPair(0);
        ColorPair colorPair1 = range.getColorPair(range.getColorPairSize() - 1);
        Color startColor = colorPair.getStartColor();
        Color endColor = colorPair1.getEndColor();
        // The first color is held flat from the window start up to where the first pair begins, so
        // values below the absolute minimum keep that color.
        addColorRange(gradientStart, gradientEnd, startColor, gradientStart,
                startColor, absoluteMinPos + colorPair.getStartPos() * absoluteSpan);
        
        // Every pair of the heatmap color range is mapped onto the absolute span and clipped to
        // the colored window.
        for (int i = 0; i < range.getColorPairSize(); i++) {
            ColorPair colorPair2 = range.getColorPair(i);
            addColorRange(gradientStart, gradientEnd,
                    colorPair2.getStartColor(),
                    absoluteMinPos + colorPair2.getStartPos() * absoluteSpan,
                    colorPair2.getEndColor(),
                    absoluteMinPos + colorPair2.getEndPos() * absoluteSpan);
        }
        
        // Add coloring above absoluteMaxPos
        addColorRange(gradientStart, gradientEnd, endColor,
                absoluteMinPos + colorPair1.getEndPos() * absoluteSpan, endColor,
                gradientEnd);

        // Values between the requirement limit and cutoutMaxPos are shown as gray.
        if (requiremenGrayoutState.isGrayOutEnabled()) {
            if (!Double.isNaN(model.requirementLimit().get())) {
                if (model.requirementType().get() == RequirementLimitType.LESS_THAN) {
                    if (requirementPos < cutoutMaxPos) {
                        ColorPair colorPair2 = outsideRangeInverted.getColorPair(0);
                        Color startColor1 = colorPair2.getStartColor();
                        Color endColor1 = colorPair2.getEndColor();
                        addColorRange(requirementPos, cutoutMaxPos, startColor1, requirementPos, startColor1, absoluteMinPos);
                        addColorRange(requirementPos, cutoutMaxPos, startColor1, absoluteMinPos, endColor1, absoluteMaxPos);
                        addColorRange(requirementPos, cutoutMaxPos, endColor1, absoluteMaxPos, endColor1, cutoutMaxPos);
                    }
                }
            }
        }
        
        // White band above the upper cutout up to 1, added only when the cutout lies inside the
        // range.
        if (cutoutMaxPos < 1) {
            addColorRange(getRelativePos(totalRangeMin), getRelativePos(rangeMax), Color.WHITE, cutoutMaxPos,
                    Color.WHITE, 1);
        }
    }

    /**
     * Maps a value to a fraction of the full range; for example with min -90 and max -30 the range
     * is 60, so -60 maps to (-60 - -90) / 60 = 0.5.
     */
    private double getRelativePos(double val) {
        return (val - totalRangeMin) / totalRange;
    }

    /**
     * Appends one segment cut to the window between gradientStart and gradientEnd, blending the
     * color at each cut end so the visible part keeps its slope. Example: red at 0.2 to blue at
     * 0.6 cut to a window starting at 0.3 gives ratio (0.3 - 0.2) / 0.4 = 0.25, so it starts a
     * quarter of the way from red to blue at 0.3.
     */
    private void addColorRange(double gradientStart, double gradientEnd, Color startCol, double startPos, Color endCol, double endPos) {
        // Skip ranges entirely outside gradient start and gradient end, clip the rest.
        if (endPos <= gradientStart || startPos >= gradientEnd) {
            return;
        }
        if (startPos < gradientStart) {
            double ratio = (gradientStart - startPos) / (endPos - startPos);
            startCol = ColorBlender.INSTANCE.interpolate(startCol, endCol, ratio);
            startPos = gradientStart;
        }
        if (endPos > gradientEnd) {
            // The end cut uses the start position and color already moved by the start cut, so the
            // ratio is measured along the part that remains.
            double ratio = (gradientEnd - startPos) / (endPos - startPos);
            endCol = ColorBlender.INSTANCE.interpolate(startCol, endCol, ratio);
            endPos = gradientEnd;
        }
        gradientPairs.add(new ColorPair(startCol, startPos, endCol, endPos));
    }
}
