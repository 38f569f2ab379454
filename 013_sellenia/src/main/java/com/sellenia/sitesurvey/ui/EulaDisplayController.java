/*
 * Connects the EULA dialog to an EulaAcceptor. Agreeing records acceptance through the acceptor
 * and marks the controller closed. Cancelling marks it closed and disposes the dialog through the
 * view it created.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.accesspoint.EulaAcceptor;
import com.sellenia.ui.dialog.WindowContext;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class EulaDisplayController {

	private final EulaAcceptor eulaAgreementSelection;

	private final BooleanProperty closed = new SimpleBooleanProperty(false);

	private EulaDisplayView eulaDisplayView;

	public EulaDisplayController(WindowContext mainWindow, EulaAcceptor eulaAgreementSelection) {
		// The view is built with a reference to this controller so its buttons can call back into
		// agreeEula and cancel.
		eulaDisplayView = new EulaDisplayView(mainWindow, this);
		this.eulaAgreementSelection = eulaAgreementSelection;
	}

	public void agreeEula() {
		eulaAgreementSelection.acceptEula();
		close();
	}

	public void showEula(Runnable runWhenDisposed) {
		eulaDisplayView.showDialog(runWhenDisposed);
	}

	/**
	 * Used for both the cancel button and the dialog's close action, so either path disposes the
	 * dialog.
	 */
	void cancel() {
		close();
		eulaDisplayView.dispose();
	}

	void close() {
		closed.set(true);
	}

}
