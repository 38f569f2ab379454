/*
 * Builds and updates a horizontal strip of small name/value/unit panes for a status view.
 * Subclasses call getOrMake or showName with a name, value and unit. Each call either updates the
 * IndicationRepresentation already kept in nameToShow or builds a new VBox holding a name label
 * and, when there is a value, a value/unit grid, then slots it into contentBox by sort order and
 * records it. The Indication enum supplies each kind's width and base style class, and the type
 * checks pick alignments and grid layout. nameToShow and the HBox children must stay in step, and
 * every name starting with "SSID" shares the single key "SSID".
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.ui.util.ToolTipUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import com.sellenia.ui.javafx.JavaFXStyle;
import java.util.List;
import java.util.stream.Collectors;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;

/**
 *         This is an abstract base class for the mini view status indications
 *         The indication show needs a different style for Sidekick
 */
public abstract class IndicationBase extends MiniConstants implements GridPaneHelper {

        /**
         * CSS
         */
        public static final String INDICATION_STYLE_SHEET =
                        IndicationBase.class.getResource("indication.css").toExternalForm();
        /**
         * Base style class for most Indication kinds; setIndicationStyleClass passes it, with the
         * link class, as a class to replace.
         */
        public static final String INDICATION_STYLECLASS_GENERIC = "indication-generic";
        public static final String INDICATION_STYLECLASS_LINK = "indication-link";
        public static final String INDICATION_STYLECLASS_BAND_VALUE = "indication-band-value";

        /**
         * These three names are both CSS classes on the created nodes and the keys getFont uses to
         * pick a measuring font.
         */
        private static final String UNIT_STYLE = "unit";
        private static final String NAME_STYLE = "name";
        private static final String VALUE_STYLE = "value";


        /**
         * Upper bound for the value label's width.
         */
        private static final int VALUE_MAX_WIDTH = 115;
        /**
         * Chooses style class, pane width, alignments and grid layout for every pane this instance
         * builds.
         */
        private final Indication type;
        /**
         * Row that holds every indication pane; each pane binds its preferred height to this box's
         * height.
         */
        private final HBox contentBox;
        /**
         * Keyed by the collapsed name ("SSID" for any SSID-prefixed name). Each value's pane is
         * also a child of contentBox, and removePane takes both out together.
         */
        private final Map<String, IndicationRepresentation> nameToShow;


        /**
         * Min and max height are tied to the preferred height, so the strip stays at
         * INDICATION_TOTAL_HEIGHT whatever its parent offers.
         */
        public IndicationBase(Indication type) {
                this.type = type;
                this.nameToShow = new HashMap<>();
                this.contentBox = new HBox(5);
                this.contentBox.getStylesheets().add(INDICATION_STYLE_SHEET);
                this.contentBox.setAlignment(Pos.CENTER);
                this.contentBox.setMinHeight(Control.USE_PREF_SIZE);
                this.contentBox.setMaxHeight(Control.USE_PREF_SIZE);
                this.contentBox.setPrefHeight(INDICATION_TOTAL_HEIGHT);
        }


        /**
         * Returns the live HBox, so changing its children directly would put them out of step with
         * nameToShow.
         */
        public Pane getIndicationBox() {
                return this.contentBox;
        }


        protected void setContentSpacing(int spacing) {
                this.contentBox.setSpacing(spacing);
        }

        /**
         * Uses ToolTipUtil.TOOLTIP_WIDTH_300 as the maximum width.
         */
        public Tooltip installTooltip(String tooltipMessage, Pane pane) {
                return installTooltip(tooltipMessage, pane, ToolTipUtil.TOOLTIP_WIDTH_300);
        }

        /**
         * The tooltip is returned so the caller can later change or uninstall it.
         */
        public Tooltip installTooltip(String tooltipMessage, Pane pane, Optional<Integer> maxWidth) {
                Tooltip tooltip =
                                ToolTipUtil.createHtmlTooltipJfx(tooltipMessage, maxWidth);
                Tooltip.install(pane, tooltip);
                return tooltip;
        }


