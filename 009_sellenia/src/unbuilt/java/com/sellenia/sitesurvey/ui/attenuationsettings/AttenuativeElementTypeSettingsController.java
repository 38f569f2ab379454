/*
 * Drives an FXML settings panel that edits one attenuative element type through a settings model
 * held in an observable property. initialize wires the controls first, then setupTypeComboBoxModel
 * builds the type combo box, whose selection pushes models in; each model change runs
 * updateFromModel, which fills every field while the updatingFromModel flag stops listeners from
 * writing back. Edits flow the other way: text fields commit on focus loss or Enter, are validated
 * and written to the current model, and the band-two field of a linked attenuation, reflection or
 * diffraction row drives the other bands. Keybind options and predefined lengths are stored per
 * type in the combo box model.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DisableableNumericTextField;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;

public class AttenuativeElementTypeSettingsController<T, E> {

    /**
     * Built with the locale's decimal separator so it matches the model's string form of a zero
     * lower edge; updateFromModel compares against it to detect automatic wall height, and turning
     * automatic on writes it to the model.
     */
    private static final String LOWER_EDGE_MINIMUM_VALUE = "0" + Localization.getDecimalSeparator() + "0";
    private static final String UPPER_EDGE_LABEL_TEXT = Messages.getString("AttenuationParameter.UpperEdgeHeight");
    private static final String LOWER_EDGE_LABEL_TEXT = Messages.getString("AttenuationParameter.LowerEdgeHeight");
    static final String NONE_TEXT = Messages.getString("CountUnitFormat.None");
    /**
     * Upper bound for both edge heights, converted into the model's current length unit before
     * each comparison.
     */
    private static final Length WALL_EDGE_MAXIMUM_VALUE = new Length(100.0);
    /**
     * Shared static shape, so the same node instance is returned to every user of this constant.
     */
    public static final Shape CROSS_LABEL_GRAPHIC = UIUtil.createCrossLabelShape(null);

    public final static FrequencyBand BAND_TWO = FrequencyBand.TWO;
    public final static FrequencyBand BAND_FIVE = FrequencyBand.FIVE;
    public final static FrequencyBand BAND_SIX = FrequencyBand.SIX;

    // Band whose input drives the other bands when values are linked
    private final static FrequencyBand OVERRIDING_BAND = BAND_TWO;

    /**
     * Instance list despite the constant-style name; the constructor fills it with 0 to 9, and the
     * list cell renders 0 as the "none" text and others as a bracketed digit.
     */
    private final ObservableList<Integer> KEYBIND_OPTIONS_LIST = FXCollections.observableArrayList();

    /**
     * Fires when the cross label is clicked; listeners register through addCloseListener.
     */
    private final UpdateSupport closeLabelClickedSupport;
    /**
     * Bound to the color chooser built in initialize; its listener writes to the model only
     * outside updateFromModel.
     */
    private final ObjectProperty<Color> selectedColor;
    /**
     * Never null after construction: it starts with an empty placeholder model and setModel
     * ignores null, so code reading model.get() always has a target.
     */
    private final ObjectProperty<AttenuativeElementTypeSettingsModel<T>> model;

    @FXML
    private VBox rootPane;

    @FXML
    private Label titleLabel;

    @FXML
    private Label attenuationLabel;

    @FXML
    private Label advancedSettingsLabel;

    @FXML
    private Label typeLabel;

    @FXML
    private Pane colorComboBox;

    @FXML
    private TextField nameTextField;

    @FXML
    private Label upperEdgeLabel;

    @FXML
    private Label lowerEdgeLabel;

    @FXML
    private DisableableNumericTextField upperEdgeTextField;

    @FXML
    private DisableableNumericTextField lowerEdgeTextField;

    @FXML
    private Label thicknessUnitLabel;

    @FXML
    private DisableableNumericTextField thicknessTextField;

    @FXML
    private GridPane advancedSettingsPane;

    @FXML
    private Label warningIcon;

    @FXML
    private GridPane settingsContainer;

    @FXML
    private SwitchButton automaticWallHeightToggle;

    @FXML
    private LinkValuesToggleController linkAttenuationValuesToggleController;

    @FXML
    private LinkValuesToggleController linkReflectionValuesToggleController;

    @FXML
    private LinkValuesToggleController linkDiffractionValuesToggleController;

    /**
     * Per-band input lists injected by FXML; each field reports its band, and exactly the band-two
     * entry is treated as the overriding input when a row is linked.
     */
    @FXML
    private ObservableList<BandSpecificDisableableTextField> reflectionInputs;

    @FXML
    private ObservableList<BandSpecificDisableableTextField> diffractionInputs;

    @FXML
    private ObservableList<BandSpecificDisableableTextField> attenuationInputs;

    @FXML
    private VBox typeComboBoxBox;

    @FXML
    private Hyperlink addTypeLink;

    @FXML
    private Hyperlink removeTypeLink;

    @FXML
    public ComboBox<Integer> keybindOptionComboBox;

    @FXML
    public HBox preDefinedLengthLabelsBox;

    @FXML
    private Label preDefinedLengthUnitLabel;

    @FXML
    private DisableableNumericTextField preDefinedLengthTextField;

    /**
     * Created in setupTypeComboBoxModel; updateFromModel and the add, remove and duplicate-name
     * paths dereference it, so they assume that setup has run.
     */
    private AttenuativeElementTypeComboBox<T, E> typeComboBox;
    private AttenuativeElementTypeComboBoxModel<T, E> typeComboBoxModel;
    /**
     * True only for the duration of updateFromModel; guards the automatic toggle, color, keybind
     * and predefined-length listeners so that filling fields does not write values back into the
     * model.
     */
    private boolean updatingFromModel;

    /**
     * Runs before FXML injection, so it only prepares non-UI state; controls are touched first in
     * initialize.
     */
    public AttenuativeElementTypeSettingsController() {
        for (int i=0; i<10; i++) {
            KEYBIND_OPTIONS_LIST.add(i);
        }
        closeLabelClickedSupport = new UpdateSupport();
        selectedColor = new SimpleObjectProperty<>();
        // Placeholder model until a real type is selected; settingsContainer stays disabled until
        // setModel receives one.
        model = new SimpleObjectProperty<>(new EmptyAttenuativeElementSettingsModel());
    }

    /**
     * Setting the property triggers the listener from initialize, which reloads every field via
     * updateFromModel; the model-dependent nodes are enabled only once a real model arrives.
     */
    private void setModel(AttenuativeElementTypeSettingsModel<T> model) {
        if (model != null) {
            this.model.set(model);
            setDisableToModelDependentNodes(false);
        }
    }

    /**
     * Must be called after initialize, since it adds to injected containers. The field is assigned
     * before the selection listener or the initial setModel can run, because updateFromModel reads
     * typeComboBoxModel for the keybind and predefined length.
     */
    public void setupTypeComboBoxModel(AttenuativeElementTypeComboBoxModel<T, E> typeComboBoxModel) {
        typeComboBox = new AttenuativeElementTypeComboBox<>(typeComboBoxModel);
        this.typeComboBoxModel = typeComboBoxModel;
        typeComboBox.addSelectionPushUpdateListener(this::setModel);
        // Applies the selection that already exists at setup, since the listener only reports
        // later changes.
        typeComboBox.getSelectedTypeModel().ifPresent(this::setModel);
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER_LEFT);
        box.getChildren().add(typeComboBox);
        typeComboBoxBox.getChildren().add(box);
        // Removes the predefined-length label box and field from the grid for models that do not
        // support them; the field's focus listener stays attached.
        if (!typeComboBoxModel.supportsPredefinedLengths()) {
            settingsContainer.getChildren().removeAll(preDefinedLengthLabelsBox, preDefinedLengthTextField);
        }
        // Detaches the combo box from its model once the combo box leaves a scene, so a closed
        // panel no longer receives model updates.
        typeComboBox.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene == null && oldScene != null) {
                typeComboBox.unbindFromModel(typeComboBoxModel);
            }
        });
    }

    /**
     * Toggling managed together with visible lets the layout reclaim the pane's space when it is
     * hidden.
     */
    public void setAdvancedSettingsVisible(boolean visible) {
        advancedSettingsPane.setVisible(visible);
        advancedSettingsPane.setManaged(visible);
    }

    /**
     * Called by the FXML loader after injection. Model-dependent nodes start disabled until
     * setModel gets a real model.
     */
    @FXML
    private void initialize() {
        setDisableToModelDependentNodes(true);
        titleLabel.setText(titleLabel.getText().toUpperCase());
        advancedSettingsLabel.setText(advancedSettingsLabel.getText().toUpperCase());
        Pane pane = ColorChooser.createForJfx(selectedColor);
        colorComboBox.getChildren().add(pane);
        pane.getStyleClass().add("color-chooser");

        JavaFXStyle.styleComboBox(keybindOptionComboBox);
        keybindOptionComboBox.setItems(KEYBIND_OPTIONS_LIST);
        keybindOptionComboBox.setButtonCell(new OptionNumberKeyBindingListCell());
        keybindOptionComboBox.setCellFactory(x -> new OptionNumberKeyBindingListCell());

        // Null models are skipped, so fields keep their last shown values.
        model.addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                updateFromModel(newValue);
            }
        });
        bindChangesToModel();

        // Turning automatic on clears the upper edge and sets the lower edge to the minimum,
        // except while the fields are being loaded from the model.
        // Turning it off only re-enables the fields; the model keeps its values.
        automaticWallHeightToggle.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (!updatingFromModel) {
                    model.get().setUpperEdgeHeight(null);
                    model.get().setLowerEdgeHeight(LOWER_EDGE_MINIMUM_VALUE);
                }
                setPromptToHeightInputs();
            }
            upperEdgeTextField.setDisable(newValue);
            lowerEdgeTextField.setDisable(newValue);
        });

        // Each listener wraps a model setter; reflection and diffraction setters take the value
        // before the band, attenuation takes the band first.
        linkAttenuationValuesToggleController.selectedProperty().addListener(createLinkedListener(attenuationInputs,
                (s, band) -> model.get().setAttenuation(band, s)));
        linkReflectionValuesToggleController.selectedProperty().addListener(createLinkedListener(reflectionInputs,
                (s, band) -> model.get().setReflection(s, band)));
        linkDiffractionValuesToggleController.selectedProperty().addListener(createLinkedListener(diffractionInputs,
                (s, band) -> model.get().setDiffraction(s, band)));
        // Dropping the default label style class keeps the icon from getting standard label
        // styling.
        warningIcon.getStyleClass().remove("label");
        warningIcon.setGraphic(ThemeIcon.ALERT.getImageView(14.0));
    }

    /**
     * Covers the whole settings grid plus the add and remove links, which act on the selected
     * type.
     */
    private void setDisableToModelDependentNodes(boolean disable) {
        settingsContainer.setDisable(disable);
        addTypeLink.setDisable(disable);
        removeTypeLink.setDisable(disable);
    }

    /**
     * Removes every grid child whose row index equals the thickness field's, so the field's label
     * and unit label go with it; the field must have a row index set.
     */
    private void removeThickness() {
        Integer rowIndex = GridPane.getRowIndex(thicknessTextField);
        List<Node> list = settingsContainer.getChildren().stream()
                .filter(node -> rowIndex.equals(GridPane.getRowIndex(node)))
                .collect(Collectors.toList());
        settingsContainer.getChildren().removeAll(list);
    }

    /**
     * Area types have no thickness, so the whole thickness row is dropped from the grid.
     */
    public void setToAttenuationAreaMode() {
        removeThickness();
    }

    /**
     * Builds the listener for a link toggle. When switched on, band two's current text is copied
     * to the other bands and written to the model at once; after that, each band-two text change
     * is mirrored into the other fields and each band-two focus loss writes those bands to the
     * model. Switching off removes both listeners; the same listener instances are captured here,
     * so removal matches what was added.
     */
    private ChangeListener<? super Boolean> createLinkedListener(ObservableList<BandSpecificDisableableTextField> list,
            BiConsumer<String, FrequencyBand> consumer) {
        Runnable runnable = () -> overrideOtherBands(list, consumer);
        // Model writes for linked bands happen only on focus loss, matching the commit rule of
        // updateOnCommit; text changes alone only update the display.
        ChangeListener<Boolean> focusListener = (obs, oldValue, newValue) -> {
            if (!newValue) {
                runnable.run();
            }
        };
        ChangeListener<String> textListener = (obs, old, newValue) -> {
            setOverriddenValue(list);
        };
        return (observable, oldValue, newValue) -> {
            if (newValue) {
                runnable.run();
                bindToOverridingInput(list, textListener, focusListener);
            } else {
                unbindFromOverridingInput(list, textListener, focusListener);
            }
            // Only the non-driving fields are disabled while linked, leaving band two editable.
            list.stream()
                    .filter(isOverridingInput().negate())
                    .forEach(field -> field.setDisable(newValue));
        };
    }

    /**
     * Does nothing if the list has no band-two field.
     */
    private void bindToOverridingInput(ObservableList<BandSpecificDisableableTextField> list, ChangeListener<String> listener,
                                       ChangeListener<Boolean> listener1) {
        findOverridingInput(list).ifPresent(field -> {
            field.textProperty().addListener(listener);
            field.focusedProperty().addListener(listener1);
        });
    }

    private void unbindFromOverridingInput(ObservableList<BandSpecificDisableableTextField> list, ChangeListener<String> listener,
                                           ChangeListener<Boolean> listener1) {
        findOverridingInput(list).ifPresent(field -> {
            field.textProperty().removeListener(listener);
            field.focusedProperty().removeListener(listener1);
        });
    }

    /**
     * The first band-two field in the list, if any.
     */
    private Optional<BandSpecificDisableableTextField> findOverridingInput(ObservableList<BandSpecificDisableableTextField> list) {
        return list.stream().filter(isOverridingInput()).findFirst();
    }

    /**
     * Copies display text only; the model is updated later by overrideOtherBands on focus loss.
     */
    private void setOverriddenValue(ObservableList<BandSpecificDisableableTextField> list) {
        findOverridingInput(list)
                .ifPresent(field -> list.stream()
                        .filter(isOverridingInput().negate())
                        .forEach(field2 -> field2.setText(field.getText())));
    }

    private Predicate<? super BandSpecificDisableableTextField> isOverridingInput() {
        return field -> OVERRIDING_BAND.equals(field.getFrequencyBand());
    }

    /**
     * For each non-driving field, the band-two text replaces the field's text and is passed to the
     * consumer with that field's own band, e.g. band two holding "12" sets the five and six bands
     * of the model to "12".
     */
    private void overrideOtherBands(ObservableList<BandSpecificDisableableTextField> list,
            BiConsumer<String, FrequencyBand> consumer) {
        findOverridingInput(list)
                .ifPresent(field -> list.stream()
                        .filter(isOverridingInput().negate())
                        .forEach(field2 -> replaceAndForceToModel(field.getText(), field2,
                                s -> consumer.accept(s, field2.getFrequencyBand()))));
    }

    /**
     * Writes to the model directly, bypassing the validators in updateOnCommit, since the value
     * comes from the band-two field.
     */
    private void replaceAndForceToModel(String s, DisableableNumericTextField field, Consumer<String> consumer) {
        field.replaceText(s);
        consumer.accept(s);
    }

    /**
     * When more than one type is selected, no values are loaded and every input is disabled.
     * Otherwise fields are filled from the model, link toggles are selected when all bands share
     * one value, and inputs are re-enabled last so enableAllFields sees the final toggle states.
     */
    private void updateFromModel(AttenuativeElementTypeSettingsModel<T> model) {
        updatingFromModel = true;
        if (typeComboBox.getTypeComboBoxModel().getSelectedTypes().size() > 1) {
            disableAllFields();
        } else {
            String lengthUnitAbbreviation = model.getLengthUnitAbbreviation();
            nameTextField.setText(model.getName());
            thicknessTextField.replaceText(model.getWidthAsString());
            setUnitText(thicknessUnitLabel, lengthUnitAbbreviation);
            String upperEdgeHeightAsString = model.getUpperEdgeHeightAsString();
            setTextAndUnitPostFix(upperEdgeLabel, UPPER_EDGE_LABEL_TEXT, lengthUnitAbbreviation);
            String lowerEdgeHeightAsString = model.getLowerEdgeHeightAsString();
            setTextAndUnitPostFix(lowerEdgeLabel, LOWER_EDGE_LABEL_TEXT, lengthUnitAbbreviation);
            upperEdgeTextField.setText(upperEdgeHeightAsString);
            lowerEdgeTextField.replaceText(lowerEdgeHeightAsString);

            // Automatic wall height is inferred rather than stored: no upper edge plus a lower
            // edge of exactly the minimum string, e.g. "" and "0.0" in a locale with a dot
            // separator.
            boolean automatic = upperEdgeHeightAsString.isEmpty()
                    && LOWER_EDGE_MINIMUM_VALUE.equals(lowerEdgeHeightAsString);
            automaticWallHeightToggle.setSelected(automatic);
            if (automatic) {
                setPromptToHeightInputs();
            }

            boolean sameValueAcrossBands = isSameValueAcrossBands(attenuationInputs, model::getAttenuationAsString);

            attenuationInputs.forEach(field -> field.replaceText(model.getAttenuationAsString(field.getFrequencyBand())));
            // Selecting a link toggle here runs its listener, which writes band two's value to the
            // other bands of the model; since it is selected only when all bands already match,
            // those values stay the same.
            linkAttenuationValuesToggleController.setSelected(sameValueAcrossBands);
            boolean reflectionSameValue = isSameValueAcrossBands(reflectionInputs, model::getReflectionAsString);
            boolean diffractionSameValue = isSameValueAcrossBands(diffractionInputs, model::getDiffractionAsString);

            reflectionInputs.forEach(field -> field.replaceText(model.getReflectionAsString(field.getFrequencyBand())));
            diffractionInputs.forEach(field -> field.replaceText(model.getDiffractionAsString(field.getFrequencyBand())));
            linkReflectionValuesToggleController.setSelected(reflectionSameValue);
            linkDiffractionValuesToggleController.setSelected(diffractionSameValue);

            selectedColor.set(model.getTypeColor());

            // The keybind number lives in the combo box model per type, not in the settings model.
            keybindOptionComboBox.setValue(typeComboBoxModel.getTypeSubOptionNumber(model.getType()));

            setPreDefinedLengthTextFieldValueFromModel(model);
            setUnitText(preDefinedLengthUnitLabel, lengthUnitAbbreviation);
            enableAllFields();
        }
        updatingFromModel = false;
    }

    /**
     * The combo box model stores the predefined length in metres; it is converted into the model's
     * unit for display.
     */
    private void setPreDefinedLengthTextFieldValueFromModel(AttenuativeElementTypeSettingsModel<T> model) {
        double convertFromMeters = model.getLengthUnit().convertFromMeters(Length.metres(
                typeComboBoxModel.getTypePredefinedLength(model.getType())));
        preDefinedLengthTextField.setValue(convertFromMeters);
    }

    /**
     * Used whenever automatic height applies so the edge fields show no stored height.
     */
    private void setPromptToHeightInputs() {
        upperEdgeTextField.replaceText(null);
        lowerEdgeTextField.replaceText(null);
    }

    private void setUnitText(Label label, String unit) {
        label.setText(String.format(" (%s)", unit));
    }

    private void setTextAndUnitPostFix(Label label, String text, String unit) {
        label.setText(String.format("%s (%s)", text, unit));
    }

    /**
     * True only when mapping every band through the getter yields exactly one distinct value; an
     * empty list gives a count of 0 and so false. Example: "3.0", "3.0", "3.0" collapses to one
     * value and returns true.
     */
    private <V>  boolean isSameValueAcrossBands(ObservableList<BandSpecificDisableableTextField> list,
                                                Function<FrequencyBand, V> function) {
        return list.stream().map(BandSpecificDisableableTextField::getFrequencyBand)
                .map(function)
                .distinct()
                .count() == 1;
    }

    /**
     * Registers commit handlers for every text input plus the color, keybind and predefined-length
     * listeners. Inside these lambdas the parameter model is the settings model passed by
     * updateModel, while this.model is the property.
     */
    private void bindChangesToModel() {
        Predicate<String> predicate = doubleValidator();
        Predicate<String> anyText = s -> true;
        Predicate<String> nonBlank = s -> s != null && !s.isBlank();
        // Blank names are ignored and leave the text as typed. A changed name already used by
        // another type shows an error and restores the stored name.
        updateOnCommit(nameTextField, nonBlank, (s, model) -> {
            if (!model.getName().equals(s) && model.isNameAlreadyUsed(s)) {
                showDuplicatedTypeNameError();
                nameTextField.setText(model.getName());
            } else {
                model.setName(s);
            }
        });
        updateOnCommit(thicknessTextField, predicate, (s, model) -> model.setWidth(s));
        // Accepts any text here so the lambda can do its own check; the value is stored only if it
        // lies above the model's lower edge and within the maximum, otherwise the field is
        // restored from the model.
        updateOnCommit(upperEdgeTextField, anyText, (s, model) -> {
            double height = predicate.test(s) ? Double.parseDouble(s) : Double.NaN;
            double lowerEdgeHeight = model.getLowerEdgeHeight();
            boolean aboveLowerEdge = Double.isNaN(height) || Double.compare(height, lowerEdgeHeight) > 0;
            boolean withinMax = height <= this.model.get().getLengthUnit().getLengthUnitValue(
                    this.model.get().getLengthUnit(), WALL_EDGE_MAXIMUM_VALUE);
            if (aboveLowerEdge && withinMax) {
                model.setUpperEdgeHeight(s);
            } else {
                upperEdgeTextField.replaceText(model.getUpperEdgeHeightAsString());
            }
        });
        // Requires a parseable number. The value must be strictly below the upper edge, or any
        // value if there is no upper edge (NaN), and within the maximum; e.g. with an upper edge
        // of 3.0, entering 3.0 compares equal and is reverted.
        updateOnCommit(lowerEdgeTextField, predicate, (s, model) -> {
            double parseDouble = Double.parseDouble(s);
            double upperEdgeHeight = model.getUpperEdgeHeight();
            boolean belowUpperEdge = Double.isNaN(upperEdgeHeight) || Double.compare(parseDouble, upperEdgeHeight) < 0;
            boolean withinMax = parseDouble <= this.model.get().getLengthUnit().getLengthUnitValue(
                    this.model.get().getLengthUnit(), WALL_EDGE_MAXIMUM_VALUE);
            if (belowUpperEdge && withinMax) {
                model.setLowerEdgeHeight(s);
            } else {
                lowerEdgeTextField.replaceText(model.getLowerEdgeHeightAsString());
            }
        });

        // Each band field gets its own handler bound to that field's band.
        attenuationInputs.forEach(field -> updateOnCommit(field, predicate,
                (s, model) -> model.setAttenuation(field.getFrequencyBand(), s)));
        reflectionInputs.forEach(field -> updateOnCommit(field, predicate,
                (s, model) -> model.setReflection(s, field.getFrequencyBand())));
        diffractionInputs.forEach(field -> updateOnCommit(field, predicate,
                (s, model) -> model.setDiffraction(s, field.getFrequencyBand())));

        selectedColor.addListener((observable, oldValue, newValue) -> {
            if (!updatingFromModel) {
                model.get().setTypeColor(newValue);
            }
        });
        // After storing the number, the combo box items are refreshed so the new binding shows in
        // the type list.
        keybindOptionComboBox.setOnAction(event -> {
            if (!updatingFromModel) {
                int intValue = keybindOptionComboBox.getValue();
                typeComboBoxModel.setTypeSubOptionNumber(model.get().getType(), intValue);
                typeComboBox.refreshComboBoxItems();
            }
        });
        // Committed on focus loss only; empty text is left as is. A value in feet is converted to
        // metres before the check, e.g. 10 ft becomes about 3.05 m. Only values strictly between 0
        // and 100 metres are stored; anything else, or text that does not parse, restores the
        // field from the combo box model.
        preDefinedLengthTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue && !updatingFromModel) {
                String text = preDefinedLengthTextField.getText();
                if (!text.isEmpty()) {
                    try {
                        double parseDouble = Double.parseDouble(text);
                        LengthUnit lengthUnit = this.model.get().getLengthUnit();
                        double d = LengthUnit.METERS.equals(lengthUnit) ? parseDouble : Length.feets(parseDouble).toMetres();
                        if (d < 100 && d > 0) {
                            typeComboBoxModel.setTypePredefinedLength(model.get().getType(), d);
                        } else {
                            setPreDefinedLengthTextFieldValueFromModel(this.model.get());
                        }
                    } catch (NumberFormatException e) {
                        setPreDefinedLengthTextFieldValueFromModel(this.model.get());
                    }
                }
            }
        });
    }

    /**
     * Accepts any string that Double.valueOf can parse; null and unparseable text give false
     * instead of throwing.
     */
    private Predicate<String> doubleValidator() {
        return s -> {
            try {
                if (s == null) {
                    return false;
                }
                Double.valueOf(s);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        };
    }

    /**
     * Commits on focus loss; Enter moves focus to the root pane, which causes that focus loss. The
     * key handler replaces any earlier onKeyPressed handler on the field.
     */
    private void updateOnCommit(TextField field, Predicate<String> predicate,
            BiConsumer<String, AttenuativeElementTypeSettingsModel<?>> consumer) {
        field.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                updateModel(field, predicate, consumer);
            }
        });
        field.setOnKeyPressed(event -> {
            if (KeyCode.ENTER.equals(event.getCode())) {
                rootPane.requestFocus();
            }
        });
    }

    /**
     * The consumer always gets the current model from the property at commit time, not the one
     * shown when the listener was registered.
     */
    private void updateModel(TextField field, Predicate<String> predicate,
            BiConsumer<String, AttenuativeElementTypeSettingsModel<?>> consumer) {
        if (predicate.test(field.getText())) {
            consumer.accept(field.getText(), model.get());
        }
    }

    /**
     * Title and text come from the combo box model, so each type family supplies its own wording;
     * the alert is shown in the window that holds this panel.
     */
    private void showDuplicatedTypeNameError() {
        String duplicateNameErrorTitle = typeComboBox.getTypeComboBoxModel().getDuplicateNameErrorTitle();
        String duplicateNameErrorText = typeComboBox.getTypeComboBoxModel().getDuplicateNameErrorText();
        ContextAlert alert = AlertUtil.createAlert(AlertType.ERROR,
                Optional.of(duplicateNameErrorTitle), duplicateNameErrorText);
        WindowContext.getWindowParentForNode(rootPane).showAlert(alert);
    }

    @FXML
    private void crossLabelClicked() {
        // Notifies every listener registered through addCloseListener.
        closeLabelClickedSupport.stateUpdated();
    }

    @FXML
    private void addNewTypeClicked() {
        typeComboBox.addNewTypeClicked();
    }

    @FXML
    private void removeTypeClicked() {
        typeComboBox.removeTypeClicked();
    }

    public void addCloseListener(UpdateListener listener) {
        closeLabelClickedSupport.addUpdateListener(listener);
    }

    /**
     * Selecting the automatic toggle here leaves the model's edge heights unchanged, because this
     * runs while the fields are being loaded from the model.
     */
    private void disableAllFields() {
        nameTextField.setDisable(true);
        thicknessTextField.setDisable(true);
        upperEdgeTextField.setDisable(true);
        lowerEdgeTextField.setDisable(true);
        automaticWallHeightToggle.setSelected(true);
        automaticWallHeightToggle.setDisable(true);
        attenuationInputs.forEach(field -> field.setDisable(true));
        linkAttenuationValuesToggleController.setDisable(true);
        colorComboBox.setDisable(true);
        reflectionInputs.forEach(field -> field.setDisable(true));
        diffractionInputs.forEach(field -> field.setDisable(true));
        linkReflectionValuesToggleController.setDisable(true);
        linkDiffractionValuesToggleController.setDisable(true);
        keybindOptionComboBox.setDisable(true);
        preDefinedLengthTextField.setDisable(true);
    }

    /**
     * Undoes disableAllFields once a single type is shown. The edge fields stay disabled while the
     * automatic toggle is on, and a linked row keeps all but its band-two field disabled.
     */
    private void enableAllFields() {
        nameTextField.setDisable(false);
        thicknessTextField.setDisable(false);
        upperEdgeTextField.setDisable(automaticWallHeightToggle.isSelected());
        lowerEdgeTextField.setDisable(automaticWallHeightToggle.isSelected());
        automaticWallHeightToggle.setDisable(false);
        attenuationInputs.forEach(field -> field.setDisable(
                linkAttenuationValuesToggleController.isSelected() && !isOverridingInput().test(field)));
        linkAttenuationValuesToggleController.setDisable(false);
        colorComboBox.setDisable(false);
        reflectionInputs.forEach(field -> field.setDisable(
                linkReflectionValuesToggleController.isSelected() && !isOverridingInput().test(field)));
        diffractionInputs.forEach(field -> field.setDisable(
                linkDiffractionValuesToggleController.isSelected() && !isOverridingInput().test(field)));
        linkReflectionValuesToggleController.setDisable(false);
        linkDiffractionValuesToggleController.setDisable(false);
        keybindOptionComboBox.setDisable(false);
        preDefinedLengthTextField.setDisable(false);
    }

    /**
     * Renders keybind numbers for both the button and the dropdown; 0 means no binding.
     */
    public static class OptionNumberKeyBindingListCell extends ListCell<Integer> {

        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);
            setGraphic(null);
            if (item != null && !empty) {
                setText(item == 0 ? NONE_TEXT : String.format("[%d]", item));
            }
            // Alignment is set on every update, including empty cells.
            setAlignment(Pos.CENTER);
        }
    }
}
