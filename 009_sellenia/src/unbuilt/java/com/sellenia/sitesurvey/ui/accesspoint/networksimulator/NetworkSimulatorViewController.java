/*
 * JavaFX controller for the network simulator page, wired by FXML and holding the shared
 * NetworkSimulatorModel. initialize fills localized texts and styles and binds column widths to
 * the grid width. It then sets up the height editor, the automatic-height switch and the channel
 * width box. Last, it adds one row per transition unit, with a source and a target searchable
 * combo box. User choices go straight into the model: the switch, the bandwidth box, and both
 * combos, which are also kept in step with the units' properties in the other direction. Rows are
 * built once from the units present when initialize runs, so the model must already be
 * initialized.
 */
package com.sellenia.sitesurvey.ui.accesspoint.networksimulator;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.accesspoint.AbstractSimulatedRadio;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.length.LengthEditorFX;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Length;
import com.sellenia.support.LengthUnitSetting;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextFlow;
import javafx.util.StringConverter;

public class NetworkSimulatorViewController {

    private static final String BULLET_CHARACTER = "\u2022";
    private static final double GRID_HGAP = 20.0;
    /**
     * Preferred width given to each transition combo box node; the bound column widths can still
     * differ from it.
     */
    private static final double COLUMN_WIDTH = 250;

    @FXML
    private StackPane rootPane;
    @FXML
    private TextFlow infoText;

    @FXML
    private Label gettingStartedHeader;

    @FXML
    private Label gettingStartedText1;
    @FXML
    private Label gettingStartedText2;
    @FXML
    private Label gettingStartedText3;
    @FXML
    private Label gettingStartedText4;
    @FXML
    private Label gettingStartedText5;

    @FXML
    private GridPane gridPane;

    @FXML
    private Label currentAccessPointModelLabel;

    @FXML
    private Label targetAccessPointModelLabel;

    @FXML
    private ScrollPane transitionScrollPane;

    @FXML
    private GridPane transitionsPane;

    @FXML
    private Label automaticHeightLabel;
    @FXML
    private SwitchButton automaticHeightSwitch;
    @FXML
    private Label apHeightLabel;
    @FXML
    private TextField apHeightTextField;
    @FXML
    private Label apHeightLengthUnitLabel;

    @FXML
    private Label channelWidthLabel;
    @FXML
    private ComboBox<ChannelBandwidth> channelWidthBox;

    /**
     * Holds the editor that links the height text field to the model's height holder.
     */
    private LengthEditorFX apHeightTextFieldController;

    private final LengthUnitSetting lengthUnitSelection;
    private final NetworkSimulatorModel networkSimulatorModel;
    private final SystemSettings systemSettings;

