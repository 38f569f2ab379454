/*
 * Keeps the JavaFX theme for the application and holds the style class names, sizes and fixed
 * colors used by the UI code. A static theme property picks the dark or light stylesheet.
 * applyThemesTo registers scenes, and panes not yet in a scene, and applyThemes swaps the theme
 * sheet in their stylesheet lists and adds the root sheet. setCurrentTheme stores the new theme
 * and then calls applyCurrentStyle, which revisits every registered scene and pending pane. The
 * other helpers edit style class lists and pseudo class states of controls, and the Theme enum
 * reads named colors from its stylesheet and caches them.
 */
package com.sellenia.ui.javafx;

import com.sellenia.commons.os.OS;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.css.CssParser;
import javafx.css.Declaration;
import javafx.css.PseudoClass;
import javafx.css.Rule;
import javafx.css.converter.ColorConverter;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * <p>
 * This class provides convenient access to existing css classes, single source of truth for all the style classes used
 * in Java, and applies the current theme to scenes and nodes.
 * 
 */
public class JavaFXStyle {

	public static final double APPLICATION_MARGIN = 5;

	public static final double MAIN_OPTIONS_TOOLBAR_HEIGHT = 40;
	public static final double PLANNING_TOOLBAR_HEIGHT = 38;
	public static final double VISUALIZATION_TOOLBAR_HEIGHT = 80;
	public static final double TOOLBAR_ICON_SIZE = 24;
	public static final double ZOOM_TOOLBAR_ICON_SIZE = 16;

	/**
	 * getResource returns null when the sheet is missing, so the toExternalForm calls below then
	 * fail with a NullPointerException during class initialization.
	 */
	public static final URL DARK_THEME_URL = JavaFXStyle.class.getResource("themes/darkTheme.css");
	public static final URL LIGHT_THEME_URL = JavaFXStyle.class.getResource("themes/lightTheme.css");
	public static final String DARK_THEME_STYLESHEET = DARK_THEME_URL.toExternalForm();
	public static final String LIGHT_THEME_STYLESHEET = LIGHT_THEME_URL.toExternalForm();
	/**
	 * Holds the string form of both theme sheets so applyThemes can strip whichever theme is
	 * present with one removeAll before adding the current one.
	 */
	public static final List<String> themeStylesheets = new ArrayList<>();
	public static final String ROOT_STYLESHEET;
	public static final String WINDOWS_STYLESHEET;

	/**
	 * Property names looked up by Theme.parseColor, which compares them case-insensitively against
	 * the declarations of the first rule in a theme sheet.
	 */
	public static final String TEXT_COLOR_ID = "-text-color";
	public static final String TEXT_COLOR_SELECTED_ID = "-text-color-selected";
	public static final String TEXT_COLOR_HEADER_ID = "-text-color-header";
	public static final String TEXT_COLOR_PRIMARY_ACCENT_ID = "-text-color-primary-accent";
	public static final String TEXT_COLOR_SECONDARY_ACCENT_ID = "-text-color-secondary-accent";
	public static final String TEXT_COLOR_PASS_ID = "-text-color-pass";
	public static final String TEXT_COLOR_WARN_ID = "-text-color-warn";
	public static final String TEXT_COLOR_WARN2_ID = "-text-color-warn2";
	public static final String TEXT_COLOR_FAIL_ID = "-text-color-fail";

	/**
	 * Set once in the static block; unlike Theme colors these stay the same when the theme is
	 * switched.
	 */
	public static final Color COLOR_PRIMARY_ACCENT;
	public static final Color COLOR_SECONDARY_ACCENT;
	public static final Color COLOR_SELECTED;
	public static final Color COLOR_SELECTED_TEXT;

	//
	// background / selection style classes
	//

	public static final String COLOR_BACKGROUND_STYLECLASS = "color-default";
	public static final String COLOR_COMPONENT_STYLECLASS = "color-component";
	public static final String COLOR_TRANSPARENT_STYLECLASS = "color-transparent";
	public static final String COLOR_SELECTED_STYLECLASS = "color-selected";
	public static final String COLOR_ACCESSPOINT_STYLECLASS = "color-accesspoint";
	public static final String COLOR_HOVER_STYLECLASS = "color-hover";

	public static final String BORDER_EMPTY_STYLECLASS = "border-empty";

