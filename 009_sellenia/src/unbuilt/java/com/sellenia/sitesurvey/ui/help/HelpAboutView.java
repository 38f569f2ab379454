/*
 * Contract for the About dialog: create it for a window, show HTML content in it, then hide it.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

public interface HelpAboutView {
    void createDialog(WindowContext context);

    void show(String content, Optional<Runnable> onHide);

    void hide();
}