        /**
         * indications with a non-negative sort order are inserted before the first shown indication
         * with a higher sort order, while others are appended at the end
         * 
         * @param indicationRepresentation to show in mini status view
         */
        private void addIndicationShow(IndicationRepresentation indicationRepresentation) {
                // Example: existing panes with orders 1, 3, 5 and a new order 4; the loop passes 1
                // and 3, stops at 5 with position 2, and inserts there. Equal orders do not stop
                // the loop, so the new pane lands after its equals.
                if (indicationRepresentation.getSortOrder() >= 0) {
                        int positionInHbox = 0;
                        for (Node node : contentBox.getChildren()) {
                                // Maps each child back to its representation by pane identity.
                                // Children with no entry are counted but never stop the loop.
                                Optional<IndicationRepresentation> otherIndication = nameToShow.values().stream()
                                                .filter(o -> node.equals(o.getIndicationPane())).findAny();
                                if (otherIndication.isPresent()) {
                                        if (otherIndication.get()
                                                        .getSortOrder() > indicationRepresentation.getSortOrder()) {
                                                break;
                                        }
                                }
                                positionInHbox++;
                        }
                        // When no higher order was found, the position equals the child count, and
                        // the add appends.
                        contentBox.getChildren().add(positionInHbox, indicationRepresentation.getIndicationPane());
                } else {
                        contentBox.getChildren().add(indicationRepresentation.getIndicationPane());
                }
        }


        /**
         * Must be given the collapsed key, so "SSID 2" is removed as "SSID". An unknown name
         * changes nothing.
         */
        public void removePane(String name) {
                IndicationRepresentation indicationRepresentation = nameToShow.get(name);
                if (indicationRepresentation != null) {
                        Pane indicationPane = indicationRepresentation.getIndicationPane();
                        contentBox.getChildren().remove(indicationPane);
                }
                nameToShow.remove(name);
        }


        /**
         * The type checks below steer alignments and grid layout in the builders.
         */
        private boolean isSpectrum() {
                return Indication.SPECTRUM.equals(this.type);
        }

        private boolean isSidekickInfoIndication() {
                return Indication.SIDEKICK_INFO.equals(this.type);
        }

        private boolean isAssociation() {
                return Indication.ASSOCIATION.equals(this.type);
        }

        private boolean isPing() {
                return Indication.PING.equals(this.type);
        }

        private boolean isSignal() {
                return Indication.SIGNAL.equals(this.type);
        }

        /**
         * Returns a copy so callers such as showName can remove entries while walking it.
         */
        protected Set<String> copyKeySet() {
                return new HashSet<>(nameToShow.keySet());
        }

        /**
         * @param name of the indication
         * @param value of the indication
         * @param unit of the indication
         * @param sample sample value of the indication
         * @return {@link IndicationRepresentation}
         */
        protected IndicationRepresentation getOrMake(String name, String value, String unit, Optional<String> sample) {
                // A sort order of -1 makes a new pane go to the end of the strip.
                return getOrMake(name, value, unit, -1, sample);
        }

        /**
         * @param name of the indication
         * @param value of the indication
         * @param unit of the indication
         * @param sortOrder of the indication
         * @param sample sample value of the indication
         * @return {@link IndicationRepresentation}
         */
        protected IndicationRepresentation getOrMake(String name, String value, String unit, int sortOrder, Optional<String> sample) {
                // Example: "SSID 1" and then "SSID 2" share the entry "SSID", and the label is
                // renamed to the full name.
                String nameUse = name;
                if (name.startsWith("SSID")) {
                        nameUse = "SSID";
                }
                IndicationRepresentation indication = nameToShow.get(nameUse);
                if (indication != null) {
                        // An entry built without a value grid cannot show a unit. It is removed
                        // here and then rebuilt below with the new value, unit and sort order.
                        if (indication.isNotificationWhileUnitHasContent(unit)) {
                                removePane(nameUse);
                        } else {
                                // Only SSID variants differ from their key; for other names the
                                // label already matches.
                                if(!nameUse.equals(name)) {
                                        indication.setName(name);
                                }
                                // The sort order and sample are not reapplied to an existing
                                // entry, and setValue and setUnit do nothing for a name-only
                                // entry.
                                indication.setValue(value);
                                indication.setUnit(unit);
                                return indication;
                        }
                }

                return makeNewShow(nameUse, name, value, unit, sortOrder, sample);
        }

