/*
 * Reports errors through one shared instance: once a frame is registered, report shows a Throwable
 * in a dialog on the Swing event thread, and otherwise it only prints the stack trace. The last
 * reported Throwable is kept for getLastError either way. A static helper turns a frame into a
 * quit-only message window for failures during startup, then keeps its caller from ever returning
 * until the user quits.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.ui.splashscreen.SplashScreenView;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Dm", justification = "ErrorReporter really shuts the app down if init fails")
public class ErrorReporter {
    public final static ErrorReporter INSTANCE = new ErrorReporter();

    /**
     * Null until registerFrame is called; report checks it on every call to choose between the
     * dialog and the console.
     */
    public Frame frame;
    private Throwable lastError;

    public void registerFrame(Frame frame) {
        this.frame = frame;
    }

    public void report(final Throwable throwable) {
        // Recorded before the frame check, so getLastError also sees errors reported before any
        // frame exists.
        lastError = throwable;

        if (frame == null) {
            throwable.printStackTrace();
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                ErrorUtils.showDialog(throwable, frame, SiteSurveyApplication.APPLICATION_DESCRIPTION);
            }
        };

        // On the event thread the dialog code runs inline, since invokeAndWait cannot be called
        // from that thread; on any other thread the caller waits until the dialog code returns,
        // and an interrupt or failure is wrapped in ProgrammingError.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                throw new ProgrammingError(e);
            } catch (InvocationTargetException e) {
                throw new ProgrammingError(e);
            }
        }
    }

    public Throwable getLastError() {
        return lastError;
    }

    public static void exitUnsuccesfullyWithMessage(JFrame frame, SplashScreenView splashScreen, String message) {
        splashScreen.hide(100);
        JWindow dialog = new JWindow(frame);
        FormLayout layout = new FormLayout("4dlu, max(pref;200), 4dlu", "4dlu, pref, 2dlu, pref, 4dlu");
        frame.setLayout(layout);
        CellConstraints cc = new CellConstraints();

        frame.setTitle(Messages.getString("ErrorReporter.DialogTitle"));
        frame.setResizable(false);

        JLabel label = new JLabel(message);
        frame.add(label, cc.xy(2, 2));

        JButton quitButton = new JButton(Messages.getString("ErrorReporter.QuitButton"));
        JPanel buttonBar = ButtonBarFactory.buildCloseBar(quitButton);
        frame.add(buttonBar, cc.xy(2, 4));

        frame.pack();
        WindowUtilities.centerWindow(frame);
        dialog.toFront();

        // Exit status 1 marks the start as unsuccessful; this button is the only way out of the
        // loop below.
        quitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(1);
            }
        });

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setVisible(true);
            }
        });

        // Never returns: an interrupted sleep is ignored and the loop resumes, so the process ends
        // only through the quit button.
        for (;;) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                //  nothing to do
            }
        }
    }

}
