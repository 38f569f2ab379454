/*
 * Shows a window with two progress bars, one for the overall run across phases and one for
 * progress within the current phase, and implements the reporter callbacks that drive them. Phases
 * are announced with taskStarted and then numbered in the order their first progress report
 * arrives, and that number over the count of started phases fills the total bar. Callbacks from
 * worker threads are pushed onto the JavaFX thread before they touch shared counters or controls.
 * createAndShow builds the window and sets dialog, so hide and show depend on it having run with a
 * parent present; dispose and runTask close the window.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.progress.CancelableTask;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class DoubleProgressBarDialog implements DoubleProgressReporter {
	
	private final Optional<WindowContext> parent;
    private final BorderPane completePanel;

    private final UpdateSupport closeEvent = new UpdateSupport();
    
    private ProgressBar totalProgressBar;
    private ProgressBar secondaryProgressBar;
	private Label totalProgressLabel = new Label();
	private Label secondaryProgressLabel = new Label();
	private Label titleLabel = new Label();
	private Button cancelButton = new Button(Messages.getString("CancelAction.Name"));
    /**
     * Maps each phase id to its zero-based position, assigned on the first progress report for
     * that id.
     */
    private Map<Object, Integer> taskCounterMap = new HashMap<>();
    private WindowContext dialog;
    /**
     * Starts at -1 so the first progress report always rewrites the total label, since no phase
     * index can be -1.
     */
    private int lastPhase = -1;
    /**
     * Next index to hand out in taskCounterMap; it only grows.
     */
    private int taskCounterNumber = 0;
    /**
     * Number of taskStarted calls so far, used as the denominator of the total bar.
     */
    private int totalTaskCounter = 0;
    /**
     * Description per phase id, filled by taskStarted and read when the phase label is built.
     */
    Map<Object, String> phaseDescriptions = new HashMap<Object, String>();
    private static final Dimension2D DIMENSIONS = new Dimension2D(500, 160);

    public DoubleProgressBarDialog(Optional<WindowContext> parent, CancelableTask task, Optional<String> title, Optional<String> totalText, Optional<String> secondaryText) {
        this.parent = parent;
        VBox progressPanel = new VBox();
        progressPanel.setPrefSize(DIMENSIONS.getWidth(), DIMENSIONS.getHeight());
        progressPanel.setPadding(new Insets(15, 15, 10, 15));
        VBox progressBars = new VBox();
        progressBars.setPrefSize(DIMENSIONS.getWidth(), DIMENSIONS.getHeight());
        progressBars.setSpacing(5);
		

		// Absent texts leave the empty labels from the field initialisers in place, so the layout
		// always holds the same five rows.
		if (title.isPresent()) {
	        titleLabel.setText(title.get());
	        titleLabel.setStyle("-fx-font-weight: bold;");
		}
		if (totalText.isPresent()) {
	        totalProgressLabel = new Label(totalText.get());
		}
        totalProgressBar = new ProgressBar();
        totalProgressBar.setPrefWidth(DIMENSIONS.getWidth() );
        totalProgressBar.setStyle("-fx-accent: #27ae60;");
        if (secondaryText.isPresent()) {
        	secondaryProgressLabel = new Label(secondaryText.get());
        }
        secondaryProgressBar = new ProgressBar(0.0);
        secondaryProgressBar.setPrefWidth(DIMENSIONS.getWidth() );
        secondaryProgressBar.setStyle("-fx-accent: #27ae60;");
        
        progressBars.getChildren().add(titleLabel);
        progressBars.getChildren().add(totalProgressLabel);
        progressBars.getChildren().add(totalProgressBar);
        progressBars.getChildren().add(secondaryProgressLabel);
        progressBars.getChildren().add(secondaryProgressBar);
        progressPanel.getChildren().addAll(progressBars);
        
        // Without a task there is nothing to cancel, so the cancel button is never added;
        // disableCancel still works on the detached button.
        if (task != null) {
            VBox cancelButtonBox = new VBox();
            cancelButtonBox.getChildren().add(cancelButton);
	        progressPanel.getChildren().add(cancelButtonBox);
	        cancelButtonBox.setAlignment(Pos.CENTER);        
	        cancelButton.setOnAction(e-> task.cancel());

        }
        
        BorderPane.setAlignment(progressPanel, Pos.CENTER);
        completePanel = new BorderPane(progressPanel);
        completePanel.setBorder(Border.EMPTY);
    }
    
    @Override
    public void createAndShow() {

        // Without a parent no window is created and dialog stays null, so dispose only fires an
        // event with no listener.
        if(!parent.isPresent()) {
            return;
        }

        dialog = parent.get().createWindow(Optional.empty(), true, false);
        dialog.setRootNode(completePanel, true);
        dialog.setWidth(DIMENSIONS.getWidth());
        dialog.setHeight(DIMENSIONS.getHeight());
        dialog.disposeWhenClosed();
        dialog.setLocationRelativeToParent();
        dialog.registerDefaultActions(Optional.empty(), Optional.of(this::dispose));

        // Closing is routed through closeEvent so that dispose() from any thread ends up on the
        // JavaFX thread. The listener is removed once the window is hidden, so a later dispose()
        // no longer reaches it until the window is shown again.
        UpdateListener closeListener = () -> JavaFXUtil.runLaterInJfxThread(() -> dialog.dispose());
        closeEvent.addUpdateListener(closeListener);
        dialog.visible().addListener((observable, oldValue, newValue) -> {
            if(!newValue) {
                closeEvent.removeUpdateListener(closeListener);
            } else {
                // Removing first keeps a repeated visible=true from registering the close listener
                // twice.
                closeEvent.removeUpdateListener(closeListener);
                closeEvent.addUpdateListener(closeListener);
            }
        });

        dialog.show(Optional.empty());
    }

    @Override
    public void dispose() {
        // Only fires the event; the registered listener does the actual dispose, again on the
        // JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(closeEvent::stateUpdated);
    }

	@Override
	public void taskStarted(Object phaseId, String description, double progress) {
		JavaFXUtil.runLaterInJfxThread(() -> {
            phaseDescriptions.put(phaseId, description);
            totalTaskCounter += 1;
		});
	}

	public void taskProgress(Object phaseId, double progress) {
		JavaFXUtil.runLaterInJfxThread(() -> {
            // A new phase id takes the current counter value, so ids first reported in order A, B,
            // C become 0, 1, 2.
            Integer thisTaskPhase = 
            		taskCounterMap.computeIfAbsent(phaseId, k -> (taskCounterNumber++));
            // With three started phases and the second one reporting, the total bar shows 1/3,
            // about 0.33; it stays below 1 while the last phase reports.
            totalProgressBar.setProgress(new Double(thisTaskPhase) / new Double(totalTaskCounter));
            // Progress arrives as a percentage, so 45 becomes 0.45 on the bar.
            secondaryProgressBar.setProgress(progress / 100);        	
            // The label is rebuilt only when the phase changes, not on every progress report.
            if (thisTaskPhase != lastPhase) {
                totalProgressLabel.setText(
                		MessageFormat.format(
                				Messages.getString("WallDetectorPhaseProgressDialog.Phase"),
    							Integer.toString(thisTaskPhase),
    							Integer.toString(totalTaskCounter),
    							phaseDescriptions.get(phaseId).toString()));    			
                lastPhase = thisTaskPhase;
            }
		});
	}

    @Override
    public void taskProgressSecondary(double progress) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            secondaryProgressBar.setProgress(progress / 100);
        });
    }
     
	public void taskCompleted(Object taskId) {
			
	}

	public void taskAborted(Object taskId) {
		
	}
	
	public void hide() {
        dialog.hide();	
	}

	public void show() {
        dialog.show(Optional.empty());
	}

    @Override
    public void updateTotalProgressDetails(double progress, String text) {
        // Unlike the phase callbacks this takes a 0 to 1 fraction directly and is not routed
        // through runLaterInJfxThread.
        totalProgressBar.setProgress(progress);
        updateTotalProgressText(text);
    }

    @Override
    public void updateTotalProgressText(String text) {
        totalProgressLabel.setText(text);
    }

    @Override
    public void disableCancel() {
        cancelButton.setDisable(true);
    }

    @Override
    public void runTask(Runnable r, Executor executor){
        executor.execute(()-> {
            try {
                r.run();
            } finally {
                JavaFXUtil.runLaterInJfxThread(()-> {
                    if (dialog != null) {
                        dialog.dispose();
                    }
                });
            }
        });
    }

}
