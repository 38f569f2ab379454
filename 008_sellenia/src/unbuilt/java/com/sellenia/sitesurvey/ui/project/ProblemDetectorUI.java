/*
 * Acts as a Check that runs a problem detector and, when problems are found, shows a modal dialog
 * listing them with Continue and Cancel buttons. An empty problem list lets the operation proceed
 * without any dialog. Otherwise the caller's thread blocks in setVisible until the dialog is
 * disposed. The answer is true unless Cancel was pressed. The title and intro text come from the
 * constructor, so one class serves several operations.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.problems.Problem;
import com.sellenia.sitesurvey.problems.ProblemDetector;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.ui.problem.ProblemTableView;
import com.sellenia.ui.util.WindowUtilities;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProblemDetectorUI implements Check {
    private final Frame frame;
    private final ProblemDetector problemDetector;
    private final ActiveMapSelection activeMapSelection;
    private final String warningTitle;
    private final String warningText;

    public ProblemDetectorUI(Frame frame, ProblemDetector problemDetector, ActiveMapSelection activeMapSelection, String warningTitle, String warningText) {
        this.frame = frame;
        this.problemDetector = problemDetector;
        this.activeMapSelection = activeMapSelection;
        this.warningTitle = warningTitle;
        this.warningText = warningText;
    }

    @Override
    public boolean allowsToProceed() {
        return check();
    }

    public boolean check() {
        // A one-element array lets the anonymous Cancel listener write the outcome, because a
        // plain local captured by an inner class must be effectively final.
        final boolean[] result = { true };

        // The detector is asked again on every call, so the list reflects the project as it is at
        // that moment.
        List<Problem> problems = problemDetector.listProblems();
        if (problems.isEmpty()) {
            // We are good!
        } else {
            JPanel panel = new JPanel(new BorderLayout());

            JLabel label = new JLabel(createWarningText());
            label.setHorizontalTextPosition(SwingConstants.LEFT);
            panel.add(label, BorderLayout.NORTH);

            panel.add(createProblemTable(problems), BorderLayout.CENTER);
            panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
            // The dialog is modal, so setVisible below does not return until a button disposes it
            // or it is closed.
            final JDialog dialog = new JDialog(frame, String.format("%s - Warning", warningTitle), true);
            dialog.getContentPane().add(panel, BorderLayout.CENTER);
            JButton continueButton = new JButton(Messages
                    .getString("ProblemDetectorUI.ContinueButtonText"));
            continueButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Continue only disposes the dialog, which leaves the result at its initial
                    // true.
                    dialog.dispose();
                }
            });
            JButton cancelButton = new JButton(Messages
                    .getString("ProblemDetectorUI.CancelButtonText"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The result is set before dispose, so it is already false when setVisible
                    // returns to check().
                    result[0] = false;
                    dialog.dispose();
                }
            });
            JPanel buttonBar = ButtonBarFactory.buildOKCancelBar(continueButton, cancelButton);
            buttonBar.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
            dialog.getContentPane().add(buttonBar, BorderLayout.SOUTH);
            dialog.pack();
            WindowUtilities.positionWindow(dialog);
            dialog.setVisible(true);
        }
        // Closing the dialog from its title bar hides it without changing the result, so that also
        // returns true, the same as Continue.
        return result[0];
    }

    /**
     * Builds HTML so the label wraps the caller's warning text and a localized heading into two
     * paragraphs with a break between them.
     */
    private String createWarningText() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<p>");
        sb.append(warningText);
        sb.append("</p>");
        sb.append("<br/>");
        sb.append("<p>");
        sb.append(Messages.getString("ProblemDetectorUI.TitleForListOfProblems"));
        sb.append("</p>");
        sb.append("</html>");
        String html = sb.toString();
        return html;
    }

    private JComponent createProblemTable(List<Problem> problems) {
        // The table is given the active map selection.
        final ProblemTableView view = new ProblemTableView(activeMapSelection);
        view.setProblems(problems);
        return view.getComponent();
    }
}
