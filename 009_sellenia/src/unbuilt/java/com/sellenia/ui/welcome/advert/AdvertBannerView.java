/*
 * Manages the lifecycle of the banner dialog for a current advert and a primary advert. show
 * builds a ContextDialog from FXML whose controller and close action both call back into close,
 * records the advert as shown in SystemFlags by id, and reports analytics. On startup,
 * showOnStartup either shows the banner or runs its callback directly. From the menu,
 * ShowCurrentPromotionAction stays disabled until setPrimaryAdvert is called and then shows the
 * primary advert. viewActive reflects whether a banner is open.
 */
package com.sellenia.ui.welcome.advert;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.support.ApplicationLauncher;
import com.sellenia.support.ReportingHooks;

import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.scene.layout.BorderPane;

import org.controlsfx.control.action.Action;

public class AdvertBannerView {

    static final String DESC = Messages.getString("Advertisement.showCurrentPromo");

    private static final String CONTENT_FXML = "AdvertBannerView.fxml";

    /**
     * Starts true, so the action is disabled. This class only ever sets it to false, in
     * setPrimaryAdvert.
     */
    private final SimpleBooleanProperty isPrimaryAdvertNotAvailable = new SimpleBooleanProperty(true);
    private final ReadOnlyBooleanWrapper viewActive = new ReadOnlyBooleanWrapper(false);

    private final WindowContext parent;
    private final SystemFlags systemFlags;
    private final ReportingHooks analyticsService;

    private ContextDialog<AdvertBannerController> dialog;
    private Runnable runWhenClosed;
    private AdvertItem advert;
    private AdvertItem primaryAdvert = null;
    /**
     * Set only by shouldShowOnStartup when the launcher flag is on; it makes show prefer the
     * primary advert.
     */
    private boolean enforcePrimaryAdvert = false;


    public AdvertBannerView(WindowContext parent, SystemFlags systemFlags,
                            ReportingHooks analyticsService) {
        this.parent = parent;
        this.systemFlags = systemFlags;
        this.analyticsService = analyticsService;
    }

    public Action createAction() {
        return new ShowCurrentPromotionAction(this, isPrimaryAdvertNotAvailable);
    }

    public void setAdvert(AdvertItem advert) {
        this.advert = advert;
    }

    public void setPrimaryAdvert(AdvertItem primaryAdvert) {
        this.primaryAdvert = primaryAdvert;
        this.isPrimaryAdvertNotAvailable.set(false);
    }

    /**
     * Returns false when there is no advert or no flags. shouldShowOnStartup then returns true,
     * and show closes at once, running the callback.
     */
    public boolean isCurrentAdvertShown() {
        if (advert != null && systemFlags != null) {
            return systemFlags.isAdvertShown(advert.getId());
        }
        return false;
    }

    void showCurrentPromotion() {
        if (analyticsService != null) {
            // The click is recorded before checking whether a primary advert exists.
            analyticsService.onToolAction(AnalyticsToolUsage.ADVERT_SHOWN, ActionType.CLICK);
        }
        if (primaryAdvert != null) {
            advert = primaryAdvert;
            // Passing null means no callback runs when a banner opened from the menu is closed.
            show(null);
        }
        else {
            AdvertService.warnIfVerbose("Current promotion not available");
        }
    }

    public void show(Runnable runWhenClosed) {
        // The callback is stored before the null check, so it still runs through close when there
        // is nothing to show.
        this.runWhenClosed = runWhenClosed;
        if (this.enforcePrimaryAdvert && primaryAdvert != null) {
            advert = primaryAdvert;
        }
        if (advert == null) {
            close();
            return;
        }
        // A new dialog is built on every call. Both the controller's close action and the dialog's
        // close action are given this::close.
        dialog = new ContextDialogBuilder<AdvertBannerController>(this.parent)
                .setFxmlName(getClass().getResource(CONTENT_FXML))
                .setControllerFactory(c -> new AdvertBannerController(this::close))
                .dontAssignDefaultCloseAction()
                .setCloseDialogAction(this::close)
                .build();
        dialog.getContentController().setAdvertFromItem(advert);
        BorderPane borderPane = dialog.getParentController().getBorderPane();
        // Clears the parent BorderPane's top and bottom regions.
        borderPane.setTop(null);
        borderPane.setBottom(null);

        dialog.show();
        // Positioned only after show.
        dialog.getDialog().setLocationRelativeToParent();
        viewActive.set(true);
        if (advert != null && systemFlags != null) {
            // Recording the id makes later startups skip this advert unless the launcher
            // enforcement flag is set.
            systemFlags.setAdvertShown(advert.getId(), true);
        }
        trackAdvertShownAnalytics(advert);
    }

    private void trackAdvertShownAnalytics(AdvertItem advert) {
        if (analyticsService != null) {
            // For example, advert id 7 is reported with type "ID-7".
            TaskParams params = new TaskParams.Builder().type("ID-"+advert.getId()).build();
            analyticsService.onTask(AnalyticsToolUsage.ADVERT_SHOWN.name(), ActionType.AUTOMATIC.toString(), params);
        }
    }


    public void close() {
        // Clearing the advert means a later show with no new setAdvert closes immediately, unless
        // the primary advert is enforced.
        this.advert = null;
        viewActive.set(false);

        if (dialog != null) {
            dialog.dispose();
        }
        if (runWhenClosed != null) {
            runWhenClosed.run();
        }
    }

    public ReadOnlyBooleanProperty isActive() {
        return viewActive.getReadOnlyProperty();
    }

    /**
     * Has a side effect: it sets enforcePrimaryAdvert. It must run before show for the primary
     * advert to take over, which showOnStartup guarantees.
     */
    public boolean shouldShowOnStartup() {
        if (ApplicationLauncher.enforceAdvert) {
            this.enforcePrimaryAdvert = true;
            return true;
        }
        return !isCurrentAdvertShown();
    }

    public void showOnStartup(Runnable runnable) {
        if (shouldShowOnStartup()) {
            show(runnable);
        }
        else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Enabled and disabled by the observable it receives, which is isPrimaryAdvertNotAvailable
     * when created through createAction.
     */
    public static class ShowCurrentPromotionAction extends DisableableAction {

        final AdvertBannerView view;

        public ShowCurrentPromotionAction(AdvertBannerView view, ObservableBooleanValue disable) {
            super(AdvertBannerView.DESC, disable);
            this.view = view;
        }

        @Override
        public Consumer<ActionEvent> eventHandler() {
            return (t) -> {
                view.showCurrentPromotion();
            };
        }

    }

}
