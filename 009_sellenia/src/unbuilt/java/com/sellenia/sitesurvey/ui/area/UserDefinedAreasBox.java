/*
 * A list row for one UserDefinedArea. A color ribbon fills the outer grid's first column, and an
 * inner grid shows name, size, coverage requirement, device count and bitrate alongside notes,
 * locate and settings icon buttons. The constructor builds an empty box. updateItem fills it and
 * may be called again to bind the same box to another area. Each update refreshes the texts first,
 * then the selection styling and icons, then which optional parts are shown according to the
 * shared show-details flags.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNoteContainer;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaToolBarController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsView;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class UserDefinedAreasBox extends CapacityRelatedAreasBox {

    /**
     * Locale strings used as String.format patterns: the device formats take an int count, and the
     * bitrate format takes a double.
     */
    public static final String BITRATE_FORMAT_TEXT = Messages.getString("AreasListView.BitrateFormatText");
    public static final String DEVICE_SINGULAR = Messages.getString("AreasListView.DeviceSingularFormat");
    public static final String DEVICE_PLURAL = Messages.getString("AreasListView.DevicePluralFormat");;

    /**
     * Plain and selected variants; refreshStyling swaps them into the settings pane.
     */
    protected final ImageView SETTING_IMAGEVIEW = ThemeIcon.AP_SETTINGS.getImageView(16);
    protected final ImageView SELECTED_SETTING_IMAGEVIEW = ThemeIcon.AP_SETTINGS_WHITE.getImageView(16);

    private final CapacityRelatedAreaToolBarController areaToolBarController;
    private final GridPane contentGrid;
    private final CapacityRelatedAreaRepository areaRepository;
    private final LengthUnitSetting lengthUnitSelection;

    private Pane colorRibbon;

    private Label areaTitleLabel;
    private HBox topRightBox;
    private Label areaSizeLabel;
    private Label coverageRequirementNameLabel;
    private Label deviceAmountRequirementLabel;
    private Label speedRequirementLabel;
    private StackPane locateItemButtonPane;
    private StackPane showNotesButtonPane;
    private StackPane settingsButtonPane;

    /**
     * Null until the first updateItem call; showSettings does nothing while it is null.
     */
    private UserDefinedArea area;
    private boolean areaSelected;
    private Label spacerBar;
    private HBox bottomRightBox;


    public UserDefinedAreasBox(CapacityRelatedAreaService areaService,
            MapModel mapModel,
            LengthUnitSetting lengthUnitSelection,
            BiConsumer<MouseEvent, CapacityRelatedAreasBox> onMouseClickedListener) {
        // super registers the press handler before any content exists.
        super(onMouseClickedListener, mapModel);

        areaRepository = areaService.getCapacityRelatedAreaRepository();
        areaToolBarController = areaService.getToolBarController();
        this.lengthUnitSelection = lengthUnitSelection;
        contentGrid = new GridPane();
        // contentGrid must exist before these calls, since both configure or fill it.
        setupBoxGridStyling();
        createContent();
    }

    public CapacityRelatedArea getArea() {
        return area;
    }

    private void createContent() {
        colorRibbon = createColorRibbon();
        // Outer grid: column 0 holds the fixed-width ribbon and column 1 holds the content grid.
        add(colorRibbon, 0, 0);
        add(contentGrid, 1, 0);

        areaTitleLabel = JavaFXStyle.createLabel(false, "font-weight-bold");
        areaTitleLabel.setAlignment(Pos.CENTER_LEFT);
        contentGrid.add(areaTitleLabel, 0,0);

        areaSizeLabel = JavaFXStyle.createLabel(true);
        areaSizeLabel.setAlignment(Pos.CENTER_RIGHT);

        HBox buttonsBox = createButtonsBox();
        buttonsBox.setAlignment(Pos.CENTER_RIGHT);

        // The size label comes first in this box; refreshContent re-inserts it at index 0 so it
        // stays left of the buttons.
        topRightBox = new HBox(5);
        topRightBox.setAlignment(Pos.CENTER_RIGHT);
        topRightBox.getChildren().addAll(areaSizeLabel, buttonsBox);
        contentGrid.add(topRightBox,1,0);

        coverageRequirementNameLabel = JavaFXStyle.createLabel(false);
        coverageRequirementNameLabel.setAlignment(Pos.CENTER_LEFT);
        contentGrid.add(coverageRequirementNameLabel, 0, 1);

        // Row 1, right side: device count, a literal bar separator and the bitrate. They share one
        // HBox so refreshContent can hide all three together.
        bottomRightBox = new HBox(5);
        deviceAmountRequirementLabel = JavaFXStyle.createLabel(false);
        spacerBar = JavaFXStyle.createLabel(false);
        spacerBar.setText("|");
        speedRequirementLabel = JavaFXStyle.createLabel(false);
        bottomRightBox.getChildren().addAll(deviceAmountRequirementLabel, spacerBar, speedRequirementLabel);
        bottomRightBox.setAlignment(Pos.CENTER_RIGHT);
        contentGrid.add(bottomRightBox,1,1);
    }

    private HBox createButtonsBox() {
        // The notes pane starts with no icon; refreshStyling sets one from the area's note state.
        showNotesButtonPane = JavaFXStyle.createIconPane(null,
                () -> showSettings(true));
        locateItemButtonPane = JavaFXStyle.createIconPane(LOCATE_IMAGEVIEW, this::locateAreaOnMap);
        settingsButtonPane = JavaFXStyle.createIconPane(SETTING_IMAGEVIEW, () -> showSettings(false));

        HBox buttonsBox = new HBox(10);
        buttonsBox.setAlignment(Pos.CENTER_RIGHT);
        buttonsBox.getChildren().setAll(showNotesButtonPane, locateItemButtonPane, settingsButtonPane);

        return buttonsBox;
    }

    private void showSettings(boolean notesSelected) {
        if (area != null) {
            // The dialog's parent window is looked up from this node when clicked, not stored.
            WindowContext windowParent = WindowContext.getWindowParentForNode(this);
            areaToolBarController.openCapacityAreaOptionsDialog(windowParent, area, notesSelected);
        }
    }


    private void setupBoxGridStyling() {

        contentGrid.setHgap(GRID_GAP);
        contentGrid.setVgap(NARROW_GRID_GAP);
        // Insets order is top, right, bottom, left, giving padding of 10, 5, 10, 5.
        contentGrid.setPadding(new Insets(GRID_GAP,NARROW_GRID_GAP,GRID_GAP,NARROW_GRID_GAP));

        ColumnConstraints leftConst = new ColumnConstraints();
        leftConst.setHalignment(HPos.LEFT);
        leftConst.setHgrow(Priority.ALWAYS);

        // Only the left column grows to absorb spare width, which pushes the right-aligned columns
        // to the edge.
        contentGrid.getColumnConstraints().setAll(leftConst,
                createRightColumnConstraints(),
                createRightColumnConstraints());

        ColumnConstraints rightConst = createRightColumnConstraints();
        rightConst.setHgrow(Priority.ALWAYS);
        // Outer grid: the ribbon column keeps default constraints and the content column grows.
        getColumnConstraints().setAll(new ColumnConstraints(), rightConst);

        getStyleClass().add("color-accesspoint");
    }


    /**
     * The area must be non-null, because refreshData and getNoteIcon dereference it without
     * checking. areaSelected is stored before refreshStyling reads it.
     */
    public void updateItem(UserDefinedArea area, boolean areaSelected) {
        this.area = area;
        this.areaSelected = areaSelected;

        refreshData();
        refreshStyling();
        refreshContent();
    }

    private void refreshStyling() {
        // When selected, the background style class changes and each label's font color follows.
        // Unselected, the size label uses the secondary accent and the others use the default.
        JavaFXStyle.setSelectedBackgroundColorStyleClass(getStyleClass(), areaSelected);
        setSelectedControlFontColor(areaTitleLabel, null);
        setSelectedControlFontColor(areaSizeLabel, "font-color-secondary-accent");
        setSelectedControlFontColor(coverageRequirementNameLabel, null);
        setSelectedControlFontColor(deviceAmountRequirementLabel, null);
        setSelectedControlFontColor(spacerBar, null);
        setSelectedControlFontColor(speedRequirementLabel, null);
        setPaneIcon(locateItemButtonPane, areaSelected ? SELECTED_LOCATE_IMAGEVIEW : LOCATE_IMAGEVIEW);
        setPaneIcon(showNotesButtonPane, getNoteIcon());
        setPaneIcon(settingsButtonPane, areaSelected ? SELECTED_SETTING_IMAGEVIEW : SETTING_IMAGEVIEW);
    }

    private ImageView getNoteIcon() {
        // The note icon reflects whether the area has notes and images, plus selection state, at
        // size 16 like the other icons.
        UserDefinedAreaNoteContainer noteContainer = area.getUserDefinedAreaNote();
        return NoteContainerUtils.getNoteIcon(noteContainer.containsNotes(), noteContainer.containsImages(), areaSelected, 16);
    }

    private void setSelectedControlFontColor(Control control, String defaultColor) {
        JavaFXStyle.setFontColorStyleClassBasedOnSelectedAndHiddenStatus(control.getStyleClass(), areaSelected, false,
                Optional.ofNullable(defaultColor));
    }

    private void refreshContent() {
        if (AREA_PROPERTY.get()) {
            // The contains checks make re-adding idempotent, so repeated updateItem calls never
            // insert a child twice, which JavaFX would reject.
            if (!topRightBox.getChildren().contains(areaSizeLabel)) {
                topRightBox.getChildren().add(0, areaSizeLabel);
            }
        } else {
            topRightBox.getChildren().remove(areaSizeLabel);
        }

        if (PROFILE_PROPERTY.get()) {
            if (!contentGrid.getChildren().contains(coverageRequirementNameLabel)) {
                // Re-added in the same cell createContent used, column 0 of row 1.
                contentGrid.add(coverageRequirementNameLabel, 0,1);
            }
        } else {
            contentGrid.getChildren().remove(coverageRequirementNameLabel);
        }

        if (CAPACITY_PROPERTY.get()) {
            if (!contentGrid.getChildren().contains(bottomRightBox)) {
                contentGrid.add(bottomRightBox, 1, 1);
            }
        } else {
            contentGrid.getChildren().remove(bottomRightBox);
        }
    }

    /**
     * Sums device count times the usage profile's total Mbps over all items, then rounds. Example:
     * 3 devices at 2.0 and 1 at 0.5 give 6.5 before rounding; no items give 0.
     */
    public static double getBitrate(UserDefinedArea item) {
        double bitrate = 0d;
        for (UserDefinedAreaItem subItem : item.listUserDefinedAreaItems()) {
            bitrate += subItem.getNumberOfDevices() * subItem.getUsageProfile().calculateTotalBitRateMbpsForAllApplications();
        }
        return BasicMathUtils.roundValue(bitrate);
    }

    private void updateColorRibbon() {
        // Color.web throws IllegalArgumentException if the stored color string cannot be parsed.
        Color ribbonColor = Color.web(area.getColor());
        colorRibbon.setBackground(new Background(new BackgroundFill(ribbonColor, null, null)));
    }

    private void refreshData() {
        areaTitleLabel.setText(area.getName());
        // An int size in the selected unit, with exclusion areas subtracted, for this single area.
        int areaSize = areaRepository.getAreaSizeMinusExclusionAreas(List.of(area), lengthUnitSelection.getLengthUnit());
        // Any unit other than METERS is labelled as square feet.
        String squareUnit = lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS) ? AreaOptionsView.SQUARE_M_ABBREV : AreaOptionsView.SQUARE_FT_ABBREV;
        areaSizeLabel.setText(String.format("%d %s", areaSize, squareUnit));

        coverageRequirementNameLabel.setText(area.getRequirement().getDisplayName());
        int numberOfDevices = area.getNumberOfDevices();
        // The singular format is used only for exactly 1; 0 and 2 or more use the plural.
        String deviceFormat = numberOfDevices == 1 ? DEVICE_SINGULAR : DEVICE_PLURAL;
        deviceAmountRequirementLabel.setText(String.format(deviceFormat, numberOfDevices));
        speedRequirementLabel.setText(String.format(BITRATE_FORMAT_TEXT, getBitrate(area)));

        updateColorRibbon();
    }


}
