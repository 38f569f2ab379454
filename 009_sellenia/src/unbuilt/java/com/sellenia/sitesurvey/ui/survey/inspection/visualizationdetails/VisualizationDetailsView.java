/*
 * Shows, in an inspector section, details of the heatmap at the position currently being
 * inspected. The constructor builds a header and a BorderPane content area, then subscribes to two
 * events. A heatmap change re-renders the details for the current inspect position. A change of
 * that position either re-renders for the new point or falls back to the no-data label. Rendering
 * asks the tooltip model for the tooltip at the point, wraps its text in an HTML page and shows it
 * in a new WebView; a null or blank tooltip also brings back the no-data label.
 */
package com.sellenia.sitesurvey.ui.survey.inspection.visualizationdetails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelColoringHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.EmptyHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.TertiarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.ui.survey.inspection.InspectorSectionView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.TooltipWebView;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class VisualizationDetailsView extends InspectorSectionView {

    public static final String VISUALIZATION_DETAILS_TEXT = Messages.getString("VisualizationDetailsView.Title");

    /**
     * Insets take top, right, bottom, left, so the content gets 10 px on every side except the
     * right.
     */
    private static final Insets TOOLTIP_PADDING = new Insets(10, 0, 10, 10);

    private final BorderPane contentBox;

    private final HBox titleContainer;

    private final TooltipModel tooltipModel;

    public static final List<String> NON_DETAILS_HEATMAP_TYPES =
            List.of(
                    EmptyHeatmapType.NAME,
                    AssociatedAccessPointHeatmapType.NAME,
                    MaximumChannelBandwidthHeatmapType.NAME,
                    ChannelColoringHeatmapType.NAME,
                    NetworkHealthHeatmapType.NAME,
                    NetworkIssuesHeatmapType.NAME,
                    SignalStrengthHeatmapType.NAME,
                    SecondarySignalStrengthHeatmapType.NAME,
                    TertiarySignalStrengthHeatmapType.NAME,
                    SignalToNoiseHeatmapType.NAME,
                    BluetoothCoverageHeatmapType.NAME,
                    ChannelOverlapHeatmapType.NAME,
                    NumberOfAccessPointsHeatmapType.NAME
                );

    public VisualizationDetailsView(InspectorMarkerModel inspectorMarkerModel, TooltipModel tooltipModel, HeatmapSystem heatmapSystem) {
        super(null);

        this.contentBox = new BorderPane();
        this.titleContainer = new HBox();

        this.tooltipModel = tooltipModel;

        setContent(createDetailsView());

        // A heatmap change carries no position, so the callback reads the current inspect position
        // itself; when none is set, the content already shown is left as it is.
        heatmapSystem.getHeatmapState().onHeatmapChange(() -> {
            Position position = inspectorMarkerModel.getInspectPositionProperty().get();

            if (position != null) {
                // Rendering builds JavaFX nodes, so it is posted to the JavaFX thread rather than
                // run in the callback's thread.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    showTooltip(position.getPoint());
                });
            }
        });

        // A null position means nothing is being inspected, so the details return to the
        // placeholder instead of keeping the last tooltip.
        inspectorMarkerModel.getInspectPositionProperty().addListener((observable, oldValue, newValue) -> {
            Position newPosition = newValue;

            if (newPosition != null) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    showTooltip(newPosition.getPoint());
                });
            }
            else {
                clear();
            }
        });

        // Shows the placeholder from the start, before any position has been inspected.
        clear();
    }

    private Node createDetailsView() {
        VBox container = new VBox();

        InspectorHeader title = new InspectorHeader(VISUALIZATION_DETAILS_TEXT);

        container.getStyleClass().add("toolbar-color");
        container.getChildren().addAll(title, contentBox);

        contentBox.getStyleClass().add("color-component");
        // Binding to the section view's preferred height makes the content area follow the
        // section's height.
        contentBox.prefHeightProperty().bind(getView().prefHeightProperty());
        contentBox.setPadding(TOOLTIP_PADDING);

        return container;
    }

    @Override
    public void bandChanged() {
    }

    @Override
    public void clear() {
        // Posted to the JavaFX thread so clear can be called from the listeners and from
        // showTooltip alike; it replaces whatever the content area holds with the label.
        JavaFXUtil.runLaterInJfxThread(() -> {
            contentBox.getChildren().clear();
            Label noDetailsLabel = new Label(Messages.getString("VisualizationDetailsView.NoData"));
            JavaFXStyle.styleLabel(noDetailsLabel, "");
            contentBox.setCenter(noDetailsLabel);
        });
    }

    private void showTooltip(Point<Double> point) {
        // Looks up the tooltip at the same x and y coordinates the inspect position carries.
        TooltipItem tooltip = tooltipModel.getTooltip(point.getX(), point.getY());

        // A missing tooltip, null text and whitespace-only text all count as nothing to show.
        if (tooltip == null || tooltip.getText() == null || tooltip.getText().isBlank()) {
            clear();
            return;
        }

        // The tooltip text goes through clearTooltipHtmlBodyTags and is placed inside a body with
        // the visualization-detail id and a grid-container div.
        final String cleanedTooltipContent = "<html>" +
                "<body id=\"visualization-detail\">" +
                "<div class=\"grid-container\">" +
                TooltipWebView.clearTooltipHtmlBodyTags(tooltip.getText()) +
                "</div>" +
                "</body>" +
                "</html>";

        // A new WebView is created on every call, and it replaces the previous one as the center
        // of the content area.
        WebView tooltipDetailsWebView = new WebView();

        WebEngine tooltipDetailsWebEngine = tooltipDetailsWebView.getEngine();

        tooltipDetailsWebEngine.loadContent(cleanedTooltipContent);

        // Adds the shared webview stylesheet from the JavaFXStyle resources to the loaded page.
        tooltipDetailsWebEngine.setUserStyleSheetLocation(JavaFXStyle.class.getResource("stylesheets/webview-style.css").toExternalForm());

        // Caps the WebView at the section's size less the padding and the title container's
        // height. For example, a 300 by 400 view with a title container of height 0 gives a limit
        // of 290 by 380.
        tooltipDetailsWebView.setMaxSize(
                getView().getWidth() - TOOLTIP_PADDING.getLeft() - TOOLTIP_PADDING.getRight(),
                getView().getHeight() - TOOLTIP_PADDING.getTop() - TOOLTIP_PADDING.getBottom() - (titleContainer.getBoundsInParent().getHeight())
        );

        contentBox.setCenter(tooltipDetailsWebView);
    }
}
