/*
 * Builds a one-row status strip for a scan device and a popup with its details. The grid holds,
 * left to right, a device indication showing the device name and battery, then an indication for
 * each available Wi-Fi band (2.4 then 5), then one view per spectrum model. Pressing the device
 * indication toggles a lightweight popup whose contents come from an FXML view. While the popup is
 * open, a scene-wide mouse-press filter tracks clicks outside it. Changes to battery percentage,
 * temperature and battery status repaint the device indication, and a nested listener raises one
 * warning per charging episode.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.commons.log.Log;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.IndicationShow;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumModel;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumView;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.JfxPopupInvoker;
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.dialog.PopupAlignment;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.FrequencyBand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class MiniScanDeviceView {

    private static final Log LOGGER = Log.get(MiniScanDeviceView.class);
    private static final String DEFAULT_SIDEKICK_LOG_FILE_NAME = "Sidekick.log";

    private static final String MINI_SCAN_DEVICE_POP_FXML = "MiniScanDevicePopUI.fxml";
    private static final int POP_UP_WIDTH = 325;
    private static final int POP_UP_HEIGHT = 150;

    private final WindowContext parent;
    final MiniScanDeviceModel model;

    /**
     * One entry per band model that exists; filled in the constructor in the same order the band
     * panes are added to the grid.
     */
    private final List<MiniScanDeviceWifiBandIndication> wifiBandViews = new ArrayList<>();

    private final GridPane pane;
    /**
     * Next free grid column; each addNodeIntoGrid call takes it and advances it, so call order
     * fixes left-to-right position.
     */
    private int columnIndex;

    private final MiniScanDeviceIndication deviceIndication;
    private final EventHandler<MouseEvent> eventListener;
    private final LightweightPopupController controller;
    private final BorderPane popupContents;
    private FXViewAndController<MiniScanDevicePopupController> vc;

    /**
     * Set by the indication's press handler and cleared by either a second press on the indication
     * or the outside-click filter.
     */
    boolean isPopUpOpen = false;
    /**
     * Cleared at the end of every press on the indication; the outside-click filter's first call
     * after that only sets it, and a later call with it set and the popup open marks the popup
     * closed.
     */
    boolean isOutsideClick = false;

    public MiniScanDeviceView(WindowContext parent, MiniScanDeviceModel model, ViewOffsetManager manager) {
        this.parent = parent;
        this.model = model;
        this.pane = new GridPane();
        pane.setHgap(1);
        pane.setPadding(new Insets(0, 0, 0, 0));
        this.deviceIndication = new MiniScanDeviceIndication();
        deviceIndication.getIndicationPane().setCursor(Cursor.HAND);
        addNodeIntoGrid(deviceIndication.getIndicationPane());

        popupContents = createPopContents();
        try {
            // If loading fails, the error is logged and the popup contents keep only the styled
            // background pane.
            vc = UIUtil.loadView(getClass().getResource(MINI_SCAN_DEVICE_POP_FXML));
            AnchorPane node = (AnchorPane) vc.getNode();
            popupContents.getChildren().add(node);
        } catch (IOException e) {
            LOGGER.error("Error while opening FXML file - ", e);
        }

        controller = initializePopupController();
        // The second argument is true only when beta features are enabled in user settings and the
        // special action key is held during this press.
        deviceIndication.getIndicationPane().setOnMousePressed((event) -> {
            if (!isPopUpOpen) {
                createCustomLWPopUp(ShortcutKeyUtility.isSpecialActionKeyDown(event),
                        model.getUserSettings().isEnableBetaFeatures() && ShortcutKeyUtility.isSpecialActionKeyDown(event));
                isPopUpOpen = true;
                addOutsideClickListener();
            } else {
                isPopUpOpen = false;
                removeOutsideClickListener();
            }
            isOutsideClick = false;
        });

        eventListener = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (isOutsideClick && isPopUpOpen) {
                    isPopUpOpen = false;
                    removeOutsideClickListener();
                } else {
                    isOutsideClick = true;
                }
            }
        };

        // Bands are checked in this fixed order; a band without a model is skipped, so the next
        // pane takes its column and no gap is left.
        for (FrequencyBand band : new FrequencyBand[]{FrequencyBand.TWO, FrequencyBand.FIVE}) {
            MiniScanDeviceWifiBandModel wifiBandModel = model.getWifiBandModel(band);
            if (wifiBandModel != null) {
                MiniScanDeviceWifiBandIndication indication = new MiniScanDeviceWifiBandIndication(wifiBandModel, manager);
                wifiBandViews.add(indication);
                addNodeIntoGrid(indication.getIndicationPane());
            }
        }
        for (MiniSpectrumModel spectrumModel : model.getSpectrumModels()) {
            addNodeIntoGrid(new MiniSpectrumView(spectrumModel, IndicationBase.Indication.SIDEKICK_SPECTRUM).getPane());
        }

        // Listeners fire only on change, so the current battery status is checked once more
        // through invokeConditionalWarning below.
        model.getBatteryPercentage().addListener((obs, oldVal, newVal) -> paintDevice());
        BatteryStatusChangeListener listener = new BatteryStatusChangeListener(parent, deviceIndication);
        model.getBatteryStatus().addListener(listener);
        model.getTemperatureStatus().addListener((obs, oldVal, newVal) -> paintDevice());
        invokeConditionalWarning(parent, listener);
    }

    void addNodeIntoGrid(Node node) {
        pane.add(node, columnIndex++ ,0);
    }

    public void paintDevice() {
        deviceIndication.update();
    }

    public MiniScanDeviceModel getModel() {
        return this.model;
    }

    public Pane getPane() {
        return this.pane;
    }

    /**
     * Runs the charging check and repaint once for the status held now, on the AWT thread, but not
     * before the parent window is visible. If the window is hidden at that moment, a listener
     * waits for the first true value, runs the check and then removes itself, so it fires once.
     */
    private void invokeConditionalWarning(WindowContext parent, BatteryStatusChangeListener listener) {
        Runnable runnable = () -> listener.warnIfAndRepaint(model.getBatteryStatus().get());
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (parent.visible().get()) {
                SwingUtilitiesSellenia.runInAwtThread(runnable);
            } else {
                parent.visible().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        if (newValue) {
                            SwingUtilitiesSellenia.runInAwtThread(runnable);
                            parent.visible().removeListener(this);
                        }
                    }
                });
            }
        });
    }

    /**
     * The popup controller is refreshed with the current model and key-press flags on the JavaFX
     * thread right before showing, so each opening reflects the latest device data.
     */
    private void createCustomLWPopUp(boolean specialAction, boolean betaFeatures) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            vc.getController().updateScanDeviceInfo(parent, model, specialAction,
                    betaFeatures, DEFAULT_SIDEKICK_LOG_FILE_NAME, controller);
            controller.show();
        });
    }

    /**
     * The preferred width and height are already set by createPaneWithoutControls; setting them
     * again here leaves the size at 325 by 150.
     */
    private BorderPane createPopContents() {
        BorderPane pane = createPaneWithoutControls();
        pane.setPrefWidth(POP_UP_WIDTH);
        pane.setPrefHeight(POP_UP_HEIGHT);
        return pane;
    }

    private BorderPane createPaneWithoutControls() {
        BorderPane pane = new BorderPane();
        StackPane panel = new StackPane();
        // The styled StackPane fills the centre; the FXML node is added later to the BorderPane's
        // children, not into this panel.
        panel.getStyleClass().add("popup-background");
        pane.setCenter(panel);
        pane.setPrefSize(POP_UP_WIDTH, POP_UP_HEIGHT);

        return pane;
    }

    private LightweightPopupController initializePopupController() {
        // The popup is anchored to the whole strip pane, not just the device indication, and
        // aligned below its centre.
        return new LightweightPopupController(new JfxPopupInvoker(this.pane), popupContents, PopupAlignment.BELOW_CENTER, 2, true);
    }

    /**
     * A filter runs in the capture phase, so it sees every press in the scene before the pressed
     * node's own handlers do.
     */
    public void addOutsideClickListener() {
        parent.getScene().addEventFilter(MouseEvent.MOUSE_PRESSED, this.eventListener);
    }

    public void removeOutsideClickListener() {
        // Removal only matches because the same handler instance stored in eventListener is passed
        // as when it was added.
        parent.getScene().removeEventFilter(MouseEvent.MOUSE_PRESSED, this.eventListener);
    }

    /**
     * Warns only once per charging episode. The warned flag is set when a warning is shown and
     * reset only when a present, non-charging status arrives; an empty Optional leaves it
     * untouched. Example: CHARGING warns, then CHARGING_SLOWLY stays quiet, an empty value changes
     * nothing, a non-charging status resets the flag, and the next CHARGING warns again.
     */
    public static class BatteryStatusChangeListener implements ChangeListener<Optional<BatteryStatus>> {

        // UI Strings
        private static final String CHARGING_TITLE
                = Messages.getString("EssNotifications.SidekickBatteryLoadingTitle");
        private static final String CHARGING_MESSAGE_LINE_1
                = Messages.getString("EssNotifications.SidekickBatteryLoadingMessage1_2");
        private static final String CHARGING_MESSAGE_LINE_2
                = Messages.getString("EssNotifications.SidekickBatteryLoadingMessage2_2");

        /**
         * Counts three statuses as charging, including CHARGING_OVERHEAT; a null status returns
         * false because equals is called on the constant.
         */
        public static boolean isCharging(BatteryStatus status) {
            return BatteryStatus.CHARGING.equals(status)
                    || BatteryStatus.CHARGING_SLOWLY.equals(status)
                    || BatteryStatus.CHARGING_OVERHEAT.equals(status);
        }

        private final WindowContext parent;
        private final MiniScanDeviceIndication indication;
        private boolean isAlreadyWarned;

        public BatteryStatusChangeListener(WindowContext parent, MiniScanDeviceIndication indication) {
            this.parent = parent;
            this.indication = indication;
        }

        @Override
        public void changed(ObservableValue<? extends Optional<BatteryStatus>> observable,
                            Optional<BatteryStatus> oldVal, Optional<BatteryStatus> newVal) {
            warnIfAndRepaint(newVal);
        }

        /**
         * Used both for change events and for the first check at startup; the icon is repainted
         * whatever the outcome of the warning check.
         */
        void warnIfAndRepaint(Optional<BatteryStatus> newVal) {
            warnIf(newVal);
            updateIcon();
        }

        private void warnIf(Optional<BatteryStatus> newVal) {
            if (newVal.isPresent()) {
                if (isCharging(newVal.get())) {
                    if (!isAlreadyWarned()) {
                        showWarning();
                    }
                } else {
                    setIsAlreadyWarned(false);
                }
            }
        }

        private void updateIcon() {
            indication.update();
        }

        /**
         * The flag is set before the notification is created, so a status change arriving
         * meanwhile does not raise a second warning.
         */
        private void showWarning() {
            setIsAlreadyWarned(true);
            StringBuilder message = new StringBuilder();
            message.append(CHARGING_MESSAGE_LINE_1);
            // The two localized lines are joined with the platform line separator into one message
            // body.
            message.append(System.lineSeparator());
            message.append(CHARGING_MESSAGE_LINE_2);
            NotificationsUtil.createWarningNotification(CHARGING_TITLE, message.toString(), parent);
        }

        private boolean isAlreadyWarned() {
            return isAlreadyWarned;
        }

        private void setIsAlreadyWarned(boolean isAlreadyWarned) {
            this.isAlreadyWarned = isAlreadyWarned;
        }

    }

    /**
     * Inner class, so it reads the enclosing view's model on every update.
     */
    class MiniScanDeviceIndication extends IndicationBase {

        public MiniScanDeviceIndication() {
            super(Indication.SIDEKICK);
            update();
        }

        /**
         * Posts the work to the JavaFX thread. It snapshots the existing entry keys, then gets or
         * creates the entry keyed by the device's display name with the battery text and a percent
         * unit. After that it removes every other key, so when the display name changes the old
         * entry is dropped and one entry remains.
         */
        public void update() {
            JavaFXUtil.runLaterInJfxThread(() -> {
                Set<String> keys = copyKeySet();
                String name = getName();
                BatteryInfo batteryInfo = getBatteryInfo();
                IndicationShow indication = getOrMake(name, batteryInfo.getBatteryString(), "%", -1, Optional.of("100"));
                updateBatteryImage(indication, batteryInfo);
                keys.remove(name);
                keys.forEach(this::removePane);
            });
        }

        private void updateBatteryImage(IndicationShow indication, BatteryInfo batteryInfo) {
            indication.setLabelImageView(batteryInfo.getBatteryIcon());
        }

        /**
         * A new BatteryInfo is built from the model on every update, so icon and text reflect the
         * values at the time the task runs.
         */
        private BatteryInfo getBatteryInfo() {
            return new BatteryInfo(model);
        }

        private String getName() {
            return model.getDisplayName();
        }
    }
}
