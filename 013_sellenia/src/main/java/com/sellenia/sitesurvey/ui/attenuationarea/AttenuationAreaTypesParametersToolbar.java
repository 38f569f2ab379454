/*
 * A JavaFX toolbar that lets the user pick an attenuation area type from a combo box and edit it
 * in a configuration popup. The popup holds the attenuation factor in dB/m, the upper and lower
 * edge heights in the current length unit, a color and a type name. Each edit is checked, then
 * announced through its own UpdateSupport, and listeners read the new value back through the
 * matching getter. The constructor creates every UpdateSupport and the color property at once, but
 * the widgets are built later on the JavaFX thread, so the widget fields stay null until that task
 * has run. The updating flag keeps selection events quiet while the item list is rebuilt.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.UnknownAttenuationAreaType;
import com.sellenia.sitesurvey.ui.ToolBarController;
import com.sellenia.sitesurvey.ui.TypeConfigurationButtons;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.sitesurvey.ui.wall.WallTypeParametersToolbar;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.NumberFormat;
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
 * Each add/remove listener pair forwards to a single UpdateSupport, so a listener registered for
 * one kind of change never hears about another.
 */
public class AttenuationAreaTypesParametersToolbar implements AttenuationAreaTypeSelectionView{

    private static final double ATTENUATION_CONFIGURATION_PANE_WIDTH = 700.0;
    /**
     * The icons are instance fields, not static ones, so each toolbar gets its own ImageView; a
     * JavaFX node can have only one parent, and sharing one would move it between toolbars.
     */
    private final ImageView ATTENUATION_ICON = IconManager.getIconAsImageView("attenuation.png");
    private final ImageView ATTENUATION_AREA_UPPER_EDGE_ICON = IconManager.getIconAsImageView("attenuation_area_upper_edge.png");
    private final ImageView ATTENUATION_AREA_LOWER_EDGE_ICON =IconManager.getIconAsImageView("attenuation_area_lower_edge.png");
    
    private HBox attenuationAreaToolBar;
    private ComboBox<AttenuationAreaTypeAdapter> attenuationAreaComboBox;
    /**
     * There is one UpdateSupport per event kind, and each is created in the constructor, so
     * listeners can register before the widgets exist.
     */
    private final UpdateSupport attenuationAreaTypeSelectionUpdateSupport;
    private final UpdateSupport upperEdgeUpdateSupport;
    private final UpdateSupport lowerEdgeUpdateSupport;
    private final UpdateSupport colorUpdateSupport;
    private final UpdateSupport typeNameUpdateSupport;
    private final UpdateSupport attenuationFactorUpdateSupport;
    private final UpdateSupport removeButtonClickSupport;
    private final UpdateSupport addButtonClickSupport;
    private final LengthUnitSetting lengthUnitSelection;
    /**
     * This is the model of the color chooser, and it is created in the constructor rather than
     * with the widgets, so setAttenuationAreaTypeColor works even before the JavaFX task has run.
     */
    private ObjectProperty<Color> selectedColor;
    private TypeConfigurationButtons configurationButtons;
    private GridPane configurationButtonsPane;
    /**
     * This pane holds the editors and is handed to TypeConfigurationButtons, which shows it as the
     * popup.
     */
    private StackPane configurationContentPane;
    private TextField attenuationFactorTextField;
    private Label attenuationFactorUnitLabel;
    private TextField upperEdgeTextField;
    private Label upperEdgeUnitLabel;
    private TextField lowerEdgeTextField;
    private Label lowerEdgeUnitLabel;
    private TextField typeNameTextField;
    /**
     * It is true only inside the JavaFX task of setAttenuationAreaTypes; while it is set, the
     * combo box action fires no selection event and setSelectedAttenuationAreaType does nothing.
     */
    private boolean updating;

