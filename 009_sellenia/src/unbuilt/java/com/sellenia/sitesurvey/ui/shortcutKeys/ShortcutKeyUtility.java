/*
 * Builds one static table from action names to JavaFX key combinations when the class is first
 * loaded, picking macOS-specific combinations for a few actions, and serves lookups from it.
 * Static helpers next to the table check mouse and key events for platform-dependent modifiers,
 * build a localized shortcut label, and decide whether an event target is a control that should
 * keep keystrokes for itself. The only shared state is the map, which is written only by
 * initialize during class initialization and only read afterwards.
 */
package com.sellenia.sitesurvey.ui.shortcutKeys;

import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;

import java.util.HashMap;

import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public final class ShortcutKeyUtility {
    /**
     * Never instantiated; every member is static.
     */
    private ShortcutKeyUtility() {
    }
    
    // Use SHORTCUT KEY instead of Ctrl Key to handle the OS specific modifier
    private static final HashMap<ActionName, KeyCombination> keyMapJfx = new HashMap<>();
    
    static {
        // Note: not all combinations are OS specific, so best to handle this manually
        initialize();
    }

    /**
     * SHORTCUT_DOWN matches Command on macOS and Control elsewhere, so most entries need no OS
     * test; the branches below cover actions whose key or extra modifiers differ by platform. Each
     * action receives exactly one put, so no entry overwrites another.
     */
    private static void initialize() {
        keyMapJfx.put(ActionName.FILE_NEW, new KeyCodeCombination(KeyCode.N, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.FILE_OPEN, new KeyCodeCombination(KeyCode.O, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.FILE_SAVE, new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.EDIT_UNDO, new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN));
        // Redo is Shift+Command+Z on macOS and Ctrl+Y elsewhere, so the key itself changes, not
        // just the modifier.
        if (OS.isMacOS()) {
            keyMapJfx.put(ActionName.EDIT_REDO, new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN, KeyCodeCombination.SHIFT_DOWN));
        } else {
            keyMapJfx.put(ActionName.EDIT_REDO, new KeyCodeCombination(KeyCode.Y, KeyCombination.SHORTCUT_DOWN));
        }
        
        // Bare function keys with no modifier; because a KeyCodeCombination requires unlisted
        // modifiers to be up, F4 here does not fire on the Alt+F4 exit combination below.
        keyMapJfx.put(ActionName.DESIGN_WORKSPACE, new KeyCodeCombination(KeyCode.F1));
        keyMapJfx.put(ActionName.INSPECT_WORKSPACE, new KeyCodeCombination(KeyCode.F2));
        keyMapJfx.put(ActionName.SURVEY_WORKSPACE, new KeyCodeCombination(KeyCode.F3));
        keyMapJfx.put(ActionName.LIVE_WORKSPACE, new KeyCodeCombination(KeyCode.F4));
	keyMapJfx.put(ActionName.OPEN_AUTOPLANNER,    new KeyCodeCombination(KeyCode.DIGIT9, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.OPEN_CHANNELPLANNER, new KeyCodeCombination(KeyCode.DIGIT0, KeyCombination.SHORTCUT_DOWN));


        // zoom in/out
        keyMapJfx.put(ActionName.ZOOM_IN, new KeyCodeCombination(KeyCode.UP, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.ZOOM_OUT, new KeyCodeCombination(KeyCode.DOWN, KeyCombination.SHORTCUT_DOWN));

        keyMapJfx.put(ActionName.HIDE_LIST_VIEW, new KeyCodeCombination(KeyCode.L, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.HIDE_LEGEND, new KeyCodeCombination(KeyCode.K, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.TOOL_TIPS, new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.EXPORT_IMAGE, new KeyCodeCombination(KeyCode.E, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.ZOOM_TO_FIT, new KeyCodeCombination(KeyCode.I, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.EXPAND_MAP, new KeyCodeCombination(KeyCode.F, KeyCombination.SHORTCUT_DOWN));
        
        // The macOS variant adds META_DOWN on top of the shortcut modifier; other platforms use
        // the shortcut modifier with comma alone.
        if (OS.isMacOS()) {
            keyMapJfx.put(ActionName.SHOW_FILE_MENU_PREFERENCES, new KeyCodeCombination(KeyCode.COMMA, KeyCombination.SHORTCUT_DOWN, KeyCombination.META_DOWN));
        } else {
            keyMapJfx.put(ActionName.SHOW_FILE_MENU_PREFERENCES, new KeyCodeCombination(KeyCode.COMMA, KeyCombination.SHORTCUT_DOWN));
        }

        keyMapJfx.put(ActionName.ADD_MAP, new KeyCodeCombination(KeyCode.M, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.NEXT_FREQUENCY_BAND, new KeyCodeCombination(KeyCode.RIGHT, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.PREV_FREQUENCY_BAND, new KeyCodeCombination(KeyCode.LEFT, KeyCombination.SHORTCUT_DOWN));

        // On macOS Shift must also be held, so plain Shortcut+H is not bound to this action there.
        if (OS.isMacOS()) {
            keyMapJfx.put(ActionName.SHOW_HEATMAP_LIST, new KeyCodeCombination(KeyCode.H, KeyCombination.SHORTCUT_DOWN, KeyCodeCombination.SHIFT_DOWN));
        } else {
            keyMapJfx.put(ActionName.SHOW_HEATMAP_LIST, new KeyCodeCombination(KeyCode.H, KeyCombination.SHORTCUT_DOWN));
        }

        
        // Two separate actions give the same effect two keys, minus and slash, since the map holds
        // only one combination per action.
        keyMapJfx.put(ActionName.SELECT_HEATMAPTYPE_NONE, new KeyCodeCombination(KeyCode.MINUS, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.SELECT_HEATMAPTYPE_NONE_ALT, new KeyCodeCombination(KeyCode.SLASH, KeyCombination.SHORTCUT_DOWN));
        
        keyMapJfx.put(ActionName.SHOW_WALL_TYPE_LIST, new KeyCodeCombination(KeyCode.W, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.SHOW_DEVICE_CONFIGURATION, new KeyCodeCombination(KeyCode.D, KeyCombination.SHORTCUT_DOWN));
        
        keyMapJfx.put(ActionName.COPY, new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.PASTE, new KeyCodeCombination(KeyCode.V, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.CUT, new KeyCodeCombination(KeyCode.X, KeyCombination.SHORTCUT_DOWN));
        keyMapJfx.put(ActionName.SELECT_ALL, new KeyCodeCombination(KeyCode.A, KeyCombination.SHORTCUT_DOWN));

        // Exit is Command+Q on macOS and Alt+F4 on every other platform.
        if (OS.isMacOS()) {
            keyMapJfx.put(ActionName.EXIT_APPLICATION, new KeyCodeCombination(KeyCode.Q, KeyCombination.SHORTCUT_DOWN));
        } else {
            keyMapJfx.put(ActionName.EXIT_APPLICATION, new KeyCodeCombination(KeyCode.F4, KeyCombination.ALT_DOWN));
        }
    }
    
    
    /**
     * Every ActionName constant is put in initialize, so null comes back only for a null name; a
     * constant added to the enum without a matching put would also return null here.
     */
    public static KeyCombination getKeyCodeCombination(ActionName name) {
        if (keyMapJfx.containsKey(name)) {
            return keyMapJfx.get(name);
        }
        return null;
    }


    /**
     * Prepends the localized text for General.KeyboardShortcut and a colon, e.g. "Ctrl+S" becomes
     * "<localized text>: Ctrl+S".
     */
    public static String getLabelPrefix(String label) {
        return Messages.getString("General.KeyboardShortcut") + ": " + label;
    }
    
    /**
     * Since && binds tighter than ||, each OS test pairs only with its own modifier: Control on
     * Windows or Linux, Option or Command on macOS; on any other OS the result is false.
     */
    public static boolean isSpecialActionKeyDown(MouseEvent event) {
        return (OS.isWindows() && event.isControlDown() || 
               (OS.isMacOS() && (event.isAltDown() || event.isMetaDown())))
               || OS.isLinux() && event.isControlDown();
    }

    /**
     * Unlike the mouse variant, on macOS only Option (Alt) counts here; Command does not.
     */
    public static boolean isSpecialActionKeyDown(KeyEvent event) {
        return (OS.isWindows() && event.isControlDown() || (OS.isMacOS() && event.isAltDown()))
                || OS.isLinux() && event.isControlDown();
    }
    
    /**
     * For places where you want to use the platform idiom for the document 
     * level shortcut modifier.  Namely, the Control key on Windows/Linux 
     * and the command key on macOs.
     */
    public static boolean isCtrlOrCmdKeyDown(KeyEvent event) {
        // Unlike isSpecialActionKeyDown, every non-macOS platform is treated as Control, including
        // ones that are neither Windows nor Linux.
        return (!OS.isMacOS() && event.isControlDown()) || OS.isMacOS() && event.isMetaDown();
    }

    /**
     * Same rule as the KeyEvent variant, applied to JavaFX mouse events.
     */
    public static boolean isCtrlOrCmdKeyDown(MouseEvent event) {
        return (!OS.isMacOS() && event.isControlDown()) || OS.isMacOS() && event.isMetaDown();
    }

    /**
     * For places where you want to use the platform idiom for the document
     * level shortcut modifier.  Namely, the Control key on Windows/Linux 
     * and the command key on macOs.
     *
     * This variant is for com.sellenia.ui.event.MouseEvent, which reports the command key via isCommandDown().
     */
    public static boolean isCtrlOrCmdKeyDown(com.sellenia.ui.event.MouseEvent event) {
        return (!OS.isMacOS() && event.isControlDown()) || (OS.isMacOS() && event.isCommandDown());
    }

    /**
     * True for text fields, text areas, sliders, table views and any node carrying the
     * combo-box-root style class, so callers can leave keystrokes to those controls; instanceof is
     * false for null, so a null target gives false.
     */
    public static boolean keyboardShortcutsDisabledBy(EventTarget target) {
        return (target instanceof TextField) ||
               (target instanceof TextArea) ||
               (target instanceof Slider) ||
               (target instanceof TableView) ||
               (target instanceof Node && ((Node)target).getStyleClass().contains("combo-box-root"));
    }

    /**
     * Keys of keyMapJfx; the constant order is not used by the map, and each constant needs its
     * own put in initialize to get a combination.
     */
    public enum ActionName {
        FILE_NEW,
        FILE_OPEN,
        FILE_SAVE,
        EDIT_UNDO,
        EDIT_REDO,

        DESIGN_WORKSPACE,
        INSPECT_WORKSPACE,
        SURVEY_WORKSPACE,
        LIVE_WORKSPACE, 
        OPEN_CHANNELPLANNER,
        OPEN_AUTOPLANNER,
        
        ZOOM_IN,
        ZOOM_OUT,
        ZOOM_TO_FIT,
        EXPAND_MAP, 
        HIDE_LIST_VIEW,
        HIDE_LEGEND,
        TOOL_TIPS,
        EXPORT_IMAGE,

        SHOW_FILE_MENU_PREFERENCES,
        ADD_MAP, // M
        NEXT_FREQUENCY_BAND,
        PREV_FREQUENCY_BAND,
        SHOW_HEATMAP_LIST,
        SHOW_WALL_TYPE_LIST,
        SHOW_DEVICE_CONFIGURATION,
        
        COPY,
        PASTE,
        CUT,
        SELECT_ALL,

        EXIT_APPLICATION,
        SELECT_HEATMAPTYPE_NONE,
        SELECT_HEATMAPTYPE_NONE_ALT
    }
}
