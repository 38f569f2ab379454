/*
 * Builds two parallel static tables of keyboard shortcuts, keyed by the nested ActionName enum:
 * one holds Swing KeyStrokes and the other JavaFX KeyCombinations. The static initializer fills
 * both tables once, branching on OS where macOS and other platforms bind a few actions
 * differently, and the two getters then look entries up. The remaining static predicates read
 * modifier and button state from mouse and key events. Each maps the platform's primary modifier
 * to Ctrl off macOS and to Command (Meta) on macOS. keyboardShortcutsDisabledBy tells handlers
 * when the event target is a control that should keep its own keystrokes.
 */
package com.sellenia.sitesurvey.ui.shortcutKeys;

import com.sellenia.commons.os.OS;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.util.HashMap;

import javafx.event.EventTarget;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import javax.swing.KeyStroke;

public final class ShortcutKeyUtility {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ShortcutKeyUtility() {
    }

    /**
     * Swing table, written only during class initialization. EXIT_APPLICATION never gets an entry
     * here, so getKeyStroke returns null for it.
     */
    private static final HashMap<ActionName, KeyStroke> keyMap = new HashMap<>();
    /**
     * JavaFX table, also written only during class initialization; initialize puts an entry for
     * every ActionName constant, including EXIT_APPLICATION.
     */
    private static final HashMap<ActionName, KeyCombination> keyMapJfx = new HashMap<>();

    static {
        // Runs once when the class is loaded, so both maps are complete before any getter can read
        // them, and class initialization publishes them to other threads.
        initialize();
    }