	public static final String FONT_COLOR_DEFAULT_STYLECLASS = "font-color-default";
	public static final String FONT_COLOR_SELECTED_STYLECLASS = "font-color-selected";
	public static final String FONT_COLOR_HIDDEN_STYLECLASS = "font-color-hidden";
	public static final String FONT_COLOR_HEADER_STYLECLASS = "font-color-header";
	public static final String FONT_COLOR_PRIMARY_ACCENT_STYLECLASS = "font-color-primary-accent";
	public static final String FONT_COLOR_SECONDARY_ACCENT_STYLECLASS = "font-color-secondary-accent";
	public static final String FONT_COLOR_PASS_STYLECLASS = "font-color-pass";
	public static final String FONT_COLOR_WARN_STYLECLASS = "font-color-warn";
	public static final String FONT_COLOR_FAIL_STYLECLASS = "font-color-fail";
	public static final String FONT_COLOR_DISABLED_STYLECLASS = "font-color-disabled";
	public static final String FONT_SMALL_STYLECLASS = "font-small";
	public static final String FONT_ITALIC_STYLECLASS = "font-italic";

	public static final String STROKE_COLOR_DEFAULT_STYLECLASS = "stroke-color-default";
	public static final String STROKE_COLOR_SELECTED_STYLECLASS = "stroke-color-selected";

	//
	// container
	//

	public static final String DIALOG_PANE_STYLECLASS = "dialog-pane";
	public static final String DIALOG_CONTENT_STYLECLASS = "dialog-content";
	public static final String MAIN_TOOLBAR_STYLECLASS = "main-toolbar";
	public static final String TOOLBAR_STYLECLASS = "toolbar";
	public static final String TOOLBAR_COLOR_STYLECLASS = "toolbar-color";
	public static final String ACTION_TOOLBAR_STYLECLASS = "action-toolbar";
	public static final String ZOOM_TOOLBAR_STYLECLASS = "zoom-toolbar";
	public static final String TOOLBAR_BUTTON_STYLECLASS = "button-toolbar";

	//
	// buttons
	//

	public static final String BUTTON_DEFAULT_STYLECLASS = "button-default";
	public static final String BUTTON_DEFAULT_BORDERLESS_STYLECLASS = "button-borderless";
	public static final String BUTTON_PRIMARY_STYLECLASS = "button-primary";
	public static final String BUTTON_WIDE_STYLECLASS = "button-wide";
	public static final String ACTION_BUTTON_STYLECLASS = "button-action";
	public static final String BIG_ROUND_BUTTON_STYLECLASS = "button-big-rounded";

	public static final String LINK_STYlECLASS = "link-default";

	public static final String DECORATED_DEFAULT_COMBOBOX_STYLECLASS = "combobox-decorated";
	public static final String CUSTOM_COMBOBOX_STYLECLASS = "combo-box-root";

	public static final String TEXTFIELD_DEFAULT_STYLECLASS = "textfield-style";
	public static final String TEXTFIELD_BORDERLESS_STYLECLASS = "textfield-style-borderless";
	public static final String TEXTFIELD_COLOR_DEFAULT_STYLECLASS = "textfield-color-default";

	public static final String ROUNDED_STYLECLASS = "rounded";

	public static final String BUTTON_TOOLBAR_PADDING = "button-toolbar-padding";
	public static final String SEPARATOR_LIGHT_STYLECLASS = "separator-light";

	public static final String INFO_BOX_STYLECLASS = "info-box";

	/**
	 * Returned by resolveLabelColor for the matching bandwidth values.
	 */
	public static final String BANDWIDTH_COLOR_40 = "bandwidth_color_40";
	public static final String BANDWIDTH_COLOR_80 = "bandwidth_color_80";
	public static final String BANDWIDTH_COLOR_160 = "bandwidth_color_160";
	public static final String BANDWIDTH_COLOR_320 = "bandwidth_color_320";

	// pseudo classes

	private static final PseudoClass PSEUDO_CLASS_CHANGED = PseudoClass.getPseudoClass("changed");
	private static final PseudoClass PSEUDO_CLASS_UP_ARROW = PseudoClass.getPseudoClass("up-arrow");
	private static final PseudoClass DISABLED_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("disabled");

