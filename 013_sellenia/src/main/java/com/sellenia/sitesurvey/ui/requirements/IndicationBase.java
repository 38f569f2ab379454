/*
 * Builds a horizontal strip of JavaFX indicator cells and keeps it up to date, where each cell is
 * a VBox holding a name node and, optionally, a value, a unit, or a drawing canvas. Callers ask
 * for cells by display name through getOrMake or showName. An existing cell is updated in place
 * unless it lacks a value-unit pane and now gets a non-empty unit, in which case it is removed and
 * rebuilt. New cells are padded, aligned and styled by the Indication type, placed in the HBox by
 * sort order, and recorded in a name map that removePane keeps in step with the HBox children.
 * IndicationShow wraps one cell's nodes so callers can change its text and style classes or draw
 * into a canvas.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.ui.util.ToolTipUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import java.util.List;
import java.util.stream.Collectors;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;

/**
 * The Indication passed to the constructor is fixed for the object's life and decides padding,
 * alignment, minimum widths, unit node kind and style class for every cell built afterwards.
 */
public abstract class IndicationBase extends MiniConstants
        implements GridPaneHelper {

    /**
     * Looked up with getResource relative to the Indication enum class, not relative to this class
     * or its subclasses.
     */
    private static final String STYLE_FILE_NAME = "indication.css";
    private static final String UNIT_STYLE = "unit";
    private static final String NAME_STYLE = "name";
    private static final String VALUE_STYLE = "value";
    /**
     * Minimum width in pixels given to every name label built by makeName.
     */
    private static final int MIN_NAME_LABEL_WIDTH = 40;

    private final Indication type;
    private final HBox contentBox;
    /**
     * Keyed by the display name passed to getOrMake; each value's pane is expected to be a child
     * of contentBox, and removePane deletes from both places together.
     */
    private final Map<String, IndicationShow> nameToShow;

    public IndicationBase(Indication pType) {
        super();
        this.type = pType;
        this.nameToShow = new HashMap<>();
        this.contentBox = new HBox(0D);
        contentBox.setPrefWidth(1);
        // Preferred and maximum height are both pinned to OVERALL_HEIGHT, 27 pixels.
        contentBox.setPrefHeight(OVERALL_HEIGHT);
        contentBox.setMaxHeight(OVERALL_HEIGHT);
        contentBox.setAlignment(Pos.TOP_CENTER);
    }

    public Pane getIndicationPane() {
        return contentBox;
    }

    protected void setContentSpacing(int pSpacing) {
        contentBox.setSpacing(pSpacing);
    }

    public Tooltip installTooltip(String pTooltipText, Pane pPane) {
        return installTooltip(pTooltipText, pPane, ToolTipUtil.TOOLTIP_WIDTH_300);
    }

    /**
     * The two-argument overload passes ToolTipUtil.TOOLTIP_WIDTH_300 as the maximum width; the
     * tooltip is returned after being installed on the given pane.
     */
    public Tooltip installTooltip(String pTooltipText, Pane pPane, Optional<Integer> pMaxWidth) {
        Tooltip tooltip = ToolTipUtil.createHtmlTooltipJfx(pTooltipText, pMaxWidth);
        Tooltip.install(pPane, tooltip);
        return tooltip;
    }

    /**
     * A non-negative sort order walks the current children and stops before the first child whose
     * registered show has a greater order; unregistered children and equal orders are passed over,
     * so ties keep arrival order. For children with orders -1 and 5 and a new order 3, the walk
     * passes -1, stops at 5, and inserts at index 1. A negative order appends at the end. The new
     * show is not yet in nameToShow while this walk runs.
     */
    private void addIndicationShow(IndicationShow pShow) {
        if (pShow.getSortOrder() >= 0) {
            int position = 0;
            for (Node node : contentBox.getChildren()) {
                final Optional < IndicationShow > first = nameToShow.values().stream().filter((s) ->
                        node.equals(s.getIndicationPane())).findAny();
                if (first.isPresent() && first.get().getSortOrder() > pShow.getSortOrder()) {
                    break;
                }
                position++;
            }
            contentBox.getChildren().add(position, pShow.getIndicationPane());
        } else {
            contentBox.getChildren().add(pShow.getIndicationPane());
        }
    }

    /**
     * An unknown name changes nothing in the HBox; the map removal is then a no-op.
     */
    protected void removePane(String pName) {
        IndicationShow show = nameToShow.get(pName);
        if (show != null) {
            Pane paneToRemove = show.getIndicationPane();
            contentBox.getChildren().remove(paneToRemove);
        }
        nameToShow.remove(pName);
    }

    private boolean isSpectrum() {
        return Indication.SPECTRUM.equals(type);
    }

    private boolean isSidekick() {
        return Indication.SIDEKICK.equals(type);
    }

    private boolean isAssociation() {
        return Indication.ASSOCIATION.equals(type);
    }

    private boolean isPing() {
        return Indication.PING.equals(type);
    }

    private boolean isSignal() {
        return Indication.SIGNAL.equals(type);
    }

    /**
     * Returns a snapshot so that callers can remove entries from the map while iterating, as
     * showName does.
     */
    protected Set<String> copyKeySet() {
        return new HashSet<>(nameToShow.keySet());
    }

    /**
     * A sort order of -1 makes a new cell append at the end of the strip.
     */
    protected IndicationShow getOrMake(
            String pName, String pValue, String pUnit, Optional<String> maxValue) {
        return getOrMake(pName, pValue, pUnit, -1, maxValue);
    }

    /**
     * A reused cell gets the new value and unit text, and the sortOrder argument is ignored. A
     * cell that has no value-unit pane but now receives a non-empty unit is removed and rebuilt,
     * so the rebuilt cell moves to the position chosen by the new sortOrder.
     */
    protected IndicationShow getOrMake(
            String pName, String pValue, String pUnit, int sortOrder, Optional<String> maxValue) {
        IndicationShow show = nameToShow.get(pName);
        if (show != null) {
            if (show.isNotificationWhileUnitHasContent(pUnit)) {
                removePane(pName);
            } else {
                show.setValue(pValue);
                show.setUnit(pUnit);
                return show;
            }
        }
        return makeNewShow(pName, pValue, pUnit, sortOrder, maxValue);
    }

    private IndicationShow makeNewShow(
            String pName, String pValue, String pUnit,
            int sortOrder, Optional<String> maxValue) {
        // Sidekick, ping and association cells get a left padding of 4, others 2; the right
        // padding is always 4.
        VBox indicationPane = new VBox();
        indicationPane.setAlignment(Pos.CENTER);
        int leftPadding = isSidekick() || isPing() || isAssociation() ? 4 : 2;
        indicationPane.setPadding(new Insets(0, 4, 0, leftPadding));
        if (isSidekick() || isAssociation()) {
            indicationPane.setAlignment(Pos.CENTER_LEFT);
        }
        // Adds the stylesheet and the type's style class before the children are built.
        loadAndApplyStyle(indicationPane);
        IndicationShow show = makeIndicationShow(
                indicationPane, pName, pValue, pUnit, sortOrder, maxValue);
        // The cell must be placed in the HBox before it is put into the map, which is the order
        // addIndicationShow relies on.
        addIndicationShow(show);
        nameToShow.put(pName, show);
        return show;
    }

    private void loadAndApplyStyle(VBox vbox) {
        loadStyle(vbox);
        String styleName = type.getStyleClassName();
        vbox.getStyleClass().add(styleName);
    }

    /**
     * If the stylesheet resource is absent, getResource yields null and toExternalForm throws a
     * NullPointerException.
     */
    private void loadStyle(Pane vbox) {
        String stylesheetURL =
                type.getClass().getResource(STYLE_FILE_NAME).toExternalForm();
        vbox.getStylesheets().add(stylesheetURL);
    }

    /**
     * Builds the name first, then the value, then the node that wraps the value. The cell's
     * minimum width is the type width plus its unit delta. The contains check matters for a
     * name-only cell: getValuePaneOrNode then returns the name node that was just added, and
     * adding it a second time would put a duplicate child into the list.
     */
    protected IndicationShow makeIndicationShow(
            Pane pContainer, String pName, String pValue, String pUnit,
            int sortOrder, Optional<String> maxValue) {
        Node name = makeName(pName);
        Node value = makeValue(pValue, pUnit, maxValue);
        setNameHeightIfLabel(name, value);
        IndicationShow newShow = makeValueRepresentation(pContainer, name, value, pUnit, sortOrder);
        pContainer.setMinWidth(this.type.getWidth(pUnit));
        ObservableList<Node> children = pContainer.getChildren();
        children.add(name);
        Node valuePane = newShow.getValuePaneOrNode();
        if (!children.contains(valuePane)) {
            children.add(valuePane);
        }
        return newShow;
    }

    /**
     * Only applies to name-only cells; the name label's minimum height is the strip's minimum
     * height less 3 pixels, so the name takes the vertical room a value would have used.
     */
    private void setNameHeightIfLabel(Node name, Node value) {
        if (value == null && name instanceof Label) {
            double valueLabelHeight =
                    contentBox.getMinHeight() - 2 - 1;
            Label nameLabel = (Label) name;
            nameLabel.setMinHeight(valueLabelHeight);
        }
    }

    /**
     * No value node is made only when both the value and the unit are empty strings; a null value
     * still gets a label.
     */
    private Node makeValue(String pValue, String pUnit, Optional<String> maxValue) {
        if ("".equals(pValue) && "".equalsIgnoreCase(pUnit)) {
            return null;
        }
        return makeValueLabel(pValue, pUnit, maxValue);
    }

    /**
     * When maxValue is present, the label's minimum width is the measured width of that sample
     * text in VALUE_FONT, so values up to that width fit without the cell resizing.
     */
    protected Node makeValueLabel(String pValue, String pUnit, Optional<String> maxValue) {
        final Label label = new Label(pValue);
        label.getStyleClass().add(VALUE_STYLE);
        final double widthLimit = getSampleValueWidth(maxValue);
        if (!Double.isNaN(widthLimit)) {
            label.setMinWidth(widthLimit);
        }
        label.setAlignment(getAlignment(pUnit));
        return label;
    }

    /**
     * NaN marks an absent sample so that makeValueLabel leaves the minimum width unset.
     */
    private double getSampleValueWidth(Optional<String> maxValue) {
        final double widthLimit;
        if (maxValue.isPresent()) {
            widthLimit = getSampleWidth(maxValue.get(), VALUE_STYLE);
        }
        else {
            widthLimit = Double.NaN; // When undefined
        }
        return widthLimit;
    }

    /**
     * Wrapping with centred text only happens for names longer than 10 characters on types other
     * than sidekick, association and spectrum.
     */
    protected Node makeName(String pName) {
        Label nameLabel = new Label(pName);
        nameLabel.getStyleClass().add(NAME_STYLE);
        nameLabel.setMinWidth(MIN_NAME_LABEL_WIDTH);
        if (isSidekick() || isAssociation()) {
            nameLabel.setAlignment(Pos.TOP_LEFT);
        } else if (isSpectrum()) {
            nameLabel.setAlignment(Pos.TOP_CENTER);
        } else {
            nameLabel.setAlignment(Pos.CENTER);
            if (pName.length() > 10) {
                nameLabel.setWrapText(true);
                nameLabel.setTextAlignment(TextAlignment.CENTER);
            }
        }
        return nameLabel;
    }

    /**
     * Measures an unattached Text node using the font constant mapped from the style name; the
     * stylesheet is not applied to this measurement.
     */
    double getSampleWidth(String pSampleText, String pStyleName) {
        Text sampleText = new Text(pSampleText);
        sampleText.setFont(getFont(pStyleName));
        Bounds bounds = sampleText.getLayoutBounds();
        return bounds.getWidth();
    }

    /**
     * Any style name other than name or unit falls back to VALUE_FONT.
     */
    private Font getFont(String pStyleName) {
        if (NAME_STYLE.equals(pStyleName)) {
            return NAME_FONT;
        }
        if (UNIT_STYLE.equals(pStyleName)) {
            return UNIT_FONT;
        }
        return VALUE_FONT;
    }

    /**
     * Sidekick values are always bottom-right aligned; for other types they are centred when there
     * is no unit.
     */
    private Pos getAlignment(String pUnit) {
        if (isSidekick()) {
            return Pos.BOTTOM_RIGHT;
        }
        if (pUnit.isEmpty()) {
            return Pos.BOTTOM_CENTER;
        }
        return Pos.BOTTOM_RIGHT;
    }

    /**
     * With a unit, the value and unit go into a grid; if the value is null, that grid is passed as
     * the value node, so the show reports no value-unit pane. Without a unit, the value node
     * (possibly null) is stored alone and no grid exists.
     */
    private IndicationShow makeValueRepresentation(
            Pane pContainer, Node pName, Node pValueNode, String pUnit, int sortOrder) {
        IndicationShow indicationShow;
        if (!"".equalsIgnoreCase(pUnit)) {
            Node unit = makeUnit(pUnit);
            GridPane valueUnitPane = makeValueUnitGridPane(pValueNode, unit);
            if (pValueNode == null) {
                indicationShow = new IndicationShow(
                        pContainer, pName, valueUnitPane, sortOrder);
            } else {
                indicationShow = new IndicationShow(
                        pContainer, pName, valueUnitPane, pValueNode, unit, sortOrder);
            }
        } else {
            indicationShow = new IndicationShow(pContainer, pName, pValueNode, sortOrder);
        }
        return indicationShow;
    }

    /**
     * Sidekick puts a blank label in column 0, which setLabelImageView later targets, then the
     * value in column 1 and the unit in column 2. Signal and ping leave column 0 empty and use
     * columns 1 and 2, and getOrMakeGraphicsContext fills column 0 with a canvas. Other types use
     * columns 0 and 1.
     */
    private GridPane makeValueUnitGridPane(Node pValueNode, Node pUnit) {
        GridPane valueUnitPane = new GridPane();
        valueUnitPane.setHgap(2);
        int column = 0;
        if (isSidekick()) {
            valueUnitPane.setAlignment(Pos.BASELINE_LEFT);
            addIntoGrid(valueUnitPane, new Label(""), column++, HPos.LEFT,
                    VPos.CENTER);
        } else {
            valueUnitPane.setAlignment(Pos.BASELINE_RIGHT);
            if (isSignal() || isPing()) {
                column = 1;
            }
        }
        addIntoGrid(valueUnitPane, pValueNode, column++, HPos.RIGHT,
                VPos.BASELINE);
        addIntoGrid(valueUnitPane, pUnit, column++, HPos.LEFT,
                VPos.BASELINE);
        return valueUnitPane;
    }

    /**
     * Sidekick units are labels sized to their measured text width; all other types get a plain
     * Text filled with TEXT_FILL_COLOR.
     */
    private Node makeUnit(String unit) {
        if (isSidekick()) {
            return makeUnitLabel(unit);
        } else {
            return makeUnitText(unit);
        }
    }

    private Node makeUnitLabel(String unit) {
        Label unitLabel = new Label(unit);
        unitLabel.getStyleClass().add(UNIT_STYLE);
        unitLabel.setMinWidth(getSampleWidth(unit, UNIT_STYLE));
        return unitLabel;
    }

    private Node makeUnitText(String pUnit) {
        Text unit = new Text(pUnit);
        unit.setText(pUnit);
        unit.getStyleClass().add(UNIT_STYLE);
        unit.setFill(TEXT_FILL_COLOR);
        unit.setTextAlignment(TextAlignment.RIGHT);
        return unit;
    }

    /**
     * Leaves exactly one cell in the strip: it builds or reuses a name-only cell, optionally
     * replaces all of its style classes with the given one, and then removes every other name. The
     * key snapshot is taken before getOrMake runs, and the shown name is then dropped from it so
     * that its cell survives.
     */
    protected IndicationShow showName(String pName, String pStyleName) {
        Set<String> existing = copyKeySet();
        IndicationShow show = getOrMake(pName, "", "", -1, Optional.empty());
        if (pStyleName != null && pStyleName.length() > 0) {
            show.setStyleClassByName(pStyleName);
        }
        existing.remove(pName);
        existing.forEach(this::removePane);
        return show;
    }

    public IndicationShow getIndicationShow(String pName) {
        return nameToShow.get(pName);
    }

    /**
     * Each constant gives a base minimum cell width in pixels and the style class added to its
     * cells.
     */
    public enum Indication {
        REQUIREMENT(40, "requirement-indication-passed"),
        PING(75, "generic-indication"),
        SIGNAL(65, "generic-indication"),
        SPECTRUM(75, "generic-indication"),
        SIDEKICK_SPECTRUM(75, "sidekick-spectrum-indication"),
        SIDEKICK(67, "sidekick-indication"),
        SIDEKICK_SIGNAL(43, "sidekick-signal-indication"),
        ASSOCIATION(-1, "generic-indication"),
        ;

        private final int width;

        private String baseStyleClassName;

        Indication(int width, String baseStyleClassName) {
            this.width = width;
            this.baseStyleClassName = baseStyleClassName;
        }

        /**
         * For example, REQUIREMENT with unit "dBm" gives 40 + 5 = 45, and with a six-character
         * unit it gives 40 + 15 = 55. Every other type returns its base width unchanged.
         */
        public int getWidth(String pUnit) {
            int exprienceBasedDelta = getExprienceBasedDelta(pUnit);
            return this.width + exprienceBasedDelta;
        }

        /**
         * Lengths are checked first, so the "dBm" and "ms" case only applies to units shorter than
         * 4 characters; types other than REQUIREMENT always get 0.
         */
        protected int getExprienceBasedDelta(String pUnit) {
            int delta = 0;
            if (REQUIREMENT.equals(this)) {
                if (6 <= pUnit.length()) {
                    delta = 15;
                } else if (4 <= pUnit.length()) {
                    delta = 10;
                } else if (pUnit.equals("dBm") || pUnit.equals("ms")) {
                    delta = 5;
                }
            }
            return delta;
        }

        public String getStyleClassName() {
            return baseStyleClassName;
        }
    }

    /**
     * Holds the nodes of one cell. valueUnitPane is not final because getOrMakeGraphicsContext may
     * install a canvas pane into a cell that had none.
     */
    public static class IndicationShow implements GridPaneHelper, IndicationAccess {

        private static final int GRAPHIC_TEXT_GAP = 2;

        private final Pane indicationPane;
        private final Node nameNode;
        private final Node valueNode;
        private final Node unitNode;
        private final int sortOrder;
        private Pane valueUnitPane;
        /**
         * Set by setValue or setUnit when the matching node exists; nothing in this class resets
         * it.
         */
        private boolean isValueUpdated;

        /**
         * Both short constructors delegate with no grid and no unit node.
         */
        IndicationShow(Pane indicationPane, Node name, Node value) {
            this(indicationPane, name, null, value, null, -1);
        }

        IndicationShow(Pane indicationPane, Node name, Node value, int sortOrder) {
            this(indicationPane, name, null, value, null, sortOrder);
        }

        IndicationShow(Pane indicationPane, Node nameNode, GridPane valueUnitPane,
                       Node value, Node unitNode, int sortOrder) {
            super();
            this.indicationPane = indicationPane;
            this.nameNode = nameNode;
            this.valueUnitPane = valueUnitPane;
            this.valueNode = value;
            this.unitNode = unitNode;
            this.sortOrder = sortOrder;
        }

        public boolean hasValueUnit() {
            return null != getValueUnitPane();
        }

        public String getValueString() {
            return getNodeValue(this.valueNode);
        }

        public void setStyleClassByName(String pName) {
            ObservableList<String> styleClass = getIndicationPane().getStyleClass();
            styleClass.clear();
            styleClass.add(pName);
        }

        /**
         * Picks the node that goes after the name in the cell: the grid if present, otherwise the
         * value, otherwise the name itself for name-only cells.
         */
        Node getValuePaneOrNode() {
            if (valueUnitPane == null) {
                if (valueNode == null) {
                    return nameNode;
                }
                return valueNode;
            }
            return valueUnitPane;
        }

        private Pane getValueUnitPane() {
            return valueUnitPane;
        }

        /**
         * When the value node is a grid, setNodeValue changes nothing, yet the updated flag is
         * still set.
         */
        void setValue(String pValue) {
            if (valueNode != null) {
                setNodeValue(valueNode, pValue);
                setValueIsUpdated();
            }
        }

        private void setNodeValue(Node node, String pValue) {
            if (node instanceof Label) {
                Label valueLabel = (Label) node;
                valueLabel.setText(pValue);
            } else if (node instanceof Text) {
                Text valueText = (Text) node;
                valueText.setText(pValue);
            }
        }

        /**
         * An empty unit re-centres the grid; the alignment is not restored if a later unit is
         * non-empty.
         */
        void setUnit(String pUnit) {
            if (unitNode != null) {
                setNodeValue(unitNode, pUnit);
                setValueIsUpdated();
                if (valueUnitPane instanceof GridPane) {
                    GridPane gridPane = (GridPane) valueUnitPane;
                    if ("".equals(pUnit)) {
                        gridPane.setAlignment(Pos.BASELINE_CENTER);
                    }
                }
            }
        }

        Pane getIndicationPane() {
            return indicationPane;
        }

        public boolean isValueUpdated() {
            return isValueUpdated;
        }

        private void setValueIsUpdated() {
            this.isValueUpdated = true;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        /**
         * Without a value-unit pane, it wraps a new canvas in a VBox and appends it to the cell.
         * With exactly two children, it removes any canvas and adds a new one: in grid column 0
         * for a grid, or at index 0 otherwise. For a signal grid holding the value and unit, the
         * canvas fills the empty column 0. Any other child count reuses the first canvas found and
         * ignores the requested size, or inserts a new canvas at index 0.
         */
        public GraphicsContext getOrMakeGraphicsContext(int pWidth, int pHeight) {
            if (valueUnitPane == null) {
                Pane paneToSpectrum = makePaneToSpectrum();
                Canvas canvas = new Canvas(pWidth, pHeight);
                paneToSpectrum.getChildren().add(canvas);
                valueUnitPane = paneToSpectrum;
                indicationPane.getChildren().add(valueUnitPane);
                return canvas.getGraphicsContext2D();
            } else {
                ObservableList<Node> valueUnitPaneChildren = valueUnitPane.getChildren();
                if (valueUnitPaneChildren.size() == 2) {
                    valueUnitPaneChildren.removeIf(node -> node instanceof Canvas);
                    Canvas canvas = new Canvas(pWidth, pHeight);
                    if (valueUnitPane instanceof GridPane) {
                        GridPane gridPane = (GridPane) valueUnitPane;
                        addIntoColumn(gridPane, canvas, 0);
                        alignInGrid(canvas, HPos.LEFT, VPos.BASELINE);
                    } else {
                        valueUnitPaneChildren.add(0, canvas);
                    }
                    return canvas.getGraphicsContext2D();
                } else {
                    List<Node> spectrum = valueUnitPaneChildren.stream()
                            .filter(node -> node instanceof Canvas)
                            .collect(Collectors.toList());
                    if (spectrum.size() > 0) {
                        return ((Canvas) spectrum.get(0)).getGraphicsContext2D();
                    }
                    Canvas canvas = new Canvas(pWidth, pHeight);
                    valueUnitPaneChildren.add(0, canvas);
                    return canvas.getGraphicsContext2D();
                }
            }
        }

        /**
         * Does nothing unless the value-unit pane is a grid; the node getNodeBy returns for column
         * 0, row 0 must be a Labeled, such as the sidekick blank label, or an
         * IllegalArgumentException is thrown.
         */
        public void setLabelImageView(ImageView pImageView) {
            if (valueUnitPane instanceof GridPane) {
                GridPane gridPane = (GridPane) valueUnitPane;
                Node labelChild = getNodeBy(gridPane, 0, 0);
                if (labelChild instanceof Labeled) {
                    Labeled label = (Labeled) labelChild;
                    label.setGraphic(pImageView);
                    label.setGraphicTextGap(GRAPHIC_TEXT_GAP);
                    GridPane.setHalignment(label, HPos.LEFT);
                } else {
                    throw new IllegalArgumentException(
                            "We don't know how to add image into text");
                }
            }
        }

        /**
         * Requires a value node, which name-only cells do not have.
         */
        public void setValueStyleClass(String pValueStyleName) {
            valueNode.getStyleClass().add(pValueStyleName);
        }

        public void removeValueStyleClass(String pValueStyleName) {
            valueNode.getStyleClass().remove(pValueStyleName);
        }

        private String getNodeValue(Node pNode) {
            String nodeValue = "";
            if (pNode instanceof Label) {
                nodeValue = ((Label) pNode).getText();
            } else if (pNode instanceof Text) {
                nodeValue = ((Text) pNode).getText();
            }
            return nodeValue;
        }

        /**
         * Used only when a cell gets its first canvas; it has 1-pixel spacing and a 1-pixel bottom
         * padding.
         */
        private Pane makePaneToSpectrum() {
            VBox paneToSpectrum = new VBox(1.0);
            paneToSpectrum.setPadding(new Insets(0.0, 0.0, 1.0, 0.0));
            paneToSpectrum.setAlignment(Pos.BASELINE_CENTER);
            return paneToSpectrum;
        }

        /**
         * True when a non-empty unit arrives for a cell without a value-unit pane, which makes
         * getOrMake rebuild the cell; it becomes false once getOrMakeGraphicsContext has installed
         * a canvas pane.
         */
        boolean isNotificationWhileUnitHasContent(String pUnit) {
            return !"".equals(pUnit) && getValueUnitPane() == null;
        }

    }
}
