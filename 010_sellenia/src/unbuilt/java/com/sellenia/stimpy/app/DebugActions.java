/*
 * Adds up to three developer keyboard shortcuts to a frame's root pane. Each one is added only
 * when the JVM system property of the same name is set to true: Ctrl+S saves the current project
 * to a chosen file, Ctrl+O opens one, and Ctrl+P runs a WeakAccessPointsPlacer over the
 * application's survey data. Nothing is bound at construction, and installIfNeeded does all the
 * work. Each binding ties a keystroke to an action through one string key shared by the root
 * pane's input map and action map.
 */
package com.sellenia.stimpy.app;

import com.sellenia.sitesurvey.LiteSiteSurveyApplication;
import com.sellenia.ui.swing.filechooser.JFileChooserFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * This class is used to implement only debug actions. Such as
 * save button and open file.
 */
public class DebugActions {
    /**
     * Each name is both the system property that enables its shortcut, for example
     * -Dfile.open=true, and the key that links the input map entry to the action map entry.
     */
    private static final String WEAK_AP_PLACE_ACTION_NAME = "weak.ap.place";
    private static final String FILE_OPEN_ACTION_NAME = "file.open";
    private static final String SAVE_BUTTON_ACTION_NAME = "save.button";

    /**
     * Its root pane receives the bindings, and it is the parent of both file dialogs.
     */
    private final JFrame frame;
    private final LiteSiteSurveyApplication application;

    public DebugActions(JFrame frame, LiteSiteSurveyApplication application) {
        this.frame = frame;
        this.application = application;
    }

    /**
     * A cancelled or closed dialog returns early. A failed save only prints its stack trace to
     * standard error, so the user sees no message.
     */
    private Action createSaveAction(final Component parent) {
        return new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent event) {
                JFileChooser fileChooser = JFileChooserFactory.INSTANCE.createFileChooser();
                if (fileChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File selectedFile = fileChooser.getSelectedFile();
                if (selectedFile != null) {
                    try {
                        application.getProjectService().saveProject(selectedFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    
    /**
     * Works like the save action but uses an open dialog and openProject.
     */
    private Action createOpenAction(final Component parent) {
        return new AbstractAction("Open") {
            @Override
            public void actionPerformed(ActionEvent event) {
                JFileChooser fileChooser = JFileChooserFactory.INSTANCE.createFileChooser();
                if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File selectedFile = fileChooser.getSelectedFile();
                if (selectedFile != null) {
                    try {
                        application.getProjectService().openProject(selectedFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private Action createPlaceAction() {
        return new AbstractAction("Place weak APs") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The estimator and both repositories are fetched from the application at each key
                // press, not when the action is created.
                WeakAccessPointsPlacer placer = new WeakAccessPointsPlacer(application.getAccessPointPositionEstimator(),
                        application.getDomain().getSurveyRepository(), application.getDomain().getCompositeAccessPointRepository());
                placer.place();
            }
        };
    }

    /**
     * Boolean.getBoolean is true only when the property exists and equals "true" ignoring case, so
     * an unset property leaves that shortcut unbound. Calling this again replaces the existing
     * bindings with new action objects.
     */
    public void installIfNeeded() {
        if (Boolean.getBoolean(SAVE_BUTTON_ACTION_NAME)) {
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcut fire while focus is on any
            // component inside the root pane.
            frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), SAVE_BUTTON_ACTION_NAME);
            frame.getRootPane().getActionMap().put(SAVE_BUTTON_ACTION_NAME, createSaveAction(frame));
        }
        if (Boolean.getBoolean(FILE_OPEN_ACTION_NAME)) {
            frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK), FILE_OPEN_ACTION_NAME);
            frame.getRootPane().getActionMap().put(FILE_OPEN_ACTION_NAME, createOpenAction(frame));
        }
        if (Boolean.getBoolean(WEAK_AP_PLACE_ACTION_NAME)) {
            frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), WEAK_AP_PLACE_ACTION_NAME);
            frame.getRootPane().getActionMap().put(WEAK_AP_PLACE_ACTION_NAME, createPlaceAction());
        }
    }
}