    private static void initialize() {
        // getMenuShortcutKeyMask is Ctrl on Windows and Linux and Command on macOS, the same key
        // JavaFX's SHORTCUT_DOWN stands for, so each Swing/JavaFX pair below describes one
        // physical chord.
        keyMap.put(ActionName.FILE_NEW, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.FILE_NEW, new KeyCodeCombination(KeyCode.N, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.FILE_OPEN, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.FILE_OPEN, new KeyCodeCombination(KeyCode.O, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.FILE_SAVE, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.FILE_SAVE, new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.EDIT_UNDO, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.EDIT_UNDO, new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN));

        // Redo is Shift+Command+Z on macOS and Ctrl+Y elsewhere; putting the same key in both
        // branches keeps exactly one redo entry per table.
        if(OS.isMacOS()) {
            keyMap.put(ActionName.EDIT_REDO, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, InputEvent.SHIFT_DOWN_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            keyMapJfx.put(ActionName.EDIT_REDO, new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN, KeyCodeCombination.SHIFT_DOWN));
        } else {
            keyMap.put(ActionName.EDIT_REDO, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            keyMapJfx.put(ActionName.EDIT_REDO, new KeyCodeCombination(KeyCode.Y, KeyCombination.SHORTCUT_DOWN));
        }

        keyMap.put(ActionName.ZOOM_IN, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.ZOOM_IN, new KeyCodeCombination(KeyCode.UP, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.ZOOM_OUT, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.ZOOM_OUT, new KeyCodeCombination(KeyCode.DOWN, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.HIDE_LIST_VIEW, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.HIDE_LIST_VIEW, new KeyCodeCombination(KeyCode.L, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.HIDE_LEGEND, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.HIDE_LEGEND, new KeyCodeCombination(KeyCode.K, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.TOOL_TIPS, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.TOOL_TIPS, new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.EXPORT_IMAGE, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.EXPORT_IMAGE, new KeyCodeCombination(KeyCode.E, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.ZOOM_TO_FIT, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_LEFT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.ZOOM_TO_FIT, new KeyCodeCombination(KeyCode.LEFT, KeyCombination.SHORTCUT_DOWN));

        // A modifier mask of 0, and a KeyCodeCombination built with no modifiers, both mean F1
        // alone with no modifier held.
        keyMap.put(ActionName.SHOW_ONLINE_HELP, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        keyMapJfx.put(ActionName.SHOW_ONLINE_HELP, new KeyCodeCombination(KeyCode.F1));

        // Here the two tables disagree: Swing binds Alt+Enter while JavaFX binds Shortcut+Comma,
        // so the chord for this action depends on which toolkit asks.
        keyMap.put(ActionName.SHOW_FILE_MENU_PREFERENCES, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK));
        keyMapJfx.put(ActionName.SHOW_FILE_MENU_PREFERENCES, new KeyCodeCombination(KeyCode.COMMA, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.ADD_MAP, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.ADD_MAP, new KeyCodeCombination(KeyCode.M, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.TOGGLE_FREQUENCY_BANDS, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.TOGGLE_FREQUENCY_BANDS, new KeyCodeCombination(KeyCode.B, KeyCombination.SHORTCUT_DOWN));

        // On macOS the heatmap list needs Shift added to Command+H; on other platforms plain
        // Ctrl+H is used.
        if(OS.isMacOS()) {
            keyMap.put(ActionName.SHOW_HEATMAP_LIST, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H, InputEvent.SHIFT_DOWN_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            keyMapJfx.put(ActionName.SHOW_HEATMAP_LIST, new KeyCodeCombination(KeyCode.H, KeyCombination.SHORTCUT_DOWN, KeyCodeCombination.SHIFT_DOWN));
        } else {
            keyMap.put(ActionName.SHOW_HEATMAP_LIST, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            keyMapJfx.put(ActionName.SHOW_HEATMAP_LIST, new KeyCodeCombination(KeyCode.H, KeyCombination.SHORTCUT_DOWN));
        }

        keyMap.put(ActionName.SHOW_WALL_TYPE_LIST, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.SHOW_WALL_TYPE_LIST, new KeyCodeCombination(KeyCode.W, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.SHOW_DEVICE_CONFIGURATION, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.SHOW_DEVICE_CONFIGURATION, new KeyCodeCombination(KeyCode.D, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.COPY, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.COPY, new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.PASTE, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.PASTE, new KeyCodeCombination(KeyCode.V, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.CUT, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.CUT, new KeyCodeCombination(KeyCode.X, KeyCombination.SHORTCUT_DOWN));

        keyMap.put(ActionName.SELECT_ALL, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        keyMapJfx.put(ActionName.SELECT_ALL, new KeyCodeCombination(KeyCode.A, KeyCombination.SHORTCUT_DOWN));

        // Only the JavaFX table gets an exit binding: Command+Q on macOS, Alt+F4 elsewhere.
        if(OS.isMacOS()) {
            keyMapJfx.put(ActionName.EXIT_APPLICATION, new KeyCodeCombination(KeyCode.Q, KeyCombination.SHORTCUT_DOWN));
        } else {
            keyMapJfx.put(ActionName.EXIT_APPLICATION, new KeyCodeCombination(KeyCode.F4, KeyCombination.ALT_DOWN));
        }
    }

    /**
     * Returns the Swing stroke, or null when the action has no Swing entry (EXIT_APPLICATION) or
     * the argument is null, since no null key is ever stored.
     */
    public static KeyStroke getKeyStroke(ActionName actionName) {
        if(keyMap.containsKey(actionName)) {
            return keyMap.get(actionName);
        }
        return null;
    }

    /**
     * Every constant has a JavaFX entry, so this returns null only for a null argument.
     */
    public static KeyCombination getKeyCodeCombination(ActionName actionName) {
        if(keyMapJfx.containsKey(actionName)) {
            return keyMapJfx.get(actionName);
        }
        return null;
    }

    public static final String JFX_ACTION_ACCELERATOR_KEY = "JfxActionAccelerator";

    /**
     * The "special action" modifier is Ctrl on Windows and Alt (Option) on macOS; on any other OS
     * neither branch can match, so the result is always false. The two overloads below apply the
     * same rule to JavaFX key events and AWT mouse events.
     */
    public static boolean isSpecialActionKeyDown(MouseEvent e) {
        return (OS.isWindows() && e.isControlDown()) || (OS.isMacOS() && e.isAltDown());
    }

    public static boolean isSpecialActionKeyDown(KeyEvent e) {
        return (OS.isWindows() && e.isControlDown()) || (OS.isMacOS() && e.isAltDown());
    }

    public static boolean isSpecialActionKeyDown(java.awt.event.MouseEvent e) {
        return (OS.isWindows() && e.isControlDown()) || (OS.isMacOS() && e.isAltDown());
    }

    /**
     * True only while the left button is down together with Shift, Ctrl off macOS, or Command on
     * macOS. For example, Ctrl+left-click on macOS returns false, because Ctrl only counts off
     * macOS.
     */
    public static boolean isToggleSelectionKeyDown(com.sellenia.ui.event.MouseEvent e) {
        return e.isLeftMouseButton() &&
            (e.isShiftDown() ||
                (!OS.isMacOS() && e.isControlDown()) ||
                (OS.isMacOS() && e.isCommandDown()));
    }

    /**
     * JavaFX form of the same rule; the primary button stands for the left button and Meta for
     * Command.
     */
    public static boolean isToggleSelectionKeyDown(MouseEvent e) {
        return e.isPrimaryButtonDown() &&
            (e.isShiftDown() ||
                (!OS.isMacOS() && e.isControlDown()) ||
                (OS.isMacOS() && e.isMetaDown()));
    }

    /**
     * Drops the button test used in the press-time variant, because by the time of a release the
     * primary button is no longer reported as down. Shift, or the platform's Ctrl/Command key,
     * alone decides the result.
     */
    public static boolean isToggleSelectionKeyDownOnMouseRelease(MouseEvent e) {
        return e.isShiftDown() ||
            (!OS.isMacOS() && e.isControlDown()) ||
            (OS.isMacOS() && e.isMetaDown());
    }

    /**
     * True for Ctrl off macOS or Command (Meta) on macOS, with no button or Shift involved. The
     * mouse-event overload below applies the same rule.
     */
    public static boolean isCtrlOrCmdKeyDown(KeyEvent e) {
        return (!OS.isMacOS() && e.isControlDown()) ||
            (OS.isMacOS() && e.isMetaDown());
    }

    public static boolean isCtrlOrCmdKeyDown(MouseEvent e) {
        return (!OS.isMacOS() && e.isControlDown()) ||
            (OS.isMacOS() && e.isMetaDown());
    }

    /**
     * Returns true when the target is a TextField, TextArea, Slider or TableView, subclasses
     * included, so typing, arrow keys and copy/paste there are not taken as application shortcuts.
     * A null or any other target gives false.
     */
    public static boolean keyboardShortcutsDisabledBy(EventTarget target) {
        if (target instanceof TextField) {
            return true;
        } else if (target instanceof TextArea) {
            return true;
        } else if (target instanceof Slider) {
            return true;
        } else if (target instanceof TableView) {
            return true;
        }
        return false;
    }

    /**
     * Keys for both shortcut tables. A new constant needs its own put calls in initialize;
     * otherwise both getters return null for it.
     */
    public enum ActionName {
        FILE_NEW,
        FILE_OPEN,
        FILE_SAVE,
        EDIT_UNDO,
        EDIT_REDO,
        ZOOM_IN,
        ZOOM_OUT,
        HIDE_LIST_VIEW,
        HIDE_LEGEND,
        TOOL_TIPS,
        EXPORT_IMAGE,
        ZOOM_TO_FIT,
        SHOW_ONLINE_HELP,
        SHOW_FILE_MENU_PREFERENCES,
        ADD_MAP,
        TOGGLE_FREQUENCY_BANDS,
        SHOW_HEATMAP_LIST,
        SHOW_WALL_TYPE_LIST,
        SHOW_DEVICE_CONFIGURATION,
        COPY,
        PASTE,
        CUT,
        SELECT_ALL,
        EXIT_APPLICATION
    }

}