        /**
         * The name label goes in first so the value grid sits below it. The pane is placed in the
         * strip before it is registered, so the sort scan does not see the new entry.
         */
        private IndicationRepresentation makeNewShow(String nameUse, String name, String value, String unit, int sortOrder, Optional<String> sample) {
                VBox indicationPane = createIndicationPane(unit);
                if (isSidekickInfoIndication()) {
                        indicationPane.setAlignment(Pos.CENTER_LEFT);
                }
                Label nameLabel = makeNameLabel(name);
                indicationPane.getChildren().add(nameLabel);

                IndicationRepresentation indicationRepresentation =
                                makeIndicationRepresentation(indicationPane, nameLabel, value, unit, sortOrder, sample);
                addIndicationShow(indicationRepresentation);
                nameToShow.put(nameUse, indicationRepresentation);
                return indicationRepresentation;
        }


        /**
         * Fixing min and max to the preferred size keeps the pane from stretching, while the
         * binding makes every pane as tall as the strip.
         */
        private VBox createIndicationPane(String unit) {
                VBox indicationPane = new VBox(3);
                indicationPane.setAlignment(Pos.CENTER);
                indicationPane.setPadding(new Insets(PANE_PADDING));
                indicationPane.setMinSize(Control.USE_PREF_SIZE, Control.USE_PREF_SIZE);
                indicationPane.setMaxSize(Control.USE_PREF_SIZE, Control.USE_PREF_SIZE);
                indicationPane.prefHeightProperty().bind(contentBox.heightProperty());
                indicationPane.getStyleClass().add(type.getStyleClassName());
                return indicationPane;
        }


        /**
         * Only kinds other than sidekick info, spectrum and association wrap long names:
         * "Throughput Down" (15 characters) wraps centered, "Latency" does not.
         */
        protected Label makeNameLabel(String name) {
                Label nameLabel = new Label(name);
                nameLabel.getStyleClass().add(NAME_STYLE);
                if (isSidekickInfoIndication()) {
                        nameLabel.setAlignment(Pos.CENTER_LEFT);
                } else if (isSpectrum() || isAssociation()) {
                        nameLabel.setAlignment(Pos.CENTER);
                } else {
                        nameLabel.setAlignment(Pos.CENTER);
                        if (name.length() > 10) {
                                nameLabel.setWrapText(true);
                                nameLabel.setTextAlignment(TextAlignment.CENTER);
                        }
                }
                return nameLabel;
        }

        /**
         * Measures with NAME_FONT directly, not with CSS, so the result does not depend on the
         * pane being shown.
         */
        private double getWidthByString(String name) {
                Text nameText = new Text(name);
                nameText.setFont(NAME_FONT);
                return nameText.getLayoutBounds().getWidth();
        }

        /**
         * Adds the value grid under the name when there is a value, then sets the pane width.
         */
        protected IndicationRepresentation makeIndicationRepresentation(VBox indicationPane, Label nameLabel,
                        String value, String unit, int sortOrder, Optional<String> sample) {
                Label valueLabel = makeValueLabel(value, unit, sample);
                IndicationRepresentation indicationRepresentation =
                                makeIndicationRepresentation(indicationPane, nameLabel, valueLabel, unit, sortOrder);
                // A non-null value label always comes with a grid, so the grid is what gets added.
                if (valueLabel != null) {
                        Node valueGridOrLabel = indicationRepresentation.getValueGridOrLabel();
                        indicationPane.getChildren().add(valueGridOrLabel);
                }
                // A single child means a name-only pane. It is sized to the measured name plus 35
                // and re-measured whenever the label text changes, such as an SSID rename.
                // Sidekick signal and spectrum keep their type width even without a value.
                if (indicationPane.getChildren().size() == 1 && !type.equals(Indication.SIDEKICK_SIGNAL)
                                && !type.equals(Indication.SIDEKICK_SPECTRUM)) {
                        indicationPane.setPrefWidth(getWidthByString(nameLabel.getText()) + 35);
                        nameLabel.textProperty().addListener((observable, oldValue, newValue) -> {
                                indicationPane.setPrefWidth(getWidthByString(nameLabel.getText()) + 35);
                        });
                } else {
                        // ASSOCIATION yields -1, which JavaFX reads as USE_COMPUTED_SIZE, so that
                        // pane sizes itself.
                        indicationPane.setPrefWidth(type.getWidth(unit));
                }

                return indicationRepresentation;
        }


