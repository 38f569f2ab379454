/*
 * Shows a panel with a title, an overall phase bar, a per-task bar and an optional cancel button,
 * driven through the DoubleProgressReporter callbacks. The per-task callbacks hand their changes
 * to the JavaFX thread, and the phase map and counters are read and written only inside those
 * handed-over blocks. taskStarted registers a task's name and grows the total count. taskProgress
 * gives each task a phase number on its first report and moves both bars. runTask runs work on an
 * executor and closes the panel when the work ends.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.locale.Messages;
import com.sellenia.progress.CancelableTask;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class DoubleProgressBarDialog extends ProgressDialogBase implements DoubleProgressReporter{
    
    private static final int RECTANGLE_WIDTH = 700;
    private static final int RECTANGLE_HEIGHT = 260;
    private static final int PROGRESSBAR_WIDTH = 600;
    private Rectangle infoRect;
    private Bar totalProgressBar;
    private Bar secondaryProgressBar;
    
    private Text totalProgressLabel;
    private Text secondaryProgressLabel;
    private Text titleLabel;
    private Button cancelButton;
    /**
     * Maps each reported task object to its zero-based phase index, handed out in the order tasks
     * first report progress.
     */
    private Map<Object, Integer>  taskCounterMap = new HashMap<Object, Integer>();
    /**
     * Phase the label was last formatted for; -1 makes sure the first report always writes the
     * label.
     */
    private int lastPhase = -1;
    private int taskCounterNumber = 0;
    private int totalTaskCounter = 0;
 
    /**
     * Task names recorded by taskStarted, looked up when the phase label is formatted.
     */
    Map<Object, String> phaseDescriptions = new HashMap<Object, String>();

    public DoubleProgressBarDialog(CancelableTask task, Optional<String> titleLabelText, Optional<String> totalProgressLabelText, Optional<String> secondaryProgressLabelText) {
    
        totalProgressLabel = new Text();
        totalProgressLabel.setWrappingWidth(PROGRESSBAR_WIDTH);
        secondaryProgressLabel = new Text();
        
        titleLabel = new Text();
        if (titleLabelText.isPresent()) {
                titleLabel.setText(titleLabelText.get());
        }
    
        if (totalProgressLabelText.isPresent()) {
            totalProgressLabel = new Text(totalProgressLabelText.get());
        }
            
        totalProgressBar = new Bar(PROGRESSBAR_WIDTH);
    
        if (secondaryProgressLabelText.isPresent()) {
            secondaryProgressLabel = new Text(secondaryProgressLabelText.get());
        }
        secondaryProgressBar = new Bar(PROGRESSBAR_WIDTH);
        
        infoRect = new Rectangle();
        infoRect.setWidth(RECTANGLE_WIDTH);
        infoRect.setHeight(RECTANGLE_HEIGHT);
        infoRect.setArcWidth(CORNER_RADIUS * 2);
        infoRect.setArcHeight(CORNER_RADIUS * 2);
        infoRect.setFill(RECTANGLE_COLOR);
        
        // StackPane centers each child, so these offsets move it away from the middle: -260 / 2 +
        // 40 = -90 puts the title 40 pixels below the panel's top edge.
        titleLabel.setTranslateY(- RECTANGLE_HEIGHT / 2 + 40);
        totalProgressLabel.setTranslateY(- RECTANGLE_HEIGHT / 2 + 85);
        totalProgressBar.setTranslateY(- RECTANGLE_HEIGHT / 2 + 113);
        secondaryProgressLabel.setTranslateY(- RECTANGLE_HEIGHT / 2 + 145);
        secondaryProgressBar.setTranslateY(- RECTANGLE_HEIGHT / 2 + 173);
       
        //
        // Cancel button:
        //
        cancelButton = new Button(Messages.getString("CancelAction.Name"));
        JavaFXStyle.styleButton(cancelButton);
        cancelButton.setFont(font);
        cancelButton.setTranslateY(- RECTANGLE_HEIGHT / 2 + 220);
        cancelButton.setMinWidth(100);

        pane = new StackPane(infoRect, titleLabel, totalProgressLabel, totalProgressBar, secondaryProgressLabel, secondaryProgressBar);
        pane.setManaged(false);
        
        // Binding to half the root size lets the panel's position follow window resizing; the
        // binding is skipped when no root pane was registered before construction.
        if (rootPane != null) {
            pane.layoutXProperty().bind(rootPane.widthProperty().divide(2));
            pane.layoutYProperty().bind(rootPane.heightProperty().divide(2));
        }
        
        
        // With no task there is nothing to cancel, so the button is left out of the pane. Clicking
        // it cancels the task before closing the panel.
        if (task != null) {
            pane.getChildren().add(cancelButton);
            cancelButton.setOnAction((ActionEvent ae) -> {
              task.cancel();
              this.close();
            });
        }
        
        titleLabel.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        titleLabel.setFont(boldFont);
        titleLabel.setTextAlignment(TextAlignment.CENTER);
       
        totalProgressLabel.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        totalProgressLabel.setFont(font);
        totalProgressLabel.setTextAlignment(TextAlignment.CENTER);
        
        secondaryProgressLabel.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        secondaryProgressLabel.setFont(font);
        secondaryProgressLabel.setTextAlignment(TextAlignment.CENTER);
        
    }
    
    @Override
    public void createAndShow() {
        open();
    }

    /**
     * Calls close directly, unlike dispose, which posts the close to the JavaFX thread.
     */
    public void hide() {
       close();
    }

    @Override
    public void dispose() {
        JavaFXUtil.runLaterInJfxThread(() -> { 
            this.close();
        });
    }

    public void show() {
       open();
    }

    @Override
    public void taskStarted(Object task, String taskName, double weight) {
        // Both changes run on the JavaFX thread, where taskProgress reads the same map and
        // counter.
        JavaFXUtil.runLaterInJfxThread(() -> {
            phaseDescriptions.put(task, taskName);
            totalTaskCounter++;
        });
    }

    public void taskProgress(Object task, double progress) {
        JavaFXUtil.runLaterInJfxThread( () -> {
        // The first report of a task gives it the next phase number. With three started tasks, the
        // first reporting task gets 0 and the total bar shows 0/3; the next gets 1 and shows 1/3.
        int phase = taskCounterMap.computeIfAbsent(task, key -> taskCounterNumber++);
          totalProgressBar.setProgress(((double) phase) / ((double) totalTaskCounter));
          // Progress arrives as a percentage: 50 becomes half the bar.
          secondaryProgressBar.setProgress(progress / 100);
          // The phase label is reformatted only when a different task reports, not on every
          // progress tick.
          if (phase != lastPhase) {
              totalProgressLabel.setText(MessageFormat.format(Messages.getString("WallDetectorPhaseProgressDialog.Phase"),
                      Integer.toString(phase), Integer.toString(totalTaskCounter), phaseDescriptions.get(task)) );
              lastPhase = phase;
          }
        });
    }

    @Override
    public void taskProgressSecondary(double progress) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Same percentage scaling as taskProgress, but the total bar and phase label stay as
            // they are.
            secondaryProgressBar.setProgress(progress / 100);
           });
    }

    public void taskCompleted(Object task) {
        // ignore
    }

    public void taskAborted(Object task) {
        // ignore
    }

    @Override
    public void updateTotalProgressDetails(double weightedTaskProgress, String line2) {
        totalProgressBar.setProgress(weightedTaskProgress);
        updateTotalProgressText(line2);
    }

    @Override
    public void updateTotalProgressText(String text) {
        totalProgressLabel.setText(text);
    }

    @Override
    public void disableCancel() {
        // Has a visible effect only when a task was supplied, since otherwise the button is never
        // added to the pane.
        cancelButton.setDisable(true);
    }
    
    @Override
    public void runTask(Runnable task, Executor executor) {
        // The finally block posts the close to the JavaFX thread whether the task returns or
        // throws.
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                JavaFXUtil.runLaterInJfxThread(this::close);
            }
        });
    }
    
}
