/*
 * Implements ListingView with JavaFX for the floor-selection step of the import. It holds a dialog
 * around a TreeImportView and a lightweight popup. The popup shows either progress with an
 * interrupt button or a list of failed imports with a dismiss button. Pressing Import notifies
 * every listener added with onImport, and the interrupt button calls the listener given to
 * onInterrupt. Per-floor statuses build up in a map until clear empties it.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

/**
 * A controller for the Listing View. The floor tree is shown in the
 * TreeImportView.
 */
public class DefaultListingView implements ListingView
{

    private static final int PROGRESSBAR_PREF_WIDTH = 200;
    private static final int POPUP_HEIGHT = 100;
    private static final int POPUP_WIDTH = 250;

    /**
     * Merged by setDownloadStatuses and emptied by clear; getStatus reports floors missing from it
     * as not imported.
     */
    protected final Map<ScrapedFloor, ImportStatus> statuses;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private Button interruptButton;
    private Button dismissButton;
    private ContextDialog<ContextDialogController> contextDialog;
    private LightweightPopup popup;
    /**
     * Field initialisers run before the constructor body, so the tree view already exists when the
     * constructor calls createDialog.
     */
    private TreeImportView treeView = new TreeImportView(this);

    public DefaultListingView(WindowContext parent)
    {
        // With a null parent no dialog is built, so createDialog must be called before show,
        // disposeDialog, isVisible, disableImportButton or any popup is shown.
        if (parent != null)
        {
            createDialog(parent);
        }
        this.statuses = new HashMap<>();
        // Each button is a single instance reused by every popup; onInterrupt and showStatuses
        // replace its action rather than adding to it.
        interruptButton = new Button(Messages.getString("CancelAction.Name"));
        dismissButton = new Button(Messages.getString("AbstractImportView.DismissWarningButtonText"));
    }

    @Override
    public void createDialog(WindowContext parent)
    {
        contextDialog = new ContextDialogBuilder<ContextDialogController>(parent)
                .setContentNode(treeView.getComponent())
                .setDialogTitle(Messages.getString("AbstractImportView.FloorImportDialogTitle"))
                .setLeftButtonText(Messages.getString("CancelAction.Name"))
                .setLeftButtonAction(() -> {
                    disposeDialog();
                })
                .setRightButtonText(Messages.getString("AbstractImportView.ImportButtonText"))
                .setRightButtonAction(() -> {
                    // Import fires stateUpdated on every listener registered through onImport.
                    updateSupport.stateUpdated();
                })
                .build();
    }

    @Override
    public void show()
    {
        // The Import button starts disabled each time the dialog is shown; a caller enables it
        // through disableImportButton(false).
        contextDialog.getParentController().disableRightButton(true);
        contextDialog.show();
    }

    @Override
    public void onInterrupt(UpdateListener listener)
    {
        // Each call replaces the previous handler, so only one interrupt listener is active,
        // unlike onImport, which keeps adding listeners.
        interruptButton.setOnAction(e -> listener.stateUpdated());
    }

    @Override
    public void onImport(UpdateListener updateListener)
    {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void showProgress(String message)
    {
        JavaFXUtil.runLaterInJfxThread(() -> {
            VBox popupContent = new VBox();
            ProgressBar bar = new ProgressBar();
            bar.setPrefWidth(PROGRESSBAR_PREF_WIDTH);
            Label text = new Label(message);
            popupContent.getChildren().addAll(text, bar, interruptButton);
            VBox.setMargin(text, new Insets(5));
            showPopup(popupContent);
        });
    }

    private void showPopup(VBox popupContent)
    {
        popupContent.setAlignment(Pos.CENTER);
        popupContent.getStyleClass().add("popup-background");
        // Each call creates a new popup and overwrites the field, so hideProgress and the dismiss
        // button act on the most recently created popup.
        popup = new LightweightPopup(popupContent);
        WindowContext popupOwner = contextDialog.getDialog();
        popupContent.setMinSize(POPUP_WIDTH, POPUP_HEIGHT);
        // The popup is centred on the dialog's scene; for example, a scene at x 0 with width 800
        // and height 600 gives x = 400 - 125 = 275 and y = 300 - 50 = 250.
        popup.setBounds(new Rectangle2D(
                popupOwner.getScene().getX() + (popupOwner.getScene().getWidth() / 2)
                        - (POPUP_WIDTH / 2),
                popupOwner.getScene().getY() + (popupOwner.getScene().getHeight() / 2)
                        - (POPUP_HEIGHT / 2),
                POPUP_WIDTH, POPUP_HEIGHT));
        if (!popup.visibleProperty().get())
        {
            popupOwner.showPopup(popup, true);
        }
    }

    @Override
    public void hideProgress()
    {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // A popup must already have been created by showProgress or showStatuses.
            popup.hide();
        });
    }

    @Override
    public void disposeDialog()
    {
        if (contextDialog.isVisible())
        {
            contextDialog.dispose();
        }
    }

    void showStatuses(List<ImportStatus> statuses)
    {
        // An empty list shows no popup at all, which is why clear can pass one.
        if (statuses.isEmpty())
        {
            return;
        }
        VBox popupContent = new VBox();
        for (ImportStatus status : statuses)
        {
            Label text = new Label(status.getMessage());
            popupContent.getChildren().add(text);
        }
        dismissButton.setOnAction(action -> {
            if (popup.visibleProperty().get())
            {
                popup.hide();
            }
        });
        popupContent.getChildren().add(dismissButton);
        // The labels are built on the calling thread, and only the popup display is moved to the
        // JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> showPopup(popupContent));
    }

    boolean isVisible()
    {
        return contextDialog.isVisible();
    }

    @Override
    public void setFloors(Map<ScrapedFloor, ImportStatus> floors)
    {
        treeView.setFloors(floors);
    }

    @Override
    public List<ScrapedFloor> getSelectedFloors()
    {
        return treeView.getSelectedFloors();
    }

    @Override
    public void setDownloadStatuses(Map<ScrapedFloor, ImportStatus> importStatuses)
    {
        // The new batch is merged first, and the failed list is taken from a copy of all
        // accumulated statuses, so earlier failures are shown again; the tree receives only the
        // new batch.
        statuses.putAll(importStatuses);
        Map<ScrapedFloor, ImportStatus> copy = new HashMap<>();
        copy.putAll(statuses);
        treeView.setDownloadStatuses(importStatuses);
        showStatuses(
                ImportController.listImportsWithState(copy.values(), ImportStatus.State.ImportFailed));
    }

    @Override
    public void disableImportButton(boolean disable)
    {
        contextDialog.getParentController().disableRightButton(disable);
    }

    public ImportStatus getStatus(ScrapedFloor floor)
    {
        ImportStatus status = statuses.get(floor);
        // A floor with no recorded status falls back to notImported instead of null.
        return status == null ? DefaultImportStatus.notImported() : status;
    }

    @Override
    public void clear()
    {
        // Resets the statuses and the tree, then closes the dialog if it is visible.
        statuses.clear();
        showStatuses(Collections.emptyList());
        treeView.clear();
        disposeDialog();
    }

    public ContextDialog<ContextDialogController> getDialog()
    {
        return contextDialog;
    }

}