        /**
         * Null means name-only, and that happens only when both value and unit are empty.
         */
        protected Label makeValueLabel(String value, String unit, Optional<String> sample) {
                if ("".equals(value) && "".equalsIgnoreCase(unit)) {
                        return null;
                }
                Label valueLabel = new Label(value);
                valueLabel.getStyleClass().add(VALUE_STYLE);
                valueLabel.setMaxWidth(VALUE_MAX_WIDTH);
                // The sample's measured width becomes the minimum, so a value such as "-100"
                // reserves its room and the pane does not jump as shorter values arrive.
                if (sample.isPresent()) {
                        double sampleWidth = getSampleWidth(sample.get(), VALUE_STYLE);
                        valueLabel.setMinWidth(sampleWidth);
                }
                valueLabel.setAlignment(getValueAlignmentForUnit(unit));
                return valueLabel;
        }


        /**
         * Measures the text in the font chosen by style name; an unknown name falls back to
         * VALUE_FONT.
         */
        double getSampleWidth(String sampleValue, String usedFontTyoe) {
                Text valueText = new Text(sampleValue);
                valueText.setFont(getFont(usedFontTyoe));
                return valueText.getLayoutBounds().getWidth();
        }

        private Font getFont(String usedFontType) {
                if (NAME_STYLE.equals(usedFontType)) {
                        return NAME_FONT;
                } else if (UNIT_STYLE.equals(usedFontType)) {
                        return UNIT_FONT;
                }
                return VALUE_FONT;
        }

        /**
         * Sidekick info values are right-aligned, and all other kinds are centered.
         */
        private Pos getValueAlignmentForUnit(String unit) {
                Pos valueAlignment;
                if (isSidekickInfoIndication()) {
                        valueAlignment = Pos.CENTER_RIGHT;
                } else {
                        valueAlignment = Pos.CENTER;
                }
                return valueAlignment;
        }


        /**
         * The VBox spacing of 3 is dropped to 0 here. Without a value label, every value part
         * stays null, so later value and unit updates are ignored.
         */
        private IndicationRepresentation makeIndicationRepresentation(VBox indicationPane, Label nameLabel,
                        Label valueLabel, String unit, int sortOrder) {
                Text unitText = makeUnitText(unit);
                indicationPane.setSpacing(0);
                IndicationRepresentation indicationRepresentation;
                if (valueLabel != null) {
                        GridPane valueUnitGrid = makeValueUnitGridPane(valueLabel, unitText);
                        indicationRepresentation = new IndicationRepresentation(indicationPane, nameLabel, valueUnitGrid,
                                        valueLabel, unitText, sortOrder);
                } else {
                        indicationRepresentation = new IndicationRepresentation(indicationPane, nameLabel,
                                        null, null, null, sortOrder);
                }
                return indicationRepresentation;
        }


        private Text makeUnitText(String unit) {
                Text unitText = new Text(unit);
                unitText.getStyleClass().add(UNIT_STYLE);
                unitText.setFill(TEXT_FILL_COLOR);
                unitText.setTextAlignment(TextAlignment.CENTER);
                return unitText;
        }


