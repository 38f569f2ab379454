/*
 * Renews the support contract as a UI action. Each triggered event opens a progress dialog with a
 * localized title and text. The dialog runs renewSupportContract on a single-thread executor
 * created anew for that event.
 */
package com.sellenia.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.ui.util.ProgressDialog;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class RenewSupportContractAction extends BaseAction {
    private final WindowContext windowContext;
    private final ActivationManager activationManager;

    public RenewSupportContractAction(WindowContext windowContext, ActivationManager activationManager) {
        super(Messages.getString("RenewSupportContractAction.ActionName"));
        this.windowContext = windowContext;
        this.activationManager = activationManager;
    }

    private void showRenewalProgress() {
        ProgressDialog.run(Messages.getString("RenewSupportContractAction.ActionName"),
                Messages.getString("RenewSupportContractAction.ProgressText"),
                this::renewSupportContract,
                windowContext,
                Executors.newSingleThreadExecutor(),
                null);
    }

    public Optional<ActivationInfo> renewSupportContract() {
        // The activation is refreshed first and the info is read only after that call returns. The
        // result is therefore whatever the manager holds after the refresh, and it may be empty.
        activationManager.refreshActivation();
        return activationManager.getActivationInfo();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> showRenewalProgress();
    }
}
