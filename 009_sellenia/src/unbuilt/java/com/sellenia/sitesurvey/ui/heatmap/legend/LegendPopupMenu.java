/*
 * Builds the legend's settings options: the contours switch comes first, followed by any custom
 * control nodes the legend model supplies. addToOptionsView passes them, after a separator, to a
 * visualization options view. The contours switch mirrors a ContourVisibilityModel across two
 * threads: the model is read and written on the AWT thread, while the switch is set on the JavaFX
 * thread. User changes to the switch reach the model only while blockCtr is zero.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.options.SwitchOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOption;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.layout.Pane;

/**
 * Settings popup displayed from legend. In addition to contours it can
 * be extended with custom options. See {@link #legendOptions} and
 * {@link #addToOptionsView} below for how the options are presented, and
 * {@link LegendModel#customControlComponents()} for where they are defined.
 */
public class LegendPopupMenu {

    protected static final double POPUP_CONTENT_GAP = 10;

    protected static final double TITLE_TOP_PADDING = 10;

    protected static final String CONTOURS_OPTION_TEXT = Messages.getString("LegendPopupMenu.Contours");

    // Options in display order
    protected final ArrayList<Node> legendOptions = new ArrayList<>();

    /**
     * The contours listener acts only while this is zero; contoursToModel raises it for as long as
     * the method runs.
     */
    protected final AtomicInteger blockCtr = new AtomicInteger(0);

    private final ContourVisibilityModel contourVisibility;

    protected SwitchButton contoursToggle;

    protected SwitchOption contoursOption;

    /**
     * createContoursOption must run before the add because it assigns contoursOption. Custom
     * components are added only when the model's property holds a non-null value, and they follow
     * the contours switch in display order.
     */
    public LegendPopupMenu(LegendModel legendModel, ContourVisibilityModel contourVisibility) {

        this.contourVisibility = contourVisibility;

        createContoursOption();
        legendOptions.add(contoursOption);

        if (legendModel.customControlComponents().isNotNull().get()) {
            legendOptions.addAll(legendModel.customControlComponents().get());
        }
    }

    private void createContoursOption() {
        contoursOption = createSwitchVisualizationOption(CONTOURS_OPTION_TEXT);
        contoursToggle = contoursOption.getSwitch();

        // The model is read on the AWT thread and the result applied later on the JavaFX thread.
        // The counter is zero then, so if the switch changes, the listener writes the same value
        // back to the model.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            boolean contoursVisible = contourVisibility.isContoursVisible();
            JavaFXUtil.runLaterInJfxThread(() -> contoursToggle.setSelected(contoursVisible));
        });
        contoursToggle.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (blockCtr.get() == 0) {
                contoursToModel();
            }
        });
    }

    // Adds the legend options to the options view
    protected void addToOptionsView(final VisualizationOptionsView optionsView) {
        // An empty list adds nothing, not even the separator.
        if (legendOptions.isEmpty()) {
            return;
        }

        // Add separator
        final Separator legendOptionsSeparator = new Separator(Orientation.HORIZONTAL);
        legendOptionsSeparator.setPadding(new Insets(TITLE_TOP_PADDING, 0, 10, 0));
        optionsView.addToLegendOptions(legendOptionsSeparator);

        // Add options
        for(Node pane : legendOptions) {
            optionsView.addToLegendOptions(pane);
        }
    }

    // Contours option listener
    protected void contoursToModel() {

        // The counter covers only this method's own run; the model update is handed to the AWT
        // thread and may run after the counter has dropped.
        blockCtr.incrementAndGet();
        try {
            // Read on the calling thread and captured in a local, so the AWT task does not read
            // the switch itself.
            boolean visible = contoursToggle.isSelected();
            SwingUtilitiesSellenia.runInAwtThread(() -> contourVisibility.setContoursVisible(visible));
        } finally {
            blockCtr.decrementAndGet();
        }
    }

    // Creates visualization option
    protected Pane createVisualizationOption(Node nodeOfOption, String nameOfOption) {
        return VisualizationOption.getOptionWithLabel(nodeOfOption, nameOfOption, false);
    }

    // Creates a switch visualization option.
    protected SwitchOption createSwitchVisualizationOption(String title) {
        return new SwitchOption(title);
    }
}
