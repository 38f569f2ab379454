/*
 * Shows the model's status as one of three prepared labels inside a StackPane, and keeps a tooltip
 * on that pane that matches the model's HTML tooltip. Each status has its own label and
 * FadeOutSlideInController, built in the constructor. On a status change the previous label fades
 * out; when that finishes, the pane is emptied and the new label is added and slid in. Clicks on
 * the non-Sidekick labels go to the device configuration controller, and the constructor applies
 * both model properties once after subscribing to them.
 */
package com.sellenia.sitesurvey.ui.miniview;

import static com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersModel.PendingAdapterStatus.SIDEKICK_AVAILABLE;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.ui.FadeOutSlideInController;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersModel.PendingAdapterStatus;
import com.sellenia.sitesurvey.ui.scanning.DeviceConfigurationButtonController;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.HashMap;
import java.util.Optional;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class MiniPendingScannersView {
    private final MiniPendingScannersModel model;
    private final DeviceConfigurationButtonController deviceConfigurationButtonController;
    private final Pane root = new StackPane();
    /**
     * After the constructor loop, both maps hold exactly one entry per PendingAdapterStatus.
     * statusChanged looks up labels and controllers here by status.
     */
    private final HashMap<PendingAdapterStatus, Label> pendingAdapterStatusLabelsMap = new HashMap<>();
    private final HashMap<PendingAdapterStatus, FadeOutSlideInController> pendingAdapterStatusTransitionControllersMap = new HashMap<>();
    private Tooltip currTooltip;
    /**
     * Stays null until the first statusChanged call, which tells that call there is no previous
     * label to fade out.
     */
    private PendingAdapterStatus currentStatus;

    public MiniPendingScannersView(
            MiniPendingScannersModel model,
            DeviceConfigurationButtonController deviceConfigurationButtonController) {
        for (PendingAdapterStatus pendingAdapterStatus : PendingAdapterStatus.values()) {
            setupLabelForPendingAdapterStatus(pendingAdapterStatus);
            // Every label starts faded out, with no follow-up action, before any of them is placed
            // in root.
            pendingAdapterStatusTransitionControllersMap.get(pendingAdapterStatus).fadeOut(null);
        }
        currTooltip = null;
        this.model = model;
        this.deviceConfigurationButtonController = deviceConfigurationButtonController;
        // model is assigned before these calls, which read it. The immediate statusChanged and
        // tooltipChanged calls sync the view with values the model set before any listener
        // existed.
        model.statusProperty().addListener((observable, oldValue, newValue) -> statusChanged());
        statusChanged();
        model.htmlTooltipProperty().addListener((observable, oldValue, newValue) -> tooltipChanged());
        tooltipChanged();
    }

    /**
     * Returns the same label instance that statusChanged renames with the Sidekick model.
     */
    public Label getSidekickPendingLabel() {
    	return pendingAdapterStatusLabelsMap.get(SIDEKICK_AVAILABLE);
    }
    
    private void setupLabelForPendingAdapterStatus(PendingAdapterStatus pendingAdapterStatus) {
        // The message text may contain a literal backslash followed by n. It is turned into a real
        // line break, so the label can show two lines while wrapping is off.
        Label pendingAdapterStatusLabel = new Label(pendingAdapterStatus.getDescription().replaceAll("\\\\n", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
        pendingAdapterStatusLabel.setPrefWidth(90);
        pendingAdapterStatusLabel.setPrefHeight(30);
        pendingAdapterStatusLabel.setWrapText(false);
        pendingAdapterStatusLabel.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 9));
        pendingAdapterStatusLabel.setAlignment(Pos.CENTER);
        pendingAdapterStatusLabel.setTextAlignment(TextAlignment.CENTER);
        pendingAdapterStatusLabel.setCursor(Cursor.HAND);
        
        pendingAdapterStatusLabel.getStyleClass().add("adapter-label");
        
        switch(pendingAdapterStatus) {
            case NO_ADAPTERS_AVAILABLE:
                pendingAdapterStatusLabel.getStyleClass().add("adapter-label-disabled");
                break;
            case ADAPTERS_AVAILABLE:
                pendingAdapterStatusLabel.getStyleClass().add("adapter-label-pass");
                break;
            case SIDEKICK_AVAILABLE:
                pendingAdapterStatusLabel.getStyleClass().add("adapter-label-sidekick");
                break;
        }
        StackPane.setAlignment(pendingAdapterStatusLabel, Pos.CENTER_RIGHT);
        // The Sidekick label gets no click handler. Any graphic later set on it sits below the
        // text with a 2-pixel gap.
        if (pendingAdapterStatus.equals(SIDEKICK_AVAILABLE)) {
            pendingAdapterStatusLabel.setGraphicTextGap(2);
            pendingAdapterStatusLabel.setContentDisplay(ContentDisplay.BOTTOM);
        } else {
            pendingAdapterStatusLabel.setOnMouseClicked(event -> clickDeviceConfiguration(event)); 
        }
        pendingAdapterStatusLabelsMap.put(pendingAdapterStatus, pendingAdapterStatusLabel);
        // root is initialized with the field, so the transition controller can be built here
        // before the constructor has assigned model.
        FadeOutSlideInController controller = new FadeOutSlideInController(root, pendingAdapterStatusLabel);
        pendingAdapterStatusTransitionControllersMap.put(pendingAdapterStatus, controller);
    }

    public void clickDeviceConfiguration(MouseEvent event) {
        deviceConfigurationButtonController.configureClicked(event);        
    }

    public Pane getRoot() {
        return root;
    }
    
    private void tooltipChanged() {
        if (currTooltip != null) {
            // The old tooltip is removed first so that at most one is installed. When the new HTML
            // is null or empty, none is installed.
            Tooltip.uninstall(root, currTooltip);
        }
        String htmlTooltip = model.getHtmlTooltip();
        
        if (htmlTooltip != null && !htmlTooltip.isEmpty()) {
            currTooltip = ToolTipUtil.createHtmlTooltipJfx(htmlTooltip, Optional.of(350));
            Tooltip.install(root, currTooltip);
        }
    }

    private void statusChanged() {
        PendingAdapterStatus prevPendingAdapterStatus = currentStatus; 
        currentStatus = model.getStatus();

        // This is to show Sidekick model in label
        Label label = pendingAdapterStatusLabelsMap.get(currentStatus); 
        // With Sidekick status, the label text is replaced by the model of a matching scanner.
        // Nothing here restores the description, so the label keeps the last model it showed.
        if (currentStatus.equals(SIDEKICK_AVAILABLE)) {
            Optional<CardScanner> sidekickDevice = model.getPendingScanners().stream()
                .filter(dev -> dev instanceof CardScanner)
                .map(CardScanner.class::cast)
                .filter(dev -> dev.getScanDeviceInformation().isPresent())
                .filter(this::isAnySidekickDevice)
                .findAny();
            if (sidekickDevice.isPresent()) {
                label.setText(((SidekickDeviceInformation)(sidekickDevice.get()).getScanDeviceInformation().get()).getModel());
            }
        }
        
        // The runnable reads currentStatus when it runs, not when it is created. If the status
        // changes again before the fade-out ends, the label added is the latest one.
        Runnable onNextAnimation = () -> {
            root.getChildren().clear();
            root.getChildren().add(pendingAdapterStatusLabelsMap.get(currentStatus));
            pendingAdapterStatusTransitionControllersMap.get(currentStatus).slideIn(null);
        };
        if (prevPendingAdapterStatus != null) {
            pendingAdapterStatusTransitionControllersMap.get(prevPendingAdapterStatus).fadeOut(onNextAnimation);
        } else {
            // On the first call there is no previous label, so the current one is added and slid
            // in at once.
            onNextAnimation.run();
        }
    }

    private boolean isAnySidekickDevice(CardScanner dev) {
        // Same precondition as in the model: the information must be present and be a
        // SidekickDeviceInformation. The stream filters on isPresent first.
        return ((SidekickDeviceInformation) dev.getScanDeviceInformation().get()).isAnySidekickDevice();
    }
}