    public AttenuationAreaTypesParametersToolbar(LengthUnitSetting lengthUnitSelection) {
        selectedColor = new SimpleObjectProperty<Color>();
        this.lengthUnitSelection = lengthUnitSelection;
        attenuationAreaTypeSelectionUpdateSupport = new UpdateSupport();
        upperEdgeUpdateSupport = new UpdateSupport();
        lowerEdgeUpdateSupport = new UpdateSupport();
        colorUpdateSupport = new UpdateSupport();
        typeNameUpdateSupport = new UpdateSupport();
        removeButtonClickSupport = new UpdateSupport();
        addButtonClickSupport = new UpdateSupport();
        attenuationFactorUpdateSupport = new UpdateSupport();
        attenuationAreaToolBar = new HBox(10);
        attenuationAreaToolBar.setAlignment(Pos.CENTER_LEFT);
        // The combo box is added before the configuration buttons, which puts it on the left of
        // them in the HBox.
        JavaFXUtil.runLaterInJfxThread(() -> {
            addAttenuationAreaComboBox();
            addAttenuationAreaConfiguration();
        });
    }

    private void addAttenuationAreaComboBox() {
        attenuationAreaComboBox = new ComboBox<AttenuationAreaTypeAdapter>();
        attenuationAreaComboBox.setMaxWidth(234);
        attenuationAreaComboBox.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border,"
                + " -fx-inner-border, white;");
        // The same factory makes the button cell and the list cells, so the closed combo box shows
        // its value the same way as the dropdown; call(null) makes a cell that belongs to no
        // ListView.
        Callback<ListView<AttenuationAreaTypeAdapter>, ListCell<AttenuationAreaTypeAdapter>> cellFactory = AttenuationAreaTypeAdapterListCell.getCellFactory();
        attenuationAreaComboBox.setButtonCell(cellFactory.call(null));
        attenuationAreaComboBox.setCellFactory(cellFactory);
        // A ComboBox fires its action on programmatic setValue as well as on user choice, so
        // without the updating check, rebuilding the items would announce spurious selections.
        attenuationAreaComboBox.setOnAction((e) -> {
            if (!updating) {
                attenuationAreaTypeSelectionUpdateSupport.stateUpdated();
            }
        });
        attenuationAreaToolBar.getChildren().add(attenuationAreaComboBox);
    }
    
    /**
     * The popup content must exist before the configuration buttons are set up, because
     * TypeConfigurationButtons is constructed with configurationContentPane.
     */
    private void addAttenuationAreaConfiguration(){
        createAttenuationAreaConfigurationPopup();
        setupAttenuationAreaConfigurationButtons();
    }
    
    private void createAttenuationAreaConfigurationPopup() {
        configurationContentPane = new StackPane();
        configurationContentPane.setPrefSize(700, 64);
        Insets labelInsets = new Insets(4, 10, 0, 0);
        HBox hbox = new HBox(5);
        hbox.setPadding(new Insets(20));
        hbox.getStyleClass().add("toolbar-configuration-panel");
        configurationContentPane.getChildren().add(hbox);
        final ObservableList<Node> children = hbox.getChildren();

        Label attenuationLabel = new Label();
        attenuationLabel.setGraphic(ATTENUATION_ICON);
        // The listener acts only when it receives false; the value is announced only if the text
        // parses as a number.
        attenuationFactorTextField = ToolBarController.createDecimalTextField((observable, oldValue, newValue) -> {
            if (!newValue) {
                try {
                    // Parsing validates the entered value before listeners are notified
                    AttenuationFactor.dBPerMeter(Double.parseDouble(StringUtils.formatDoubleValueString(attenuationFactorTextField.getText())));
                    attenuationFactorUpdateSupport.stateUpdated();
                } catch (NumberFormatException e) {
                    // If parsing fails, the field is reset from the selected type, or from
                    // UnknownAttenuationAreaType's factor when nothing is selected, so unparsable
                    // text never stays in the field.
                    setAttenuationFactor(getSelectedAttenuationAreaType().getAttenuationFactor());
                }
            }
                });
        attenuationFactorTextField.setPrefWidth(55);
        attenuationFactorUnitLabel = new Label("dB/m");
        attenuationFactorUnitLabel.setPadding(labelInsets);
        children.addAll(attenuationLabel, attenuationFactorTextField, attenuationFactorUnitLabel);

        Label upperEdgeLabel = new Label();
        upperEdgeLabel.setGraphic(ATTENUATION_AREA_UPPER_EDGE_ICON);
        // Empty upper text is accepted as is and read back as NaN by getUpperEdgeHeight. Otherwise
        // both fields are parsed, and a value below the lower edge is reverted. For example, upper
        // 2.0 with lower 3.5 gives compareTo < 0 and a reset, while upper 3.5 with lower 3.5 gives
        // 0 and is announced. A parse failure in either field ends in the catch, which reverts
        // only the upper field.
        upperEdgeTextField = ToolBarController.createDecimalTextField((observable, oldValue, newValue) -> {
            if (!newValue) {
                try {
                    if(!upperEdgeTextField.getText().isEmpty()){
                        Double upperValue = Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText()));
                        Double lowerValue = Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText()));
                        if(!Double.isNaN(upperValue) && upperValue.compareTo(lowerValue) < 0){
                            setUpperEdgeHeight(getSelectedAttenuationAreaType().getUpperEdgeHeightFromFloor());
                        }else{
                            upperEdgeUpdateSupport.stateUpdated();
                        }
                    }else{
                        upperEdgeUpdateSupport.stateUpdated();
                    }
                }catch(NumberFormatException e) {
                        setUpperEdgeHeight(getSelectedAttenuationAreaType().getUpperEdgeHeightFromFloor());
                }
            }
        });
        upperEdgeUnitLabel = new Label(WallTypeParametersToolbar.lengthUnitAbbrev(lengthUnitSelection));
        upperEdgeUnitLabel.setPadding(labelInsets);
        children.addAll(upperEdgeLabel, upperEdgeTextField, upperEdgeUnitLabel);

        Label lowerEdgeLabel = new Label();
        lowerEdgeLabel.setGraphic(ATTENUATION_AREA_LOWER_EDGE_ICON);
        // Lower text is parsed first, so unparsable lower text always reverts. The upper edge is
        // compared only when it is present; for example, lower 4.0 under upper 3.0 is reverted to
        // the model's lower height, while any lower value with an empty upper field is announced.
        lowerEdgeTextField = ToolBarController.createDecimalTextField((observable, oldValue, newValue) -> {
            if (!newValue) {
                try {
                    Double lowerValue = Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText()));
                    if(!upperEdgeTextField.getText().isEmpty()){
                        Double upperValue = Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText()));
                        if(!Double.isNaN(upperValue) && upperValue.compareTo(lowerValue) < 0){
                            setLowerEdgeHeight(getSelectedAttenuationAreaType().getLowerEdgeHeightFromFloor());
                        }else{
                            lowerEdgeUpdateSupport.stateUpdated();
                        }
                    }else{
                        lowerEdgeUpdateSupport.stateUpdated();
                    }
                }catch(NumberFormatException e) {
                    setLowerEdgeHeight(getSelectedAttenuationAreaType().getLowerEdgeHeightFromFloor());
                }
            }
        });
        lowerEdgeUnitLabel = new Label(WallTypeParametersToolbar.lengthUnitAbbrev(lengthUnitSelection));
        lowerEdgeUnitLabel.setPadding(labelInsets);
        children.addAll(lowerEdgeLabel, lowerEdgeTextField, lowerEdgeUnitLabel);

        // When the unit changes, both heights are shown again from the selected type's stored
        // values in the new unit, so height text that was typed but not yet committed is replaced.
        // The unit labels are updated, and the combo items are rebuilt so their cells render
        // again.
        lengthUnitSelection.addUpdateListener(() -> {
            setUpperEdgeHeight(getSelectedAttenuationAreaType().getUpperEdgeHeightFromFloor());
            setLowerEdgeHeight(getSelectedAttenuationAreaType().getLowerEdgeHeightFromFloor());
            upperEdgeUnitLabel.setText(WallTypeParametersToolbar.lengthUnitAbbrev(lengthUnitSelection));
            lowerEdgeUnitLabel.setText(WallTypeParametersToolbar.lengthUnitAbbrev(lengthUnitSelection));
            updateComboBox();
            hbox.requestLayout();
        });

        // The chooser writes into selectedColor, and the listener below fires for every change of
        // value, whether the user or setAttenuationAreaTypeColor made it.
        Pane colorChooserPane = ColorChooser.createForJfx(selectedColor);
        selectedColor.addListener((observable, oldValue, newValue) -> colorUpdateSupport.stateUpdated());
        children.add(colorChooserPane);

        typeNameTextField = new TextField();
        typeNameTextField.setPrefWidth(170);
        // The name is announced on every loss of focus, whether or not the text changed.
        typeNameTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                typeNameUpdateSupport.stateUpdated();
            }
        });

        children.add(typeNameTextField);

        attenuationLabel.setTooltip(getTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.AttenuationToolTip")));
        attenuationFactorTextField.setTooltip(getTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.AttenuationToolTip")));
        upperEdgeLabel.setTooltip(getTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.UpperEdgeTooltip")));
        upperEdgeTextField.setTooltip(getTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.UpperEdgeTooltip")));
        lowerEdgeLabel.setTooltip(getTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.LowerEdgeTooltip")));
        lowerEdgeTextField.setTooltip(getTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.LowerEdgeTooltip")));
        setTooltip(colorChooserPane,Messages.getString("AttenuationAreaTypeSelectionToolbar.ColorChooserButtonTooltip"));
        typeNameTextField.setTooltip(getTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.TypeNameTooltip")));
    }

    /**
     * The selection, if any, is captured before the items are replaced and then restored by
     * display name.
     */
    private void updateComboBox(){
        // The model types are copied out of the current adapters, because setAttenuationAreaTypes
        // clears the items before it adds new ones.
        List <AttenuationAreaType> types = new ArrayList<AttenuationAreaType>();
        for (AttenuationAreaTypeAdapter adapter : attenuationAreaComboBox.getItems()) {
            types.add(adapter.getAttenuationAreaType());
        }
        AttenuationAreaType selected = attenuationAreaComboBox.getValue() != null ? attenuationAreaComboBox.getValue().getAttenuationAreaType() : null;
        setAttenuationAreaTypes(types);
        setSelectedAttenuationAreaType(selected);
    }
    
    /**
     * Each call makes a new Tooltip, so no two controls share an instance.
     */
    public Tooltip getTooltip(String tip) {
        return new Tooltip(tip);
    }
    
    /**
     * Tooltip.install is used for nodes that are not Controls, such as the color chooser pane,
     * which have no setTooltip of their own.
     */
    public void setTooltip(Node node, String tip) {
        Tooltip.install(node, new Tooltip(tip));
    }
    
    private void setupAttenuationAreaConfigurationButtons() {
        configurationButtons = new TypeConfigurationButtons(configurationContentPane);
        // The button pane, not the popup content, is what goes into the toolbar; the content
        // appears only when the buttons show the popup.
        configurationButtonsPane = configurationButtons.getButtons();
        attenuationAreaToolBar.getChildren().add(configurationButtonsPane);
        configurationButtons.setTooltip(Messages.getString("AttenuationAreaTypeSelectionToolbar.ConfigurationButtonTooltip"));
        // Listeners run before the popup opens; then the name field gets focus with all its text
        // selected, so typing replaces the whole name.
        configurationButtons.addAddClickedListener(() -> {
                addButtonClickSupport.stateUpdated();
                configurationButtons.showPopup();
                typeNameTextField.requestFocus();
                typeNameTextField.selectAll();
        });
        configurationButtons.addRemoveClickedListener(() -> {
            // Make sure there is always at least one type
                if(attenuationAreaComboBox.getItems().size() > 1){
                    // The warning dialog is built on the JavaFX thread.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                    Alert alert = new Alert(Alert.AlertType.WARNING);
                     alert.setTitle(Messages.getString("AttenuationAreaTypeSelectionToolbar.RemoveWarning"));
                     String messageString = Messages.getString("AttenuationAreaTypeSelectionToolbar.RemoveWarningMessage");
                     // Literal backslash-n sequences in the localized text become line separators,
                     // and {0} is filled with the selected type's description in the current unit.
                     String msg = MessageFormat.format(messageString.replace("\\n", System.lineSeparator()),
                             getSelectedAttenuationAreaType().getDescriptionString(this.lengthUnitSelection.getLengthUnit()));
                     alert.setContentText(msg);
                     // A WARNING alert comes with OK by default, and CANCEL is added so the user
                     // can back out.
                     alert.getButtonTypes().addAll(ButtonType.CANCEL);
                                Optional<ButtonType> windowResult = getParent().showAlert(alert);
                                // Only an explicit OK passes the removal on, and listeners are
                                // called on the AWT thread, not on the JavaFX thread.
                                if (windowResult.isPresent() && ButtonType.OK.equals(windowResult.get())) {
                                    SwingUtilitiesSellenia.runInAwtThread(() -> removeButtonClickSupport.stateUpdated());
                                }});
                }
        });
    }
    
    public Node getNode() {
        return attenuationAreaToolBar;
    }
    
    @Override
    public AttenuationAreaType getSelectedAttenuationAreaType() {
        // When nothing is selected, the UnknownAttenuationAreaType singleton is returned instead
        // of null; the revert paths of the edge and factor fields depend on this.
        AttenuationAreaTypeAdapter selectedItem = attenuationAreaComboBox.getValue();
        if (selectedItem == null) {
            return UnknownAttenuationAreaType.getInstance();
        }
        return selectedItem.getAttenuationAreaType();
    }
    
    @Override
    public void setAttenuationAreaTypes(List<AttenuationAreaType> availableTypes) {
        // The items are replaced in a later JavaFX task, not at once; the try/finally makes sure
        // updating is cleared even if building an adapter throws.
        JavaFXUtil.runLaterInJfxThread(() -> {
            updating = true;
            try {
                attenuationAreaComboBox.getItems().clear();
                for (AttenuationAreaType type : availableTypes) {
                    // Each adapter gets the shared unit setting, which is needed to render the
                    // type.
                    AttenuationAreaTypeAdapter item = new AttenuationAreaTypeAdapter(type,this.lengthUnitSelection);
                    attenuationAreaComboBox.getItems().add(item);
                }
            } finally {
                updating = false;
            }
        });
    }
    
    @Override
    public void setSelectedAttenuationAreaType(AttenuationAreaType type) {
        if ( updating  || type == null) {
            return;
        }
        AttenuationAreaTypeAdapter comboBoxvalue =  attenuationAreaComboBox.getValue();
        // With no current value, the empty string is used, so any real type name differs from it
        // and the search runs.
        String selectedTypeName = comboBoxvalue != null ? comboBoxvalue.getAttenuationAreaType().getDisplayName() : "";
        String typeToSelectName = type.getDisplayName();
        // Don't take actions, if type hasn't changed.
        if (typeToSelectName.equals(selectedTypeName)) {
            return;
        }
        for (AttenuationAreaTypeAdapter item : attenuationAreaComboBox.getItems()) {
            if (typeToSelectName.equals(item.getAttenuationAreaType().getDisplayName())) {
                attenuationAreaComboBox.setValue(item);
            }
        }
    }

    @Override
    public void addAttenuationAreaTypeSelectedListener(UpdateListener listener) {
        attenuationAreaTypeSelectionUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeAttenuationAreaTypeSelectedListener(UpdateListener listener) {
        attenuationAreaTypeSelectionUpdateSupport.removeUpdateListener(listener);
    }

    @Override
    public Length getLowerEdgeHeight() {
        // Empty text means height 0. Other text is read in the current unit through Length.feets
        // or Length.metres; a NumberFormatException from parsing is not caught here.
        if(lowerEdgeTextField.getText().isEmpty()){
            return new Length(0.0);
        }else if(this.lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)){
            return Length.feets(Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText())));
        }else{
            return Length.metres(Double.parseDouble(StringUtils.formatDoubleValueString(lowerEdgeTextField.getText())));
        }
    }
    
    @Override
    public Length getUpperEdgeHeight() {
        // Unlike the lower edge, empty text here gives NaN, which setUpperEdgeHeight turns back
        // into empty text.
        if(upperEdgeTextField.getText().isEmpty()){
            return new Length(Double.NaN);
        }else if(this.lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)){
            return Length.feets(Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText())));
        }else{
            return Length.metres(Double.parseDouble(StringUtils.formatDoubleValueString(upperEdgeTextField.getText())));
        }
    }
    
    @Override
    public void setLowerEdgeHeight(Length lowerEdgeHeight) {
        if (Double.isNaN(lowerEdgeHeight.getValue())) {
            lowerEdgeTextField.setText("");
        } else {
            if (this.lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)) {
                lowerEdgeTextField.setText(String.valueOf(formatValue(lowerEdgeHeight.toFeet())));
            } else {
                lowerEdgeTextField.setText(String.valueOf(formatValue(lowerEdgeHeight.toMetres())));
            }
        }
    }
    
    @Override
    public void setUpperEdgeHeight(Length upperEdgeHeight) {
        if(this.lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET)){
            if (upperEdgeHeight == null || Double.isNaN(upperEdgeHeight.getValue())){
                upperEdgeTextField.setText("");
            } else {
                upperEdgeTextField.setText(String.valueOf(formatValue(upperEdgeHeight.toFeet())));
            }
        } else {
            if (upperEdgeHeight == null || Double.isNaN(upperEdgeHeight.getValue())){
                upperEdgeTextField.setText("");
            } else {
                upperEdgeTextField.setText(String.valueOf(formatValue(upperEdgeHeight.toMetres())));
            }
        }
    }
    
    @Override
    public void addUpperEdgeChangedListener(UpdateListener listener) {
        upperEdgeUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpperEdgeChangedListener(UpdateListener listener) {
        upperEdgeUpdateSupport.removeUpdateListener(listener);
    }
    
    @Override
    public void addLowerEdgeChangedListener(UpdateListener listener) {
        lowerEdgeUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeLowerEdgeChangedListener(UpdateListener listener) {
        lowerEdgeUpdateSupport.removeUpdateListener(listener);
    }
    
    @Override
    public Color getAttenuationAreaTypeColor() {
        return selectedColor.get();
    }

    @Override
    public void setAttenuationAreaTypeColor(Color color) {
        selectedColor.set(color);
    }

    @Override
    public void addAttenuationAreaTypeColorChangedListener(UpdateListener listener) {
        colorUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeAttenuationAreaTypeColorChangedListener(UpdateListener listener) {
        colorUpdateSupport.removeUpdateListener(listener);
    }

    @Override
    public AttenuationFactor getAttenuationFactor() {
        // Unparsable text is replaced with the selected type's factor and that factor is returned,
        // so this getter can change the field. The restored text uses String.valueOf without
        // formatValue, so it is not rounded as setAttenuationFactor's output is.
        try{
            return AttenuationFactor.dBPerMeter(Double.parseDouble(StringUtils.formatDoubleValueString(attenuationFactorTextField.getText())));
        }catch(NumberFormatException e){
           attenuationFactorTextField.setText(String.valueOf(getSelectedAttenuationAreaType().getAttenuationFactor().todBPerMeter()));
           return getSelectedAttenuationAreaType().getAttenuationFactor();
        }
    }
    
    @Override
    public void setAttenuationFactor(AttenuationFactor attenuation) {
        // Null or NaN shows as an empty field; other values are rounded to one decimal in dB/m.
        if (attenuation == null || Double.isNaN(attenuation.todBPerMeter())) {
            attenuationFactorTextField.setText("");
        } else {
            attenuationFactorTextField.setText(String.valueOf(formatValue(attenuation.todBPerMeter())));
        }
    }

    @Override
    public void addAttenuationFactorChangedListener(UpdateListener listener) {
        attenuationFactorUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeAttenuationFactorChangedListener(UpdateListener listener) {
        attenuationFactorUpdateSupport.removeUpdateListener(listener);
    }
    
    @Override
    public String getTypeName() {
        return typeNameTextField.getText();
    }

    @Override
    public void setTypeName(String name) {
        // setText is skipped when the text already matches, so an unchanged name leaves the field
        // untouched.
        if(!typeNameTextField.getText().equals(name)){
            typeNameTextField.setText(name);
        }
    }

    @Override
    public void addTypeNameChangedListener(UpdateListener listener) {
        typeNameUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeTypeNameChangedListener(UpdateListener listener) {
        typeNameUpdateSupport.removeUpdateListener(listener);
        
    }
    
    @Override
    public void addRemoveButtonClickedListener(UpdateListener listener) {
        removeButtonClickSupport.addUpdateListener(listener);
    }

    @Override
    public void removeRemoveButtonClickedListener(UpdateListener listener) {
        removeButtonClickSupport.removeUpdateListener(listener);
    }
    
    @Override
    public void addAddButtonClickedListener(UpdateListener listener) {
        addButtonClickSupport.addUpdateListener(listener);
        
    }

    @Override
    public void removeAddButtonClickedListener(UpdateListener listener) {
        addButtonClickSupport.removeUpdateListener(listener);
    }
    
    /**
     * The default-locale NumberFormat keeps at most one fraction digit and rounds half up, so 2.25
     * becomes "2.3", 1.04 becomes "1", and 3.0 becomes "3". The grouping and decimal signs follow
     * the locale, which is why values read back pass through formatDoubleValueString before
     * parsing. NaN gives an empty string.
     */
    private static String formatValue(Double value) {
        if (Double.isNaN(value)) {
            return new String();
        }
        NumberFormat numberObject = NumberFormat.getInstance();
        numberObject.setMaximumFractionDigits(1);
        numberObject.setRoundingMode(RoundingMode.HALF_UP);
        return numberObject.format(value);
    }

    @Override
    public void showDuplicatedTypeNameError() {
        // The error alert is shown on the JavaFX thread and its result is ignored.
        JavaFXUtil.runLaterInJfxThread(() -> {
            Alert alert = UIUtil.createAlert(Alert.AlertType.ERROR,  Optional.of(Messages.getString("AttenuationAreaTypesParametersToolbar.DuplicatedTypeNameErrorTitle")),
                    Messages.getString("AttenuationAreaTypesParametersToolbar.DuplicatedTypeNameErrorText"));
            getParent().showAlert(alert);
        });
    }
    

    private WindowContext getParent() {
            // The owning window is found from the configuration button pane, so this works only
            // after the JavaFX task that builds the widgets has run.
            return WindowContext.getWindowParentForNode(configurationButtonsPane);
    }
    
    public void closeComboBox() {
        // This hides the combo box's dropdown list.
        attenuationAreaComboBox.hide();
    }
    
    @Override
    public LengthUnitSetting getLengthUnitSelection(){
        // This is the same setting object that each adapter receives and whose updates re-render
        // the heights.
        return this.lengthUnitSelection;
    }

}
