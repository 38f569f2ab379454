/*
 * Creates a dialog window whose header, content area and footer with up to three buttons are
 * configured from a builder. The builder collects the content source, title, texts, actions, size
 * and styles, and build passes it to the constructor. The constructor schedules all window and
 * node creation on the JavaFX thread, fills in default actions and button labels, and then wires
 * the buttons to the frame's controller. show, hide and dispose also run through the JavaFX
 * thread, and show and hide notify their own listener sets. The constructor writes its defaults
 * back into the shared builder object.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.net.URL;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

public class ContextDialog<T> {

    /**
     * Button labels are looked up from the message bundle once, when the class is initialised.
     */
    public static final String CLOSE_BUTTON = Messages.getString("CloseButton.Name");
    public static final String OK_BUTTON = Messages.getString("OkAction.Name");
    public static final String NEXT_BUTTON = Messages.getString("NextAction.Name");
    public static final String BACK_BUTTON = Messages.getString("BackAction.Name");

    /**
     * Preferred size of the empty placeholder pane used when neither an FXML URL nor a content
     * node is given.
     */
    private static final int DIALOG_DEFAULT_WIDTH = 410;
    private static final int DIALOG_DEFAULT_HEIGHT = 360;

    /**
     * Both dialog and structuredDialog are assigned inside the JavaFX-thread task, so they stay
     * null until that task has run; most methods here dereference them.
     */
    private WindowContext dialog;
    private StructuredDialog<T> structuredDialog;
    /**
     * Read by every setup step and by show; the setup steps also write default actions and texts
     * into it.
     */
    private final ContextDialogBuilder<?> builder;
    private final UpdateSupport showUpdateSupport = new UpdateSupport();
    private final UpdateSupport hideUpdateSupport = new UpdateSupport();

    /**
     * Package-private; it is reached through ContextDialogBuilder.build.
     */
    ContextDialog(ContextDialogBuilder<?> builder) {
        this.builder = builder;
        // All setup is handed to runLaterInJfxThread, so the window and the structured dialog
        // exist only after that task has run.
        JavaFXUtil.runLaterInJfxThread(() -> {
            dialog = builder.parent.createWindow(Optional.empty(), true, false);
            // Content source precedence: an FXML URL wins over a content node, and when neither is
            // set an empty 410 by 360 StackPane is used.
            if (builder.fxmlName != null) {
                this.structuredDialog =
                    new StructuredDialog<>(builder.fxmlName, builder.controllerFactory, builder.dialogTitle);
            } else if (builder.contentNode != null) {
                this.structuredDialog = new StructuredDialog<>(builder.contentNode, builder.dialogTitle);
            } else {
                StackPane pane = new StackPane();
                pane.setPrefSize(DIALOG_DEFAULT_WIDTH, DIALOG_DEFAULT_HEIGHT);
                this.structuredDialog = new StructuredDialog<>(pane, builder.dialogTitle);
            }
            // The structured dialog's outer frame node becomes the window root, with the builder's
            // CSS styles applied.
            Parent node = (Parent) structuredDialog.getParent().getNode();
            dialog.setRootNode(node, true, builder.cssStyles);
            // This order matters. Default actions come first because label defaults depend on
            // which actions exist, and setupButtons then shows, hides or removes buttons according
            // to those actions.
            defineDefaultActions();
            defineDefaultButtonsText();
            setupButtons();
            if (builder.isWithoutHeader) {
                getParentController().removeHeader();
            }
            if (builder.isWithoutFooter) {
                getParentController().removeFooter();
            }
            // Enter maps to the enter action when one was set. closeDialogAction is always present
            // at this point, because defineDefaultActions filled it in.
            if (builder.enterPressAction.isPresent()) {
                dialog.registerDefaultActions(builder.enterPressAction, builder.closeDialogAction);
            } else {
                dialog.registerDefaultActions(Optional.empty(), builder.closeDialogAction);
            }
            // The header's cross label runs the close action; get() cannot fail because a default
            // action was assigned above.
            getParentController().addCrossLabelListener(() -> builder.closeDialogAction.get().run());
            // The help icon and tooltip are set only when tooltip text was given.
            if (builder.helpToolTipText != null) {
                getParentController().setHelpTooltip(builder.helpToolTipText);
            }
        });
    }

    /**
     * Fills missing actions with dispose. The close action always gets this default; the right
     * button gets it unless dontAssignDefaultCloseAction was called.
     */
    private void defineDefaultActions() {
        if (!builder.closeDialogAction.isPresent()) {
            builder.closeDialogAction = fetchDisposeAction();
        }
        if (!builder.rightButtonAction.isPresent() && builder.assignDefaultCloseAction) {
            builder.rightButtonAction = fetchDisposeAction();
        }
    }

    /**
     * Chooses labels only where the caller left them null or empty. With left, middle and right
     * actions the labels are Back, Next and Close. With left and right only they are Close and OK,
     * and with right alone the label is Close. A left-only or middle-only setup gets no default
     * text.
     */
    private void defineDefaultButtonsText() {
        if (builder.leftButtonAction.isPresent() && builder.rightButtonAction.isPresent()) {
            // Runs before the two-button defaults below, so the Back, Next and Close labels win
            // whenever a middle action exists.
            builder.middleButtonAction.ifPresent(action -> {
                if (StringUtils.isEmpty(builder.leftButtonText)) {
                    builder.leftButtonText = BACK_BUTTON;
                }
                if (StringUtils.isEmpty(builder.middleButtonText)) {
                    builder.middleButtonText = NEXT_BUTTON;
                }
                if (StringUtils.isEmpty(builder.rightButtonText)) {
                    builder.rightButtonText = CLOSE_BUTTON;
                }
            });
            if (StringUtils.isEmpty(builder.leftButtonText)) {
                builder.leftButtonText = CLOSE_BUTTON;
            }
            if (StringUtils.isEmpty(builder.rightButtonText)) {
                builder.rightButtonText = OK_BUTTON;
            }
        } else if (builder.rightButtonAction.isPresent()) {
            if (StringUtils.isEmpty(builder.rightButtonText)) {
                builder.rightButtonText = CLOSE_BUTTON;
            }
        }
    }

    /**
     * A missing left or right action makes that button invisible while it stays in the bar; a
     * missing middle action takes that button out of the button bar.
     */
    private void setupButtons() {
        if (builder.leftButtonAction.isPresent()) {
            setupLeftButton();
        } else {
            getParentController().setVisibleLeftButton(false);
        }
        if (builder.middleButtonAction.isPresent()) {
            setupMiddleButton();
        } else {
            getParentController().removeMiddleButton();
        }
        if (builder.rightButtonAction.isPresent()) {
            setupRightButton();
        } else {
            getParentController().setVisibleRightButton(false);
        }
    }

    private void setupLeftButton() {
        // The listener reads the Optional when clicked, so it runs whatever action the builder
        // holds at that moment.
        getParentController().addLeftButtonListener(() -> builder.leftButtonAction.get().run());
        getParentController().setLeftButtonText(builder.leftButtonText);
    }

    private void setupMiddleButton() {
        getParentController().addMiddleButtonListener(() -> builder.middleButtonAction.get().run());
        getParentController().setMiddleButtonText(builder.middleButtonText);
    }

    private void setupRightButton() {
        getParentController().addRightButtonListener(() -> builder.rightButtonAction.get().run());
        getParentController().setRightButtonText(builder.rightButtonText);
    }

    /**
     * Resizes only the first child of the content's vertical box. This happens only when the
     * content controller is a ContextDialogController and that child is a Pane; the window is
     * repacked and recentred in every case.
     */
    public void setContentSize(double width, double height) {
        if (getContentController() instanceof ContextDialogController) {
            final VBox verticalBox = ((ContextDialogController) getContentController()).getVerticalBox();
            if (!verticalBox.getChildren().isEmpty() && verticalBox.getChildren().get(0) instanceof Pane) {
                ((Pane) verticalBox.getChildren().get(0)).setPrefSize(width, height);
            }
        }
        centerDialog();
    }

    /**
     * Packing first sizes the window to its content, so the positioning relative to the parent
     * uses the new size.
     */
    public void centerDialog() {
        dialog.pack();
        this.dialog.setLocationRelativeToParent();
    }

    public void setAlwaysOnTop(boolean alwaysOnTop) {
        this.dialog.setAlwaysOnTop(alwaysOnTop);
    }

    /**
     * Both branches are asynchronous; the window changes only when the queued JavaFX task runs.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Reads the window's visible property directly; straight after show or hide it can still
     * report the old state, since those run later.
     */
    public boolean isVisible() {
        return getDialog().visible().get();
    }

    public void show() {
        show(Optional.empty());
    }

    /**
     * A constant size from setConstantSize pins the border pane's minimum, preferred and maximum
     * size. If either value is zero or negative, the window is packed to its content instead.
     */
    public void show(Optional<Runnable> onShown) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (builder.dialogWidth > 0 && builder.dialogHeight > 0) {
                int dialogWidth = builder.dialogWidth;
                int dialogHeight = builder.dialogHeight;
                final BorderPane borderPane = getParentController().getBorderPane();
                borderPane.setMinSize(dialogWidth, dialogHeight);
                borderPane.setPrefSize(dialogWidth, dialogHeight);
                borderPane.setMaxSize(dialogWidth, dialogHeight);
            } else {
                dialog.pack();
            }
            dialog.toFront();
            this.dialog.setLocationRelativeToParent();
            // onShown is handed to the window, and the show listeners are notified right after the
            // show request. The window is then moved to stay within the screen.
            dialog.show(onShown);
            showUpdateSupport.stateUpdated();
            dialog.ensureDialogWithinScreen();
            getParentController().getRightButton().requestLayout();
        });
    }

    /**
     * Shared default for the close action and the right button, built by defineDefaultActions.
     */
    private Optional<Runnable> fetchDisposeAction() {
        return Optional.of(() -> dispose());
    }

    /**
     * If the constructor's task has not yet created the window, this does nothing.
     */
    public void dispose() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (dialog != null) {
                dialog.dispose();
            }
        });
    }

    /**
     * Assumes the constructor's task has already created the window; hide listeners are notified
     * after the hide request.
     */
    public void hide() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            dialog.hide();
            hideUpdateSupport.stateUpdated();
        });
    }

    public WindowContext getDialog() {
        return this.dialog;
    }

    public StructuredDialog<T> getStructuredDialog() {
        return this.structuredDialog;
    }

    /**
     * Controller of the outer frame that holds the header, buttons and content box; the content's
     * own controller is getContentController.
     */
    public ContextDialogController getParentController() {
        return this.structuredDialog.getParent().getController();
    }

    /**
     * Typed by the caller's choice of T at build time.
     */
    public T getContentController() {
        return this.structuredDialog.getContent().getController();
    }

    public Pane getFooterButtonsPane() {
        return getParentController().getFooterButtonsPane();
    }

    public void addShowUpdateListener(UpdateListener listener) {
        showUpdateSupport.addUpdateListener(listener);
    }

    public void removeShowUpdateListener(UpdateListener listener) {
        showUpdateSupport.removeUpdateListener(listener);
    }

    public void addHideUpdateListener(UpdateListener listener) {
        hideUpdateSupport.addUpdateListener(listener);
    }

    public void removeHideUpdateListener(UpdateListener listener) {
        hideUpdateSupport.removeUpdateListener(listener);
    }

    /**
     * Mutable settings holder. ContextDialog reads its package-private fields directly and writes
     * defaults back into them, so two dialogs built from one builder share and change the same
     * fields.
     */
    public static class ContextDialogBuilder<T> {

        WindowContext parent;
        Node contentNode;
        URL fxmlName;
        Callback<Class<?>, Object> controllerFactory = null;
        String dialogTitle;
        String leftButtonText;
        String middleButtonText;
        String rightButtonText;
        /**
         * Zero until setConstantSize is called; zero means the dialog is sized to its content.
         */
        int dialogWidth;
        int dialogHeight;
        String helpToolTipText;
        boolean isWithoutHeader;
        boolean isWithoutFooter;
        /**
         * True by default, so a dialog without a right action still gets a right button that
         * disposes the window.
         */
        boolean assignDefaultCloseAction = true;
        Optional<Runnable> closeDialogAction = Optional.empty();
        Optional<Runnable> enterPressAction = Optional.empty();
        Optional<Runnable> leftButtonAction = Optional.empty();
        Optional<Runnable> middleButtonAction = Optional.empty();
        Optional<Runnable> rightButtonAction = Optional.empty();
        /**
         * Empty by default; passed to the window when the root node is set.
         */
        String[] cssStyles = new String[] {};

        public ContextDialogBuilder(WindowContext parent) {
            this.parent = parent;
        }

        public ContextDialogBuilder setFxmlName(URL fxmlName) {
            this.fxmlName = fxmlName;
            return this;
        }

        public ContextDialogBuilder setContentNode(Node contentNode) {
            this.contentNode = contentNode;
            return this;
        }

        public ContextDialogBuilder setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        /**
         * Both values must be positive for show to apply them; otherwise show packs to content.
         */
        public ContextDialogBuilder setConstantSize(int dialogWidth, int dialogHeight) {
            this.dialogWidth = dialogWidth;
            this.dialogHeight = dialogHeight;
            return this;
        }

        public ContextDialogBuilder setNoHeader() {
            this.isWithoutHeader = true;
            return this;
        }

        public ContextDialogBuilder setNoFooter() {
            this.isWithoutFooter = true;
            return this;
        }

        public ContextDialogBuilder dontAssignDefaultCloseAction() {
            this.assignDefaultCloseAction = false;
            return this;
        }

        /**
         * A null action is ignored, leaving any earlier action in place; the other action setters
         * behave the same way.
         */
        public ContextDialogBuilder setLeftButtonAction(Runnable action) {
            if (action != null) {
                this.leftButtonAction = Optional.of(action);
            }
            return this;
        }

        public ContextDialogBuilder setMiddleButtonAction(Runnable action) {
            if (action != null) {
                this.middleButtonAction = Optional.of(action);
            }
            return this;
        }

        public ContextDialogBuilder setRightButtonAction(Runnable action) {
            if (action != null) {
                this.rightButtonAction = Optional.of(action);
            }
            return this;
        }

        public ContextDialogBuilder setCloseDialogAction(Runnable action) {
            if (action != null) {
                this.closeDialogAction = Optional.of(action);
            }
            return this;
        }

        public ContextDialogBuilder setEnterPressAction(Runnable action) {
            if (action != null) {
                this.enterPressAction = Optional.of(action);
            }
            return this;
        }

        public ContextDialogBuilder setCssStyles(String... cssStyles) {
            this.cssStyles = cssStyles;
            return this;
        }

        public ContextDialogBuilder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public ContextDialogBuilder setMiddleButtonText(String middleButtonText) {
            this.middleButtonText = middleButtonText;
            return this;
        }

        public ContextDialogBuilder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public ContextDialogBuilder setHelpTooltip(String helpToolTipText) {
            this.helpToolTipText = helpToolTipText;
            return this;
        }

        public ContextDialogBuilder setControllerFactory(Callback<Class<?>, Object> controllerFactory) {
            this.controllerFactory = controllerFactory;
            return this;
        }

        /**
         * The method's own T shadows the class parameter, so the content controller type is chosen
         * at each call site.
         */
        public <T> ContextDialog<T> build() {
            return new ContextDialog<T>(this);
        }
    }
}
