/*
 * Builds the legend options popup for a heatmap: a colour range picker, requirement greyout and
 * adjustable-range checkboxes, a granularity field, a legend range adjusting bar and, when
 * enabled, an adapter selector. The constructor lays these controls out in the containers
 * inherited from LegendPopupMenu, then schedules populate. Populate reads the LegendModel,
 * CurrentDisplaySettings and HeatmapSystem on the AWT thread and fills the controls on the JavaFX
 * thread. User edits flow the other way: handlers capture control values on the JavaFX thread and
 * write them to the model or display settings on the AWT thread. The shared blockCtr counter
 * suppresses change handlers while the code itself rewrites a control.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DeviceProfileDialogAction;
import com.sellenia.sitesurvey.ui.heatmap.AdapterSelectionHeatmapOptionSupport;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class LegendRangePopupMenu extends LegendPopupMenu {
    
    private static final ImageView SETTINGS_ICON = IconManager.getIconAsImageView("settings_20x20.png");

    /**
     * These sizes are shared with GradientBar, which derives its 320 by 16 bar from the bar width
     * and height.
     */
    protected static final double OPTIONS_LEGEND_PANE_WIDTH = 450;
    protected static final double OPTIONS_LEGEND_PANE_HEIGHT = 40;
    protected static final double OPTIONS_LEGEND_BAR_WIDTH = 350;
    protected static final double OPTIONS_LEGEND_BAR_BOTTOM_PADDING = 8;
    protected static final double OPTIONS_LEGEND_BAR_HEIGHT = 24;
    private static final double COLOR_RANGES_COMBOBOX_WIDTH = OPTIONS_LEGEND_BAR_WIDTH;
    private static final double DEVICE_CONFIGURATION_BUTTON_WIDTH = 26;
    /**
     * The constructor chooses between these heights, taking the larger one when the adapter
     * selector row is added.
     */
    private static final double POPUP_HEIGHT_WITHOUT_HIDDEN_OPTIONS = 260;
    private static final double POPUP_HEIGHT_WITH_HIDDEN_OPTIONS = 350;
    
    private final LegendModel model;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final HeatmapSystem heatmapSystem;
    
    private ComboBox<ColorRange> colorRangesComboBox;
    private HBox adapterComboBoxPane;
    private TextField granularityTextField;
    private CheckBox adjustableLegendRangeBox;
    private CheckBox requirementGrayoutBox;
    /**
     * Wraps the greyout checkbox so that the help tooltip can be installed on the wrapper while
     * the checkbox itself is disabled.
     */
    private Pane requirementGrayoutBoxContainer;
    
    /**
     * Copies of the model's granularity limits, taken in populate, so that the text listener can
     * validate on the JavaFX thread without reading the model.
     */
    private int granularityLimitMin;
    private int granularityLimitMax;
    private PopupLegendAdjustingBar legendAdjustingBar;

    public LegendRangePopupMenu(Region parent,
                                       List<ColorPair> colorPairs,
                                       LegendModel model,
                                       ContourVisibilityModel contourVisibilityModel,
                                       UpdateSupport legendDomainListener,
                                       boolean isRequirementGrayoutToTheLeft,
                                       boolean isAlwaysShowAdapterOptions,
                                       CurrentDisplaySettings currentDisplaySettings,
                                       HeatmapSystem heatmapSystem,
                                       HeatmapLegendValues heatmapLegendValues,
                                       RequirementsService planSettings,
                                       WlanAdapterService adapterService,
                                       AdapterSelectionHeatmapOptionSupport adapterHeatmapOptionSupport,
                                       DeviceProfileDialogAction adapterDefinitionDialogAction,
                                       boolean isTwoColumnLayout) {
        super(parent, model, contourVisibilityModel);
        this.model = model;
        this.currentDisplaySettings = currentDisplaySettings;
        this.heatmapSystem = heatmapSystem;

        // Fixed popup width. optionsPopupHeight is chosen below, depending on which adapter
        // options appear.
        optionsPopupWidth = 460;

        // Adapter options are included when forced or when a non-default adapter is selected
        final boolean isAdapterMenuIncluded = isAlwaysShowAdapterOptions || !adapterHeatmapOptionSupport.isDefaultAdapterSelected();
        if (isAdapterMenuIncluded) {
            // The adapter dropdown is shown only if adapter selection is enabled and either the
            // hidden options are visible or a non-default adapter is selected.
            final boolean isSecondaryAdapterOptionsDisplaySupported = isAdapterMenuIncluded
                && (adapterHeatmapOptionSupport.isShowAdapterSelection()) && (           
                    adapterHeatmapOptionSupport.getHiddenAdapterSelectionOptionVisibleState().getState() ||
                    !adapterHeatmapOptionSupport.isDefaultAdapterSelected());

            if (isSecondaryAdapterOptionsDisplaySupported) {   
                optionsPopupHeight = POPUP_HEIGHT_WITH_HIDDEN_OPTIONS;
                // Builds adapterComboBoxPane, which the two-column branch below reuses.
                createAdapterComboBoxPane(adapterHeatmapOptionSupport, adapterDefinitionDialogAction);

                // Added to the advanced section, which the next block moves to the top of the
                // popup.
                advancedOptionsBox.getChildren().add(adapterComboBoxPane);
            }
            else {
                optionsPopupHeight = POPUP_HEIGHT_WITHOUT_HIDDEN_OPTIONS;
            }        
        }
        else {
            optionsPopupHeight = POPUP_HEIGHT_WITHOUT_HIDDEN_OPTIONS;
        }

        // Advanced options section is placed first, with its title on top
        if (advancedOptionsBox.getChildren().size() > 0) {
            popupContentsBox.getChildren().add(0, advancedOptionsBox);
            advancedOptionsBox.getChildren().add(0, getTitlePane(TITLE_ADVANCED_SETTINGS, 0));
        }  
        
        // Only the adapter options are shown in this mode
        if (isTwoColumnLayout) {
            // Two-column mode discards everything added so far and keeps only the adapter row when
            // adapter options are included. It returns before any other control is created or
            // populate is scheduled, so those fields stay null.
            popupContentsBox.getChildren().clear();

            if (isAdapterMenuIncluded) {
                // Secondary options
                advancedOptionsBox.getChildren().clear();
                popupContentsBox.getChildren().add(0, advancedOptionsBox);
                
                if (adapterComboBoxPane != null) {
                    advancedOptionsBox.getChildren().add(adapterComboBoxPane);
                }
                // Fixed height for a popup that holds just the adapter row.
                optionsPopupHeight = 65;
            }
            return;
        }

        // The colour range combo box goes into the basic options ahead of the grid.
        createColorRangesComboBox();
        basicOptionsBox.getChildren().add(colorRangesComboBox);
        
        createLegendGreyoutAndAdjustingOptions(heatmapLegendValues);
        int row = 0;
        twoBasicOptionColumns = true;
        // contoursCheckBox is moved out of the box and into the grid, so all the checkboxes share
        // its columns.
        basicOptionsBox.getChildren().remove(contoursCheckBox);
        basicOptionsBox.getChildren().add(basicOptionsGrid);
        // Either layout fills grid column 0 with checkboxes and puts the remaining contours or
        // granularity controls in column 2.
        if (isRequirementGrayoutToTheLeft) {
            basicOptionsGrid.add(requirementGrayoutBoxContainer, 0, row++);
            basicOptionsGrid.add(adjustableLegendRangeBox, 0, row++);
            basicOptionsGrid.add(contoursCheckBox, 2, 0); // Column index 1 is left empty
            basicOptionsGrid.add(getGranularityOptions(), 2, 1);
        } else {
            basicOptionsGrid.add(contoursCheckBox, 0, row++);
            basicOptionsGrid.add(adjustableLegendRangeBox, 0, row++);
            basicOptionsGrid.add(getGranularityOptions(), 2, 0);
        }

        if (basicOptionsGrid.getChildren().size() >= 2) {
            // Inserted at index 0 so that the title sits above the colour range combo box.
            basicOptionsBox.getChildren().add(0, getTitlePane(TITLE_LEGEND_SETTINGS, 0));
        }

        // The bar receives this popup's hide support and controller along with the model and
        // service objects.
        legendAdjustingBar = new PopupLegendAdjustingBar(model,
                heatmapSystem,
                currentDisplaySettings,
                planSettings,
                adapterService,
                colorPairs,
                heatmapLegendValues,
                legendDomainListener,
                getPopupHideUpdateSupport(),
                getPopupController());
        
        basicOptionsBox.getChildren().add(getTitlePane(TITLE_LEGEND_RANGE_ADJUSTMENTS, 10));
        basicOptionsBox.getChildren().add(legendAdjustingBar.getNode());

        // Model values are read in the AWT thread; populate then updates the controls in the JavaFX thread
        SwingUtilitiesSellenia.runInAwtThread(() -> populate());
    }

    /**
     * Wraps a title in a pane as wide as the legend bar, indented 40 pixels from the left, with
     * the given top margin.
     */
    private BorderPane getTitlePane(Text titleText, double topMargin) {
        BorderPane titlePane = new BorderPane();
        titlePane.setPadding(new Insets(topMargin, 0, 0, 40));
        
        titlePane.setPrefWidth(OPTIONS_LEGEND_BAR_WIDTH);
        titlePane.setLeft(titleText);
        
        return titlePane;
    }

    /**
     * All reads happen on the calling AWT thread and go into final locals; the lambda then touches
     * only controls, on the JavaFX thread. Greyout and adjustable range are stored per heatmap
     * type, keyed by the selected type's name.
     */
    private void populate() {
        granularityLimitMin = model.granularityLimitMin().intValue();
        granularityLimitMax = model.granularityLimitMax().intValue();
        final int granularity = (int) model.granularity().get();
        final ObservableList<ColorRange> options = model.colorOptions();
        final ColorRange selected = model.colors().get();
        final boolean isRequirementGrayOut = currentDisplaySettings.isRequirementGreyout(heatmapSystem.getTypeSelection().getSelectedObject().getName());
        final boolean isGrayOutEnabled = heatmapSystem.getRequirementGrayoutState().isGrayOutEnabled();
        final boolean isAdjustableLegendRange = currentDisplaySettings.isAdjustableLegendRange(heatmapSystem.getTypeSelection().getSelectedObject().getName());
        JavaFXUtil.runLaterInJfxThread(() -> {
            granularityTextField.setText(Integer.toString(granularity));
            // Null-guarded, although in this class the combo box is always created before populate
            // is scheduled.
            if(colorRangesComboBox != null) {
                colorRangesComboBox.getItems().setAll(options);
                // The selection is matched by equals against the freshly set items, so a range
                // equal to the model's but held in a different instance is still selected. With no
                // match, the value is left as it was.
                for (ColorRange colorRange : options) {
                    if (colorRange.equals(selected)) {
                        colorRangesComboBox.setValue(colorRange);
                        break;
                    }
                }
            }
            
            requirementGrayoutBox.setSelected(isRequirementGrayOut);
            
            // When greyout is unavailable, the box is disabled and the explanation is attached to
            // its wrapper pane.
            if (!isGrayOutEnabled) {
                requirementGrayoutBox.setDisable(true);
                Tooltip.install(requirementGrayoutBoxContainer, new Tooltip(Messages.getString("RangeLegendPane.RequirementGrayOutHelpTooltip")));
            }
            else {
                Tooltip.uninstall(requirementGrayoutBoxContainer, null);
            }
            
            adjustableLegendRangeBox.setSelected(isAdjustableLegendRange);
        });
    }

    /**
     * Creates the granularity field and its label side by side. This also assigns
     * granularityTextField, which populate's lambda writes to.
     */
    private Node getGranularityOptions() {
        granularityTextField = createGranularityTextField();
        Label label = new Label(Messages.getString("LegendPopupMenu.Granularity"));
        HBox hbox = new HBox(10);
        hbox.setAlignment(Pos.CENTER);
        hbox.getChildren().addAll(granularityTextField, label);
        return hbox;
    }

    private TextField createGranularityTextField() {
        TextField textField = new TextField();
        textField.setPrefColumnCount(2);
        textField.setAlignment(Pos.CENTER);
        // Every text change is checked and corrected unless blockCtr is raised, which
        // validateGranularityInput itself does while rewriting the text.
        textField.textProperty().addListener((ObservableValue<? extends String> observableValue, String oldText, String newText) -> {
            if(blockCtr.get() == 0) {
                validateGranularityInput(oldText, newText);
            }
        });
        // The value is committed on Enter and on every focus change, whether focus is gained or
        // lost.
        textField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                setGranularityFromTextField();
            }
        });
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> setGranularityFromTextField());
        return textField;
    }

    /**
     * Parses the field as a double, then on the AWT thread sets the model only if the value lies
     * within the model's current limits. Out-of-range values and unparsable text are dropped
     * without feedback, and the field is left as it is.
     */
    private void setGranularityFromTextField() {
        try {
            final double newGranularity = Double.parseDouble(granularityTextField.getText());
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                final double granularityMax = model.granularityLimitMax().doubleValue();
                final double granularityMin = model.granularityLimitMin().doubleValue();
                if (newGranularity <= granularityMax && newGranularity >= granularityMin) {
                    model.granularity().set(newGranularity);
                }
            });
        } catch (NumberFormatException e) {
            // Ignore number format exception
        }
    }

    /**
     * Takes the adapter combo box from the option support's view rather than creating one, and
     * restyles and resizes it for this popup.
     */
    private void createAdapterComboBoxPane(AdapterSelectionHeatmapOptionSupport adapterHeatmapOptionSupport, DeviceProfileDialogAction adapterDefinitionDialogAction) {
        Label adapterLabel = new Label(Messages.getString("SiteSurveyAnalysisOptionsView.adapter"));
        ComboBox<WlanAdapter> adapterSelector = adapterHeatmapOptionSupport.getView().getAdapterSelectionComboBox();
        adapterSelector.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
        adapterSelector.setPrefWidth(260);

        adapterComboBoxPane = new HBox(10);
        adapterComboBoxPane.setAlignment(Pos.CENTER);
        adapterComboBoxPane.setPadding(new Insets(0));
        adapterComboBoxPane.getChildren().add(adapterLabel);
        adapterComboBoxPane.getChildren().add(adapterSelector);
        
        // The settings icon appears only when a dialog action is given.
        if (adapterDefinitionDialogAction != null) {
            final Label configureDeviceIcon = new Label("");
            configureDeviceIcon.setGraphic(SETTINGS_ICON);
            configureDeviceIcon.setPrefSize(DEVICE_CONFIGURATION_BUTTON_WIDTH, DEVICE_CONFIGURATION_BUTTON_WIDTH);
            configureDeviceIcon.setAlignment(Pos.CENTER);

            // Hides the popup first, then opens the device profile dialog for the adapter
            // currently selected in the combo box.
            configureDeviceIcon.setOnMouseClicked(event -> {
                this.popupController.hide();
                adapterDefinitionDialogAction.openForProfile(adapterSelector.getValue().getName());
            });
            adapterComboBoxPane.getChildren().add(configureDeviceIcon);
        }
    }

    /**
     * The button cell and the list cells both render GradientBars, so the closed combo box also
     * shows the selected range as a bar.
     */
    private void createColorRangesComboBox() {
        colorRangesComboBox = new ComboBox<>();
        colorRangesComboBox.setVisibleRowCount(8);
        colorRangesComboBox.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
        colorRangesComboBox.setButtonCell(new ColorRangeListCell(this));
        colorRangesComboBox.setCellFactory(new Callback<ListView<ColorRange>, ListCell<ColorRange>>() {
            @Override public ListCell<ColorRange> call(ListView<ColorRange> list) {
                return new ColorRangeListCell(LegendRangePopupMenu.this);
            }
        });
        // Selections are written to the model only while blockCtr is zero.
        colorRangesComboBox.setOnAction(event -> {
            if (blockCtr.get() == 0) {
                colorsToModel();
            }
        });
        colorRangesComboBox.setPrefWidth(COLOR_RANGES_COMBOBOX_WIDTH);
        VBox.setMargin(colorRangesComboBox, new Insets(0, 0, 5, 0));
    }

    /**
     * Both checkboxes read isSelected on the JavaFX thread, then store the state in
     * CurrentDisplaySettings for the currently selected heatmap type on the AWT thread.
     */
    private void createLegendGreyoutAndAdjustingOptions(HeatmapLegendValues heatmapLegendValues) {
        requirementGrayoutBox = new CheckBox(Messages.getString("LegendRightClickMenu.RequirementGrayOut"));
        requirementGrayoutBoxContainer = new Pane(requirementGrayoutBox);
        
        requirementGrayoutBox.setOnAction(event -> {
            final boolean requirementGrayoutEnabled = requirementGrayoutBox.isSelected();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                currentDisplaySettings.setRequirementGreyout(heatmapSystem.getTypeSelection().getSelectedObject().getName(), requirementGrayoutEnabled);
                // After a greyout change, the legend slider values are recomputed.
                heatmapLegendValues.refreshSliderValues();
            });
        });
        
        adjustableLegendRangeBox = new CheckBox(Messages.getString("LegendRightClickMenu.AdjustableLegendRange"));
        adjustableLegendRangeBox.setOnAction(event -> {
            final boolean adjustableRange = adjustableLegendRangeBox.isSelected();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                currentDisplaySettings.setAdjustableLegendRange(heatmapSystem.getTypeSelection().getSelectedObject().getName(), adjustableRange);
            });
        });
    }

    /**
     * Normalises the field to an in-range integer. Non-digits are stripped ("1a2" becomes "12"),
     * and empty text becomes the minimum. An out-of-range value goes through getValidValue. Text
     * too long for an int throws, and the field reverts to the model's granularity. The counter is
     * raised around all of this so that setText does not re-enter the listener.
     */
    private void validateGranularityInput(String oldText, String newText) {
        blockCtr.incrementAndGet();
        try {
            String value = granularityTextField.getText();
            if(!value.matches("[0-9]+")) {
                value = value.replaceAll("[^0-9]+","");
                if(value.isEmpty()) {
                    value = String.valueOf(granularityLimitMin);
                }
            }
            int currentValue = Integer.parseInt(value);
            if (currentValue < granularityLimitMin || currentValue > granularityLimitMax) {
                currentValue = getValidValue(currentValue, granularityLimitMin);
            }
            String newValue = Integer.toString(currentValue);
            // Rewrites the field only when the text differs, so no extra change event is raised.
            if (!granularityTextField.getText().equals(newValue)) {
                granularityTextField.setText(newValue);
            }
        } catch (NumberFormatException nfe) {
            final int granularity = (int) model.granularity().get();
            granularityTextField.setText(Integer.toString(granularity));
        }
        finally {
            blockCtr.decrementAndGet();
        }
    }

    /**
     * Zero maps to min; any other value loses its last digit. For example, with a maximum of 20,
     * typing 205 gives 20.
     */
    private int getValidValue(int value, int min) {
        if (0 == value) {
            return min;
        }
        return value / 10;
    }

    /**
     * Captures the selected range and its index on the JavaFX thread. On the AWT thread it then
     * stores the range in the model, saves the index as the colour scheme of the current heatmap
     * type, and recolours the adjusting bar's gradient sliders.
     */
    private void colorsToModel() {
        blockCtr.incrementAndGet();
        try {
            final int selectedIndex = colorRangesComboBox.getSelectionModel().getSelectedIndex();
            final ColorRange colorRange = colorRangesComboBox.getValue();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                model.colors().set(colorRange);
                currentDisplaySettings.setColorScheme(model.currentHeatmapType().get().getName(), selectedIndex);
                legendAdjustingBar.updateGradientSliderColors();
            });
        }
        finally {
            blockCtr.decrementAndGet();
        }
    }
}
