/*
 * Animates a survey route tool's icon while a survey recording is running. The constructor takes
 * the tool's animation icons and its still icon, and builds a timer and a recorder listener.
 * start() and stop() only attach and detach that listener. The recorder's start and stop events
 * then drive the timer, which cycles the frames until the still icon is put back.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.image.ImageView;

import javax.swing.Timer;

public class SurveyActionAnimator {

    /**
     * Copied once from the tool at construction, so the frame sequence does not change later.
     */
    private List<ImageView> frames = new ArrayList<>();
    /**
     * Shared cursor into frames; showNextFrame replaces it with a fresh iterator once it runs out.
     */
    Iterator<ImageView> currentFrame;
    Timer timer;
    final AbstractSurveyRouteTool tool;
    final ToolContext toolContext;
    private final ImageView stopFrame;
    private RecordingBuilderListener recorderListener;
    private final SurveyRecorder surveyRecorder;

    public SurveyActionAnimator(SurveyRecorder surveyRecorder, ToolContext toolContext, Tool tool) {
        this.surveyRecorder = surveyRecorder;
        this.toolContext = toolContext;
        // The cast makes an AbstractSurveyRouteTool a precondition; any other Tool fails here with
        // ClassCastException.
        this.tool = (AbstractSurveyRouteTool) tool;
        this.stopFrame = this.tool.getJavaFXIcon();
        this.frames.addAll(this.tool.getAnimationIcons());
        this.currentFrame = this.frames.iterator();
        timer = createAnimationTimer();
        recorderListener = createSurveyRecorderListener();
    }
    
    /**
     * Only registers the listener, so no frame is shown until the recorder next reports
     * recordingStarted.
     */
    public void start() {
        surveyRecorder.addRecordingBuilderListener(recorderListener);
    }
    
    public void stop() {
        surveyRecorder.removeRecordingBuilderListener(recorderListener);
    }

    private Timer createAnimationTimer() {
        // A Swing Timer repeats by default and fires on the event dispatch thread, so frames
        // advance every 300 ms until stopped.
        return new Timer(300, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showNextFrame();
            }
        });
    }

    /**
     * With frames A, B and C, calls show A, B, C, A, and so on, because the exhausted iterator is
     * replaced by a new one from the start.
     */
    void showNextFrame() {
        if (currentFrame.hasNext() == false )
            currentFrame = frames.iterator();
        tool.setSurveyAnimationIcon(currentFrame.next());
    }

    /**
     * The still icon is only set when the context reports this tool as the tool action.
     */
    void showStopFrame() {
        timer.stop();
        if (toolContext.isToolAction(tool))
            tool.setSurveyAnimationIcon(stopFrame);
    }

    private RecordingBuilderListener createSurveyRecorderListener() {
        return new BaseRecordingBuilderListener() {
            @Override
            public void recordingStopped() {
                timer.stop();
                showStopFrame();
            }

            @Override
            public void recordingStarted() {
                // Compares the runtime classes of the context's current tool and this tool, so the
                // animation runs only while a tool of the same kind is selected.
                if (toolContext.getTool().getClass().equals(tool.getClass()))
                    timer.start();
            }
        };
    }
}
