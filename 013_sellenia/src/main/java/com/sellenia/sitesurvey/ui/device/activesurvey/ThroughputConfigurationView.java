/*
 * Builds a form for configuring an active throughput survey and keeps it in step with a
 * ThroughputConfigurationModel. The constructor creates each control once and ties it to a model
 * property; most also get an error node keyed into model.getErrors(). Listeners on the model's
 * mode and protocol properties call doLayout. doLayout clears the grid and re-adds one row per
 * setting, taking direction, buffer length, cycle and data rate widgets from either the TCP or the
 * UDP set, depending on the current protocol. A help icon, exposed through overlayNode, opens a
 * server help page in the system browser when clicked.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;

import java.awt.Desktop;
import java.awt.Dimension;

import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.apache.log4j.Logger;

public class ThroughputConfigurationView extends AbstractConfigurationView {

    private static final Logger LOGGER = Logger.getLogger(ThroughputConfigurationView.class);

    /**
     * Loaded once when the class initialises and shared by every instance of the view.
     */
    private static final Image HELP_ICON = IconManager.getIconAsJfxImage("help_20x20.png");
    /**
     * Preferred width of the label column, applied through the first column constraint in
     * doLayout.
     */
    private static final double LABEL_PREF_WIDTH = 150d;
    /**
     * Given only to the labels beside button groups, so those rows share one label height.
     */
    private static final double LABEL_PREF_HEIGHT = 32d;
    /**
     * Returned as-is by getPrefSize, so every instance reports the same 482 by 381 size.
     */
    private static final Dimension PREF_SIZE_DIMENSION = new Dimension(482, 381);

    /**
     * Kept as the concrete type so the listeners and doLayout can reach the mode, protocol and
     * per-protocol properties.
     */
    private final ThroughputConfigurationModel model;
    private final ComboBox<ActiveSurveyMode> modeBox;
    private final ActiveSurveyErrorNode modeError;
    private final TextField hostField;
    private final ActiveSurveyErrorNode hostError;
    /**
     * The value of this group's property decides which of the tcp and udp controls below are
     * placed in the grid.
     */
    private final ActiveSurveyConfigurationButtonGroup<ActiveSurveyProtocol> protocolGroup;
    /**
     * The tcp and udp controls are parallel sets built from separate model properties; doLayout
     * places only one set in the grid at a time.
     */
    private final ActiveSurveyConfigurationButtonGroup<ActiveSurveyDirection> tcpDirectionGroup;
    private final TextField tcpBufferLengthField;
    private final ActiveSurveyErrorNode tcpBufferLengthError;
    private final TextField tcpCycleField;
    private final ActiveSurveyErrorNode tcpCycleError;
    private final TextField tcpParallelStreamsField;
    private final ActiveSurveyErrorNode tcpParallelStreamsError;
    private final TextField tcpDataRateField;
    private final ActiveSurveyErrorNode tcpDataRateError;
    private final ActiveSurveyConfigurationButtonGroup<ActiveSurveyDirection> udpDirectionGroup;
    private final TextField udpBufferLengthField;
    private final ActiveSurveyErrorNode udpBufferLengthError;
    private final TextField udpCycleField;
    private final ActiveSurveyErrorNode udpCycleError;
    private final TextField udpParallelStreamsField;
    private final ActiveSurveyErrorNode udpParallelStreamsError;
    private final TextField udpDataRateField;
    private final ActiveSurveyErrorNode udpDataRateError;
    /**
     * Assigned only in the constructor and handed out unchanged by overlayNode.
     */
    private StackPane helpStackPane;

    public ThroughputConfigurationView(ThroughputConfigurationModel model) {
        super(model);
        this.model = model;

        // Offers only IPERF2 and IPERF3, in that order.
        modeBox = new ComboBox<>(FXCollections.observableArrayList(
                ActiveSurveyMode.IPERF2,
                ActiveSurveyMode.IPERF3
        ));
        // Any change of mode, whether it comes from the box or from elsewhere, rebuilds the
        // layout.
        model.modeProperty().addListener((value, oldMode, newMode) -> doLayout());
        // Copies the user's choice into the model. doLayout then selects the model's value in the
        // box; because that item is already selected, the selection does not change again, so the
        // two listeners do not loop.
        modeBox.getSelectionModel().selectedItemProperty().addListener((value, oldMode, newMode) -> {
            model.modeProperty().setValue(newMode);
        });
        addDefaultKeyListener(modeBox);
        // The key string pairs this node with the mode entry in the model's error collection.
        modeError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-mode");

        hostField = createTextFieldWithEmptyNotification(
                model.hostProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(hostField);
        hostError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-host");

        // The group gets every ActiveSurveyProtocol value together with the protocol property and
        // its own error key.
        protocolGroup = new ActiveSurveyConfigurationButtonGroup<>(
                ActiveSurveyProtocol.values(),
                model.protocolProperty(),
                model.getErrors(),
                "active-survey-protocol");
        // A protocol change triggers a rebuild so the protocol-dependent rows swap between the tcp
        // and udp controls.
        model.protocolProperty().addListener((value, oldProtocol, newProtocol) -> doLayout());
        addDefaultKeyListener(protocolGroup.getButtonsPane());

        tcpDirectionGroup = new ActiveSurveyConfigurationButtonGroup<>(
                ActiveSurveyDirection.values(),
                model.tcpDirectionProperty(),
                model.getErrors(),
                "active-survey-tcp-direction");
        addDefaultKeyListener(tcpDirectionGroup.getButtonsPane());

        tcpBufferLengthField = createTextFieldWithEmptyNotification(
                model.tcpBufferLengthProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(tcpBufferLengthField);
        tcpBufferLengthError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-buffer-length");

        tcpCycleField = createTextFieldWithEmptyNotification(
                model.tcpCycleProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(tcpCycleField);
        tcpCycleError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-cycle");

        tcpParallelStreamsField = createTextFieldWithEmptyNotification(
                model.tcpParallelStreamsProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(tcpParallelStreamsField);
        tcpParallelStreamsError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-parallel-streams");

        tcpDataRateField = createTextFieldWithEmptyNotification(
                model.tcpDataRateProperty(),
                Messages.getString("ThroughputConfigurationView.Unlimited"));
        addDefaultKeyListener(tcpDataRateField);
        tcpDataRateError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-tcp-data-rate");

        udpDirectionGroup = new ActiveSurveyConfigurationButtonGroup<>(
                ActiveSurveyDirection.values(),
                model.udpDirectionProperty(),
                model.getErrors(),
                "active-survey-udp-direction");
        addDefaultKeyListener(udpDirectionGroup.getButtonsPane());

        udpBufferLengthField = createTextFieldWithEmptyNotification(
                model.udpBufferLengthProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(udpBufferLengthField);
        udpBufferLengthError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-buffer-length");

        udpCycleField = createTextFieldWithEmptyNotification(
                model.udpCycleProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(udpCycleField);
        udpCycleError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-cycle");

        udpParallelStreamsField = createTextFieldWithEmptyNotification(
                model.udpParallelStreamsProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(udpParallelStreamsField);
        udpParallelStreamsError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-parallel-streams");

        udpDataRateField = createTextFieldWithEmptyNotification(
                model.udpDataRateProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(udpDataRateField);
        udpDataRateError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-udp-data-rate");

        // Shared by the rectangle and the icon. Any exception is logged as a warning and
        // swallowed, so a failed click leaves the form unchanged. This covers a platform where
        // getDesktop throws, a browse failure, and a help URL that cannot convert to a URI.
        final EventHandler<MouseEvent> handler = event -> {
            try {
                Desktop.getDesktop().browse(ProductInformationUtil.INSTANCE.getEPerfServerHelpURL().toURI());
            } catch (Exception e) {
                LOGGER.warn("Failed to open url", e); // NOSONAR
            }
        };

        // Sized 20 by 20 to match the help icon, so the icon's square has a click target of its
        // own beneath the image.
        Rectangle rectangle = new Rectangle(20, 20);
        rectangle.setFill(Color.TRANSPARENT); // Ensures that click event is captured by rectangle.
        // As an event filter, it runs in the capturing phase, before any event handler on the same
        // node.
        rectangle.addEventFilter(MouseEvent.MOUSE_CLICKED, handler);
        rectangle.cursorProperty().set(Cursor.HAND);

        ImageView view = new ImageView(HELP_ICON);
        view.addEventFilter(MouseEvent.MOUSE_CLICKED, handler);
        view.cursorProperty().set(Cursor.HAND);

        // TOP_RIGHT alignment with 20 px padding places the icon 20 px in from the overlay's
        // top-right corner.
        helpStackPane = new StackPane();
        helpStackPane.setAlignment(Pos.TOP_RIGHT);
        helpStackPane.getChildren().addAll(rectangle, view);
        // With bounds picking off, clicks on the pane's empty area are not taken by the pane, so
        // they reach what lies beneath the overlay; only the rectangle and the icon respond.
        helpStackPane.pickOnBoundsProperty().set(false);
        helpStackPane.setPadding(new Insets(20));
    }

    @Override
    protected void doLayout() {
        // Pushes the model's mode into the box, so the box matches the model after each rebuild,
        // including one caused by a change made elsewhere.
        ActiveSurveyMode value = model.modeProperty().getValue();
        modeBox.getSelectionModel().select(value);

        // i is the grid row and advances after each row: column 0 holds labels, column 1 controls,
        // column 2 error nodes. The rows run from 0 (mode) to 6 (data rate).
        int i = 0;
        // The same control objects are re-added on every call, and a parent rejects a node that is
        // already among its children. Without this clear, a second call would throw.
        getContent().getChildren().clear();
        Label label = new Label(Messages.getString("ActiveSurveyConfigurationView.Mode") + ":");
        getContent().add(label, 0, i);
        getContent().add(modeBox, 1, i);
        getContent().add(modeError.getNode(), 2, i);
        i++;

        Label label1 = new Label(Messages.getString("ActiveSurveyConfigurationView.Host") + ":");
        getContent().add(label1, 0, i);
        getContent().add(hostField, 1, i);
        getContent().add(hostError.getNode(), 2, i);
        i++;

        Label label2 = new Label(Messages.getString("ActiveSurveyConfigurationView.Protocol") + ":");
        // Only the protocol and direction rows, which hold button panes, fix the label's preferred
        // height.
        label2.setPrefHeight(LABEL_PREF_HEIGHT);
        getContent().add(label2, 0, i);
        getContent().add(protocolGroup.getButtonsPane(), 1, i);
        getContent().add(protocolGroup.getErrorNode().getNode(), 2, i);
        i++;

        Label label3 = new Label(Messages.getString("ActiveSurveyConfigurationView.Direction") + ":");
        label3.setPrefHeight(LABEL_PREF_HEIGHT);
        getContent().add(label3, 0, i);
        // Any protocol other than TCP, including null, selects the udp set. The test is repeated
        // for each cell, so a row's control and error node always come from the same set; with
        // UDP, for example, row 3 gets udpDirectionGroup's pane and its error node.
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP
                ? tcpDirectionGroup.getButtonsPane() : udpDirectionGroup.getButtonsPane(), 1, i);
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP
                ? tcpDirectionGroup.getErrorNode().getNode() : udpDirectionGroup.getErrorNode().getNode(), 2, i);
        i++;

        Label label4 = new Label(Messages.getString("ActiveSurveyConfigurationView.BufferLength") + ":");
        getContent().add(label4, 0, i);
        // Swapping the field rather than rewriting its text keeps each protocol's entered value in
        // its own field while the other protocol is shown.
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ?
                tcpBufferLengthField : udpBufferLengthField, 1, i);
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ?
                tcpBufferLengthError.getNode() : udpBufferLengthError.getNode(), 2, i);
        i++;

        Label label5 = new Label(Messages.getString("ActiveSurveyConfigurationView.Cycle") + ":");
        getContent().add(label5, 0, i);
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ?
                tcpCycleField : udpCycleField, 1, i);
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ?
                tcpCycleError.getNode() : udpCycleError.getNode(), 2, i);
        i++;

        Label label6 = new Label(Messages.getString("ActiveSurveyConfigurationView.DataRate") + ":");
        getContent().add(label6, 0, i);
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ?
                tcpDataRateField : udpDataRateField, 1, i);
        getContent().add(model.protocolProperty().getValue() == ActiveSurveyProtocol.TCP ?
                tcpDataRateError.getNode() : udpDataRateError.getNode(), 2, i);
        i++;

        // Right-aligns labels at the preferred label width; the second constraint left-aligns the
        // controls, and the error column gets no constraint.
        ColumnConstraints constraints = new ColumnConstraints();
        constraints.setHalignment(HPos.RIGHT);
        constraints.setPrefWidth(LABEL_PREF_WIDTH);

        ColumnConstraints constraints1 = new ColumnConstraints();
        constraints1.setHalignment(HPos.LEFT);

        // doLayout runs on every mode or protocol change. Without this clear, each rebuild would
        // append two more constraints, which would land on columns 2 and 3 instead of replacing
        // the first two.
        getContent().getColumnConstraints().clear();
        getContent().getColumnConstraints().addAll(constraints, constraints1);
        getContent().setAlignment(Pos.CENTER);
    }

    @Override
    protected Node overlayNode() {
        // Returns the same pane on every call; doLayout never touches it, so its click handlers
        // survive grid rebuilds.
        return helpStackPane;
    }

    @Override
    protected Dimension getPrefSize() {
        // Returns the shared constant rather than a new Dimension each time.
        return PREF_SIZE_DIMENSION;
    }
}
