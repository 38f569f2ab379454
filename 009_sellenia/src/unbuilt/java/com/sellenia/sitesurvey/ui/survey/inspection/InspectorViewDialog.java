/*
 * Builds a separate window that shows an inspection grid box, with the left and right content
 * panes beside the large waterfall view, and keeps those panes at equal widths. createDialog fills
 * the single static mainPane, which sizes itself to whatever parent holds it. It also adds width
 * and child-list listeners on the grid box that call setContentWidths. When the window is hidden,
 * its visibility listener sets the controller back to ACTIVE, removes those listeners and
 * bindings, and takes the large waterfall node out of the grid box.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.jfx.InspectGrids;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class InspectorViewDialog {

    private final static String TASK_ID_POPOUT_VIEW = "Task_POPUPRTFM";
    private final static String DIALOG_TITLE = Messages.getString("SurveyInspectorSplitPane.DialogTitle");
    private final static double DIALOG_PADDING = 10;
    /**
     * Created once when the class loads and shared by every dialog; createDialog clears its
     * children before each reuse.
     */
    private final static StackPane mainPane = createDialogMainPane();
    /**
     * The Escape handler on mainPane hides and disposes this window and then resets it; while it
     * is null, Escape does nothing.
     */
    private static WindowContext dialog;

    private static StackPane createDialogMainPane() {
        final StackPane result = new StackPane();
        result.setAlignment(Pos.CENTER);
        result.getStyleClass().add("color-default");
        result.setPadding( new Insets( DIALOG_PADDING ) );
        // Min and max are pinned to the preferred size, so the pane is exactly the size that the
        // bounds listener below copies from its parent.
        result.setMinSize( Region.USE_PREF_SIZE, Region.USE_PREF_SIZE );
        result.setMaxSize( Region.USE_PREF_SIZE, Region.USE_PREF_SIZE );
        result.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ESCAPE && dialog != null) {
                dialog.hide();
                dialog.disposeWhenClosed();
                dialog = null;
            }
        });
        // Copies the parent's layout bounds into the preferred size: a 900 by 600 parent makes the
        // pane 900 by 600, padding included.
        final ChangeListener<Bounds> boundsListener =
            ((observable, oldValue, newValue) ->
                 result.setPrefSize( newValue.getWidth(), newValue.getHeight() ) );
                 

        // Moves the bounds listener on each reparenting, so the pane follows only its current
        // parent and the old parent keeps no listener.
        result.parentProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.layoutBoundsProperty().removeListener( boundsListener );   
            }
            if (newValue != null) {
                newValue.layoutBoundsProperty().addListener( boundsListener );
            }
        } );
        return result;
    }

    public static WindowContext createDialog(final WindowContext parent,
                                             final InspectorSiteSurveyController siteSurveyController,
                                             final ReportingHooks reportingHooks,
                                             final InspectGrids inspectGrids,
                                             final HBox gridsBox,
                                             final InspectorLargeWaterfallView inspectorLargeWaterfallView,
                                             final InspectorSmallWaterfallView inspectorSmallWaterfallView) {
        final WindowContext inspectViewDialog = parent.createSeparateWindow(Optional.of(DIALOG_TITLE), false, true);
        // Empties the shared pane so that the content of an earlier dialog does not stay beside
        // the new grid box.
        mainPane.getChildren().clear();
        inspectViewDialog.setRootNode( mainPane, true );
        // Fits gridsBox inside the padding on both sides, so an 800 wide pane leaves 780 for the
        // grid box.
        LayoutUtil.bindPaneSize( gridsBox,
                mainPane.widthProperty().subtract( DIALOG_PADDING * 2 ),
                mainPane.heightProperty().subtract( DIALOG_PADDING * 2 ) );
        mainPane.getChildren().add(gridsBox);
        inspectGrids.setBottomRightNode( InspectVersion.SURVEY, inspectorSmallWaterfallView.getView() );
        final VBox largeWaterfallNode = inspectorLargeWaterfallView.getView();
        // Clears the size bindings from earlier layouts, then ties this node's height to the grid
        // box.
        LayoutUtil.unbindPaneSize( largeWaterfallNode );
        largeWaterfallNode.prefHeightProperty().bind(gridsBox.heightProperty());

        final StackPane leftContentPane = inspectGrids.getLeftContentPane();
        LayoutUtil.unbindPaneSize( leftContentPane );
        leftContentPane.prefHeightProperty().bind( gridsBox.heightProperty() );
        gridsBox.getChildren().add(leftContentPane);

        final StackPane rightContentPane = inspectGrids.getRightContentPane();
        LayoutUtil.unbindPaneSize( rightContentPane );
        rightContentPane.prefHeightProperty().bind(gridsBox.heightProperty());
        gridsBox.getChildren().add(rightContentPane);

        // The width is recomputed both on resize and when the children change, because the divisor
        // in setContentWidths is the child count.
        final ChangeListener<Number> widthListener = (observable, oldValue, newValue) ->
                setContentWidths( newValue.doubleValue(),
                        gridsBox.getChildren().size(),
                        largeWaterfallNode,
                        leftContentPane,
                        rightContentPane );
        gridsBox.widthProperty().addListener( widthListener );
        final ListChangeListener<Node> childrenListener = change ->
                setContentWidths( gridsBox.getWidth(),
                        gridsBox.getChildren().size(),
                        largeWaterfallNode,
                        leftContentPane,
                        rightContentPane );
        gridsBox.getChildrenUnmodifiable().addListener(childrenListener);
        inspectViewDialog.disposeWhenClosed();
        // Hiding undoes the layout made above, so the closed window no longer resizes these shared
        // nodes. Showing the window reports a warning under the same task id.
        inspectViewDialog.visible().addListener((observable, oldValue, newValue) -> {
            if (!newValue ) {
                siteSurveyController.setState( SurveyInspectorState.ACTIVE );
                reportingHooks.onInfo( TASK_ID_POPOUT_VIEW );
                gridsBox.widthProperty().removeListener( widthListener );
                gridsBox.getChildrenUnmodifiable().removeListener(childrenListener);
                gridsBox.getChildren().remove(largeWaterfallNode );
                LayoutUtil.unbindPaneSize(gridsBox);
                LayoutUtil.unbindPaneSize( largeWaterfallNode );
                LayoutUtil.unbindPaneSize( leftContentPane );
                LayoutUtil.unbindPaneSize( rightContentPane );
            }
            else {
                reportingHooks.onWarning(TASK_ID_POPOUT_VIEW);
            }
        });

        // Sized to 80 percent of the parent and truncated to int: a 1000 by 750 parent gives 800
        // by 600.
        inspectViewDialog.setWidth((int) (parent.getWidth() * 0.8));
        inspectViewDialog.setHeight((int) (parent.getHeight() * 0.8));
        inspectViewDialog.setLocationRelativeToParent();
        return inspectViewDialog;
    }

    private static void setContentWidths(final double totalWidth,
                                         final int numberOfItems,
                                         final VBox largeWaterfallNode,
                                         final StackPane leftContentPane,
                                         final StackPane rightContentPane) {
        // Leaves one padding gap between each pair of neighbours and splits the rest evenly: 780
        // wide with 3 children gives (780 - 20) / 3 = 253.33 each. All three nodes get this width
        // even when fewer of them are in the grid box.
        final double childWidth = (totalWidth
                - DIALOG_PADDING * (numberOfItems - 1))
                / numberOfItems;
        largeWaterfallNode.setPrefWidth(childWidth);
        leftContentPane.setPrefWidth(childWidth);
        rightContentPane.setPrefWidth(childWidth);
    }
}
