/*
 * A base grid row for one capacity-related area. It forwards mouse presses, together with the box
 * itself, to a listener supplied by the caller. It gives subclasses helpers to build a color
 * ribbon, right-aligned columns and icon panes, and to highlight the area's outline on the map.
 * The three show-details flags are static and are registered with the areas details controller,
 * default true, when the class loads. Every box therefore reads the same shared flags.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.map.Position;

import java.util.function.BiConsumer;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public abstract class CapacityRelatedAreasBox extends GridPane {

    public static final double GRID_GAP = 10;
    public static final double NARROW_GRID_GAP = 5;
    protected static final String AREA_PROPERTY_NAME = Messages.getString("DefaultRequirementsView.area");
    protected static final String PROFILE_PROPERTY_NAME = Messages.getString("AreaOptionsView.CoverageProfileLabel");
    protected static final String CAPACITY_PROPERTY_NAME = Messages.getString("AutoPlannerView.CapacityTitle");
    public static final BooleanProperty AREA_PROPERTY =
            ItemDetailsController.AREAS.addShowDetailsProperty(AREA_PROPERTY_NAME, true);
    public static final BooleanProperty PROFILE_PROPERTY =
            ItemDetailsController.AREAS.addShowDetailsProperty(PROFILE_PROPERTY_NAME, true);
    public static final BooleanProperty CAPACITY_PROPERTY =
            ItemDetailsController.AREAS.addShowDetailsProperty(CAPACITY_PROPERTY_NAME, true);

    public static final double COLOR_RIBBON_WIDTH = 10;

    /**
     * These are instance fields because a JavaFX node can sit in only one place in the scene
     * graph, so each box needs its own ImageView objects.
     */
    protected final ImageView LOCATE_IMAGEVIEW = ThemeIcon.MISC_LOCATE.getImageView(16);
    protected final ImageView SELECTED_LOCATE_IMAGEVIEW = ThemeIcon.MISC_LOCATE_WHITE.getImageView(16);

    private final MapModel mapModel;


    public abstract CapacityRelatedArea getArea();

    public CapacityRelatedAreasBox(BiConsumer<MouseEvent, CapacityRelatedAreasBox> onMouseClickedListener,
            MapModel mapModel) {
        this.mapModel = mapModel;
        // The listener fires on MOUSE_PRESSED, before any release, and receives this box as its
        // second argument.
        setClickListening(onMouseClickedListener);
    }

    private void setClickListening(BiConsumer<MouseEvent, CapacityRelatedAreasBox> onMouseClickedListener) {
        addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            onMouseClickedListener.accept(event, this);
        });
    }

    protected Pane createColorRibbon() {
        Pane colorRibbon = new Pane();
        colorRibbon.setPrefWidth(COLOR_RIBBON_WIDTH);
        colorRibbon.setMaxWidth(COLOR_RIBBON_WIDTH);
        // A null margin clears any grid margin previously set on the ribbon.
        GridPane.setMargin(colorRibbon, null);
        return colorRibbon;
    }


    protected void locateAreaOnMap() {
        // Each AreaPoint is paired with the area's map to form a Position. getArea is called once
        // per point, so it must return the same non-null area throughout.
        mapModel.highlightBoundaryByPoints(getArea().getPoints().stream()
                .map(pint -> new Position(getArea().getMap(), pint.getPoint()))
                .toList());
    }

    protected ColumnConstraints createRightColumnConstraints() {
        ColumnConstraints rightConst = new ColumnConstraints();
        rightConst.setHalignment(HPos.RIGHT);
        rightConst.setFillWidth(true);
        return rightConst;
    }

    protected void setPaneIcon(StackPane iconPane, ImageView icon) {
        // Clearing first keeps exactly one icon in the pane. Adding an ImageView also detaches it
        // from any parent it had before.
        iconPane.getChildren().clear();
        iconPane.getChildren().add(icon);
        StackPane.setAlignment(icon, Pos.CENTER);
    }

}