        /**
         * Layout: sidekick info puts a blank label first, then value, then unit. Signal and ping
         * start at position 1, leaving position 0 for the canvas from getOrMakeGraphicsContext.
         * Other kinds start with the value at 0.
         */
        private GridPane makeValueUnitGridPane(Label valueLabel, Text unitText) {
                GridPane valueUnitGrid = new GridPane();
                GridPane.setMargin(valueUnitGrid, new Insets(0));
                valueUnitGrid.setMinHeight(VALUE_SPACE_HEIGHT);
                valueUnitGrid.setHgap(1);
                int position = 0;

                if (isSidekickInfoIndication()) {
                        valueUnitGrid.setAlignment(Pos.CENTER_LEFT);
                        addIntoGrid(valueUnitGrid, new Label(), position++, HPos.LEFT, VPos.CENTER);
                } else {
                        valueUnitGrid.setAlignment(Pos.CENTER);
                        if (isSignal() || isPing()) {
                                position = 1;
                        }
                }
                // Value and unit share baseline alignment, so the smaller unit font lines up with
                // the value text.
                addIntoGrid(valueUnitGrid, valueLabel, position++, HPos.CENTER, VPos.BASELINE);
                // An empty unit is left out here; setUnit can add it later after the value.
                if (unitText != null && !unitText.getText().isEmpty()) {
                        addIntoGrid(valueUnitGrid, unitText, position++, HPos.CENTER, VPos.BASELINE);
                }

                return valueUnitGrid;
        }


        /**
         * Leaves exactly one entry shown. It creates or updates keepName with empty value and
         * unit, then removes every other key.
         */
        protected IndicationRepresentation showName(String keepName, String styleClassName) {
                // The snapshot comes before getOrMake, so a newly created key is never in the
                // removal set.
                Set<String> removableNames = copyKeySet();
                // Passing empty value and unit makes an existing entry drop its unit text and show
                // an empty value, while keeping its grid.
                IndicationRepresentation notificationToShow = getOrMake(keepName, "", "", Optional.empty());
                if (styleClassName != null && !styleClassName.isEmpty()) {
                        notificationToShow.setIndicationStyleClass(styleClassName);
                }
                // Uses the same SSID collapse as getOrMake so the kept entry is not removed.
                // Example: shown {"Ping", "SSID"} with keepName "SSID 2" removes only "Ping".
                removableNames.remove(keepName.startsWith("SSID") ? "SSID" : keepName);
                removableNames.forEach(this::removePane);
                return notificationToShow;
        }

        /**
         * Look up SSID-prefixed names by the key "SSID".
         */
        public IndicationRepresentation getIndicationShow(String name) {
                return nameToShow.get(name);
        }

    /**
     * Each kind carries a base pane width and a base style class; a width of -1 means no fixed
     * width.
     */
    public enum Indication {

            REQUIREMENT(35, "indication-requirement-passed"),
            PING(140),
            SIGNAL(90),
            SPECTRUM(120),
            SIDEKICK_SPECTRUM(140, IndicationBase.INDICATION_STYLECLASS_BAND_VALUE),
            SIDEKICK_INFO(100),
            SIDEKICK_SIGNAL(140, IndicationBase.INDICATION_STYLECLASS_BAND_VALUE),
            ASSOCIATION(-1);

            /**
             * These deltas apply only to REQUIREMENT widths.
             */
            private static final int DB_DELTA = 10;
            private static final int LONG_DATA_UNIT_DELTA = 0;
            private static final int SHORT_DATA_UNIT_DELTA = 24;
            private static final int NEGATIVE_VALUE_OR_NOT_APPLICABLE_DELTA = 20;
            private final int width;
            private String baseStyleClassName;

            Indication(int width) {
                    this(width, IndicationBase.INDICATION_STYLECLASS_GENERIC);
            }

            Indication(int width, String baseStyleClassName) {
                    this.width = width;
                    this.baseStyleClassName = baseStyleClassName;
            }

            /**
             * -1 is returned unchanged so a delta cannot turn "no fixed width" into a real width.
             */
            public double getWidth(String unit) {
                    if (width == -1) {
                            return -1;
                    }
                    int experienceBasedDelta = getExperienceBasedDelta(unit);
                    return width + experienceBasedDelta;
            }

            /**
             * For REQUIREMENT (base 35), unit "Mbit/s" (6 characters) gives 35, "kbps" gives 59,
             * "dBm" or "ms" gives 55, "dB" gives 45, and "%" gives 35. All other kinds get 0.
             */
            protected int getExperienceBasedDelta(String unit) {
                    int customDelta = 0;
                    if (REQUIREMENT.equals(this) && !unit.isEmpty()) {
                            if (6 <= unit.length()) {
                                    customDelta = LONG_DATA_UNIT_DELTA;
                            } else if (4 <= unit.length()) {
                                    customDelta = SHORT_DATA_UNIT_DELTA;
                            } else if (unit.equals("dBm") || unit.equals("ms")) {
                                    customDelta = NEGATIVE_VALUE_OR_NOT_APPLICABLE_DELTA;
                            } else if (unit.equals("dB")) {
                                    customDelta = DB_DELTA;
                            }
                    }
                    return customDelta;
            }

