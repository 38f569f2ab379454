/*
 * Builds and runs a JavaFX dialog window with a header, a content area and up to three footer
 * buttons, configured through the nested builder. The constructor does all setup inside
 * runLaterInJfxThread. It creates the window from the parent context, picks the content, fills in
 * missing actions and button texts on the builder, then wires the buttons, the default key actions
 * and the header cross to the controller of the surrounding layout. Show and hide also go through
 * runLaterInJfxThread. Show listeners are told when the window becomes visible, and hide listeners
 * when hide hides it.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.net.URL;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

/**
 * T is the type of the content controller returned by getContentController.
 */
public class ContextDialog<T> {
    /**
     * The buttons names
     */
    public static final String CLOSE_BUTTON = Messages.getString("CloseButton.Name");
    public static final String OK_BUTTON = Messages.getString("OkAction.Name");
    public static final String NEXT_BUTTON = Messages.getString("NextAction.Name");
    public static final String BACK_BUTTON = Messages.getString("BackAction.Name");
    
    /**
     * Default dialog sizes 
     */
    private static final int DIALOG_DEFAULT_WIDTH = 410;
    /**
     * Used only for the empty StackPane made when neither an FXML resource nor a content node was
     * given.
     */
    private static final int DIALOG_DEFAULT_HEIGHT = 360;
    
    /**
     * Dialog components
     */
    private WindowContext dialog;
    /**
     * Both dialog and structuredDialog are assigned inside the constructor's runLaterInJfxThread
     * block, so every method that reads them, such as getParentController, relies on that block
     * having run first.
     */
    private StructuredDialog<T> structuredDialog;
    private final ContextDialogBuilder builder;
    /**
     * Fired when the window's visible property turns true. hideUpdateSupport is fired only by
     * hide, not by dispose.
     */
    private final UpdateSupport showUpdateSupport = new UpdateSupport();
    private final UpdateSupport hideUpdateSupport = new UpdateSupport();
    
    /**
     * Variables for dialog dragging 
     */
    private double xOffset = 0;
    /**
     * Scene coordinates of the last mouse press, kept so that a drag places the window at the
     * pointer's screen position minus this offset.
     */
    private double yOffset = 0;
         
    /**
     * The constructor of this class, initialize dialog with default configuration
     */
    ContextDialog(ContextDialogBuilder builder) {
        this.builder = builder;
        // Everything below, including the assignment of dialog and structuredDialog, runs inside
        // this block, so those fields are only valid once it has run.
        JavaFXUtil.runLaterInJfxThread(() -> {
            this.dialog = builder.parent.
                    createWindow(Optional.empty(), builder.modal, false);

            // An FXML resource wins over a content node. With neither, an empty 410 by 360
            // StackPane is used, and centerButtons chooses the layout with centered footer buttons
            // only in that case.
            if (builder.fxmlName != null) {
                this.structuredDialog = new StructuredDialog<>(builder.fxmlName, builder.controllerFactory, builder.dialogTitle);
            } else if (builder.contentNode != null){
                this.structuredDialog = new StructuredDialog<>(builder.contentNode, builder.dialogTitle);
            } else {
                StackPane stackPane = new StackPane();
                stackPane.setPrefSize(DIALOG_DEFAULT_WIDTH, DIALOG_DEFAULT_HEIGHT);
                if (builder.centerButtons) {
                    this.structuredDialog = new StructuredDialog<>("ContextDialogCenteredFooterButtons.fxml",
                            stackPane, builder.dialogTitle);
                } else {
                    this.structuredDialog = new StructuredDialog<>(stackPane, builder.dialogTitle);
                }
            }
            
            // The root of the surrounding layout becomes the window's root along with the
            // builder's stylesheets, and cssStyles defaults to an empty array.
            Parent node = (Parent) this.structuredDialog.getParent().getNode();
            this.dialog.setRootNode(node, true, builder.cssStyles);
                 
            if (builder.draggable) {
                makeDraggable(node);
            } 
            
            // Scene fill and root background are both made transparent, so only the styled layout
            // itself is painted.
            this.dialog.getScene().setFill(Color.TRANSPARENT);
            this.dialog.getScene().getRoot().setStyle("-fx-background-color: transparent;");
            // Each time the window becomes visible, show listeners are notified and the right
            // button is asked to lay itself out again. Turning invisible triggers nothing here.
            this.dialog.visible().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    showUpdateSupport.stateUpdated();
                    getParentController().getRightButton().requestLayout();
                }
            });
            