	/**
	 * Created after the theme URL fields are assigned, because the Theme constants read
	 * DARK_THEME_URL and LIGHT_THEME_URL when they are built.
	 */
	private static final SimpleObjectProperty<Theme> currentTheme;
	/**
	 * Scenes stay in this set after their first styling so every later theme switch reaches them
	 * again; styledNodes only holds panes that had no scene when registered.
	 */
	private static final Set<Scene> styledScenes;
	private static final Set<Node> styledNodes;

	static {

		// DARK is added before LIGHT, but order does not matter here since the list is only used
		// for removeAll.
		themeStylesheets.add(DARK_THEME_STYLESHEET);
		themeStylesheets.add(LIGHT_THEME_STYLESHEET);

		ROOT_STYLESHEET = JavaFXStyle.class.getResource("stylesheets/root.css").toExternalForm();
		WINDOWS_STYLESHEET = JavaFXStyle.class.getResource("stylesheets/windows.css").toExternalForm();

		COLOR_PRIMARY_ACCENT = Color.valueOf("#fbc531");
		COLOR_SECONDARY_ACCENT = Color.valueOf("#8c7ae6");
		COLOR_SELECTED = Color.valueOf("#0097e6");
		COLOR_SELECTED_TEXT = Color.WHITE;

		currentTheme = new SimpleObjectProperty<>(getDefaultTheme());
		styledScenes = new HashSet<>();
		styledNodes = new HashSet<>();

	}

	public static Theme getDefaultTheme() {

		return Theme.DARK;
	}

	private static String getCurrentThemeStyleSheet() {

		return getCurrentTheme().getStyleSheet();
	}

	public static Theme getCurrentTheme() {

		return currentTheme.get();
	}

	public static void setCurrentTheme(Theme theme) {

		// The property is set before restyling because applyThemes reads the current theme through
		// getCurrentThemeStyleSheet.
		currentTheme.set(theme);
		applyCurrentStyle();
	}

	public static void applyCurrentStyle() {

		// iterate over copies, the sets are modified while iterating
		new ArrayList<>(styledScenes).forEach(scene -> {

			// A null entry is dropped from the set instead of being styled.
			if (scene == null) {
				styledScenes.remove(scene);
			} else {
				applyThemes(scene.getStylesheets());
			}
		});

		new ArrayList<>(styledNodes).forEach(node -> {

			if (node == null) {
				styledNodes.remove(node);
				return;
			}

			// Once a tracked pane has a scene, the theme is moved to that scene: the scene is
			// registered, the pane's own theme sheets are removed, and the pane is no longer
			// tracked.
			final Scene scene = node.getScene();
			if (scene != null) {
				applyThemesTo(scene);
				if (node instanceof Pane) {
					((Pane) node).getStylesheets().removeAll(themeStylesheets);
				}
				styledNodes.remove(node);
			} else if (node instanceof Pane) {
				// A pane still without a scene keeps its own copy of the sheets and is refreshed
				// with the new theme.
				applyThemes(((Pane) node).getStylesheets());
			}
		});
	}

	public static void applyThemesTo(Node node) {

		// A node already in a scene styles the scene; only a Pane can hold stylesheets itself, so
		// other nodes without a scene are left unstyled.
		final Scene scene = node.getScene();
		if (scene != null) {
			applyThemesTo(scene);
		} else if (node instanceof Pane && !styledNodes.contains(node)) {
			styledNodes.add(node);
			applyThemes(((Pane) node).getStylesheets());
		}
	}

	public static void applyThemesTo(Scene scene) {

		// Only the first call for a scene touches its stylesheets; later theme changes reach it
		// through applyCurrentStyle.
		if (!styledScenes.contains(scene)) {
			styledScenes.add(scene);
			applyThemes(scene.getStylesheets());
		}
	}

	private static void applyThemes(ObservableList<String> stylesheets) {

		// removeAll drops every occurrence of both theme sheets, so afterwards the list holds the
		// current theme sheet exactly once; the root sheet is added only when absent, so repeated
		// calls never duplicate it.
		stylesheets.removeAll(themeStylesheets);
		String currentThemeStyleSheet = getCurrentThemeStyleSheet();

		if (!stylesheets.contains(currentThemeStyleSheet)) {
			stylesheets.add(currentThemeStyleSheet);
		}
		if (!stylesheets.contains(ROOT_STYLESHEET)) {
			stylesheets.add(ROOT_STYLESHEET);
		}

	}