            public String getStyleClassName() {
                    return baseStyleClassName;
            }
    }

    /**
     * Class to hold the JFX Indication to be shown in a mini VBox/HBox
     *
     */
    public static class IndicationRepresentation implements GridPaneHelper, IndicationAccess {

            /**
             * Gap between the image and the text in setLabelImageView.
             */
            private static final int GRAPHIC_TEXT_GAP = 2;
            /**
             * Added and removed by setValueErrorStyling.
             */
            public static final String VALUE_ERROR_STYLECLASS = "red-value-label";
            private final Pane indicationPane;
            private final Label nameLabel;
            private final Label valueLabel;
            private final Text unitText;

            /**
             * Read by addIndicationShow to place the pane in the strip; fixed at creation.
             */
            private final int sortOrder;
            /**
             * Null for name-only entries until getOrMakeValueUnitGrid creates an empty grid.
             */
            private GridPane valueUnitGrid;
            /**
             * Set by setValue and setUnit and never cleared here, so it means some value or unit
             * has been applied since creation.
             */
            private boolean isValueUpdated;


            /**
             * Grid, value label and unit text are either all set or all null (name-only).
             */
            IndicationRepresentation(VBox indicationPane, Label nameLabel,
                            GridPane valueUnitGrid, Label valueLabel, Text unitText, int sortOrder) {
                    this.indicationPane = indicationPane;
                    this.nameLabel = nameLabel;
                    this.valueUnitGrid = valueUnitGrid;
                    this.valueLabel = valueLabel;
                    this.unitText = unitText;
                    this.sortOrder = sortOrder;
            }


            /**
             * False for name-only entries until getOrMakeValueUnitGrid is called.
             */
            public boolean hasValueUnit() {
                    return null != getValueUnitGrid();
            }

            /**
             * Requires a grid, so check hasValueUnit first.
             */
            public boolean hasUnitLabel() {
                    return getValueUnitGrid().getChildren().contains(unitText);
            }

            /**
             * Name-only entries report an empty string.
             */
            public String getValueString() {
                    if (valueLabel != null) {
                            return valueLabel.getText();
                    }
                    return "";
            }

            public void setIndicationStyleClass(String styleClassName) {
                    JavaFXStyle.replaceWithStyleClass(indicationPane.getStyleClass(), styleClassName, 
                                    IndicationBase.INDICATION_STYLECLASS_GENERIC,
                                    IndicationBase.INDICATION_STYLECLASS_LINK);
            }

            /**
             * @return Returns GridPane if ValueUnitGrid was initialized. Otherwise, the
             *         valueLabel is returned
             */
            Node getValueGridOrLabel() {
                    // Whenever a value label exists, the grid exists too, so this returns the grid
                    // in that case.
                    return valueUnitGrid != null ? valueUnitGrid : valueLabel;
            }


            private GridPane getValueUnitGrid() {
                    return valueUnitGrid;
            }


            /**
             * @return Returns GridPane if ValueUnitGrid was initialized or creates new
             *         GridPane, adds it to indicationPane and then returns it
             */
            public GridPane getOrMakeValueUnitGrid() {
                    // The lazily made grid is appended after the name label. The value label and
                    // unit text stay null, so setValue and setUnit remain no-ops, but getOrMake no
                    // longer rebuilds the entry.
                    if (valueUnitGrid == null) {
                            valueUnitGrid = createEmptyGrid();
                            indicationPane.getChildren().add(valueUnitGrid);
                    }
                    return getValueUnitGrid();
            }



            void setName(String name) {
                    if (nameLabel != null) {
                            nameLabel.setText(name);
                    }
            }

            public void setNameLabelStyle(String styleClassName) {
                    // Replaces the "name" class set by makeNameLabel.
                    JavaFXStyle.replaceWithStyleClass(nameLabel.getStyleClass(), styleClassName, "name");
            }

