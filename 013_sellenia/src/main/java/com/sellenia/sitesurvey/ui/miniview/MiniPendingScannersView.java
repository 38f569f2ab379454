/*
 * Shows the model's status as a single green label and attaches the model's HTML tooltip to the
 * same pane. Both properties are observed, and each handler also runs once in the constructor, so
 * the view starts in step with the model. A status change rebuilds the label. A tooltip change
 * uninstalls the previous tooltip and installs a new one only when the HTML is non-empty.
 */
package com.sellenia.sitesurvey.ui.miniview;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.FontWeight;

public class MiniPendingScannersView {
    private final MiniPendingScannersModel model;
    private final Pane root;
    /**
     * Holds the tooltip last installed on root so it can be uninstalled before a replacement goes
     * in. It stays null until the first non-empty tooltip arrives.
     */
    private Tooltip currTooltip = null;

    public MiniPendingScannersView(MiniPendingScannersModel model) {
        this.model = model;
        root = new StackPane();
        model.statusProperty()
            .addListener((observable, oldValue, newValue) -> statusChanged());
        statusChanged();
        model.htmlTooltipProperty()
            .addListener((observable, oldValue, newValue) -> tooltipChanged());
        tooltipChanged();
    }

    public Pane getRoot() {
        return root;
    }

    private void tooltipChanged() {
        if (null != currTooltip) {
            Tooltip.uninstall(root, currTooltip);
        }

        String htmlTooltip = model.getHtmlTooltip();
        // An empty string, which the model sets when no adapters are present, leaves the pane
        // without a tooltip.
        if (null != htmlTooltip && !htmlTooltip.isEmpty()) {
            currTooltip = ToolTipUtil.createHtmlTooltipJfx(htmlTooltip, Optional.of(350));
            Tooltip.install(root, currTooltip);

        }
    }

    private void statusChanged() {
        // Clearing first keeps the pane at one label per status change instead of stacking them.
        root.getChildren().clear();
        Label statusLabel =
        // \n linefeeds are used inside the property file for JavaFx
            new Label(model.getStatus().replaceAll("\\\\n", "\n"));
        statusLabel.setPrefWidth(90d);
        statusLabel.setPrefHeight(27d);
        statusLabel.setWrapText(false);
        statusLabel.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 9));
        statusLabel.setAlignment(Pos.CENTER);
        statusLabel.setStyle(
            "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, #41cf7d, #2cba69); " +
                "-fx-text-fill: white; " + "-fx-background-radius: 5px;" + " -fx-padding: 3px;"
                + " -fx-text-alignment: center");
        // Pins the label to the right edge, vertically centred, within the stack pane.
        StackPane.setAlignment(statusLabel, Pos.CENTER_RIGHT);
        root.getChildren().add(statusLabel);
    }

}
