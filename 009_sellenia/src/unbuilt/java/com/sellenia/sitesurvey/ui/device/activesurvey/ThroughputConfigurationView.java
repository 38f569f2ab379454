/*
 * Builds a throughput-test configuration form on top of AbstractConfigurationView and keeps it in
 * step with a ThroughputConfigurationModel. The constructor creates every control once, passes
 * each its model property, and pairs it with an ActiveSurveyErrorNode that reads a fixed key from
 * model.getErrors(). doLayout rebuilds the grid from scratch and shows either the TCP or the UDP
 * set of controls, depending on the current protocol. Listeners on the mode and protocol
 * properties call doLayout again whenever either changes. A help icon, supplied through
 * overlayNode, opens a help page in the system browser.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.support.ProductConfig;

import java.awt.Desktop;
import java.awt.Dimension;

import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
class ThroughputConfigurationView extends AbstractConfigurationView {

    /**
     * Used only by the help click handler, to record a failure to open the browser.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ThroughputConfigurationView.class);

    /**
     * Returned by getPrefSize as 450 wide by 350 high.
     */
    private static final Dimension PREF_SIZE_DIMENSION = new Dimension(450, 350);

    /**
     * Held with its concrete type so the constructor and doLayout can reach the mode, protocol and
     * per-protocol properties.
     */
    private final ThroughputConfigurationModel model;

    /**
     * Each control field below is paired with an error node whose key selects that control's entry
     * in model.getErrors().
     */
    private final ComboBox<ActiveSurveyMode> modeBox;
    private final ActiveSurveyErrorNode modeError;
    private final TextField hostField;
    private final ActiveSurveyErrorNode hostError;
    private final ActiveSurveyConfigurationButtonGroup<ActiveSurveyProtocol> protocolGroup;
    /**
     * The TCP controls are created once; doLayout only adds or drops them from the grid, so the
     * same node instances come back when TCP is chosen again.
     */
    private final ActiveSurveyConfigurationButtonGroup<ActiveSurveyDirection> tcpDirectionGroup;
    private final TextField tcpBufferLengthField;
    private final ActiveSurveyErrorNode tcpBufferLengthError;
    private final TextField tcpCycleField;
    private final ActiveSurveyErrorNode tcpCycleError;
    private final TextField tcpDataRateField;
    private final ActiveSurveyErrorNode tcpDataRateError;

    /**
     * UDP counterparts of the TCP controls, each bound to its own model property and error key, so
     * TCP and UDP settings are stored separately.
     */
    private final ActiveSurveyConfigurationButtonGroup<ActiveSurveyDirection> udpDirectionGroup;
    private final TextField udpBufferLengthField;
    private final ActiveSurveyErrorNode udpBufferLengthError;
    private final TextField udpCycleField;
    private final ActiveSurveyErrorNode udpCycleError;
    private final TextField udpDataRateField;
    private final ActiveSurveyErrorNode udpDataRateError;
    /**
     * Shared by every overlayNode call, so the help icon is built only once.
     */
    private final StackPane helpStackPane;

    public
    ThroughputConfigurationView(ThroughputConfigurationModel model) {
        super(model);
        this.model = model;

        // The box offers only these two modes.
        this.modeBox = new ComboBox<>(FXCollections.observableArrayList(ActiveSurveyMode.IPERF2, ActiveSurveyMode.IPERF3));
        JavaFXStyle.styleComboBox(modeBox);
        // Any change of mode, from the box or elsewhere, rebuilds the grid.
        model.modeProperty().addListener((observable, oldValue, newValue) -> doLayout());
        // The user's pick is written to the model, which fires the listener above; doLayout then
        // selects that same item again, which fires no further change, so the two listeners do not
        // loop.
        modeBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> model.modeProperty().setValue(newValue));
        addDefaultKeyListener(modeBox);
        modeError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-mode");

        hostField = createTextFieldWithEmptyNotification(model.hostProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(hostField);
        hostError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-host");

        // The protocol buttons are built from every ActiveSurveyProtocol value; their error node
        // is fetched through getErrorNode in doLayout.
        protocolGroup = new ActiveSurveyConfigurationButtonGroup<>(ActiveSurveyProtocol.values(), model.protocolProperty(), model.getErrors(), "active-survey-protocol");
        // Re-layout on a protocol switch is what swaps the TCP rows for the UDP rows.
        model.protocolProperty().addListener((observable, oldValue, newValue) -> doLayout());
        addDefaultKeyListener(protocolGroup.getButtonsPane());

        tcpDirectionGroup = new ActiveSurveyConfigurationButtonGroup<>(ActiveSurveyDirection.values(), model.tcpDirectionProperty(), model.getErrors(), "active-survey-tcp-direction");
        addDefaultKeyListener(tcpDirectionGroup.getButtonsPane());
        tcpBufferLengthField = createTextFieldWithEmptyNotification(model.tcpBufferLengthProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(tcpBufferLengthField);
        tcpBufferLengthError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-buffer-length");
        tcpCycleField = createTextFieldWithEmptyNotification(model.tcpCycleProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(tcpCycleField);
        tcpCycleError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-cycle");
        addDefaultKeyListener(createTextFieldWithEmptyNotification(model.tcpParallelStreamsProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue")));
        new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-parallel-streams");
        tcpDataRateField = createTextFieldWithEmptyNotification(model.tcpDataRateProperty(), Messages.getString("ThroughputConfigurationView.Unlimited"));
        addDefaultKeyListener(tcpDataRateField);
        tcpDataRateError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-data-rate");


        udpDirectionGroup = new ActiveSurveyConfigurationButtonGroup<>(ActiveSurveyDirection.values(), model.udpDirectionProperty(), model.getErrors(), "active-survey-udp-direction");
        addDefaultKeyListener(udpDirectionGroup.getButtonsPane());
        udpBufferLengthField = createTextFieldWithEmptyNotification(model.udpBufferLengthProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(udpBufferLengthField);
        udpBufferLengthError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-buffer-length");
        udpCycleField = createTextFieldWithEmptyNotification(model.udpCycleProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(udpCycleField);
        udpCycleError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-cycle");
        addDefaultKeyListener(createTextFieldWithEmptyNotification(model.udpParallelStreamsProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue")));
        new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-parallel-streams");
        udpDataRateField = createTextFieldWithEmptyNotification(model.udpDataRateProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(udpDataRateField);
        udpDataRateError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-data-rate");

        // Clicking the help icon opens the help page in the system browser
        EventHandler<MouseEvent> handler = event -> {
            try {
                // Exception covers a platform without Desktop support, a URL that cannot become a
                // URI, and a browser launch failure; each is only logged, and the click has no
                // other effect.
                Desktop.getDesktop().browse(ProductConfig.INSTANCE.getEPerfServerHelpUrl().toURI());
            } catch (Exception e) {
                LOGGER.warn("Failed to open url", e);
            }
        };
        // The transparent 20x20 rectangle gives a full square hit area behind the icon, with the
        // same handler and hand cursor.
        Rectangle rectangle = new Rectangle(20, 20);
        rectangle.setFill(Color.TRANSPARENT);
        rectangle.addEventFilter(MouseEvent.MOUSE_CLICKED, handler);
        rectangle.cursorProperty().set(Cursor.HAND);
        ImageView imageView = ThemeIcon.HELP.getImageView(20);
        imageView.addEventFilter(MouseEvent.MOUSE_CLICKED, handler);
        imageView.cursorProperty().set(Cursor.HAND);
        helpStackPane = new StackPane();
        helpStackPane.getChildren().addAll(rectangle, imageView);
        // With picking on bounds off, clicks on the 20 px padding reach the nodes underneath; only
        // the rectangle and the icon take clicks.
        helpStackPane.pickOnBoundsProperty().set(false);
        helpStackPane.setPadding(new Insets(20));
        // These constraints apply when the pane sits in an AnchorPane, placing it 10 px from the
        // top and right edges.
        AnchorPane.setTopAnchor(helpStackPane, 10D);
        AnchorPane.setRightAnchor(helpStackPane, 10D);
    }

    @Override
    protected
    void doLayout() {
        // The box is synced from the model first, so a mode set directly on the model shows in the
        // box.
        ActiveSurveyMode value = model.modeProperty().getValue();
        modeBox.getSelectionModel().select(value);
        // i is the grid row; each block puts the label in column 0, the control in column 1 and
        // the error node in column 2, then moves down. Mode ends up on row 0, Host on 1, Protocol
        // on 2, Direction on 3, Buffer length on 4, Cycle on 5 and Data rate on 6.
        int i = 0;
        // Clearing first is required because the same field instances are added on every call, and
        // JavaFX rejects a node added twice to the same parent.
        contentGrid.getChildren().clear();

        Label label = new Label(Messages.getString("ActiveSurveyConfigurationView.Mode") + ":");
        contentGrid.add(label, 0, i);
        contentGrid.add(modeBox, 1, i);
        contentGrid.add(modeError.getNode(), 2, i);
        i++;

        Label label1 = new Label(Messages.getString("ActiveSurveyConfigurationView.Host") + ":");
        contentGrid.add(label1, 0, i);
        contentGrid.add(hostField, 1, i);
        contentGrid.add(hostError.getNode(), 2, i);
        i++;

        Label label2 = new Label(Messages.getString("ActiveSurveyConfigurationView.Protocol") + ":");
        contentGrid.add(label2, 0, i);
        contentGrid.add(protocolGroup.getButtonsPane(), 1, i);
        contentGrid.add(protocolGroup.getErrorNode().getNode(), 2, i);
        i++;

        Label label3 = new Label(Messages.getString("ActiveSurveyConfigurationView.Direction") + ":");
        contentGrid.add(label3, 0, i);
        // Only TCP selects the TCP nodes; any other protocol value, null included, falls through
        // to the UDP nodes. The same test repeats on every row below.
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpDirectionGroup.getButtonsPane() : udpDirectionGroup.getButtonsPane(), 1, i);
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpDirectionGroup.getErrorNode().getNode() : udpDirectionGroup.getErrorNode().getNode(), 2, i);
        i++;

        Label label4 = new Label(Messages.getString("ActiveSurveyConfigurationView.BufferLength") + ":");
        contentGrid.add(label4, 0, i);
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpBufferLengthField : udpBufferLengthField, 1, i);
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpBufferLengthError.getNode() : udpBufferLengthError.getNode(), 2, i);
        i++;

        Label label5 = new Label(Messages.getString("ActiveSurveyConfigurationView.Cycle") + ":");
        contentGrid.add(label5, 0, i);
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpCycleField : udpCycleField, 1, i);
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpCycleError.getNode() : udpCycleError.getNode(), 2, i);
        i++;


        Label label6 = new Label(Messages.getString("ActiveSurveyConfigurationView.DataRate") + ":");
        contentGrid.add(label6, 0, i);
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpDataRateField : udpDataRateField, 1, i);
        contentGrid.add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ? tcpDataRateError.getNode() : udpDataRateError.getNode(), 2, i);
        i++;

    }

    @Override
    protected
    Node overlayNode() {
        // Always the same pane, built in the constructor.
        return helpStackPane;
    }

    @Override
    protected
    Dimension getPrefSize() {
        // The same Dimension instance on every call.
        return PREF_SIZE_DIMENSION;
    }

}