            /* Default actions have to be defined for some elements before GUI elements depending on it are defined */
            defineDefaultActions();
            defineDefaultButtonsText();
            setupButtons();
            
            if (builder.isWithoutFooter) {
                getParentController().replaceFooterWithRoundingOnly();
            }  
            
            // Missing actions become Optional.empty. closeDialogAction is never null at this point
            // because defineDefaultActions filled it in.
            this.dialog.registerDefaultActions(Optional.ofNullable(builder.enterPressAction), 
                    Optional.ofNullable(builder.closeDialogAction));
            /* Clicking the header cross runs the close action */
            getParentController().addCrossLabelListener(() -> runAction(builder.closeDialogAction));
            
            if (builder.helpToolTipText != null) {
                getParentController().setHelpTooltip(builder.helpToolTipText);
            }
        });
    }
    
    /**
     * Stores the press position within the scene and, while dragging, places the window so that
     * point stays under the pointer. For example, pressing at scene (30, 10) and dragging to
     * screen (500, 300) puts the window at (470, 290).
     */
    private void makeDraggable(Parent node) {
        if (builder.draggable) {
            node.setOnMousePressed(event -> {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            });
        
            node.setOnMouseDragged(event -> {
                dialog.setX(event.getScreenX() - xOffset);
                dialog.setY(event.getScreenY() - yOffset);
            });
        }
    }
    
    /**
     * Writes defaults back into the builder. A missing close action becomes dispose, and a missing
     * right button action also becomes dispose unless dontAssignDefaultCloseAction was called.
     * Because the builder itself is changed, a later build from it sees these as actions that were
     * set.
     */
    private void defineDefaultActions() {
        if (builder.closeDialogAction == null) {
            builder.closeDialogAction = this::dispose;
        }
        if (builder.rightButtonAction == null && builder.assignDefaultCloseAction) {
            builder.rightButtonAction = this::dispose;
        }
    }
    
    /**
     * Only empty or null texts are filled. With left, middle and right actions and no texts, left
     * gets BACK_BUTTON, middle NEXT_BUTTON and right CLOSE_BUTTON, and the two later checks then
     * find them set. With left and right only, left gets CLOSE_BUTTON and right OK_BUTTON. With
     * right only, right gets CLOSE_BUTTON. Middle gets a default only when all three actions
     * exist, and left only when right exists too.
     */
    private void defineDefaultButtonsText() {        
        /* If actions are set independently for each button there also have to be defined default buttons texts */
        if (builder.leftButtonAction != null && builder.rightButtonAction != null) {
            if (builder.middleButtonAction != null) {
                if (StringUtils.isEmpty(builder.leftButtonText)) {
                    builder.leftButtonText = BACK_BUTTON;
                }
                if (StringUtils.isEmpty(builder.middleButtonText)) {
                    builder.middleButtonText = NEXT_BUTTON;
                }
                if (StringUtils.isEmpty(builder.rightButtonText)) {
                    builder.rightButtonText = CLOSE_BUTTON;
                }
            }
            if (StringUtils.isEmpty(builder.leftButtonText)) {
                builder.leftButtonText = CLOSE_BUTTON;
            }
            if (StringUtils.isEmpty(builder.rightButtonText)) {
                builder.rightButtonText = OK_BUTTON;
            }
        } else if (builder.rightButtonAction != null && StringUtils.isEmpty(builder.rightButtonText)) {
            builder.rightButtonText = CLOSE_BUTTON;
        }

    }
    
    /**
     * Setup buttons in footer panel, if actions are not defined, button will be hidden or removed
     */
    private void setupButtons() { 
    	// A missing left or right action only hides its button, while a missing middle action
    	// takes the middle button out of the button bar.
    	if (builder.leftButtonAction != null) {
    	    setupLeftButton();
        } else {
            getParentController().setVisibleLeftButton(false);
        }
        if (builder.middleButtonAction != null) {
            setupMiddleButton();
        } else {
            getParentController().removeMiddleButton();
        }
        if (builder.rightButtonAction != null) {
            setupRightButton();
        } else {
        	getParentController().setVisibleRightButton(false);
        }

        // Only a right button that has an action gets its style classes swapped through
        // JavaFXStyle.replaceWithStyleClass.
        if (builder.rightButtonAction != null) {
            JavaFXStyle.replaceWithStyleClass(getParentController().getRightButton().getStyleClass(), "button-primary", "button-default");
        }
    }

    private void setupLeftButton() {
        // The lambda reads the action from the builder at click time, so whatever action is set
        // when the button is clicked is the one run. runAction skips a null action.
        getParentController().addLeftButtonListener(() -> runAction(builder.leftButtonAction));
        getParentController().setLeftButtonText(builder.leftButtonText);
    }

    private void setupMiddleButton() {
        getParentController().addMiddleButtonListener(() -> runAction(builder.middleButtonAction));
        getParentController().setMiddleButtonText(builder.middleButtonText);
    }

    private void setupRightButton() {
        getParentController().addRightButtonListener(() -> runAction(builder.rightButtonAction));
        getParentController().setRightButtonText(builder.rightButtonText);
    }

    /**
     * Run chosen command
     */
    private void runAction(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Positioning the dialog relative to its parent window
     */
    public void centerDialog() {
        // Packs the window to its content first, so the centering uses the packed size.
        dialog.pack();
        dialog.setLocationRelativeToParent();
    }
    
    /**
     * Keep the dialog on top of other windows
     */
    public void setAlwaysOnTop(boolean alwaysOnTop){
    	this.dialog.setAlwaysOnTop(alwaysOnTop);
    }
    
    /**
     * Setup dialog visibility
     */
    public void setVisible(boolean visible) {
    	if (visible) {
    		show();
    	} else {
    		hide();
    	}
    }
    
    public boolean isVisible() {
        // Reads the visible property directly rather than through runLaterInJfxThread.
        return getDialog().visible().get();
    }
    
    /**
     * Show the dialog
     */
    public void show() {
    	show(Optional.empty());
    }
        
    /**
     * The window's show receives onShow unchanged. layoutDialog runs first, so size and position
     * are set before the window appears.
     */
    public void show(Optional<Runnable> onShow) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            layoutDialog();
            dialog.show(onShow);
        });
    }
    
    public void showAndWait(Optional<Runnable> onShow) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            layoutDialog();
            dialog.showAndWait(onShow);
        });
    }

    /**
     * A constant size applies only when both width and height are above zero. The builder's
     * defaults of 0.0 fall back to pack, and setConstantSize(500, 0) also packs.
     */
    private void layoutDialog() {
        if (builder.dialogWidth > 0.0 && builder.dialogHeight > 0.0) {
            BorderPane borderPane = getParentController().getBorderPane();
            LayoutUtil.usePrefSize(borderPane);
            borderPane.setPrefSize(builder.dialogWidth, builder.dialogHeight);
        } else {
            dialog.pack();
        }
        dialog.toFront();
        dialog.setLocationRelativeToParent();
    }

    /**
     * Disposing and closing the dialog
     */
    public void dispose() {        
        // Unlike hide, this does not notify hide listeners, even if the window was visible.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (dialog != null) {
                dialog.dispose();
            }
        });
    }
    
    public void hide() {
        
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Hide listeners fire only when the window was visible, so hiding an already hidden
            // dialog notifies nobody.
            if (dialog.visible().get()) {
                dialog.hide();
                hideUpdateSupport.stateUpdated();
            }
        });
    }
    
    public WindowContext getDialog() {
        return this.dialog;
    }
    
    public StructuredDialog<T> getStructuredDialog() {
        return this.structuredDialog;
    }
    
    /**
     * Returns the controller of the surrounding layout with the header, footer buttons and border
     * pane, as opposed to getContentController, which returns the content's own controller typed
     * T.
     */
    public ContextDialogController getParentController() {
        return structuredDialog.getParent().getController();
    }
    
    public T getContentController() {
        return structuredDialog.getContent().getController();
    }
    
    public Pane getFooterButtonsPane() {
        return getParentController().getFooterButtonsPane();
    }
    
    public void addShowUpdateListener(UpdateListener listener) {
        this.showUpdateSupport.addUpdateListener(listener);
    }
    
    public void removeShowUpdateListener(UpdateListener listener) {
        this.showUpdateSupport.removeUpdateListener(listener);
    }
    
    public void addHideUpdateListener(UpdateListener listener) {
        this.hideUpdateSupport.addUpdateListener(listener);
    }
    
    public void removeHideUpdateListener(UpdateListener listener) {
        this.hideUpdateSupport.removeUpdateListener(listener);
    }

    /**
     * Collects settings for ContextDialog through chained setters. build hands this builder itself
     * to the dialog, which reads the package-private fields directly and writes default actions
     * and texts back into them.
     */
    public static class ContextDialogBuilder {
        final WindowContext parent;
        
        Node contentNode;
        URL fxmlName;
        Callback<Class<?>, Object> controllerFactory = null;
        /**
         * Both are zero by default, which makes layoutDialog pack instead of fixing the size.
         */
        double dialogWidth;
        double dialogHeight;
        String dialogTitle;
        String leftButtonText;
        String middleButtonText;
        String rightButtonText;
        String helpToolTipText;
        boolean isWithoutFooter;
        /**
         * By default the right button gets dispose as its action and the window is modal, unless
         * dontAssignDefaultCloseAction or setNotModal turns this off.
         */
        boolean assignDefaultCloseAction = true;
        boolean modal = true;
        boolean draggable;
        boolean centerButtons;
        
        /**
         * Actions which should be run when some action was performed in dialog
         */
        Runnable closeDialogAction = null;
        /**
         * enterPressAction and closeDialogAction are passed to the window's
         * registerDefaultActions, and closeDialogAction also runs when the header cross is
         * clicked.
         */
        Runnable enterPressAction = null;
        Runnable leftButtonAction = null;
        Runnable middleButtonAction = null;
        Runnable rightButtonAction = null;
        
        String[] cssStyles = new String[0];
        
        public ContextDialogBuilder(WindowContext parent) {
            this.parent = parent;
        }
        
        /**
         * Takes priority over setContentNode when both are set.
         */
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
         * Both values must be above zero to take effect, as layoutDialog requires.
         */
        public ContextDialogBuilder setConstantSize(double dialogWidth, double dialogHeight) {
            this.dialogWidth = dialogWidth;
            this.dialogHeight = dialogHeight;
            return this;
        }
        
        public ContextDialogBuilder setNoFooter() {
            isWithoutFooter = true;
            return this;
        }
        
        public ContextDialogBuilder setNotModal() {
            modal = false;
            return this;
        }

        public ContextDialogBuilder setDraggable() {
            draggable = true;
            return this;
        }
        
        /**
         * Only affects the dialog when neither an FXML resource nor a content node was given.
         */
        public ContextDialogBuilder setCenterButtons() {
            this.centerButtons = true;
            return this;
        }
        
        public ContextDialogBuilder dontAssignDefaultCloseAction() {
            this.assignDefaultCloseAction = false;
            return this;
        }
        
        public ContextDialogBuilder setLeftButtonAction(Runnable leftButtonAction) {
            this.leftButtonAction = leftButtonAction;
            return this;
        }

        public ContextDialogBuilder setMiddleButtonAction(Runnable middleButtonAction) {
            this.middleButtonAction = middleButtonAction;
            return this;
        }
        
        public ContextDialogBuilder setRightButtonAction(Runnable rightButtonAction) {
            this.rightButtonAction = rightButtonAction;
            return this;
        }
        
        public ContextDialogBuilder setCloseDialogAction(Runnable closeDialogAction) {
            this.closeDialogAction = closeDialogAction;
            return this;
        }
        
        public ContextDialogBuilder setEnterPressAction(Runnable enterPressAction) {
            this.enterPressAction = enterPressAction;
            return this;
        }
        
        /**
         * Replaces any earlier styles rather than adding to them.
         */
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
        
        public ContextDialogBuilder setHelpTooltip(String tooltipContent) {
            this.helpToolTipText = tooltipContent;
            return this;
        }

        public ContextDialogBuilder setControllerFactory(Callback<Class<?>, Object> controllerFactory) {
            this.controllerFactory = controllerFactory;
            return this;
        }

        /**
         * T is inferred at the call site and only types the result of getContentController. Each
         * call creates a new dialog from this same builder, including any defaults an earlier
         * build wrote into it.
         */
        public <T> ContextDialog<T> build() {
            return new ContextDialog<>(this);
        }
    }
}
