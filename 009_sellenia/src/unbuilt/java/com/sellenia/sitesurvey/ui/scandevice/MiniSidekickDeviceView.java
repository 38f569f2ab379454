/*
 * Builds the mini view for one Sidekick device. It is a horizontal pane holding a Wi-Fi bands
 * indication for the bands the device reports, followed by one spectrum view per spectrum model. A
 * battery label is placed as the graphic of the pending-scanners label. Battery percentage changes
 * only repaint that label. Battery status changes go through BatteryStatusChangeListener, which
 * shows a charging notification once per charging period and then repaints. The first status check
 * is put off until the parent window is visible.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersView;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumModel;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumView;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class MiniSidekickDeviceView {
    /**
     * Package-private so that SidekickBatteryInfoLabel.update can read it to build its
     * BatteryInfo.
     */
    final MiniSidekickDeviceModel model;

    private final HBox deviceViewsPane;
    private final SidekickBatteryInfoLabel batteryInfoLabel;

    public MiniSidekickDeviceView(WindowContext parent, MiniSidekickDeviceModel model, MiniPendingScannersView miniPendingScannersView, Consumer<MouseEvent> mouseEventHandler, ViewOffsetManager viewOffsetManager) {
        this.model = model;

        deviceViewsPane = new HBox(5.0);
        deviceViewsPane.setAlignment(Pos.CENTER);

        // The model must already be assigned here, because the label's update reads view.model.
        batteryInfoLabel = new SidekickBatteryInfoLabel(this);
        Label sidekickPendingScannerLabel = miniPendingScannersView.getSidekickPendingLabel();
        // The battery label becomes the pending label's graphic. Both get the same mouse handler,
        // so a click on either one reaches the caller.
        sidekickPendingScannerLabel.setGraphic(batteryInfoLabel);
        sidekickPendingScannerLabel.setOnMouseClicked(mouseEventHandler::accept);

        batteryInfoLabel.setOnMouseClicked(mouseEventHandler::accept);

        // Maps the device's supported bands to band models in array order. Nulls are dropped, so a
        // device without scanners yields an empty list.
        List<MiniSidekickDeviceWifiBandModel> wifiBandModels = Arrays.stream(model.getSidekickDevice().getInformation().getSupportedBands())
                .map(model::getWifiBandModel)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        MiniSidekickDeviceWifiBandsIndication miniSidekickDeviceWifiBandsIndication = new MiniSidekickDeviceWifiBandsIndication(wifiBandModels, mouseEventHandler, viewOffsetManager);
        // The bands indication is added before the spectrum views, which fixes their left-to-right
        // order in the HBox.
        addDeviceView(miniSidekickDeviceWifiBandsIndication.getIndicationBox());

        for (MiniSpectrumModel spectrumModel : model.getSpectrumModels()) {
            MiniSpectrumView spectrumView = new MiniSpectrumView(spectrumModel, IndicationBase.Indication.SIDEKICK_SPECTRUM, mouseEventHandler);
            addDeviceView(spectrumView.getPane());
        }

        model.getBatteryPercentage().addListener((ChangeListener<Optional<Percentage>>) (observable, oldValue, newValue) -> {
            paintDevice();
        });

        // One listener instance serves both later status changes and the first check, so they
        // share a single already-warned flag.
        BatteryStatusChangeListener batteryStatusListener = new BatteryStatusChangeListener(parent, batteryInfoLabel);
        model.getBatteryStatus().addListener(batteryStatusListener);

        invokeConditionalWarning(parent, batteryStatusListener);
    }

    void addDeviceView(Node deviceView) {
        deviceViewsPane.getChildren().add(deviceView);
    }

    public void paintDevice() {
        batteryInfoLabel.update();
    }

    public MiniSidekickDeviceModel getModel() {
        return model;
    }

    public Pane getPane() {
        return deviceViewsPane;
    }

    /**
     * If the parent is visible, the check runs now. Otherwise it runs once, on the first change to
     * visible, and the listener then removes itself so the check cannot repeat.
     */
    private void invokeConditionalWarning(WindowContext parent, BatteryStatusChangeListener batteryStatusListener) {
        final Runnable runWarningHandler = () -> {
            final Optional<BatteryStatus> batteryStatusOpt = model.getBatteryStatus().get();
            batteryStatusListener.warnIfAndRepaint(batteryStatusOpt);
        };

        if (parent.visible().get()) {
            runWarningHandler.run();
        } else {
            // add listener to run the warning on becoming visible and remove it when done
            parent.visible().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        runWarningHandler.run();
                        parent.visible().removeListener(this);
                    }
                }
            });
        }
    }

    public static class BatteryStatusChangeListener implements ChangeListener<Optional<BatteryStatus>> {
        private static final String CHARGING_TITLE = Messages.getString("EssNotifications.SidekickBatteryLoadingTitle");
        private static final String CHARGING_MESSAGE_LINE_1 = Messages.getString("EssNotifications.SidekickBatteryLoadingMessage1_2");
        private static final String CHARGING_MESSAGE_LINE_2 = Messages.getString("EssNotifications.SidekickBatteryLoadingMessage2_2");

        private final WindowContext parent;
        private final SidekickBatteryInfoLabel batteryInfoLabel;
        private boolean isAlreadyWarned;

        /**
         * CHARGING, CHARGING_SLOWLY and CHARGING_OVERHEAT count as charging, and any other status
         * counts as not charging. A null argument returns false.
         */
        public static boolean isCharging(BatteryStatus batteryStatus) {
            return BatteryStatus.CHARGING.equals(batteryStatus) ||
                   BatteryStatus.CHARGING_SLOWLY.equals(batteryStatus) ||
                   BatteryStatus.CHARGING_OVERHEAT.equals(batteryStatus);
        }

        public BatteryStatusChangeListener(WindowContext parent, SidekickBatteryInfoLabel batteryInfoLabel) {
            this.parent = parent;
            this.batteryInfoLabel = batteryInfoLabel;
        }

        @Override
        public void changed(ObservableValue<? extends Optional<BatteryStatus>> observable,
                            Optional<BatteryStatus> oldValue,
                            Optional<BatteryStatus> newValue) {
            warnIfAndRepaint(newValue);
        }

        /**
         * The icon is repainted on every call, even when the status is empty and no warning logic
         * runs.
         */
        void warnIfAndRepaint(Optional<BatteryStatus> newValue) {
            warnIf(newValue);
            updateIcon();
        }

        /**
         * An empty status changes nothing. For example, CHARGING warns and sets the flag.
         * CHARGING_SLOWLY after that stays silent. A non-charging status clears the flag, so the
         * next CHARGING warns again.
         */
        private void warnIf(Optional<BatteryStatus> newValue) {
            if (newValue.isPresent()) {
                boolean isCharging = isCharging(newValue.get());
                if (isCharging) {
                    if (!isAlreadyWarned()) {
                        showWarning();
                    }
                }
                else {
                    setIsAlreadyWarned(false);
                }
            }
        }

        private void updateIcon() {
            batteryInfoLabel.update();
        }

        /**
         * The flag is set before the notification is built. The two message lines are joined with
         * the platform line separator.
         */
        private void showWarning() {
            setIsAlreadyWarned(true);
            final StringBuilder sb = new StringBuilder();
            sb.append(CHARGING_MESSAGE_LINE_1);
            sb.append(System.lineSeparator());
            sb.append(CHARGING_MESSAGE_LINE_2);
            NotificationsUtil.createWarningNotification(CHARGING_TITLE, sb.toString());
        }

        private boolean isAlreadyWarned() {
            return isAlreadyWarned;
        }

        private void setIsAlreadyWarned(boolean isAlreadyWarned) {
            this.isAlreadyWarned = isAlreadyWarned;
        }
    }

    /**
     * Each update builds a new BatteryInfo from the view's model. The label's text and icon
     * therefore always reflect the model's values at that moment.
     */
    public static class SidekickBatteryInfoLabel extends Label {
        final MiniSidekickDeviceView view;

        public SidekickBatteryInfoLabel(MiniSidekickDeviceView view) {
            super();
            this.view = view;

            this.setAlignment(Pos.CENTER);
            this.setGraphicTextGap(5);
            this.setContentDisplay(ContentDisplay.LEFT);
            this.getStyleClass().add("font-size-10");
            this.getStyleClass().add("font-color-selected");
        }

        public void update() {
            final BatteryInfo batteryInfo = new BatteryInfo(view.model);
            // The text is the battery string with a percent sign appended.
            this.setText(batteryInfo.getBatteryString() + "%");
            this.setGraphic(batteryInfo.getBatteryIcon());
        }
    }
}
