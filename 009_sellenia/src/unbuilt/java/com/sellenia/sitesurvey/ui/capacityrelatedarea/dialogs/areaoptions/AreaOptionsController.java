/*
 * Drives the pane that edits one user-defined area held in AreaOptionsModel: its name, color,
 * coverage requirement and list of device items. FXMLLoader first calls initialize, which only
 * localizes labels; initComponentData must then run before any other use, since it stores the
 * model, wires each control to write its changes back into the area, builds one row per item and
 * fills the summary label. Requirement changes go through the CommandHistory, name changes report
 * through the dirty listener, and color changes are written straight into the area. The string
 * from captureValues taken at the end of setup is kept as prevText, so a caller can compare
 * getPrevText with a later captureValues.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.DoubleExpression;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AreaOptionsController {

    private static final Logger LOGGER = LoggerFactory.getLogger( AreaOptionsController.class );

    /**
     * The path is resolved against AreaItemRowController's class, so the row FXML must sit in that
     * class's package.
     */
    private static final URL AREA_ITEM_ROW_FXML = AreaItemRowController.class.getResource( "AreaItemRowView.fxml" );
    private static final Insets SETTINGS_PADDING = new Insets( 10 );
    public static final Insets LABEL_LEFT_PADDING = new Insets( 0, 0, 0, 10 );

    /**
     * Empty until initComponentData stores the first captureValues result.
     */
    private String prevText = "";

    @FXML
    private Label areaOptionsProfileLabel;
    @FXML
    private TextField areaOptionsTextField;
    @FXML
    private Label coverageProfileLabel;
    @FXML
    private ComboBox<Object> coverageProfileCombobox;
    @FXML
    private HBox devicesPane;
    @FXML
    private Label totalLabel;
    @FXML
    private Button addDevicesButton;
    @FXML
    private VBox itemsContentBox;
    @FXML
    private ScrollPane itemsScrollPane;
    @FXML
    private VBox itemsBox;
    @FXML
    private ComboBox<Color> areaColorCombobox;

    /**
     * These three are null until initComponentData sets them, so nothing that reads the model may
     * run from initialize.
     */
    private AreaOptionsModel model;
    private WindowContext parent;
    private CommandHistory commandExecutor;

    @FXML
    private void initialize() {
        localizeLabels();
    }

    private void localizeLabels() {
        areaOptionsProfileLabel.setText( Messages.getString( "AreaOptionsView.NameLabel" ) );
        coverageProfileLabel.setText( Messages.getString( "AreaOptionsView.CoverageProfileLabel" ) );
        addDevicesButton.setText( Messages.getString( "AreaOptionsView.AddDevices" ) );
    }

    public void initComponentData( AreaOptionsModel model, WindowContext parent, CommandHistory commandHistory, UpdateListener setIsDirty ) {
        this.model = model;
        this.parent = parent;
        this.commandExecutor = commandHistory;

        // Each init step sets its control's starting value before attaching its listener. The
        // initial text, color or requirement therefore does not count as a user edit, except where
        // the stored value is not among the choices.
        initProfileNameField( setIsDirty );
        initAreaColorPicker();
        initCoverageCombobox();

        initAddDevicesButton();

        initStyling();

        refreshItems();

        // This runs after the coverage combobox has its value, because captureValues reads that
        // value.
        prevText = captureValues();

        updateTotalClientsLabel();
    }

    private void initStyling() {
        areaOptionsProfileLabel.setPadding( LABEL_LEFT_PADDING );
        coverageProfileLabel.setPadding( LABEL_LEFT_PADDING );
        JavaFXStyle.styleLabel( totalLabel );
        JavaFXStyle.styleComboBox( coverageProfileCombobox );
        JavaFXStyle.styleComboBox( areaColorCombobox );

        JavaFXStyle.styleTextField( areaOptionsTextField );

        JavaFXStyle.styleButton( addDevicesButton, false, "font-color-header" );

        devicesPane.setPadding( SETTINGS_PADDING );

        LayoutUtil.bindPaneWidth( itemsScrollPane, itemsContentBox.widthProperty() );
        // Horizontal scrolling is off; instead the items box width is bound to the scroll pane's
        // width just below.
        itemsScrollPane.setHbarPolicy( ScrollBarPolicy.NEVER );

        LayoutUtil.bindPaneWidth( itemsBox, itemsScrollPane.widthProperty() );
    }

    private void initAreaColorPicker() {
        areaColorCombobox.getItems().addAll( new ArrayList<>( model.getAreaColorMap().keySet() ) );
        areaColorCombobox.setCellFactory( AbstractAreaDialogController.createAreaColorComboboxListViewCallback( model.getAreaColorMap() ) );

        areaColorCombobox.setButtonCell( AbstractAreaDialogController.createAreaColorComboboxListCellStyleChangeListener( model.getAreaColorMap() ) );

        areaColorCombobox.getSelectionModel().selectedItemProperty()
                .addListener( createAreaColorComboboxChangeListener() );

        // Color.web throws IllegalArgumentException if the stored string cannot be parsed. The
        // listener is already attached here, so selecting a color whose hex form differs from the
        // stored string writes that hex form back into the area.
        Color color = Color.web( model.getCurrentCapacityArea().get().getColor() );
        if ( model.getAreaColorMap().containsKey( color ) ) {
            areaColorCombobox.setValue( color );
        }
        else {
            // With an unknown color, the first key in insertion order (the default color) is
            // chosen and written into the area. The model always fills the map, so next() has an
            // element.
            areaColorCombobox.setValue( model.getAreaColorMap().keySet().iterator().next() );
        }
    }

    private ChangeListener<Color> createAreaColorComboboxChangeListener() {
        return ( observable, oldValue, newValue ) -> {
            // The comparison is on the hex string form, and this write is neither recorded in the
            // command history nor reported as dirty.
            if ( newValue != null && !model.getCurrentCapacityArea().get().getColor().equals( ColorUtils.toRGBHexString( newValue ) ) ) {
                model.getCurrentCapacityArea().get().setColor( ColorUtils.toRGBHexString( newValue ) );
            }
        };
    }

    private void initCoverageCombobox() {
        // Content and selection are set before the listener is attached, so the initial selection
        // records no command.
        updateCoverageRequirementComboboxContent();
        coverageProfileCombobox.setCellFactory( AbstractAreaDialogController.createProfileComboboxListViewCallback( true ) );
        coverageProfileCombobox.getSelectionModel().selectedItemProperty()
                .addListener( createCoverageRequirementComboboxChangeListener() );
    }

    private ChangeListener<Object> createCoverageRequirementComboboxChangeListener() {
        return ( observable, oldValue, newValue ) -> {
            if ( newValue instanceof Requirement ) {
                // The placeholder is found by equals against the model's single instance.
                if ( newValue.equals( model.getDummyConfigureRequirementItem() ) ) {
                    // The configure entry only opens the editor, so restore a real selection first
                    if ( oldValue instanceof Requirement ) {
                        // This setValue re-enters the listener with the old requirement, which is
                        // not the placeholder, so it records a command only if that requirement
                        // differs from the area's.
                        coverageProfileCombobox.setValue( oldValue );
                    }
                    else if ( model.getRequirementProfileList().size() > 1 ) {
                        coverageProfileCombobox.setValue( model.getRequirementProfileList().get( 0 ) );
                    }

                    openCoverageRequirementsEditorDialog();
                }
                else if ( !model.getCurrentCapacityArea().get().getRequirement().equals( newValue ) ) {

                    // The change is wrapped in a command and passed to the command history rather
                    // than set on the area directly.
                    try {
                        this.commandExecutor.executeAndRecord(
                                new AtomicOperationCommand(
                                        () -> this.model.getCurrentCapacityArea().get().setRequirement( (Requirement) newValue ) ) );
                    }
                    catch ( CommandException e ) {
                        // On failure the error is only logged; the combobox keeps the new value
                        // even though the area may still hold the old requirement.
                        LOGGER.error( "Error changing area requirement", e );
                    }
                }
            }
        };
    }

    /**
     * Items are appended, so a caller that refreshes must clear the combobox first. The
     * placeholder always goes last.
     */
    private void updateCoverageRequirementComboboxContent() {
        coverageProfileCombobox.getItems().addAll( model.getRequirementProfileList() );
        coverageProfileCombobox.getItems().add( model.getDummyConfigureRequirementItem() );

        if ( model.getRequirementProfileList().contains( model.getCurrentCapacityArea().get().getRequirement() ) ) {
            coverageProfileCombobox.setValue( model.getCurrentCapacityArea().get().getRequirement() );
        }
        else {
            // get(0) throws IndexOutOfBoundsException on an empty list. When the listener is
            // attached (on refresh) and the area's requirement is missing from the list, this
            // selection records a command that changes the area's requirement to the first
            // profile.
            coverageProfileCombobox.setValue( model.getRequirementProfileList().get( 0 ) );
        }
    }

    private void openCoverageRequirementsEditorDialog() {
        // The editor gets the area, its current requirement and the model's shared requirement
        // list, plus the same command history.
        CoverageRequirementModel localModle =
                new CoverageRequirementModel( model.getCapacityRelatedAreaService(), model.getRequirementsService(),
                        Optional.of( model.getCurrentCapacityArea().get() ),
                        model.getCurrentCapacityArea().get().getRequirement(), model.getRequirementProfileList() );

        CoverageRequirementView dialog = new CoverageRequirementView( this.parent, localModle, createCoverageRequirementDialogClosedListener(),
                Optional.empty(), Optional.empty(), commandExecutor );
        dialog.setVisible( true );
    }

    private Optional<UpdateListener> createCoverageRequirementDialogClosedListener() {
        return Optional.of( ( new UpdateListener() {
            @Override
            public void stateUpdated() {
                // The list is the model's own observable list, so it is refilled in place from the
                // service rather than replaced.
                model.getRequirementProfileList().clear();
                model.getRequirementProfileList().addAll( model.getRequirementsService().listRequirements() );
                coverageProfileCombobox.getItems().clear();
                updateCoverageRequirementComboboxContent();
            }
        } ) );
    }

    /**
     * Every text change writes the name into the area and calls setIsDirty. The equals check skips
     * the write when the text already matches.
     */
    private void initProfileNameField( UpdateListener setIsDirty ) {
        areaOptionsTextField.setText( model.getCurrentCapacityArea().get().getName() );
        areaOptionsTextField.textProperty().addListener( ( ChangeListener<String> ) (
                observable, oldValue, newValue ) -> {
            if ( !model.getCurrentCapacityArea().get().getName().equals( newValue ) ) {
                model.getCurrentCapacityArea().get().setName( newValue );
                setIsDirty.stateUpdated();
            }
        } );
    }

    private void initAddDevicesButton() {
        addDevicesButton.setOnAction( ( event ) -> {
            // The new item is registered in the repository before being attached to the area, and
            // then all rows are rebuilt.
            UserDefinedAreaItem item = model.getCapacityRelatedAreaService().createDefaultUserDefinedAreaItem();
            model.getCapacityRelatedAreaService().getUserDefinedAreaItemRepository().add( item );
            model.getCurrentCapacityArea().get().addUserDefinedAreaItem( item );
            refreshAreaItems();
        } );
    }

    /**
     * Also handed to each row, so a row can trigger a full rebuild, for example after it changes
     * the item list.
     */
    private void refreshAreaItems() {
        refreshItems();
        updateTotalClientsLabel();
    }

    /**
     * All rows are dropped and rebuilt, each with its own FXML load, so row controllers do not
     * survive a refresh.
     */
    private void refreshItems() {
        this.itemsBox.getChildren().clear();

        if ( !model.getCurrentCapacityArea().get().listUserDefinedAreaItems().isEmpty() ) {
            for ( UserDefinedAreaItem item : model.getCurrentCapacityArea().get().listUserDefinedAreaItems() ) {
                FXViewAndController controller = UIUtil.loadView( AREA_ITEM_ROW_FXML );
                AreaItemRowController areaItemRowController = ( AreaItemRowController ) controller.getController();
                UpdateListener totalClientsUpdateListener = this::updateTotalClientsLabel;
                UpdateListener refreshAreaItemsListener = this::refreshAreaItems;
                areaItemRowController
                        .initComponentData( model, item, refreshAreaItemsListener, totalClientsUpdateListener, this.parent );
                areaItemRowController.setWidthListening( itemsBox.widthProperty() );
                itemsBox.getChildren().add( controller.getNode() );
            }
        }
    }

    /**
     * Devices are summed, and the bitrate is each item's device count times its per-device Mbps.
     * For example, 10 devices at 1.5 and 4 at 2.0 give a count of 14 and a total of 23.0 before
     * rounding.
     */
    private void updateTotalClientsLabel() {
        int numberOfDevices = 0;
        double totalTotalBitRate = 0;

        for ( UserDefinedAreaItem item : model.getCurrentCapacityArea().get().listUserDefinedAreaItems() ) {
            final int singleNumberOfDevice = item.getNumberOfDevices();
            numberOfDevices += singleNumberOfDevice;
            double bitrate = item.getUsageProfile().calculateTotalBitRateMbpsForAllApplications();
            totalTotalBitRate += singleNumberOfDevice * bitrate;
        }

        String value;

        // A count of zero, whether there are no items or every item has zero devices, shows the
        // no-requirements text instead of the totals.
        if ( numberOfDevices > 0 ) {
            double rounded = BasicMathUtils.roundValue( totalTotalBitRate );
            value =
                    Messages.getString( "AreaOptionsView.TotalLabel" ).replace( "${count}", Integer.toString( numberOfDevices ) )
                            .replace( "${value}", Double.toString( rounded ) );
        }
        else {
            value = Messages.getString( "AreaOptionsView.NoCapacityRequirementsSetText" );
        }

        totalLabel.setText( value );
    }

    /**
     * Builds the same summary text as the label, then "#", the items' device-profile display names
     * joined with no separator, another "#", and the combobox value's toString. Two items named A
     * and B give "<summary>#AB#<requirement>". The area name and color are not part of it.
     */
    public String captureValues() {
        String result = "";
        int numberOfDevices = 0;
        double totalTotalBitRate = 0;

        StringBuilder resultBuilder = new StringBuilder();

        for ( UserDefinedAreaItem item : model.getCurrentCapacityArea().get().listUserDefinedAreaItems() ) {
            final int singleNumberOfDevice = item.getNumberOfDevices();
            numberOfDevices += singleNumberOfDevice;
            double bitrate = item.getUsageProfile().calculateTotalBitRateMbpsForAllApplications();
            totalTotalBitRate += singleNumberOfDevice * bitrate;
            resultBuilder.append( item.getDeviceProfile().getDisplayName() );
        }
        if ( numberOfDevices > 0 ) {
            double rounded = BasicMathUtils.roundValue( totalTotalBitRate );
            result =
                    Messages.getString( "AreaOptionsView.TotalLabel" ).replace( "${count}", Integer.toString( numberOfDevices ) )
                            .replace( "${value}", Double.toString( rounded ) );
        }
        else {
            result = Messages.getString( "AreaOptionsView.NoCapacityRequirementsSetText" );
        }
        // A null combobox value is concatenated as the text "null".
        result += "#" + resultBuilder + "#" + coverageProfileCombobox.getValue();
        return result;
    }

    public String getPrevText() {
        return prevText;
    }

    /**
     * The content box follows the given width while its height is left unbound, and the devices
     * pane then follows the content box.
     */
    public void setWidthListening( DoubleExpression width ) {
        LayoutUtil.bindPaneSize( itemsContentBox, width, null );
        LayoutUtil.usePrefSize( devicesPane );
        LayoutUtil.bindPaneWidth( devicesPane, itemsContentBox.widthProperty() );
    }
}
