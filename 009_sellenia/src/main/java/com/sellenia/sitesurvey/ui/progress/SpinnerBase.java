/*
 * Shows a busy spinner in timed stages so that short tasks cause no visible flicker. taskStarted
 * and taskCompleted drive start and stop, and timeout advances a state machine through one-shot
 * timers whose callbacks run on the JavaFX thread. The stages are: PHASE1, nodes added but fully
 * transparent, for 1 s; then the background darkens and the spinner fades in, staying at least 1 s
 * (PHASE2_SHORT); if still busy, 8 s more (PHASE2_LONG) before the texts fade in with cycling dots
 * (PHASE3_SHORT for 1 s, then PHASE3_LONG until stopped). A completed task stops the spinner only
 * after a 300 ms pause with no new task.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.CacheHint;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.util.Duration;

public abstract class SpinnerBase extends ProgressBase
{
    /** Dots are added to the lower text of the spinner. */
    public static final String DOTS = "...";

    /** Text displayed in the lower part of the spinner. */
    final String lowerText;

    /**
     * Resource path passed to Image, which resolves a path without a scheme against the classpath.
     */
    private static final String SPINNER = "/spinner-256.png";

    /**
     * Width of the rounded info rectangle and of the pane's preferred size; the lower text is
     * centred within this width.
     */
    private static final int WIDTH = 250;

    private static final int HEIGHT = 200;

    /**
     * Milliseconds to wait after a task completes before stopping; a task that starts within this
     * window cancels the pending stop.
     */
    private static final long TASK_IDLE_THRESHOLD = 300;

    /** Scale applied to the spinner image. */
    private static final double SPINNER_SCALE = 0.2;

    /**
     * Contains all the spinner elements ({@link #infoPane} and
     * {@link #imageView}).
     */
    StackPane pane;

    /**
     * Contains the texts.
     */
    private StackPane infoPane;

    /**
     * Contains the spinner.
     */
    private ImageView imageView;

    private final Rectangle infoRect;

    private final Text upperTextNode;

    final Text lowerTextNode;

    /**
     * Measured once from the initial text, so dots appended later extend to the right instead of
     * re-centring the text.
     */
    private final double lowerTextWidth;

    /**
     * Current stage of the state machine; only setState writes it.
     */
    private State state;

    /**
     * Denotes whether the spinner is running a job.
     */
    private boolean busy = false;

    /**
     * True from taskStarted until taskCompleted; the delayed stop reads it to see whether a new
     * task has begun.
     */
    boolean taskRunning = false;

    private long stateChangeTime;

    /**
     * The timer most recently created by schedule, kept so cancel can drop a pending timeout.
     */
    private Timer timer = null;

    /**
     * Number of dots currently appended to the lower text, cycling from 0 to 3.
     */
    int dots = 0;

    /**
     * Repeating one-second timer for the dots, created when the texts appear and cancelled before
     * fading out.
     */
    private Timer dotsTimer = null;

    /**
     * Holds the pending delayed stop from taskCompleted, which taskStarted cancels.
     */
    private Timer filterTimer = null;

    /** The spinner animation. */
    Animation animation;

    /**
     * The layout bindings dereference rootPane, so it has to be set when this constructor runs.
     */
    SpinnerBase(String upperText, String lowerText)
    {
        this.lowerText = lowerText;

        infoRect = new Rectangle();
        infoRect.setWidth(WIDTH);
        infoRect.setHeight(HEIGHT);
        infoRect.setArcWidth(50);
        infoRect.setArcHeight(50);
        infoRect.setFill(RECTANGLE_COLOR);

        upperTextNode = new Text(upperText);
        upperTextNode.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        upperTextNode.setFont(font);
        // Moves the upper text 58 pixels above the centre of the stack.
        upperTextNode.setTranslateY(-58);

        lowerTextNode = new Text(lowerText);
        lowerTextNode.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        lowerTextNode.setFont(font);

        // The width is taken before the node is unmanaged and placed by hand: with a text 80
        // pixels wide, layoutX is 125 - 40 = 85, which centres it in the 250-pixel rectangle.
        lowerTextWidth = lowerTextNode.getBoundsInLocal().getWidth();
        lowerTextNode.setManaged(false);
        lowerTextNode.setLayoutX(WIDTH / 2 - lowerTextWidth / 2);
        // Placed at a fixed y of 158 inside the info pane, measured to the vertical centre of the
        // text because of the CENTER origin.
        lowerTextNode.setLayoutY(158);
        lowerTextNode.setTextOrigin(VPos.CENTER);

        imageView = createSpinnerImageView();
        // Shrinks the spinner image to a fifth of its size.
        imageView.setScaleX(SPINNER_SCALE);
        imageView.setScaleY(SPINNER_SCALE);

        infoPane = new StackPane(infoRect, upperTextNode, lowerTextNode);

        pane = new StackPane(infoPane, imageView);
        // Unmanaged so the root pane's layout leaves it alone; its position comes only from the
        // bindings below.
        pane.setManaged(false);
        pane.setPrefSize(WIDTH, HEIGHT);

        pane.layoutXProperty().bind(rootPane.widthProperty().divide(2));
        pane.layoutYProperty().bind(rootPane.heightProperty().divide(2));

        animation = createSpinnerAnimation(imageView);
        setState(State.IDLE);
    }

    /**
     * Creates the image view for spinner.
     *
     * @return the image view of spinner.
     */
    public static ImageView createSpinnerImageView()
    {
        ImageView imageView = new ImageView(new Image(SPINNER));
        // Cached as a bitmap with a speed hint, so the rotation does not re-render the image on
        // each frame.
        imageView.setCache(true);
        imageView.setCacheHint(CacheHint.SPEED);
        return imageView;
    }

    /**
     * Creates an animation for the given {@code imageView}.
     *
     * @param imageView the image view.
     *
     * @return the animation.
     */
    public static Timeline createSpinnerAnimation(ImageView imageView)
    {
        // Targets 20 frames per second; one key frame turns the image a full 360 degrees per
        // second, repeated indefinitely.
        Timeline timeline = new Timeline(20.0);
        timeline.setCycleCount(Animation.INDEFINITE);
        KeyValue keyValue = new KeyValue(imageView.rotateProperty(), 360);
        KeyFrame keyFrame = new KeyFrame(Duration.millis(1000), keyValue);
        timeline.getKeyFrames().addAll(keyFrame);
        return timeline;
    }

    protected void taskStarted()
    {
        // Checked only when assertions are enabled: a start must not follow another start without
        // a completion.
        assert (!taskRunning);
        taskRunning = true;

        // When not busy the spinner is started; otherwise it is still shown from earlier work and
        // a delayed stop is pending, which is cancelled so the spinner stays up.
        if (!busy)
        {
            start();
        }
        else
        {
            filterTimer.cancel();
        }
    }

    protected void taskCompleted()
    {
        assert (taskRunning);
        assert (busy);
        taskRunning = false;

        // A new timer for each completion; after 300 ms the check below runs on the JavaFX thread
        // and stops the spinner only if no task has started since.
        filterTimer = new Timer();
        filterTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Platform.runLater(() -> {
                    if (!taskRunning)
                    {
                        stop();
                    }
                });
            }
        }, TASK_IDLE_THRESHOLD);
    }

    /**
     * The state of {@link ProgressSpinner}.
     */
    enum State
    {
        /**
         * Spinner is idle.
         */
        IDLE,

        /**
         * Spinner is starting.
         */
        PHASE1,

        /**
         * Spinner is active.
         */
        PHASE2_SHORT,

        /**
         * Spinner is active.
         */
        PHASE2_LONG,

        /**
         * Spinner is visible
         */
        PHASE3_SHORT,

        /**
         * Spinner is visible
         */
        PHASE3_LONG,

        /**
         * Spinner is in transition to idle state
         */
        IDLE_TRANSITION
    }

    /**
     * Gradually shows the spinner.
     */
    private void start()
    {
        // Only an idle spinner is built up; in any other state only busy is set, and the short
        // phases read it when their timeout fires.
        if (state == State.IDLE)
        {
            setBusy(true);

            darkenRect.setOpacity(0.0);
            infoPane.setOpacity(0.0);
            imageView.setOpacity(0.0);
            // Reset to 1 because transitionToIdle leaves the pane at opacity 0.
            pane.setOpacity(1.0);
            rootPane.getChildren().add(darkenRect);
            rootPane.getChildren().add(pane);

            // The rotation already runs while everything is still transparent.
            animation.play();

            // If stop arrives within this second, stop removes the nodes and nothing is ever seen.
            schedule(this::timeout, 1000);

            setState(State.PHASE1);
        }

        busy = true;
    }

    private void timeout()
    {
        if (state == State.PHASE1)
        {
            // fade the background
            FadeTransition transition = new FadeTransition(Duration
                    .millis(200), darkenRect);
            transition.setFromValue(0.0);
            transition.setToValue(0.5);
            transition.setInterpolator(Interpolator.LINEAR);
            transition.setOnFinished((event) -> {
                // fade the spinner visible
                FadeTransition imageTransition = new FadeTransition(Duration
                        .millis(300), imageView);
                imageTransition.setFromValue(0.0);
                imageTransition.setToValue(1.0);
                imageTransition.setInterpolator(Interpolator.LINEAR);
                imageTransition.play();
            });
            transition.play();

            // make sure spinner is visible for at least one second
            schedule(this::timeout, 1000);
            setState(State.PHASE2_SHORT);
        }

        else if (state == SpinnerBase.State.PHASE2_SHORT)
        {
            // After the minimum second the spinner goes on only if still busy; otherwise it fades
            // out.
            if (busy)
            {
                // With the two earlier 1-second stages, the texts appear about 10 s after start.
                schedule(this::timeout, 8000);
                setState(State.PHASE2_LONG);
            }
            else
            {
                transitionToIdle();
            }
        }

        else if (state == State.PHASE2_LONG)
        {
            // fade the info pane in
            FadeTransition transition = new FadeTransition(Duration
                    .millis(300), infoPane);
            transition.setFromValue(0.0);
            transition.setToValue(1.0);
            transition.setInterpolator(Interpolator.LINEAR);
            transition.play();

            // show lower text for 1000 ms
            schedule(this::timeout, 1000);

            // Dots restart from zero; the first tick runs at once and shows one dot, then (dots +
            // 1) % 4 cycles 1, 2, 3, 0, where 0 shows the bare text.
            dots = 0;
            dotsTimer = new Timer();
            lowerTextNode.setText(lowerText);
            dotsTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Platform.runLater(() -> {
                        dots = (dots + 1) % (DOTS.length() + 1);
                        lowerTextNode.setText(lowerText + DOTS.substring(0, dots));
                    });
                }
            }, 0, 1000);

            setState(State.PHASE3_SHORT);
        }

        else if (state == State.PHASE3_SHORT)
        {
            // If still busy the spinner stays in PHASE3_LONG with no timer until stop is called.
            if (busy)
            {
                setState(State.PHASE3_LONG);
            }
            else
            {
                dotsTimer.cancel();
                transitionToIdle();
            }
        }
    }

    /**
     * Schedules a new timer.
     *
     * @param runnable the runnable.
     * @param delay the delay in milliseconds.
     */
    private void schedule(Runnable runnable, int delay)
    {
        // each call replaces the previous timer; the runnable is run on the
        // JavaFX thread
        Timer newTimer = new Timer();
        // Kept in the field so cancel can stop this pending timeout; an older timer that has
        // already fired has cancelled itself.
        timer = newTimer;
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Each schedule call creates its own Timer thread, so the timer cancels itself
                // after its single run to let that thread end.
                newTimer.cancel();
                Platform.runLater(runnable);
            }
        }, delay);
    }

    /**
     * Asks to stop the spinner.
     *
     */
    void stop()
    {
        // Cleared first so that the timeouts of PHASE2_SHORT and PHASE3_SHORT, which stop does not
        // handle here, see it and fade out.
        busy = false;

        // Nothing is visible yet in PHASE1, so the pending timeout is dropped and the nodes are
        // removed at once without fades.
        if (state == State.PHASE1)
        {
            cancel();

            animation.pause();
            rootPane.getChildren().remove(pane);
            rootPane.getChildren().remove(darkenRect);
            setBusy(false);

            setState(State.IDLE);
        }

        else if (state == State.PHASE2_LONG)
        {
            // Drops the pending 8-second wait before the texts and fades out straight away.
            cancel();
            transitionToIdle();
        }

        else if (state == State.PHASE3_LONG)
        {
            // No timeout is pending in PHASE3_LONG, so only the dots timer has to stop.
            dotsTimer.cancel();
            transitionToIdle();
        }
    }

    /**
     * The pane fades out over 300 ms, then the darkening over 200 ms; only after both does the
     * spinner pause its rotation, remove its nodes and return to IDLE.
     */
    private void transitionToIdle()
    {
        // fade out
        FadeTransition transition = new FadeTransition(Duration
                .millis(300), pane);
        transition.setFromValue(1.0);
        transition.setToValue(0.0);
        transition.setInterpolator(Interpolator.LINEAR);
        transition.setOnFinished((event) -> {
            FadeTransition darkenTransition = new FadeTransition(Duration
                    .millis(200), darkenRect);
            darkenTransition.setFromValue(0.5);
            darkenTransition.setToValue(0.0);
            darkenTransition.setInterpolator(Interpolator.LINEAR);
            darkenTransition.setOnFinished(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent event)
                {
                    animation.pause();
                    rootPane.getChildren().remove(pane);
                    rootPane.getChildren().remove(darkenRect);
                    setBusy(false);
                    setState(State.IDLE);
                }
            });
            darkenTransition.play();
        });
        transition.play();

        // Set before the fades finish, so start and stop both ignore the spinner while it fades
        // out.
        setState(State.IDLE_TRANSITION);
    }

    private void cancel()
    {
        // Called only from PHASE1 and PHASE2_LONG, which are entered right after schedule, so a
        // timer is set.
        timer.cancel();
        timer = null;
    }

    /**
     * Sets the state of the spinner.
     *
     * @param state the state.
     */
    void setState(State state)
    {
        stateChangeTime = System.currentTimeMillis();
        this.state = state;
    }
}
