/*
 * Shows error details to the user. Each showDialog overload first hands an OutOfMemoryError to the
 * shared OutOfMemoryHandler, if initializeOutOfMemoryHandler has installed one, and otherwise
 * opens a modal dialog with the message, the application description and the stack trace. The
 * component overload first finds the enclosing Frame and then takes the same path.
 * getMessageAndStackTrace builds the text used by both kinds of dialog.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ErrorUtils {

    /**
     * Null until initializeOutOfMemoryHandler runs; until then every Throwable, out-of-memory
     * errors included, goes to the plain stack-trace dialog.
     */
    private static OutOfMemoryHandler OUT_OF_MEMORY_HANDLER;

    public static void showDialog(Throwable throwable, JComponent ownerComponent, ApplicationDescription applicationDescription) {
        if (OUT_OF_MEMORY_HANDLER != null && OUT_OF_MEMORY_HANDLER.shouldHandle(throwable)) {
            OUT_OF_MEMORY_HANDLER.handle(throwable, applicationDescription);
        }
        else {
            // Null when the component has no Frame ancestor, in which case the dialog is created
            // with a null owner.
            Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, ownerComponent);
            showThrowableDialog(throwable, frame, applicationDescription);
        }
    }

    public static void showDialog(Throwable throwable, Frame frame, ApplicationDescription applicationDescription) {
        if (OUT_OF_MEMORY_HANDLER != null && OUT_OF_MEMORY_HANDLER.shouldHandle(throwable)) {
            OUT_OF_MEMORY_HANDLER.handle(throwable, applicationDescription);
        }
        else {
            showThrowableDialog(throwable, frame, applicationDescription);
        }
    }

    private static void showThrowableDialog(Throwable ex, Frame frame, ApplicationDescription applicationDescription) {
        final JDialog dialog = new JDialog(frame,  Messages.getString("ErrorUtils.throwableDialogTitle"), true);
        dialog.getContentPane().add(new JScrollPane(new JTextArea(getMessageAndStackTrace(ex, applicationDescription))));

        JButton closeButton = new JButton(Messages.getString("ErrorUtils.closeButtonText"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(closeButton);
        dialog.getContentPane().add(buttonBar, BorderLayout.SOUTH);

        dialog.pack();
        // The fixed 800 by 600 size replaces the packed size, so a long trace scrolls inside the
        // pane instead of stretching the dialog.
        dialog.setSize(new Dimension(800, 600));
        dialog.setLocationRelativeTo(null);
        // The dialog is modal, so this call returns only after Close disposes it.
        dialog.setVisible(true);
    }

    public static String getMessageAndStackTrace(Throwable ex, ApplicationDescription applicationDescription) {
        StringWriter stringWriter = new StringWriter();
        // A null message is skipped so that no "null" line appears; the text is then the message
        // line if there is one, one description line and the full stack trace with its causes.
        if (ex.getMessage() != null) {
            stringWriter.append(ex.getMessage() + "\n");
        }
        stringWriter.append(applicationDescription.describe() + "\n");
        ex.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public static void initializeOutOfMemoryHandler(JFrame frame, SiteSurveyApplication application, ScanningSystem scanningSystem) {
        // Replaces any earlier handler; the new one adds a task listener to the application's task
        // service in its constructor.
        OUT_OF_MEMORY_HANDLER = new OutOfMemoryHandler(frame, application, scanningSystem);
    }
}
