/*
 * Action that shows a small popup at the menu's point so a wall type can be chosen for the given
 * wall segments. The popup content is the settings view's toolbar for those segments, and the
 * action's segment collection is emptied once the popup is hidden.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.util.BaseAction;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.BorderPane;

public class ChangeWallTypeAction extends BaseAction {
    /**
     * Padding of 10 on each side around a 234 by 33 pane; the pane's preferred size also becomes
     * the popup bounds.
     */
    private static final int DIALOG_PADDING_WIDTH = 10;
    private static final int PREF_HEIGHT = 33;
    private static final Insets DIALOG_PADDING = new Insets(DIALOG_PADDING_WIDTH, DIALOG_PADDING_WIDTH, DIALOG_PADDING_WIDTH,
            DIALOG_PADDING_WIDTH);

    private final Collection<WallSegment> wallSegments;
    private final CommandHistory commandHistory;
    private final JfxPopupMenuBuilder builder;
    private final AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView;

    public ChangeWallTypeAction(String name, Collection<WallSegment> wallSegments, CommandHistory commandHistory,
            JfxPopupMenuBuilder builder, AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView) {
        super(name);
        this.wallSegments = wallSegments;
        this.commandHistory = commandHistory;
        this.builder = builder;
        this.wallTypeSettingsView = wallTypeSettingsView;
    }

    private void buildAndShowDialog() {
        final WindowContext windowContext = WindowContext.getWindowParentForNode(builder.getParent());

        BorderPane mainPane = new BorderPane();
        mainPane.setPrefSize(234, PREF_HEIGHT);
        mainPane.setPadding(DIALOG_PADDING);
        mainPane.getStyleClass().addAll("color-component", "rounded");

        LightweightPopup popup = new LightweightPopup(mainPane);

        // A copy is passed so that clearing the shared collection later does not change the list
        // the toolbar works on. popup::hide serves as the UI state listener, so that callback
        // closes the popup.
        mainPane.setCenter(wallTypeSettingsView.createToolbarViewWithSelection(commandHistory, Optional.empty(),
                List.copyOf(wallSegments), popup::hide));

        // The builder's point is in its parent's coordinates and is converted to window
        // coordinates before it positions the popup.
        var point = WindowContext.convertComponentPointToWindow(builder.getParent(), builder.getPoint().getX(),
                builder.getPoint().getY());
        popup.setBounds(new Rectangle2D(point.getX(), point.getY(), mainPane.getPrefWidth(), mainPane.getPrefHeight()));

        // Clearing happens on every hide, however it is triggered. It empties the collection given
        // to the constructor, so holders of that collection see it empty, and a later run of this
        // action shows no segments.
        popup.visibleProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                wallSegments.clear();
            }
        });
        windowContext.showPopup(popup, false);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> buildAndShowDialog();
    }

}