            /**
             * Ignored for name-only entries.
             */
            void setValue(String value) {
                    if (valueLabel != null) {
                            valueLabel.setText(value);
                            setValueIsUpdated();
                    }
            }

            /**
             * This is a no-op when the representation was made without a value. An empty unit removes
             * the unit text from the grid. A non-empty unit puts it back in the column after the value, row 0, if it is
             * missing.
             */
            void setUnit(String unit) {
                    if (unitText != null) {
                            // Both branches reset alignment to CENTER, replacing the CENTER_LEFT
                            // that sidekick info grids start with.
                            GridPane valueUnitGrid2 = getValueUnitGrid();
                            if (unit.isEmpty()) {
                                    valueUnitGrid2.getChildren().remove(unitText);
                                    valueUnitGrid2.setAlignment(Pos.CENTER);
                            } else {
                                    if (!valueUnitGrid2.getChildren().contains(unitText)) {
                                            // If the value label has no column index, the unit
                                            // goes to column 1.
                                            Integer valueColumn = GridPane.getColumnIndex(valueLabel);
                                            valueUnitGrid2.add(unitText, valueColumn == null ? 1 : valueColumn + 1, 0);
                                    }
                                    valueUnitGrid2.setAlignment(Pos.CENTER);
                            }
                            unitText.setText(unit);
                            setValueIsUpdated();
                    }
            }

            public Pane getIndicationPane() {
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
             * Reuses the first Canvas already in the grid, so width and height matter only on the
             * first call. A name-only entry first gets an empty grid, and the new canvas goes at
             * position 0.
             */
            public GraphicsContext getOrMakeGraphicsContext(int width, int height) {
                    Canvas notificationCanvas = null;
                    getOrMakeValueUnitGrid();


                    List<Canvas> currentCanvas = valueUnitGrid.getChildren().stream()
                                    .filter(x -> x instanceof Canvas).map(y -> (Canvas) y)
                                    .collect(Collectors.toList());


                    if (currentCanvas.size() > 0) {
                            notificationCanvas = currentCanvas.get(0);
                    }

                    if (notificationCanvas == null) {
                            notificationCanvas = new Canvas(width, height);
                            addIntoGrid(valueUnitGrid, notificationCanvas, 0,
                                            HPos.CENTER, VPos.BASELINE);
                    }

                    return notificationCanvas.getGraphicsContext2D();
            }


            public void setLabelImageView(ImageView view) {
                    // The node at (0,0) is the blank label for sidekick info and the value label
                    // for value-first kinds. Anything not Labeled, such as a canvas, throws.
                    Node nodeBy = getNodeBy(valueUnitGrid, 0, 0);
        if (nodeBy instanceof Labeled) {
            Labeled labeled = (Labeled) nodeBy;
            labeled.setGraphic(view);
            labeled.setGraphicTextGap(GRAPHIC_TEXT_GAP);
            GridPane.setHalignment(labeled, HPos.LEFT);
        } else {
            throw new IllegalArgumentException("No Label present in Grid to add image.");
        }
            }


            /**
             * Needs a value label. The contains check keeps at most one copy of the class, so the
             * single remove clears it.
             */
            public void setValueErrorStyling(boolean isError) {
                    if (isError) {
                            if (!valueLabel.getStyleClass().contains(VALUE_ERROR_STYLECLASS)) {
                                    valueLabel.getStyleClass().add(VALUE_ERROR_STYLECLASS);
                            }
                    } else {
                            valueLabel.getStyleClass().remove(VALUE_ERROR_STYLECLASS);
                    }
            }


            /**
             * Used only by getOrMakeValueUnitGrid.
             */
            private GridPane createEmptyGrid() {
                    GridPane grid = new GridPane();
                    grid.setAlignment(Pos.CENTER);
                    return grid;
            }


            /**
             * True when a unit is wanted but no grid exists; getOrMake then rebuilds the entry.
             */
            boolean isNotificationWhileUnitHasContent(String unit) {
                    return !"".equals(unit) && getValueUnitGrid() == null;
            }

    }
}
