/*
 * Action that renews the support contract. Its event handler runs renewContract through
 * ProgressDialog.run under a progress message on a new single-thread executor. renewContract asks
 * the activation service to renew and then returns its activation details.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class RenewSupportContractAction extends BaseAction {

    private final WindowContext windowContext;
    private final ActivationService renewalService;

    public RenewSupportContractAction(WindowContext windowContext, ActivationService renewalService) {
        super(Messages.getString("RenewSupportContractAction.ActionName"));
        this.windowContext = windowContext;
        this.renewalService = renewalService;
    }

    private void showRenewProgress() {
        ProgressDialog.run(
            Messages.getString("RenewSupportContractAction.ActionName"),
            Messages.getString("RenewSupportContractAction.ProgressText"),
            this::renewContract,
            windowContext,
            Executors.newSingleThreadExecutor(),
            null
            );
    }

    /**
     * The details are read only after renew returns, and the Optional from the service may be
     * empty.
     */
    public Optional<ActivationDetails> renewContract() {
        renewalService.renew();
        return renewalService.getActivationDetails();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> showRenewProgress();
    }
}
