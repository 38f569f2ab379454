/*
 * Draws the legend for range-type heatmaps and keeps its caption row up to date. refresh reads the
 * current heatmap type, rebuilds a list of color stops scaled to 0..1 across the range limits, and
 * then repaints on the JavaFX thread, either as level bands or as a continuous gradient. Slider
 * ranges are then updated on the AWT thread, and legend listeners are notified. The caption row is
 * a box supplied by the caller, into which this pane adds or removes help, adapter, requirement
 * and unit nodes. A primary click opens a popup built from the most recent gradient stops and
 * legend values. mouseClicked uses the adapter selection support without a null check, so it must
 * be set before the first primary click.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.RequirementGrayoutState;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DeviceProfileDialogAction;
import com.sellenia.sitesurvey.ui.heatmap.AdapterSelectionHeatmapOptionSupport;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.accesspoint.HsbColorInterpolator;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.geometry.Insets;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class RangeLegendPane
    extends AbstractLegendPane
{
    /**
     * Tooltip for the help icon that showWarningIcon adds to the caption row when requirement
     * grayout is switched off.
     */
    private static final String HELP_TOOLTIP_TEXT =  Messages.getString("RangeLegendPane.RequirementGrayOutHelpTooltip"); 
    private static final Insets HELP_LABEL_PADDING = new Insets(0, 5, 2, 0);
    
    private final CurrentDisplaySettings currentDisplaySettings;
    
    private final HeatmapSystem heatmapSystem;
    
    private final WlanAdapterService wlanAdapterService;

    /**
     * Supplies the active frequency bands and the grayout enabled/selected flags that drive both
     * the caption text and the gray segments of the gradient.
     */
    private final RequirementGrayoutState requiremenGrayoutState; 

    /**
     * Color stops rebuilt by updateGradient on every refresh and read by the painter and by
     * popups; the copy-on-write list gives readers a stable snapshot while it is cleared and
     * refilled.
     */
    private final List<ColorPair> gradientPairs = new CopyOnWriteArrayList<>();

    private final UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider;

    private final Text rangeLegendAdapterText;

    private final Text rangeLegendRequirementText;

    private final Text rangeLegendUnitNameText;

    /**
     * Caption box owned by the caller; each node is added only if absent and removed when its
     * condition fails, so repeated refreshes never duplicate children.
     */
    private final Pane rangeLegendRequirementLabelBox;

    private final Label helpLabel;

    private final DeviceProfileDialogAction deviceProfileDialogAction;

    /**
     * Stays null until the first refresh whose heatmap type has non-empty levels; createPopup
     * passes it on as is.
     */
    private HeatmapLegendValues heatmapValues;

    private double totalRangeMin;

    /**
     * Span between the range limits, set with totalRangeMin by updateGradient; getRelativePos
     * divides by it, so it must be set before any position is converted.
     */
    private double totalRange;

    private AdapterSelectionHeatmapOptionSupport adapterSelectionHeatmapOptionSupport;

    /**
     * Holds whatever label the slider builder returned on the latest getter call.
     */
    private Label greyoutSliderLabel;

    private Label coveragePlanningLabel;

    public RangeLegendPane(SiteSurveyApplication application, UpdateSupport updateSupport, 
            BorderPane rootLayoutPane, final HBox rangeLegendRequirementLabelBox, 
            DeviceProfileDialogAction deviceProfileDialogAction, UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider)
    {
        super(application, updateSupport, rootLayoutPane);
        this.deviceProfileDialogAction = deviceProfileDialogAction;
        this.currentDisplaySettings = application.getCurrentDisplaySettings();
        this.heatmapSystem = application.getHeatmapSystem();
        this.wlanAdapterService = application.getWlanAdapterService();
        this.requiremenGrayoutState = heatmapSystem.getRequirementGrayoutState();
        this.rangeLegendRequirementLabelBox = rangeLegendRequirementLabelBox;
        this.userDefinedAreaSelectionProvider = userDefinedAreaSelectionProvider;
        
        // A single 12-point font shared by all three caption texts so they line up in the row.
        Font rangeLegendFont = ESSFont.REGULAR.getJFXFont(12);
        
        helpLabel = IconManager.createHelpIconLabelWithTooltip(HELP_TOOLTIP_TEXT, HELP_LABEL_PADDING);
        
        rangeLegendAdapterText = new Text("");
        rangeLegendAdapterText.setFont(rangeLegendFont);
        rangeLegendAdapterText.setFill(Color.WHITE);
        
        rangeLegendRequirementText = new Text("");
        rangeLegendRequirementText.setFont(rangeLegendFont);
        rangeLegendRequirementText.setFill(Color.WHITE);
        
        rangeLegendUnitNameText = new Text("");
        rangeLegendUnitNameText.setFont(rangeLegendFont);
        rangeLegendUnitNameText.setFill(Color.WHITE);
        
        // Sliders are built once here; later calls only adjust their ranges.
        MainLegendSliderBuilder.createMainLegendSliders(model, heatmapSystem, currentDisplaySettings, 
                wlanAdapterService, requirementsService, invoker, this);
        
        // When the heatmap type changes, both slider ranges are recomputed from fresh values for
        // the new type, separately from refresh.
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(() -> {
            HeatmapType currentHeatmapType = model.currentHeatmapType().get();
            HeatmapLegendValues heatmapValues2 = new HeatmapLegendValues(model, heatmapSystem,
                    currentDisplaySettings, currentHeatmapType);
            MainLegendSliderBuilder.updateCoveragePlanningSliderRange(heatmapValues2);
            MainLegendSliderBuilder.updateGreyoutSliderRange(heatmapValues2);
        });
    }

    @Override
    protected void mouseClicked(MouseEvent e)
    {
        // Only the primary button opens the popup; the special-action key state both toggles
        // hidden adapter options and is passed to showPopup, so the two always agree.
        if (MouseButton.PRIMARY.equals(e.getButton())) {
            boolean shiftDown = ShortcutKeyUtility.isSpecialActionKeyDown(e);
            adapterSelectionHeatmapOptionSupport.getHiddenAdapterSelectionOptionVisibleState().updateMetaState(shiftDown);
            showPopup(shiftDown);
        }
    }
    
    @Override
    protected LegendPopupMenu createPopup(boolean showHiddenOptions)
    {
        // Both flags are read once per popup, so an open popup does not follow later model
        // changes.
        boolean hasRelatedRequirement = model.hasRelatedRequirementProperty().get();
        boolean isCoveragePlanning = model.currentHeatmapType().get().isCoveragePlanning();
        return new LegendRangePopupMenu(invoker, gradientPairs, model,
                contourModel, legendUpdateSupport, hasRelatedRequirement, showHiddenOptions,
                currentDisplaySettings, heatmapSystem, heatmapValues,
                requirementsService, wlanAdapterService, adapterSelectionHeatmapOptionSupport,
                deviceProfileDialogAction, isCoveragePlanning);
    }

    @Override
    public void refresh()
    {        
        // Model values are read on the calling thread, and the FX task below captures them.
        HeatmapType currentHeatmapType = model.currentHeatmapType().get();
        UnitFormat unitFormat = model.unitFormat().get();
        Levels levels = currentHeatmapType.getLevels();
        
        // With no levels, nothing is recomputed or repainted, and the previously drawn legend and
        // heatmapValues remain.
        if (levels.isEmpty()) {
            return;
        }
        
        Optional<UserDefinedArea> userDefinedArea = userDefinedAreaSelectionProvider.getFirstSelectedAreaOrLargest();
        // The first selected area, or else the largest one, picks which area's levels are painted;
        // with no area, the default area id is used.
        UUID uuid = userDefinedArea.isPresent() ? userDefinedArea.get().getUuid() : Levels.DEFAULT_AREA_ID;

        // Values and gradient stops are computed before handing off to the FX thread, because both
        // painters read them there.
        heatmapValues = new HeatmapLegendValues(model, heatmapSystem, currentDisplaySettings, currentHeatmapType);
        updateGradient();
        
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Scene-graph changes happen only inside this FX task; the children are cleared and
            // the background and canvas are re-added so each refresh starts from an empty pane.
            getChildren().clear();
            addBackgroundAndCanvas();
            
            if (!isCoveragePlanning) {
                painter.paintRangeLegendLevels(legendCanvas, levels, heatmapValues, uuid);
            }
            else {
                painter.paintRangeGradientLegend(legendCanvas, gradientPairs, true, heatmapValues);
            }
            // For Bluetooth values, caption nodes are neither updated nor removed, so the row
            // keeps its previous contents.
            if (!heatmapValues.isBluetooth()) {
                paintRangeLegendLabels(currentHeatmapType, unitFormat, legendCanvas);
            }
            // Slider ranges are changed on the AWT thread; only the slider matching the current
            // mode is updated.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                if (heatmapValues.isCoveragePlanning()) {
                    MainLegendSliderBuilder.updateCoveragePlanningSliderRange(heatmapValues);
                }
                else {
                    MainLegendSliderBuilder.updateGreyoutSliderRange(heatmapValues);
                }
            });
            // Listeners are notified only after the canvas and captions have been redrawn.
            legendUpdateSupport.stateUpdated();
        });
    }

    private void paintRangeLegendLabels(HeatmapType heatmapType, UnitFormat unitFormat, Canvas canvas)
    {
        // The help icon appears only in the cases showWarningIcon accepts.
        if (showWarningIcon()) {
            if (!rangeLegendRequirementLabelBox.getChildren().contains(helpLabel)) {
                rangeLegendRequirementLabelBox.getChildren().add(helpLabel);
            }
        }
        else {
            rangeLegendRequirementLabelBox.getChildren().remove(helpLabel);
        }
            
        if (adapterSelectionHeatmapOptionSupport != null 
                && adapterSelectionHeatmapOptionSupport.isShowAdapterSelection())
        {
            WlanAdapter adapter = model.selectedAdapter().get();
            // The adapter name is followed by a separator so the requirement text reads after it.
            String name = adapter.getViewAsAdapterWithConversionInfo() + "  |  ";
            rangeLegendAdapterText.setText(name);
            if (!rangeLegendRequirementLabelBox.getChildren().contains(rangeLegendAdapterText)) {
                rangeLegendRequirementLabelBox.getChildren().add(rangeLegendAdapterText);
            }
        }
        else {
            rangeLegendRequirementLabelBox.getChildren().remove(rangeLegendAdapterText);
        }

        String requirement = getRequirementInfo(heatmapType);
        // An empty requirement string removes its text node instead of leaving a blank node in the
        // row.
        if (!"".equals(requirement)) {
                rangeLegendRequirementText.setText(requirement);
                if (!rangeLegendRequirementLabelBox.getChildren().contains(rangeLegendRequirementText)) {
                    rangeLegendRequirementLabelBox.getChildren().add(rangeLegendRequirementText);
                }
        }
        else {
            rangeLegendRequirementLabelBox.getChildren().remove(rangeLegendRequirementText);
        }
        
        // A null unit format leaves the unit node exactly as it was; a suffix that is blank after
        // trimming removes it.
        if (unitFormat != null) {
            String unitName = unitFormat.getSuffix().trim();
            if (!"".equals(unitName)) {
                rangeLegendUnitNameText.setText(" (" + unitName + ")");
                if (!rangeLegendRequirementLabelBox.getChildren().contains(rangeLegendUnitNameText)) {
                    rangeLegendRequirementLabelBox.getChildren().add(rangeLegendUnitNameText);
                }
            }
            else {
                rangeLegendRequirementLabelBox.getChildren().remove(rangeLegendUnitNameText);
            }
        }
    }
    
    private String getRequirementInfo(HeatmapType type)
    {
        String requirement = "";
        // Coverage planning always uses the active requirement; other types prefer the selected
        // area's requirement and fall back to the active one when no area exists.
        if (type.isCoveragePlanning()) {
            requirement = requirementsService.getActiveRequirement().getDisplayName();
        }
        else {
            Optional<UserDefinedArea> userDefinedArea = userDefinedAreaSelectionProvider.getCurrentlySelectedAreaOrLargest();
            if (userDefinedArea.isPresent()) {
                requirement = userDefinedArea.get().getRequirement().getDisplayName();
            }
            else {
                requirement = requirementsService.getActiveRequirement().getDisplayName();
            }
        }

        // The band suffix is added only when exactly one band is active; with zero or several
        // bands the plain requirement name is returned.
        if (requiremenGrayoutState.getActiveFrequencyBands().size() == 1) {
            String bandStr = requiremenGrayoutState.getActiveFrequencyBands().iterator().next().describe(); 
            requirement = requirement + " " + MessageFormat.format(Messages.getString("RangeLegendPane.ForBand"), bandStr);  
        }
        return requirement;
    }
    
    private boolean showWarningIcon() {
        // Checks run in order, and any true condition hides the icon; it shows only with not
        // exactly one band, no coverage planning, a related requirement present, and grayout
        // disabled.
        if (requiremenGrayoutState.getActiveFrequencyBands().size() == 1) {
            return false;
        }
        
        if (isCoveragePlanning) {
            return false;
        }
        
        if (!model.hasRelatedRequirementProperty().get()) {
            return false;
        }
        
        return !requiremenGrayoutState.isGrayOutEnabled();
    }

    public void setAdapterSelectionHeatmapOptionSupport(
            AdapterSelectionHeatmapOptionSupport adapterSelectionHeatmapOptionSupport)
    {
        this.adapterSelectionHeatmapOptionSupport = adapterSelectionHeatmapOptionSupport;
    }

    public Label getGreyoutSliderLabel()
    {
        greyoutSliderLabel = MainLegendSliderBuilder.getGreyoutSliderLabel();
        return greyoutSliderLabel;
    }

    public Label getCoveragePlanningSliderLabel()
    {
        coveragePlanningLabel = MainLegendSliderBuilder.getCoveragePlanningSliderLabel();
        return coveragePlanningLabel;
    }

    /**
     * Rebuilds gradientPairs from left to right as positions relative to the range limits. For
     * example, with limits -100 and 0 (totalRange 100), a cutout of -90..-20 maps to 0.1..0.8. The
     * order is: white below the cutout, an optional gray band under a GREATER_THAN limit, then the
     * main colors inside minPos..maxPos, an optional gray band above a LESS_THAN limit, and
     * finally white above the cutout.
     */
    private void updateGradient()
    {
        // From legend points of view, the range is from:
        totalRangeMin = model.rangeLimitMin().get();
        double totalRangeMax = model.rangeLimitMax().get();
        totalRange = totalRangeMax - totalRangeMin;

        // User-defined cutout:
        double cutoutMin = getRelativePos(model.cutoutRangeMin().get());
        double cutoutMax = getRelativePos(model.cutoutRangeMax().get());

        double minPos = cutoutMin;
        double maxPos = cutoutMax;

        // The absolute range that will use actual colors:
        double visibleMin = getRelativePos(model.absoluteRangeMin().get());
        double visibleMax = getRelativePos(model.absoluteRangeMax().get());
        
        // Requirement cutoff
        double requirementLimit = getRelativePos(model.requirementLimit().get());
        
        // Alpha
        String visualizationOpacity = currentDisplaySettings.getVisualizationOpacity();
        // Every translucent range below uses this one alpha, taken from the display opacity
        // setting.
        int alpha = (new Opacity(visualizationOpacity)).getAlpha();
        
        ColorRange reversedOutsideColors = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE.createTranslucent(alpha);
        ColorRange outsideColors = ColorRange.OUTSIDE_CRITERION_COLOR_RANGE_INVERTED.createTranslucent(alpha);

        gradientPairs.clear();
        // The window here is 0..1, so this white piece covers 0..cutoutMin; when cutoutMin is 0 or
        // less, addColorRange drops it.
        addColorRange(getRelativePos(totalRangeMin), getRelativePos(totalRangeMax), Color.WHITE, 0, Color.WHITE, cutoutMin);

        // A NaN requirement limit means no limit, so no gray band is added and minPos and maxPos
        // remain the cutout bounds.
        if (!Double.isNaN(model.requirementLimit().get()) && requiremenGrayoutState.isGrayOutSelected()) 
        {
            // Values below a GREATER_THAN limit fail it. They are grayed from cutoutMin to the
            // limit as a flat start color up to visibleMin, a blend across the visible range, and
            // a flat end color up to the limit, each clipped to that window. minPos then moves up
            // so the real colors start at the limit.
            if (model.requirementType().get() == RequirementLimitType.GREATER_THAN 
                    && requirementLimit > cutoutMin)
            {
                ColorPair values = reversedOutsideColors.getColorPair(0);
                Color startColor = values.getStartColor();
                Color endColor = values.getEndColor();
                
                minPos = Math.max(cutoutMin, requirementLimit);
                addColorRange(cutoutMin, requirementLimit, startColor, cutoutMin, startColor, visibleMin);
                addColorRange(cutoutMin, requirementLimit, startColor, visibleMin, endColor, visibleMax);
                addColorRange(cutoutMin, requirementLimit, endColor, visibleMax, endColor, requirementLimit);
            }
            else if (model.requirementType().get() == RequirementLimitType.LESS_THAN) {
                // For LESS_THAN, the real colors stop at the limit; the part above it is grayed
                // further down.
                maxPos = Math.min(requirementLimit, cutoutMax);
            }
        }
        
        ColorRange colorRange = model.colors().get().createTranslucent(alpha);

        // Color pair positions are fractions of the visible range. For example, with visibleMin
        // 0.2 and visibleMax 0.7, a pair starting at 0.5 lands at 0.2 + 0.5 * 0.5 = 0.45.
        double visibleLength = (visibleMax - visibleMin);
        ColorPair firstValue = colorRange.getColorPair(0);
        ColorPair lastValue = colorRange.getColorPair(colorRange.getColorPairSize() - 1);
        
        Color minColor = firstValue.getStartColor();
        Color maxColor = lastValue.getEndColor();
        
        // The first color is extended flat from minPos up to its first stop, and the last color is
        // extended flat from its final stop to maxPos, so the window has no gaps.
        addColorRange(minPos, maxPos, minColor, minPos, minColor, visibleMin + firstValue.getStartPos() * visibleLength); 
        for (int i = 0; i < colorRange.getColorPairSize(); i++) {
            ColorPair range = colorRange.getColorPair(i);
            addColorRange(minPos, maxPos, range.getStartColor(), visibleMin + range.getStartPos() * visibleLength, range.getEndColor(), visibleMin + range.getEndPos() * visibleLength);
        }
        addColorRange(minPos, maxPos, maxColor, visibleMin + lastValue.getEndPos() * visibleLength, maxColor, maxPos);
        
        // This uses the enabled flag, whereas the band below the limit uses the selected flag. The
        // band is added only when a LESS_THAN limit lies below the cutout top, and it covers
        // limit..cutoutMax.
        if ((requiremenGrayoutState.isGrayOutEnabled()) && !Double.isNaN(model.requirementLimit().get())
                && model.requirementType().get() == RequirementLimitType.LESS_THAN && requirementLimit < cutoutMax)
        {
            ColorPair values = outsideColors.getColorPair(0);
            Color startColor = values.getStartColor();
            Color endColor = values.getEndColor();
            
            addColorRange(requirementLimit, cutoutMax, startColor, requirementLimit, startColor, visibleMin);
            addColorRange(requirementLimit, cutoutMax, startColor, visibleMin, endColor, visibleMax);
            addColorRange(requirementLimit, cutoutMax, endColor, visibleMax, endColor, cutoutMax);
        }        
        
        // When the cutout ends below the top of the range, white fills cutoutMax..1.
        if (cutoutMax < 1) {
            addColorRange(getRelativePos(totalRangeMin), getRelativePos(totalRangeMax), Color.WHITE, cutoutMax, Color.WHITE, 1);
        }
    }

    /**
     * Given an absolute position value, return it between 0.0 to 1.0, where 0.0 is the minimum value and 1.0 the maximum.
     */
    private double getRelativePos(double absolutePos)
    {
        // When rangeLimitMin equals rangeLimitMax, totalRange is zero, and double division yields
        // an infinite or NaN position.
        return  (absolutePos - totalRangeMin) / totalRange;
    }

    private void addColorRange(double minPos, double maxPos, Color colorMin, double colorMinPos,
            Color colorMax, double colorMaxPos)
    {
        // Segments lying wholly outside minPos..maxPos are dropped, including those that only
        // touch an edge, so no zero-width stops are stored.
        if (colorMaxPos <= minPos || colorMinPos >= maxPos) {
            return;
        }

        if (colorMinPos < minPos) {
            // Clips the start. For example, a segment from 0.0 to 0.4 with minPos 0.1 takes the
            // color HsbColorInterpolator gives at fraction 0.25 between its end colors.
            colorMin = HsbColorInterpolator.INSTANCE.interpolate2(colorMin, colorMax, ((minPos - colorMinPos) / (colorMaxPos - colorMinPos)));
            colorMinPos = minPos;
        }
        if (colorMaxPos > maxPos) {
            // This works on the segment as already clipped at its start. For example, with the
            // start now at 0.1, an end at 0.4 and maxPos 0.3, the fraction is (0.3 - 0.1) / (0.4 -
            // 0.1) = 2/3, measured from the new start color.
            colorMax = HsbColorInterpolator.INSTANCE.interpolate2(colorMin, colorMax, ((maxPos - colorMinPos) / (colorMaxPos - colorMinPos)));
            colorMaxPos = maxPos;
        }

        gradientPairs.add(new ColorPair(colorMin, colorMinPos, colorMax, colorMaxPos));
    }
    
}
