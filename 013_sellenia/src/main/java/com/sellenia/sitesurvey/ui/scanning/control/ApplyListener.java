/*
 * Handles the view's apply action: writes the union of ticked lower- and upper-band channels into
 * the controller's current scanner, then hides the dialog.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.dialog.Dialog;

class ApplyListener implements UpdateListener {
    private final Dialog dialog;
    private final ScanChannelController controller;

    ApplyListener(ScanChannelController controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void stateUpdated() {
        // Only rows marked selected reach the scanner, read from both lists at the moment apply
        // fires.
        controller.currentScanner.setChannels(ScanChannelController.selectedFrom(controller.lowerBandChannels).plus(ScanChannelController.selectedFrom(controller.upperBandChannels)));
        dialog.hide();
    }
}