	public static void applyDefaultSceneStyleTo(Scene scene) {

		// The Windows sheet is added before applyThemesTo runs, so on a fresh scene it sits ahead
		// of the theme and root sheets in the list.
		if (OS.isWindows()) {
			scene.getStylesheets().add(WINDOWS_STYLESHEET);
		}
		applyThemesTo(scene);
	}

	public static void setFontColorStyleClassBasedOnSelectedAndHiddenStatus(ObservableList<String> styleClasses,
			boolean isSelected, boolean isHidden, Optional<String> defaultColorStyleClass) {

		// Selected wins over hidden: with isSelected and isHidden both true the selected class is
		// set. Only the chosen default class is ever removed, so callers should pass the same
		// default each time to keep a single font color class.
		String defaultColor = defaultColorStyleClass.orElse(FONT_COLOR_DEFAULT_STYLECLASS);
		if (isSelected) {
			replaceWithStyleClass(styleClasses, FONT_COLOR_SELECTED_STYLECLASS, FONT_COLOR_HIDDEN_STYLECLASS, defaultColor);
		} else if (isHidden) {
			replaceWithStyleClass(styleClasses, FONT_COLOR_HIDDEN_STYLECLASS, FONT_COLOR_SELECTED_STYLECLASS, defaultColor);
		} else {
			replaceWithStyleClass(styleClasses, defaultColor, FONT_COLOR_SELECTED_STYLECLASS, FONT_COLOR_HIDDEN_STYLECLASS);
		}
	}

	public static void setSelectedBackgroundColorStyleClass(ObservableList<String> styleClasses, boolean isSelected) {

		// The class being added is also in the removal list, so it is removed and appended again
		// at the end; for example [color-hover, color-selected] with isSelected false becomes
		// [color-accesspoint].
		replaceWithStyleClass(styleClasses, isSelected ? COLOR_SELECTED_STYLECLASS : COLOR_ACCESSPOINT_STYLECLASS, COLOR_TRANSPARENT_STYLECLASS,
				COLOR_HOVER_STYLECLASS, COLOR_SELECTED_STYLECLASS, COLOR_ACCESSPOINT_STYLECLASS);
	}

	public static void setSelectedStrokeColorStyleClass(ObservableList<String> styleClasses, boolean isSelected) {

		replaceWithStyleClass(styleClasses, isSelected ? STROKE_COLOR_SELECTED_STYLECLASS : STROKE_COLOR_DEFAULT_STYLECLASS, STROKE_COLOR_SELECTED_STYLECLASS,
				STROKE_COLOR_DEFAULT_STYLECLASS);
	}

	/**
	 * Removes every occurrence of the listed classes first, then appends styleClassToAdd only if
	 * it is not present, so the list ends with at most one copy of it.
	 */
	public static void replaceWithStyleClass(ObservableList<String> styleClasses, String styleClassToAdd, String... styleClassesToRemove) {

		styleClasses.removeAll(styleClassesToRemove);
		if (!styleClasses.contains(styleClassToAdd)) {
			styleClasses.add(styleClassToAdd);
		}
	}

	public static void setStyleClass(ObservableList<String> styleClassList, String... newStyleClasses) {

		// Clearing also drops any default class a control puts in its list; duplicates in
		// newStyleClasses are added as given.
		styleClassList.clear();
		Stream.of(newStyleClasses).forEach(styleClassList::add);
	}

	public static void styleValueChanged(Node node, boolean changed) {

		// Toggles the :changed pseudo class so CSS can mark edited values without touching style
		// classes.
		node.pseudoClassStateChanged(PSEUDO_CLASS_CHANGED, changed);
	}

	/** Creates a label with the default font color, or the secondary accent color if requested. */
	public static Label createLabel(boolean secondaryAccent, String... styleClasses) {

		// styleLabel adds font-color-default first, so the secondary accent branch below can swap
		// it out.
		Label labelForToolbar = new Label();
		styleLabel(labelForToolbar, styleClasses);

		if (secondaryAccent) {
			replaceWithStyleClass(labelForToolbar.getStyleClass(), FONT_COLOR_SECONDARY_ACCENT_STYLECLASS, FONT_COLOR_DEFAULT_STYLECLASS);
		}

		return labelForToolbar;
	}

