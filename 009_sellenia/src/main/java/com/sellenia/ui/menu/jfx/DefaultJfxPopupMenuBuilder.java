/*
 * Builds and shows a JavaFX context menu in steps. start records the parent node and local
 * coordinates and creates a fresh ContextMenu. The add calls append items straight into that
 * menu's live item list, and beginGroup inserts separators; show then displays the menu at the
 * recorded point. start must come before the other calls, and each start replaces the previous
 * menu. A built menu can be searched by menu-text paths, listed as path strings, or have an item's
 * handler fired directly.
 */
package com.sellenia.ui.menu.jfx;

import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributorProxy;
import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.WindowEvent;

import org.controlsfx.control.action.Action;

public class DefaultJfxPopupMenuBuilder implements JfxPopupMenuBuilder {

    Node parent;
    private double x;
    private double y;
    ContextMenu contextMenu;
    /**
     * Live item list of the current context menu, so adding to it changes the menu itself.
     */
    private List<MenuItem> currMenu;

    @Override
    public List<MenuItem> getMenuItemList() {
        return currMenu;
    }

    @Override
    public void start(Node parent, double x, double y) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.contextMenu = new ContextMenu();
        this.currMenu = contextMenu.getItems();
    }

    @Override
    public void add(Action action) {
        // Actions are turned into menu items by MenuActionUtil before they are added.
        currMenu.add(MenuActionUtil.createActionMenuItem(action));
    }

    @Override
    public void add(MenuItem mi) {
        currMenu.add(mi);
    }

    @Override
    public void beginGroup() {
        // A separator is added only when the menu already has items and the last item is neither a
        // separator nor an item whose text equals HandlePopupMenuContributorProxy.SELECTED_TEXT.
        // This means no separator leads the menu and none follows another.
        if (!currMenu.isEmpty()) {
            MenuItem last = currMenu.get(currMenu.size() - 1);
            if ((!(last instanceof SeparatorMenuItem)) && !HandlePopupMenuContributorProxy.SELECTED_TEXT.equals(last.getText())) {
                currMenu.add(new SeparatorMenuItem());
            }
        }
    }

    @Override
    public void endGroup() {
    }

    /*
     * Shows created menu in parent at x and y coordinates given at
     * initialization.
     */
    @Override
    public void show() {
        // localToScreen turns the stored local coordinates into screen coordinates and gives null
        // when the parent is not in a shown window; then, as with no parent, nothing is shown.
        Point2D show_at = parent == null ? null : parent.localToScreen(x, y);
        if (show_at != null) {
            JavaFXUtil.runLaterInJfxThread(new Runnable() {
                @Override
                public void run() {
                    // While the menu is open, a mouse press or a scroll on the parent hides it.
                    final EventHandler<MouseEvent> handler = (event) -> {
                        contextMenu.hide();
                    };
                    parent.addEventHandler(MouseEvent.MOUSE_PRESSED, handler);
                    final EventHandler<ScrollEvent> handler1 = (event) -> {
                        contextMenu.hide();
                    };
                    parent.addEventHandler(ScrollEvent.SCROLL, handler1);
                    // On hiding, all three handlers are removed, this one included, so repeated
                    // shows do not pile up handlers on the parent.
                    contextMenu.addEventHandler(WindowEvent.WINDOW_HIDING, new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent t) {
                            parent.removeEventHandler(MouseEvent.MOUSE_PRESSED, handler);
                            parent.removeEventHandler(ScrollEvent.SCROLL, handler1);
                            contextMenu.removeEventHandler(WindowEvent.WINDOW_HIDING, this);
                        }
                    });
                    contextMenu.show(parent, show_at.getX(), show_at.getY());
                }
            });
        }
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public com.sellenia.geometry2d.Point2D getPoint() {
        return new com.sellenia.geometry2d.Point2D(x, y);
    }

    public void performAction(String... view_menu_path) {
        // The found item's handler is called with a null event.
        findActionByPath(view_menu_path).getOnAction().handle(null);
    }

    public boolean hasActionByPath(String... view_menu_path) {
        return findActionByPath(view_menu_path) != null;
    }

    /**
     * Each path segment but the last names a submenu at the current level; a segment with no
     * matching submenu is skipped and the search stays at that level. The last segment is matched
     * against item text. For ("View", "Zoom"), the View submenu is entered and its item named Zoom
     * is returned; if no item matches, the result is null.
     */
    private MenuItem findActionByPath(String... view_menu_path) {
        LinkedList<String> path = new LinkedList<String>(Arrays.asList(view_menu_path));

        List<MenuItem> items = contextMenu.getItems();
        while (path.size() > 1) {
            String item = path.removeFirst();
            List<MenuItem> items2 = null;
            for (MenuItem mi : items) {
                if (mi instanceof Menu && ((Menu)mi).getText().equals(item)) {
                    items2 = ((Menu)mi).getItems();
                    break;
                }
            }
            if (items2 != null) {
                items = items2;
            }
        }
        if (items != null) {
            String name = path.get(0);
            for (MenuItem mi : items) {
                if (mi.getText() != null && mi.getText().equals(name)) {
                    return mi;
                }
            }
        }
        return null;
    }

    public List<String> paths() {
        // List actions recursively
        List<String> ret = new ArrayList<>();
        appendPaths(ret, contextMenu.getItems(), "");
        return ret;
    }

    /**
     * At each level, plain items are listed before the contents of submenus, and each path adds
     * "/" and the item text to its base. For example, item "Copy" at the top gives "/Copy", and
     * "Zoom" under "View" gives "/View/Zoom".
     */
    private static void appendPaths(List<String> ret, List<MenuItem> mil, String base) {
        for (MenuItem mi : mil) {
            if (!(mi instanceof Menu)) {
                ret.add(appendToPath(base, mi.getText()));
            }
        }
        for (MenuItem mi : mil) {
            if (mi instanceof Menu) {
                appendPaths(ret, ((Menu)mi).getItems(), appendToPath(base, mi.getText()));
            }
        }
    }

    private static String appendToPath(String base, String paths) {
        return base + "/" + paths;
    }
}
