package com.sellenia.ui.osx;

import java.awt.PopupMenu;
import java.awt.Taskbar;

/**
 * The program's hooks into the macOS application: the menu of the program's icon in the dock.
 */
public class OSXEAWTAdapter {

    private OSXEAWTAdapter() {
    }

    /**
     * Sets the dock menu; does nothing where the platform has none.
     */
    public static void setDockPopupMenu(PopupMenu menu) {
        if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.MENU)) {
            Taskbar.getTaskbar().setMenu(menu);
        }
    }
}
