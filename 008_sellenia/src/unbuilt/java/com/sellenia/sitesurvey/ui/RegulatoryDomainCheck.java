/*
 * Shows a frame for choosing a regulatory domain, but only when the selection controller says a
 * choice is required, and blocks the calling thread until that frame is disposed. The constructor
 * adds a window-closed listener that counts down a one-count latch. check() builds the
 * controller's content panel and an OK/Cancel bar, shows the frame and then waits on the latch. OK
 * applies the controller's selection and Cancel sets the cancelled flag; both then dispose the
 * frame, which fires windowClosed and releases the waiting caller.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.ui.util.CancelAction;
import com.sellenia.ui.util.OkAction;
import com.sellenia.ui.util.WindowUtilities;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class RegulatoryDomainCheck {

	private final CountDownLatch latch = new CountDownLatch(1);
	private final JFrame frame =
		new JFrame(Messages.getString("RegulatoryDomainCheck.DialogTitle"));
	private RegulatoryDomainSelectionController controller;
	protected boolean cancelled;

	public RegulatoryDomainCheck() {
		Brand brand = Brand.getDefaultBrand();
		frame.setIconImages(brand.getApplicationIcons());
		// The window's close button does nothing, so only OK or Cancel disposing the frame can end
		// the wait in check().
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				latch.countDown();
			}
		});
		controller = RegulatoryDomainSelectionController.create(brand);
	}

	/**
	 * Returns at once without showing anything when no selection is required, and wasCanceled()
	 * then stays false.
	 */
	public void check() {
		if (!controller.isSelectionRequired())
			return;
		frame.add(controller.createContentPanel(), BorderLayout.NORTH);
		frame.add(createButtonPanel(), BorderLayout.SOUTH);
		frame.pack();
		WindowUtilities.positionWindow(frame);
		frame.setVisible(true);
		waitUntilReady();
	}

	private JPanel createButtonPanel() {
		JPanel result = ButtonBarFactory.buildOKCancelBar(
			createOkButton(),
			createCancelButton()
		);
		result.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		return result;
	}

	private JButton createCancelButton() {
		return new JButton(new CancelAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				disposeFrame();
			}
		}));
	}

	private JButton createOkButton() {
		return new JButton(new OkAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				controller.apply();
				disposeFrame();
			}
		}));
	}

	private void waitUntilReady() {
		// An interrupt is swallowed and await is called again, so the loop ends only after the
		// latch has reached zero.
		while (latch.getCount() > 0L) {
			try {
				latch.await();
			} catch (InterruptedException ignore) {
			}
		}
	}

	private void disposeFrame() {
		frame.dispose();
	}

	public boolean wasCanceled() {
		return cancelled;
	}

}
