/*
 * Builds the JavaFX toolbar for picking a wall type and editing its attenuation, width,
 * attenuation-area edge heights, color and name, and turns user edits into events through one
 * UpdateSupport per kind of change. Callers fill the controls through the setters, register
 * listeners, and read committed values back through getters that parse the text fields in the
 * current length unit. When a text field commits, its listener validates the text: valid text
 * fires the matching UpdateSupport, and invalid text is replaced with the value from
 * getSelectedWallType(). The updating flag is shared between setWallTypes, setSelectedWallType and
 * the combo box action, so refilling the list does not report a user selection. Controls are
 * created in a task posted from the constructor, so every method that touches them depends on that
 * task having run.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.ToolBarController;
import com.sellenia.sitesurvey.ui.TypeConfigurationButtons;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Callback;

/**
 * The wall type parameter toolbar includes wall type selection
 * and controls for configuring the wall type parameters.
 */
public class WallTypeParametersToolbar implements WallTypesParametersView {

    /**
     * Unit abbreviations are looked up from Messages once, when the class loads, and shared by all
     * toolbars; lengthUnitAbbrev picks between them.
     */
    private final static String METERS_ABBREV = Messages.getString("LengthUnit.MetersAbbrev");
    private final static String FEET_ABBREV = Messages.getString("LengthUnit.FeetAbbrev");
    /**
     * The icons are instance fields rather than static ones because a JavaFX node can have only
     * one parent, so each toolbar needs its own ImageView instances.
     */
    private final ImageView WALL_WIDTH_ICON_FX = IconManager.getIconAsImageView("wall-width.png");
    private final ImageView ATTENUATION_ICON = IconManager.getIconAsImageView("attenuation.png");
    private final ImageView ATTENUATION_AREA_UPPER_EDGE_ICON = IconManager.getIconAsImageView("attenuation_area_upper_edge.png");
    private final ImageView ATTENUATION_AREA_LOWER_EDGE_ICON = IconManager.getIconAsImageView("attenuation_area_lower_edge.png");

    private HBox wallTypeToolBar;
    private ComboBox<WallTypeAdapter> wallTypeComboBox;
    /**
     * Each kind of change has its own listener list, so a listener for one field is never called
     * for edits to another; the add and remove methods below only delegate to these.
     */
    private final UpdateSupport wallTypeSelectionUpdateSupport;
    private final UpdateSupport upperEdgeUpdateSupport;
    private final UpdateSupport lowerEdgeUpdateSupport;
    private final UpdateSupport colorUpdateSupport;
    private final UpdateSupport widthUpdateSupport;
    private final UpdateSupport attenuationUpdateSupport;
    private final UpdateSupport typeNameUpdateSupport;
    private final UpdateSupport removeButtonClickSupport;
    private final UpdateSupport addButtonClickSupport;
    private final LengthUnitSetting lengthUnitSelection;

    /**
     * Holds the last name that was set from outside or committed in the name field; the name
     * field's focus listener compares against it to decide whether the name really changed.
     */
    private String selectedWallTypeName;
    private TypeConfigurationButtons configurationButtons;
    private GridPane configurationButtonsPane;
    private StackPane configurationContentPane;
    // To avoid looping this WallTypeParametersToolbar needs to use a flag to
    // indicate when updates are originating from it instead of the underlying
    // model
    private boolean updating;
    /**
     * Bound to the ColorChooser; its change listener fires the color event, so both user picks and
     * setWallTypeColor go through it.
     */
    private ObjectProperty<Color> selectedColor = new SimpleObjectProperty<>();
    private TextField attenuationTextField;
    private Label attenuationFactorUnitLabel;
    private TextField wallWidthTextField;
    private Label wallWidthUnitLabel;
    private Label attenuationFactor;
    private TextField upperEdgeTextField;
    private Label upperEdgeUnitLabel;
    private TextField lowerEdgeTextField;
    private Label lowerEdgeUnitLabel;
    private TextField typeNameTextField;