	public static StackPane createIconPane(ImageView imageView, Runnable onPressAction) {

		StackPane icon = new StackPane();
		icon.setCursor(Cursor.HAND);

		// With a null imageView the pane is created empty and can get its icon later through
		// setPaneIcon.
		if (imageView != null) {
			setPaneIcon(icon, imageView);
		}
		icon.setOnMousePressed(mouseEvent -> {

			// Only a primary press runs the action, but the event is consumed for every button so
			// no press reaches the parent nodes.
			if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
				onPressAction.run();
			}
			mouseEvent.consume();
		});
		return icon;
	}

	public static void setPaneIcon(StackPane pane, ImageView imageView) {

		// Clearing first means each call replaces the previous icon rather than stacking another
		// one.
		pane.getChildren().clear();
		pane.getChildren().add(imageView);

		StackPane.setAlignment(imageView, Pos.CENTER);
	}

	public static void styleLabel(Labeled labeled, String... styleClasses) {

		// remove drops only the first occurrence, then add appends it again, moving one copy of
		// the default font color class to the end before the extra classes.
		labeled.getStyleClass().remove(FONT_COLOR_DEFAULT_STYLECLASS);
		labeled.getStyleClass().add(FONT_COLOR_DEFAULT_STYLECLASS);
		labeled.getStyleClass().addAll(styleClasses);
	}

	public static void styleNode(Node node, String styleClass) {

		// Replaces the whole list, including any default class the node type carried.
		node.getStyleClass().clear();
		node.getStyleClass().add(styleClass);

	}

	public static String resolveLabelColor(int radioBandwidth) {

		// Only the exact values 40, 80, 160 and 320 get a bandwidth class; any other value, such
		// as 20 or 0, falls back to the default font color class.
		if (radioBandwidth == 40) {
			return BANDWIDTH_COLOR_40;
		}

		if (radioBandwidth == 80) {
			return BANDWIDTH_COLOR_80;
		}

		if (radioBandwidth == 160) {
			return BANDWIDTH_COLOR_160;
		}

		if (radioBandwidth == 320) {
			return BANDWIDTH_COLOR_320;
		}

		return FONT_COLOR_DEFAULT_STYLECLASS;
	}

	public static void styleButton(Labeled labeled, String... styleClasses) {

		styleButton(labeled, true, styleClasses);
	}

	public static void styleButton(Labeled labeled, boolean bordered, String... styleClasses) {

		// Removing both border variants first keeps the button at one of them when it is restyled
		// with a different bordered flag.
		labeled.getStyleClass().removeAll(BUTTON_DEFAULT_STYLECLASS, BUTTON_DEFAULT_BORDERLESS_STYLECLASS);

		labeled.getStyleClass().add(bordered ? BUTTON_DEFAULT_STYLECLASS : BUTTON_DEFAULT_BORDERLESS_STYLECLASS);
		labeled.getStyleClass().addAll(styleClasses);
	}

	public static void styleActionButton(Labeled labeled, String... styleClasses) {

		// setAll replaces every existing class, including the control's own default class, with
		// the action button class.
		labeled.getStyleClass().setAll(ACTION_BUTTON_STYLECLASS);
		labeled.getStyleClass().addAll(styleClasses);
		labeled.setCursor(Cursor.HAND);
	}

	public static TextField createStyledTextField(String content, boolean bordered, boolean defaultColor, String... styleClasses) {

		TextField textField = new TextField(content);

		return styleTextField(textField, bordered, defaultColor, styleClasses);
	}

	public static TextField styleTextField(TextField textField, String... styleClasses) {

		return styleTextField(textField, true, true, styleClasses);
	}

	public static TextField styleTextField(TextField textField, boolean bordered, boolean defaultColor, String... styleClasses) {

		// Clearing all three textfield classes first lets a field be restyled between bordered and
		// borderless or with and without the default color without leftovers.
		textField.getStyleClass()
				.removeAll(TEXTFIELD_DEFAULT_STYLECLASS, TEXTFIELD_BORDERLESS_STYLECLASS, TEXTFIELD_COLOR_DEFAULT_STYLECLASS);
		textField.getStyleClass().add(bordered ? TEXTFIELD_DEFAULT_STYLECLASS : TEXTFIELD_BORDERLESS_STYLECLASS);

		if (defaultColor) {
			textField.getStyleClass().add(TEXTFIELD_COLOR_DEFAULT_STYLECLASS);
		}

		textField.getStyleClass().addAll(styleClasses);
		return textField;
	}

	public static ComboBox<?> styleComboBox(ComboBox<?> comboBox, String... styleClasses) {

		comboBox.getStyleClass().remove(DECORATED_DEFAULT_COMBOBOX_STYLECLASS);
		comboBox.getStyleClass().add(DECORATED_DEFAULT_COMBOBOX_STYLECLASS);
		comboBox.getStyleClass().addAll(styleClasses);
		// Resets the up-arrow pseudo class to off for the freshly styled box.
		styleComboBoxArrow(comboBox, false);
		return comboBox;
	}

	public static void styleComboBoxBlue(ComboBox<?> comboBox) {

		// Both classes are appended without a presence check, so calling this twice adds them
		// twice.
		comboBox.getStyleClass().addAll(CUSTOM_COMBOBOX_STYLECLASS, "combobox-blue");
	}

	public static void styleComboBoxArrow(Node node, boolean containsValue) {

		// Turns the :up-arrow pseudo class on when containsValue is true, letting the sheet draw a
		// different arrow.
		node.pseudoClassStateChanged(PSEUDO_CLASS_UP_ARROW, containsValue);
	}

	public static void styleDisabled(Node node, boolean disabled) {

		// Only sets the :disabled pseudo class for CSS; the node's disable property is left
		// untouched.
		node.pseudoClassStateChanged(DISABLED_PSEUDOCLASS_STATE, disabled);
	}

	public enum Theme {
		/**
		 * Each constant keeps its display name and the URL of its sheet; getStyleSheet yields the
		 * same string as the matching THEME_STYLESHEET constant, which is what lets applyThemes
		 * find and remove it.
		 */
		DARK("Dark theme", DARK_THEME_URL), LIGHT("Light theme", LIGHT_THEME_URL);

		private final String styleName;
		private final URL styleSheet;

		Theme(String styleName, URL styleSheet) {
			this.styleName = styleName;
			this.styleSheet = styleSheet;
		}

		public String getStyleName() {
			return styleName;
		}

		public URL getStyleSheetURL() {
			return styleSheet;
		}

		public String getStyleSheet() {
			return styleSheet.toExternalForm();
		}

		public Color getTextColor() {

			return parseColor(TEXT_COLOR_ID);
		}

		public Color getStrokeColor() {

			// Uses the header text color variable as the stroke color.
			return parseColor(TEXT_COLOR_HEADER_ID);
		}

		public Color getBackgroundColor() {

			return parseColor("-background-color");
		}

		public Color getBackgroundColorSecondary() {

			return parseColor("-background-color-secondary");
		}

		public Color getComponentColor() {

			return parseColor("-background-color-component");
		}

		public Color getWaterfallBackgroundColor() {

			return parseColor("-background-color-waterfall");
		}

		/**
		 * Static, so both themes share one map; a color id is parsed at most once per theme unless
		 * parsing threw, in which case nothing is stored and the next call parses again.
		 */
		private static final Map<String, Color> colorCache = new HashMap<>();

		private Color parseColor(String colorId) {

			// cache is shared by all themes, so the key includes the theme
			return colorCache.computeIfAbsent(name() + ":" + colorId, key -> {

				try {
					// Parses the whole sheet on each cache miss and reads only its first rule, so
					// the color variables must be declared there.
					Rule rule = new CssParser().parse(getStyleSheetURL()).getRules().get(0);
					for (Declaration declaration : rule.getDeclarations()) {
						if (declaration.getProperty().equalsIgnoreCase(colorId)) {
							// Returns the first declaration whose name matches; a null font
							// argument is passed since colors need no font for conversion.
							return ColorConverter.getInstance().convert(declaration.getParsedValue(), null);
						}
					}
				} catch (IOException e) {
					// A read failure of the sheet is reported as IllegalStateException and the
					// IOException is not kept as cause.
					throw new IllegalStateException("theme not found");
				}

				// Reached when the first rule has no declaration of that name, for example a
				// misspelled id.
				throw new IllegalArgumentException("Property not found: " + colorId);

			});
		}
	}
}
