/*
 * Opens a small lightweight popup at the popup-menu builder's point, holding the type settings
 * toolbar view built for the given attenuation areas. buildAndShowDialog resolves the window from
 * the builder's parent node and wraps the toolbar in a padded, styled BorderPane. It converts the
 * builder's point to window coordinates to place the popup, and the toolbar's callback hides the
 * popup. The areas collection is shared with the caller: the toolbar receives an immutable copy,
 * and the original is cleared on the AWT thread once the popup becomes invisible.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.BorderPane;

public class ChangeAttenuationAreaTypeAction extends BaseAction {

   private static final int DIALOG_PADDING_WIDTH = 10;
   private static final Insets DIALOG_PADDING = new Insets(DIALOG_PADDING_WIDTH);
   /**
    * Preferred popup height, 15 * 2 + 3 = 33.
    */
   private static final int PREF_HEIGHT = 15 * 2 + 3;

   /**
    * Live collection owned by the caller; it is emptied when the popup closes, which deselects the
    * areas for the caller.
    */
   private final Collection<AttenuationArea> attenuationAreas;
   private final JfxPopupMenuBuilder builder;
   private final CommandHistory commandExecutor;
   private final AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView;

   public ChangeAttenuationAreaTypeAction(String name,
                                          Collection<AttenuationArea> attenuationAreas,
                                          CommandHistory commandExecutor,
                                          JfxPopupMenuBuilder builder,
                                          AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView)
   {
      super(name);
      this.attenuationAreas = attenuationAreas;

      this.commandExecutor = commandExecutor;
      this.builder = builder;
      this.attenuationAreaTypeSettingsView = attenuationAreaTypeSettingsView;
   }

   private void buildAndShowDialog() {
      // The window is resolved from the builder's parent node, so the popup appears in the window
      // the menu was opened from.
      WindowContext context = WindowContext.getWindowParentForNode(builder.getParent());

      BorderPane table = new BorderPane();

      double prefWidth = 234.0;

      table.setPrefSize(prefWidth, PREF_HEIGHT);
      table.setPadding(DIALOG_PADDING);
      table.getStyleClass().addAll("color-component","rounded");

      LightweightPopup popup = new LightweightPopup(table);
      // List.copyOf snapshots the areas before the original collection is cleared on close, and it
      // throws NullPointerException if the collection holds a null. The final callback hides the
      // popup.
      BorderPane toolbarView = attenuationAreaTypeSettingsView.createToolbarViewWithSelection(commandExecutor, Optional.empty(), List.copyOf(attenuationAreas), () -> {
         popup.hide();
      });
      table.setCenter(toolbarView);

      // Calculate bounds for a popup
      Point2D p = WindowContext.convertComponentPointToWindow(builder.getParent(),
                                                              builder.getPoint().getX(),
                                                              builder.getPoint().getY());
      // The popup's top-left corner is the converted point, and its size is the preferred size set
      // above, 234 by 33.
      Rectangle2D bounds = new Rectangle2D(p.getX(),  p.getY(), table.getPrefWidth(), table.getPrefHeight());
      popup.setBounds(bounds);

      // The listener is registered before showPopup so that the first close is observed. Only a
      // change to invisible has an effect.
      popup.visibleProperty().addListener((observable, oldValue, newValue) -> {
         // if popup is closed
         if(!newValue) {
            // deselect areas on close
            SwingUtilitiesSellenia.runInAwtThread(() -> this.attenuationAreas.clear());
         }
      });

      context.showPopup(popup, false);
   }

   @Override
   public Consumer<ActionEvent> eventHandler() {
      // Each event builds a new table and popup; nothing is kept between invocations.
      return event -> {
         buildAndShowDialog();
      };
   }
}
