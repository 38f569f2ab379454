/*
 * Handles the view's cancel action by hiding the dialog without writing anything to the scanner,
 * so row edits made since start are discarded.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.dialog.Dialog;

class CancelListener implements UpdateListener {
    private final Dialog dialog;
    private final ScanChannelController controller;

    CancelListener(ScanChannelController controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void stateUpdated() {
        dialog.hide();
    }
}
