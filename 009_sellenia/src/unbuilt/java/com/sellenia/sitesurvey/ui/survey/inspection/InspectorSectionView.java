/*
 * Base for inspector panels: a top-centred VBox that holds the content, a current-band property
 * and an active flag. A listener calls the subclass's bandChanged whenever the band really
 * changes; the start value triggers no call, so subclasses lay out their first band themselves.
 * Subclasses place content with setContent, which replaces every child of the view.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorStyle;
import com.sellenia.wifi.FrequencyBand;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Scaffolding for instantiating views.
 *
 */
public abstract class InspectorSectionView {

    public static final String BRAND_NAME = "acmewifi"; //$NON-NLS-1$

    protected final InspectorModel model;
    /**
     * Starts false; setActive writes only on a change, and subclasses may bind to this property.
     */
    protected final BooleanProperty activeProperty = new SimpleBooleanProperty(false);
    /**
     * Starts at TWO without calling bandChanged.
     */
    protected final SimpleObjectProperty<FrequencyBand> currentBandProperty = new SimpleObjectProperty<>(FrequencyBand.TWO);

    // Main view is created in constructor
    protected final VBox view;

    public InspectorSectionView(InspectorModel model) {
        this.model = model;

        view = createView();

        currentBandProperty.addListener((property, previous, current) -> bandChanged());
    }

    private VBox createView() {
        VBox view = new VBox();
        view.setAlignment(Pos.TOP_CENTER);

        return view;
    }

    protected FrequencyBand getCurrentFrequencyBand() {
        return currentBandProperty.get();
    }

    protected abstract void bandChanged();

    public void setFrequencyBand(FrequencyBand frequencyBand) {
        // The argument's equals is called, so null throws a NullPointerException.
        if (!frequencyBand.equals(this.currentBandProperty.get())) {
            this.currentBandProperty.set(frequencyBand);
        }
    }

    public VBox getView() {
        return view;
    }

    protected void bindToViewSize(Region childView) {
        LayoutUtil.followPaneSize(view, childView);
    }

    public void setContent(Node content) {
        clearContent();
        addContent(content);
    }

    private void addContent(Node value) {
        // Index -1 means append at the end.
        addContent(-1, value);
    }

    private void addContent(int index, Node value) {
        // A node that is already a child is skipped, which avoids JavaFX rejecting a duplicate
        // child.
        if (!view.getChildren().contains(value)) {
            if (index >= 0) {
                view.getChildren().add(index, value);
            } else {
                view.getChildren().add(value);

            }
        }
    }

    public void clearContent() {
        view.getChildren().clear();
    }

    public abstract void clear();

    protected Node createBranding() {
        Text brand = new Text(BRAND_NAME);
        AnchorPane pane = new AnchorPane(brand);

        brand.setFont(InspectorStyle.SMALL_FONT);
        brand.setFill(InspectorStyle.COMPONENT_BORDER_COLOR);

        // Pins the brand text 4 px from the top and flush against the right edge.
        AnchorPane.setTopAnchor(brand, 4.0);
        AnchorPane.setRightAnchor(brand, 0.0);

        return pane;
    }

    public void setActive(boolean activeNow) {
        if (activeNow != activeProperty.get()) {
            activeProperty.set(activeNow);
        }
    }

    protected BooleanProperty activeProperty() {
        return this.activeProperty;
    }

}