    /**
     * Only the toolbar HBox exists when the constructor returns; the combo box, text fields and
     * configuration buttons are created later by the posted task.
     */
    public WallTypeParametersToolbar(LengthUnitSetting lengthUnitSelection) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.wallTypeSelectionUpdateSupport = new UpdateSupport();
        this.lowerEdgeUpdateSupport = new UpdateSupport();
        this.upperEdgeUpdateSupport = new UpdateSupport();
        this.colorUpdateSupport = new UpdateSupport();
        this.attenuationUpdateSupport = new UpdateSupport();
        this.typeNameUpdateSupport = new UpdateSupport();
        this.widthUpdateSupport = new UpdateSupport();
        this.removeButtonClickSupport = new UpdateSupport();
        this.addButtonClickSupport = new UpdateSupport();
        wallTypeToolBar = new HBox(10);
        wallTypeToolBar.setAlignment(Pos.CENTER_LEFT);
        // The combo box must be added before the configuration buttons so it is the first child of
        // the toolbar.
        JavaFXUtil.runLaterInJfxThread(() -> {
            addWallTypeComboBox();
            addWallTypeConfiguration();
        });
    }

    /**
     * Creates the wall type combo box, wires its selection event and the keyboard shortcut that
     * opens it, and adds it to the toolbar.
     */
    private void addWallTypeComboBox() {
        wallTypeComboBox = new ComboBox<>();
        wallTypeComboBox.setMaxWidth(234);
        wallTypeComboBox.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
        // One cell factory renders both the closed button cell and the dropdown list, so the
        // selected entry looks the same as in the list.
        Callback<ListView<WallTypeAdapter>, ListCell<WallTypeAdapter>> cellFactory = WallTypeAdapterListCell.getCellFactory();
        wallTypeComboBox.setButtonCell(cellFactory.call(null));
        wallTypeComboBox.setCellFactory(cellFactory);

        // JavaFX fires the combo box action whenever its value changes, including programmatic
        // changes, so the updating flag is what keeps list refills from reaching selection
        // listeners.
        wallTypeComboBox.setOnAction(event -> {
            if (!updating) {
                wallTypeSelectionUpdateSupport.stateUpdated();
            }
        });

        // The handler sits on the toolbar, so the shortcut works while focus is anywhere inside
        // it; it only opens the list while the toolbar is visible.
        wallTypeToolBar.setOnKeyPressed(event -> {
            if (ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.SHOW_WALL_TYPE_LIST).match(event)) {
                if (wallTypeToolBar.isVisible()) {
                    wallTypeComboBox.show();
                    wallTypeComboBox.requestFocus();
                }
            }
        });

        wallTypeToolBar.getChildren().add(wallTypeComboBox);
    }

    private void addWallTypeConfiguration() {
        createWallTypeConfigurationPopup();
        setupWallTypeConfigurationButtons();
    }

    /**
     * Builds the parameter panel that TypeConfigurationButtons shows as its popup: attenuation,
     * width, the derived attenuation factor, the upper and lower edge heights, color and name,
     * each with its unit label and tooltip.
     */
    private void createWallTypeConfigurationPopup() {
        configurationContentPane = new StackPane();
        configurationContentPane.setPrefSize(850, 64);
        // Shared top and right padding that lines the unit labels up with the text in the fields
        // beside them.
        Insets insets = new Insets(4, 10, 0, 0);
        HBox box = new HBox(5);
        box.setPadding(new Insets(20));
        box.getStyleClass().add("toolbar-configuration-panel");
        configurationContentPane.getChildren().add(box);

        ObservableList<Node> children = box.getChildren();
        Label label = new Label();
        label.setGraphic(ATTENUATION_ICON);
        // The listener acts when its boolean value turns false, the same pattern the name field
        // uses for losing focus.
        attenuationTextField = ToolBarController.createDecimalTextField((observableValue, oldValue, newValue) -> {
            if (!newValue) {
                try {
                    // The parsed number is discarded; the parse only checks the text, and
                    // listeners get the value later through getAttenuation, which parses it again.
                    Double.parseDouble(StringUtils.formatDoubleValueString(attenuationTextField.getText()));
                    attenuationUpdateSupport.stateUpdated();
                } catch (NumberFormatException e) {
                    // The text field cannot be left with an invalid value. Update the text field
                    // with the attenuation value from the model.
                    setAttenuation(getSelectedWallType().getAttenuation());
                }
            }
        });
        Label dBlabel = new Label("dB");
        dBlabel.setPadding(insets);

        children.addAll(label, attenuationTextField, dBlabel);

        Label widthLabel = new Label();
        widthLabel.setGraphic(WALL_WIDTH_ICON_FX);
        // Same commit rule as attenuation: parsable text fires the width event, anything else is
        // overwritten with the selected wall type's width.
        wallWidthTextField = ToolBarController.createDecimalTextField((observableValue, oldValue, newValue) -> {
            if (!newValue) {
                try {
                    Double.parseDouble(StringUtils.formatDoubleValueString(wallWidthTextField.getText()));
                    widthUpdateSupport.stateUpdated();
                } catch (NumberFormatException e) {
                    // The text field cannot be left with an invalid value. Update the text field
                    // with the wall width value from the model.
                    setWidth(getSelectedWallType().getWidth());
                }
            }
        });
        wallWidthUnitLabel = new Label(lengthUnitAbbrev(lengthUnitSelection));
        wallWidthUnitLabel.setPadding(insets);

        children.addAll(widthLabel, wallWidthTextField, wallWidthUnitLabel);

        attenuationFactor = new Label();
        attenuationFactor.setAlignment(Pos.CENTER_RIGHT);
        attenuationFactor.setPrefWidth(40);
        attenuationFactor.setPadding(new Insets(4, 0, 0, 0));
        attenuationFactorUnitLabel = new Label("dB/m");
        attenuationFactorUnitLabel.setPadding(insets);

        children.addAll(attenuationFactor, attenuationFactorUnitLabel);

        Label upperEdgeLabel = new Label();
        upperEdgeLabel.setGraphic(ATTENUATION_AREA_UPPER_EDGE_ICON);
        // An upper edge below the lower edge is rejected by restoring the model value without
        // firing the event; an empty upper field skips the check and is committed as no upper
        // edge.
        upperEdgeTextField = ToolBarController.createDecimalTextField((observableValue, oldValue, newValue) -> {
            if (!newValue) {
                try {
                    // The lower field is parsed here as well, so unparsable lower text also makes
                    // the upper edge revert through the catch block.
                    if (!upperEdgeTextField.getText().isEmpty()) {
                        Double upperEdge = Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText()));
                        Double lowerEdge = Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText()));
                        // Example: upper 2.0 and lower 3.0 give a negative compare, so the upper
                        // field goes back to the model value; upper 3.0 and lower 2.0 pass and the
                        // event fires.
                        if (!upperEdge.isNaN() && Double.compare(upperEdge, lowerEdge) < 0) {
                            setUpperEdgeHeight(getSelectedWallType().getUpperEdgeHeightFromFloor());
                            return;
                        }
                    }
                    upperEdgeUpdateSupport.stateUpdated();
                } catch (NumberFormatException e) {
                    setUpperEdgeHeight(getSelectedWallType().getUpperEdgeHeightFromFloor());
                }
            }
        });
        upperEdgeUnitLabel = new Label(lengthUnitAbbrev(lengthUnitSelection));
        upperEdgeUnitLabel.setPadding(insets);

        children.addAll(upperEdgeLabel, upperEdgeTextField, upperEdgeUnitLabel);

        Label lowerEdgeLabel = new Label();
        lowerEdgeLabel.setGraphic(ATTENUATION_AREA_LOWER_EDGE_ICON);
        // Mirrors the upper edge check from the other side: a lower edge above a present upper
        // edge is reverted to the model value without notifying listeners.
        lowerEdgeTextField = ToolBarController.createDecimalTextField((observableValue, oldValue, newValue) -> {
            if (!newValue) {
                try {
                    // The lower text is parsed before the upper text is checked, so unparsable
                    // lower text reverts even when the upper field is empty.
                    Double lowerEdge = Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText()));
                    if (!upperEdgeTextField.getText().isEmpty()) {
                        Double upperEdge = Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText()));
                        if (!upperEdge.isNaN() && Double.compare(upperEdge, lowerEdge) < 0) {
                            setLowerEdgeHeight(getSelectedWallType().getLowerEdgeHeightFromFloor());
                            return;
                        }
                    }
                    lowerEdgeUpdateSupport.stateUpdated();
                } catch (NumberFormatException e) {
                    setLowerEdgeHeight(getSelectedWallType().getLowerEdgeHeightFromFloor());
                }
            }
        });
        lowerEdgeUnitLabel = new Label(lengthUnitAbbrev(lengthUnitSelection));
        lowerEdgeUnitLabel.setPadding(insets);

        children.addAll(lowerEdgeLabel, lowerEdgeTextField, lowerEdgeUnitLabel);

        // On a unit change every length field is rewritten from the selected wall type in the new
        // unit, so the displayed numbers and unit labels stay in step with what the getters will
        // parse.
        lengthUnitSelection.addUpdateListener(() -> {
            setWidth(getSelectedWallType().getWidth());
            setUpperEdgeHeight(getSelectedWallType().getUpperEdgeHeightFromFloor());
            setLowerEdgeHeight(getSelectedWallType().getLowerEdgeHeightFromFloor());
            wallWidthUnitLabel.setText(lengthUnitAbbrev(lengthUnitSelection));
            upperEdgeUnitLabel.setText(lengthUnitAbbrev(lengthUnitSelection));
            lowerEdgeUnitLabel.setText(lengthUnitAbbrev(lengthUnitSelection));
            // The combo box is rebuilt so each WallTypeAdapter is recreated with the current unit
            // setting, and the panel is relaid out because the label texts may change width.
            updateComboBox();
            box.requestLayout();
        });

        Pane colorChooser = ColorChooser.createForJfx(selectedColor);
        // A null color does not fire the event; any other change does, whether it comes from the
        // chooser or from setWallTypeColor.
        selectedColor.addListener((observableValue, oldValue, newValue) -> {
            if (newValue != null) {
                colorUpdateSupport.stateUpdated();
            }
        });
        children.add(colorChooser);

        typeNameTextField = new TextField();
        typeNameTextField.setPrefWidth(170);
        // The name is committed only on focus loss, and only when the text differs from
        // selectedWallTypeName, so tabbing through the field without edits fires nothing.
        typeNameTextField.focusedProperty().addListener((observableValue, oldValue, newValue) -> {
            String newTypeName = typeNameTextField.getText();
            if (!newValue && !newTypeName.equals(selectedWallTypeName)) {
                // The field is stored before the event fires so listeners calling getTypeName see
                // the new name.
                this.selectedWallTypeName = newTypeName;
                typeNameUpdateSupport.stateUpdated();
            }
        });
        children.add(typeNameTextField);

        label.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.AttenuationToolTip")));
        attenuationTextField.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.AttenuationToolTip")));
        widthLabel.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.WidthToolTip")));
        wallWidthTextField.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.WidthToolTip")));
        attenuationFactor.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.AttenuationFactorToolTip")));
        upperEdgeLabel.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.UpperEdgeTooltip")));
        upperEdgeTextField.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.UpperEdgeTooltip")));
        lowerEdgeLabel.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.LowerEdgeTooltip")));
        lowerEdgeTextField.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.LowerEdgeTooltip")));
        // The color chooser is a Pane rather than a Control, so its tooltip has to be attached
        // with Tooltip.install instead of setTooltip.
        setTooltip(colorChooser, Messages.getString("WallTypeParametersToolbar.ColorChooserButtonTooltip"));
        typeNameTextField.setTooltip(getTooltip(Messages.getString("WallTypeParametersToolbar.TypeNameTooltip")));
    }

    /**
     * Rebuilds the combo box from its own contents: it collects the WallType behind each adapter
     * and the current selection, then refills the items and tries to reselect that wall type by
     * display name.
     */
    private void updateComboBox() {
        List<WallType> wallTypeList = new ArrayList<>();
        for (WallTypeAdapter wallTypeAdapter : wallTypeComboBox.getItems()) {
            wallTypeList.add(wallTypeAdapter.getWallType());
        }
        // With no selection, null is passed on, and setSelectedWallType then leaves the value
        // untouched.
        WallType selectedWallType = wallTypeComboBox.getValue() != null ? wallTypeComboBox.getValue().getWallType() : null;

        setWallTypes(wallTypeList);
        setSelectedWallType(selectedWallType);
    }

    public Tooltip getTooltip(String text) {
        return new Tooltip(text);
    }

    public void setTooltip(Node node, String text) {
        Tooltip.install(node, new Tooltip(text));
    }

    /**
     * Adds the add and remove buttons beside the combo box and wires them; the configuration panel
     * built earlier is handed in, so createWallTypeConfigurationPopup must run first.
     */
    private void setupWallTypeConfigurationButtons() {
        configurationButtons = new TypeConfigurationButtons(configurationContentPane);
        configurationButtonsPane = configurationButtons.getButtons();
        wallTypeToolBar.getChildren().add(configurationButtonsPane);

        configurationButtons.setTooltip(Messages.getString("WallTypeParametersToolbar.ConfigurationButtonTooltip"));
        // After add listeners have run, the popup opens with the name field focused and its text
        // selected, so typing replaces the name straight away.
        configurationButtons.addAddClickedListener(() -> {
            addButtonClickSupport.stateUpdated();
            configurationButtons.showPopup();
            typeNameTextField.requestFocus();
            typeNameTextField.selectAll();
        });

        configurationButtons.addRemoveClickedListener(() -> {
            // Removal is offered only while more than one wall type is listed; with one item the
            // click does nothing.
            if (wallTypeComboBox.getItems().size() > 1) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Alert alert = new Alert(Alert.AlertType.WARNING);
                    alert.setTitle(Messages.getString("AttenuationAreaTypeSelectionToolbar.RemoveWarning"));
                    // Literal backslash-n sequences in the message text become line breaks, then
                    // MessageFormat fills in the selected wall type's description in the current
                    // length unit.
                    alert.setContentText(MessageFormat.format(Messages.getString("AttenuationAreaTypeSelectionToolbar.RemoveWarningMessage").replace("\\n", System.lineSeparator()),
                            getSelectedWallType().getDescriptionString(lengthUnitSelection.getLengthUnit())));
                    alert.getButtonTypes().addAll(ButtonType.CANCEL);
                    // A WARNING alert already has an OK button, and CANCEL is added beside it; the
                    // remove event fires only for an explicit OK, not for Cancel or closing the
                    // dialog.
                    Optional<ButtonType> buttonType = getParent().showAlert(alert);
                    if (buttonType.isPresent() && ButtonType.OK.equals(buttonType.get())) {
                        // Remove listeners are run on the AWT thread rather than on the JavaFX
                        // thread the dialog runs on.
                        SwingUtilitiesSellenia.runInAwtThread(removeButtonClickSupport::stateUpdated);
                    }
                });
            }
        });
    }

    /**
     * Root node to place in the surrounding layout; it holds the combo box and the configuration
     * buttons.
     */
    public Node getNode() {
        return wallTypeToolBar;
    }

    //
    // APIs related to the wall type selection
    //

    @Override
    public WallType getSelectedWallType() {
        // Returns the UnknownWallType instance instead of null when nothing is selected, so the
        // revert paths in the field listeners always have a wall type to read.
        WallTypeAdapter selectedWallType = wallTypeComboBox.getValue();
        if (selectedWallType == null) {
            return UnknownWallType.getInstance();
        } else {
            return selectedWallType.getWallType();
        }
    }

    @Override
    public void setWallTypes(List<WallType> newWallTypes) {
        // Replaces all items with new adapters bound to the current unit setting; the work is
        // handed to runLaterInJfxThread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Raised while items are cleared and added so the resulting combo box actions fire no
            // selection event; the finally block resets it even if adding fails.
            updating = true;
            try {
                wallTypeComboBox.getItems().clear();
                for (WallType wallType : newWallTypes) {
                    wallTypeComboBox.getItems().add(new WallTypeAdapter(wallType, lengthUnitSelection));
                }
            } finally {
                updating = false;
            }
        });
    }

    @Override
    public void setSelectedWallType(WallType newWallType) {
        // Ignored while a refill is in progress; a null wall type, a name equal to the current
        // selection, or a name not in the list also leave the selection unchanged.
        if (!updating) {
            if (newWallType != null) {
                WallTypeAdapter selectedWallType = wallTypeComboBox.getValue();
                String selectedWallTypeName = (selectedWallType != null) ? selectedWallType.getWallType().getDisplayName() : "";
                String newWallTypeName = newWallType.getDisplayName();
                // Wall types are matched by display name, not by identity, so an equal-named entry
                // from a fresh list is selected.
                if (!newWallTypeName.equals(selectedWallTypeName)) {
                    for (WallTypeAdapter wallTypeAdapter : wallTypeComboBox.getItems()) {
                        if (newWallTypeName.equals(wallTypeAdapter.getWallType().getDisplayName())) {
                            // Only the first item with a matching name is selected.
                            wallTypeComboBox.setValue(wallTypeAdapter);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addWallTypeSelectedListener(UpdateListener handler) {
        wallTypeSelectionUpdateSupport.addUpdateListener(handler);
    }

    @Override
    public void removeWallTypeSelectedListener(UpdateListener handler) {
        wallTypeSelectionUpdateSupport.removeUpdateListener(handler);
    }

    //
    // APIs related to the wall type parameters
    //

    @Override
    public Length getLowerEdgeHeight() {
        // An empty lower edge field reads as a zero length, while an empty upper edge field reads
        // as NaN; text is parsed in feet or metres according to the current unit setting.
        if (lowerEdgeTextField.getText().isEmpty()) {
            return new Length(0);
        }
        if (lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)) {
            return Length.feets(Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText())));
        } else {
            return Length.metres(Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText())));
        }
    }

    @Override
    public Length getUpperEdgeHeight() {
        // NaN marks an absent upper edge; setUpperEdgeHeight writes it back as an empty field.
        if (upperEdgeTextField.getText().isEmpty()) {
            return new Length(Double.NaN);
        }
        if (lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)) {
            return Length.feets(Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText())));
        } else {
            return Length.metres(Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText())));
        }
    }

    @Override
    public void setLowerEdgeHeight(Length lowerEdgeHeight) {
        // A NaN height clears the field; otherwise the height is shown in the current unit rounded
        // to one decimal, e.g. 2.46 m is shown as 2.5.
        if (Double.isNaN(lowerEdgeHeight.getValue())) {
            lowerEdgeTextField.setText("");
        } else if (lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)) {
            lowerEdgeTextField.setText(String.valueOf(formatValue(lowerEdgeHeight.toFeet())));
        } else {
            lowerEdgeTextField.setText(String.valueOf(formatValue(lowerEdgeHeight.toMetres())));
        }
    }

    @Override
    public void setUpperEdgeHeight(Length upperEdgeHeight) {
        // Null and NaN both clear the field; other heights are converted to the current unit and
        // rounded to one decimal.
        if (lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)) {
            if (upperEdgeHeight != null && !Double.isNaN(upperEdgeHeight.getValue())) {
                upperEdgeTextField.setText(String.valueOf(formatValue(upperEdgeHeight.toFeet())));
            } else {
                upperEdgeTextField.setText("");
            }
        } else {
            if (upperEdgeHeight != null && !Double.isNaN(upperEdgeHeight.getValue())) {
                upperEdgeTextField.setText(String.valueOf(formatValue(upperEdgeHeight.toMetres())));
            } else {
                upperEdgeTextField.setText("");
            }
        }
    }

    @Override
    public void addUpperEdgeChangedListener(UpdateListener handler) {
        upperEdgeUpdateSupport.addUpdateListener(handler);
    }

    @Override
    public void removeUpperEdgeChangedListener(UpdateListener handler) {
        upperEdgeUpdateSupport.removeUpdateListener(handler);
    }

    @Override
    public void addLowerEdgeChangedListener(UpdateListener handler) {
        lowerEdgeUpdateSupport.addUpdateListener(handler);
    }

    @Override
    public void removeLowerEdgeChangedListener(UpdateListener handler) {
        lowerEdgeUpdateSupport.removeUpdateListener(handler);
    }

    @Override
    public Color getWallTypeColor() {
        return selectedColor.get();
    }

    @Override
    public void setWallTypeColor(Color newColor) {
        // Setting the property also triggers the color listener added in
        // createWallTypeConfigurationPopup.
        selectedColor.set(newColor);
    }

    @Override
    public void addWallTypeColorChangedListener(UpdateListener handler) {
        colorUpdateSupport.addUpdateListener(handler);
    }

    @Override
    public void removeWallTypeColorChangedListener(UpdateListener handler) {
        colorUpdateSupport.removeUpdateListener(handler);
    }

    @Override
    public Length getWidth() {
        // Empty text yields NaN; otherwise the value is rounded to two decimals and raised to at
        // least 0.01 in the current unit.
        if (wallWidthTextField.getText().isEmpty()) {
            return new Length(Double.NaN);
        }
        // Example: text 0.004 rounds to 0.0 and is raised to 0.01, so a zero or negative width is
        // never returned from parsable text.
        double width = roundToDecimals(Double.parseDouble(StringUtils.formatDoubleValueString(wallWidthTextField.getText())), 2);
        if (width < 0.01) {
            width = 0.01;
        }
        if (lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)) {
            return Length.feets(width);
        } else {
            return Length.metres(width);
        }
    }

    @Override
    public Double getAttenuation() {
        // Empty text yields NaN; the value has no length unit, so it is parsed as written.
        if (attenuationTextField.getText().isEmpty()) {
            return Double.NaN;
        }
        return Double.parseDouble(StringUtils.formatDoubleValueString(attenuationTextField.getText()));
    }

    @Override
    public void setWidth(Length newWidth) {
        // A null width clears the field; otherwise the width is shown in metres or feet with two
        // decimals, e.g. 0.1524 m is shown as 0.15.
        if (newWidth == null) {
            wallWidthTextField.setText("");
        } else if (lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)) {
            wallWidthTextField.setText(String.valueOf(formatWallWidthValue(newWidth.toMetres())));
        } else {
            wallWidthTextField.setText(String.valueOf(formatWallWidthValue(newWidth.toFeet())));
        }
    }

    @Override
    public void setAttenuation(Double attenuationValue) {
        // Null and NaN clear the field; other values are rounded to one decimal, e.g. 12.34 is
        // shown as 12.3.
        if (attenuationValue == null || Double.isNaN(attenuationValue)) {
            attenuationTextField.setText("");
        } else {
            attenuationTextField.setText(String.valueOf(formatValue(attenuationValue)));
        }
    }

    @Override
    public void setAttenuationFactor(Double attenuationFactorValue) {
        // The attenuation factor is only displayed, in a label next to its unit text; there is no
        // field or event for it.
        if (attenuationFactorValue == null || Double.isNaN(attenuationFactorValue)) {
            attenuationFactor.setText("");
        } else {
            attenuationFactor.setText(String.valueOf(formatValue(attenuationFactorValue)));
        }
    }

    @Override
    public void addWidthChangedListener(UpdateListener handler) {
        widthUpdateSupport.addUpdateListener(handler);
    }

    @Override
    public void removeWidthChangedListener(UpdateListener handler) {
        widthUpdateSupport.removeUpdateListener(handler);
    }

    @Override
    public void addAttenuationChangedListener(UpdateListener handler) {
        attenuationUpdateSupport.addUpdateListener(handler);
    }

    @Override
    public void removeAttenuationChangedListener(UpdateListener handler) {
        attenuationUpdateSupport.removeUpdateListener(handler);
    }

    //
    // APIs related to the wall type name
    //

    @Override
    public String getTypeName() {
        // Returns the stored name, not the field text, so uncommitted typing in the name field is
        // not visible here.
        return selectedWallTypeName;
    }

    @Override
    public void setTypeName(String selectedWallTypeName) {
        // The stored name is updated before the field text so the name field's focus listener sees
        // no difference and fires no event for a value set from outside.
        if (this.selectedWallTypeName == null || !this.selectedWallTypeName.equals(selectedWallTypeName)) {
            this.selectedWallTypeName = selectedWallTypeName;
            typeNameTextField.setText(selectedWallTypeName);
        }
    }

    @Override
    public void addTypeNameChangedListener(UpdateListener handler) {
        typeNameUpdateSupport.addUpdateListener(handler);
    }

    @Override
    public void removeTypeNameChangedListener(UpdateListener handler) {
        typeNameUpdateSupport.removeUpdateListener(handler);
    }

    @Override
    public void addRemoveButtonClickedListener(UpdateListener handler) {
        removeButtonClickSupport.addUpdateListener(handler);
    }

    @Override
    public void removeRemoveButtonClickedListener(UpdateListener handler) {
        removeButtonClickSupport.removeUpdateListener(handler);
    }

    @Override
    public void addAddButtonClickedListener(UpdateListener handler) {
        addButtonClickSupport.addUpdateListener(handler);
    }

    @Override
    public void removeAddButtonClickedListener(UpdateListener handler) {
        addButtonClickSupport.removeUpdateListener(handler);
    }

    //
    // Private helper methods
    //

    private static String formatWallWidthValue(Double value) {
        // Formats a width with two decimals through roundToDecimals; NaN gives an empty string so
        // the field appears blank.
        if (Double.isNaN(value)) {
            return new String();
        }
        return Double.toString(roundToDecimals(value, 2));
    }

    /**
     * Same as formatWallWidthValue but with one decimal, used for attenuation, the attenuation
     * factor and the edge heights.
     */
    private static String formatValue(Double value) {
        if (Double.isNaN(value)) {
            return new String();
        }
        return Double.toString(roundToDecimals(value, 1));
    }

    /**
     * Rounds by scaling, Math.round and unscaling: for 3.14 with one decimal, 3.14 × 10 = 31.4,
     * which rounds to 31 and divides back to 3.1.
     */
    private static double roundToDecimals(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    @Override
    public void showDuplicatedTypeNameError() {
        // The error alert is posted to the JavaFX thread and shown over the window that holds the
        // configuration buttons.
        JavaFXUtil.runLaterInJfxThread(() -> {
            Alert alert = UIUtil.createAlert(Alert.AlertType.ERROR, Optional.of(Messages.getString("WallTypeParametersToolbar.DuplicatedTypeNameErrorTitle")), Messages.getString("WallTypeParametersToolbar.DuplicatedTypeNameErrorText"));
            getParent().showAlert(alert);
        });
    }

    /**
     * Alerts are owned by the window found from the configuration buttons pane, so it has to be in
     * a scene when an alert is shown.
     */
    private WindowContext getParent() {
        return WindowContext.getWindowParentForNode(configurationButtonsPane);
    }

    @Override
    public void closeComboBox() {
        wallTypeComboBox.hide();
    }

    @Override
    public LengthUnitSetting getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    /**
     * Returns the meters abbreviation only for METERS; every other unit gets the feet
     * abbreviation.
     */
    public static String lengthUnitAbbrev(LengthUnitSetting model) {
        return model.getLengthUnit().equals(LengthUnit.METERS) ? METERS_ABBREV : FEET_ABBREV;
    }

}