    public NetworkSimulatorViewController(LengthUnitSetting lengthUnitSelection, NetworkSimulatorModel networkSimulatorModel, SystemSettings systemSettings) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.networkSimulatorModel = networkSimulatorModel;
        this.systemSettings = systemSettings;
    }

    @FXML
    private void initialize() {
        // The style classes are cleared before formatting, so the inline fills passed to
        // formatEmphasizedText give the text its look.
        infoText.getStyleClass().clear();
        UIUtil.formatEmphasizedText(infoText,
                Messages.getString("NetworkSimulatorView.InfoText"),
                "-fx-fill: -text-color", "-fx-fill: -text-color; -fx-font-weight: bold");

        gettingStartedHeader.setText(Messages.getString("NetworkSimulatorView.GettingStartedHeader") + ":");
        gettingStartedText1.setText(BULLET_CHARACTER + " " + Messages.getString("NetworkSimulatorView.GettingStartedText1"));
        gettingStartedText2.setText(BULLET_CHARACTER + " " + Messages.getString("NetworkSimulatorView.GettingStartedText2"));
        gettingStartedText3.setText(BULLET_CHARACTER + " " + Messages.getString("NetworkSimulatorView.GettingStartedText3"));
        gettingStartedText4.setText(BULLET_CHARACTER + " " + Messages.getString("NetworkSimulatorView.GettingStartedText4"));
        gettingStartedText5.setText(BULLET_CHARACTER + " " + Messages.getString("NetworkSimulatorView.GettingStartedText5"));

        currentAccessPointModelLabel.setText(Messages.getString("NetworkSimulatorView.CurrentAccessPoint").toUpperCase());
        targetAccessPointModelLabel.setText(Messages.getString("NetworkSimulatorView.TargetAccessPoint").toUpperCase());
        automaticHeightLabel.setText(Messages.getString("NetworkSimulatorView.AutomaticApHeight"));
        apHeightLabel.setText(Messages.getString("NetworkSimulatorView.ApHeight"));
        channelWidthLabel.setText(Messages.getString("NetworkSimulatorView.ChannelWidth"));

        JavaFXStyle.setStyleClass(gettingStartedHeader.getStyleClass(),
                "font-color-secondary-accent");

        JavaFXStyle.styleLabel(gettingStartedText1);
        JavaFXStyle.styleLabel(gettingStartedText2);
        JavaFXStyle.styleLabel(gettingStartedText3);
        JavaFXStyle.styleLabel(gettingStartedText4);
        JavaFXStyle.styleLabel(gettingStartedText5);

        JavaFXStyle.setStyleClass(currentAccessPointModelLabel.getStyleClass(),
                "font-color-secondary-accent");

        JavaFXStyle.setStyleClass(targetAccessPointModelLabel.getStyleClass(),
                "font-color-secondary-accent");

        JavaFXStyle.styleLabel(automaticHeightLabel);
        JavaFXStyle.styleLabel(apHeightLabel);
        JavaFXStyle.styleLabel(channelWidthLabel);
        JavaFXStyle.styleComboBox(channelWidthBox);

        // Splits the grid width minus the 20 px gap in half; a 820 px wide grid gives each column
        // 400 px. The same binding drives both grids, so the transition columns line up with the
        // header columns.
        DoubleBinding columnWidthBinding = gridPane.widthProperty().subtract(GRID_HGAP).divide(2.0);

        // Both grids must declare at least two column constraints in FXML; get(0) and get(1) throw
        // otherwise.
        gridPane
                .getColumnConstraints()
                .get(0)
                .prefWidthProperty()
                .bind(columnWidthBinding);

        gridPane
                .getColumnConstraints()
                .get(1)
                .prefWidthProperty()
                .bind(columnWidthBinding);

        // The parent must be a Pane for this cast. Since the content follows the parent's width, a
        // horizontal scroll bar is never needed.
        transitionScrollPane
                .prefWidthProperty()
                .bind(((Pane) transitionScrollPane.getParent()).widthProperty());

        transitionScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        transitionsPane
                .prefWidthProperty()
                .bind(((Pane) transitionScrollPane.getParent()).widthProperty());

        transitionsPane
                .getColumnConstraints()
                .get(0)
                .prefWidthProperty()
                .bind(columnWidthBinding);

        transitionsPane
                .getColumnConstraints()
                .get(1)
                .prefWidthProperty()
                .bind(columnWidthBinding);

        // The height field is set up before the switch, since the switch's first call changes that
        // field's visibility.
        initApHeightTextField();
        initAutomaticApHeightSwitch();
        initBandwidthBox();

        populateAccessPointOptions();
    }

    private void initAutomaticApHeightSwitch() {
        // Copies the model's value into the switch (true by default). The direct call below is
        // needed because the listener fires only on later changes, so the field's visibility would
        // otherwise not match the initial state.
        automaticHeightSwitch.setSelected(networkSimulatorModel.getUseAutomaticHeightProperty().get());
        automaticHeightSwitch.selectedProperty()
                .addListener((observable, oldValue, newValue) -> automaticApHeightChanged());
        automaticApHeightChanged();

    }

    private void initApHeightTextField() {
        JavaFXStyle.styleTextField(apHeightTextField);
        JavaFXStyle.styleLabel(apHeightLengthUnitLabel);
        // The editor writes the entered length into the model's height holder and shows units from
        // the length unit setting. It also receives a 100 m length.
        apHeightTextFieldController = new LengthEditorFX(apHeightTextField,
                apHeightLengthUnitLabel,
                lengthUnitSelection,
                networkSimulatorModel.getDefaultAccessPointHeightProperty(),
                Length.metres(100.0));

        // Shows the same default height the model's holder starts with.
        apHeightTextFieldController.setLength(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
    }

    /**
     * BW_80 is selected before the listener is added, so this first selection does not write to
     * the model, which already starts at BW_80.
     */
    private void initBandwidthBox() {
        ChannelBandwidth.KNOWN_VALUES.forEach(channelBandwidth -> channelWidthBox.getItems()
                .add(channelBandwidth));
        channelWidthBox.getSelectionModel()
                .select(ChannelBandwidth.BW_80);
        channelWidthBox.setConverter(new StringConverter<ChannelBandwidth>() {
            @Override
            public String toString(ChannelBandwidth object) {
                return object.getBandwidthName();
            }

            @Override
            public ChannelBandwidth fromString(String string) {
                return null;
            }
        });
        channelWidthBox.getSelectionModel()
                .selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> networkSimulatorModel.setChannelBandwidth(newValue));
    }

    /**
     * The height label, field and unit label are shown only when automatic height is off.
     */
    private void automaticApHeightChanged() {
        networkSimulatorModel.setUseAutomaticHeight(automaticHeightSwitch.isSelected());
        apHeightLabel.setVisible(!automaticHeightSwitch.isSelected());
        apHeightTextField.setVisible(!automaticHeightSwitch.isSelected());
        apHeightLengthUnitLabel.setVisible(!automaticHeightSwitch.isSelected());
    }

    /**
     * Each unit gets the next grid row, starting at 0, in the order the model's list holds them.
     */
    private void populateAccessPointOptions() {
        int row = 0;

        for (AccessPointTransitionUnitModel transitionUnitModel : networkSimulatorModel.getTransitionUnitModelsForView()) {
            addTransitionToPane(transitionUnitModel, row++);
        }
    }

    private void addTransitionToPane(AccessPointTransitionUnitModel transitionUnitModel, int row) {
        SearchableComboBox<AccessPointTransitionSelection> representativeApSelectionBox = createTransitionApTypeSelectionComboBox(transitionUnitModel.getRepresentativeAccessPointSelectionProperty(), transitionUnitModel.getRepresentativeAccessPointSelectionList(), true);
        SearchableComboBox<AccessPointTransitionSelection> targetApSelection = createTransitionApTypeSelectionComboBox(transitionUnitModel.getTargetAccessPointSelectionProperty(), transitionUnitModel.getTargetAccessPointSelectionList(), false);

        representativeApSelectionBox.getNode().setPrefWidth(COLUMN_WIDTH);
        targetApSelection.getNode().setPrefWidth(COLUMN_WIDTH);

        // The target combo is disabled until the unit reports a valid representative. The direct
        // call sets the initial state, because the listener reacts only to changes.
        transitionUnitModel.getValidRepresentativeProperty().addListener((observable, oldValue, newValue) -> updateValidSelectionState(transitionUnitModel, targetApSelection));
        updateValidSelectionState(transitionUnitModel, targetApSelection);

        // Source goes in column 0 and target in column 1, under the matching header labels.
        transitionsPane.add(representativeApSelectionBox.getNode(), 0, row);
        transitionsPane.add(targetApSelection.getNode(), 1, row);
    }

    private void updateValidSelectionState(AccessPointTransitionUnitModel transitionUnitModel, SearchableComboBox<AccessPointTransitionSelection> targetApSelection) {
        targetApSelection.getNode().setDisable(!transitionUnitModel.getValidRepresentativeProperty().get());
    }

    /**
     * Builds a searchable combo over the given selection list, seeded with the property's current
     * value. The settings key differs for the source and target sides so each keeps its own stored
     * state.
     */
    private SearchableComboBox<AccessPointTransitionSelection>
    createTransitionApTypeSelectionComboBox(ObjectProperty<AccessPointTransitionSelection> selectedTransitionProperty,
                                            ObservableList<AccessPointTransitionSelection> accessPointTransitionSelections,
                                            boolean isRepresentative) {
        BaseObjectSelection<AccessPointTransitionSelection> selection = new BaseObjectSelection<>(accessPointTransitionSelections,
                selectedTransitionProperty.get());

        ObjectSelectionSearchableComboBoxData<AccessPointTransitionSelection> comboBoxData = new ObjectSelectionSearchableComboBoxData<>(selection, systemSettings,
                isRepresentative ? "NetworkSimulatorSourceApType" : "NetworkSimulatorTargetApType");

        SearchableComboBox<AccessPointTransitionSelection> comboBox = SearchableComboBox.create(new SearchableComboBoxModel<>(comboBoxData),
                332, 0);

        comboBox.getNode();

        // These two listeners keep the combo selection and the unit property in step both ways: a
        // pick in the combo sets the property, and a model change to the property reselects the
        // combo.
        selection.addSelectionUpdateListener(() -> selectedTransitionProperty.set(selection.getSelectedObject()));
        selectedTransitionProperty.addListener((observable, oldValue, newValue) -> selection.select(newValue));

        return comboBox;
    }
}
