/*
 * A map tool that creates a simulated access point where the left mouse button is pressed. It
 * shows a popup menu on press, release or click whenever the event is a popup trigger. Creation
 * runs through the command executor as an atomic command. The options component comes from a
 * properties view filled with the service's prototype simulated access point.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;

@Deprecated
public class AccessPointTool extends BaseTool {
    
    public static final String TOOL_NAME = Messages.getString("AccessPointTool.name");

    private final AccessPointService service;
    private final MapPresentationModel mapPresentationModel;
    private final CommandExecutor executor;
    private JComponent optionsComponent;
    private final PopupMenu popupMenu;

    public AccessPointTool(AccessPointService service, 
            MapPresentationModel mapPresentationModel,CommandExecutor executor, PopupMenu popupMenu) {
        // Defaults to a properties view built on the service's antenna type selection.
        this(service, mapPresentationModel, executor, new DefaultAccessPointToolPropertiesView(service.getAntennaTypeSelection()),
                popupMenu);
    }
    
    public AccessPointTool(final AccessPointService service, 
            final MapPresentationModel mapPresentationModel,
            final CommandExecutor executor, final AccessPointToolPropertiesView propertiesView, PopupMenu popupMenu) {
        this.service = service;
        this.mapPresentationModel = mapPresentationModel;
        this.executor = executor;
        this.popupMenu = popupMenu;
        // The view is given the prototype only once, at construction; the tool keeps only the
        // view's component.
        propertiesView.setAccessPoint(service.getPrototypeSimulatedAccessPoint());
        optionsComponent = propertiesView.getComponent();
    }

    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("AccessPointTool.HtmlDescription");
    }

    public Icon getIcon() {
        return IconManager.getIcon("device_24x24px.png");
    }

    public Component getOptionsComponent() {
        return optionsComponent;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // The feature check runs before anything else, so with the feature disabled no access
        // point is created and no popup menu is shown.
        if (FeatureManager.getInstance().isDisabled("Access Point Tool")) {
            EvaluationMode.openTimedoutFeatureDialog(Messages.getString("AccessPointTool.DisabledFeatureText"));
            return;
        }
        // A middle button press does nothing, not even the popup check.
        if (e.isMiddleMouseButton()) return;
        if (e.isLeftMouseButton()) {
            // The position is taken from the press point now and captured as final for the
            // runnable.
            final Position position = mapPresentationModel.createPosition(e.getPoint());
            AtomicOperationCommand command = new AtomicOperationCommand(new Runnable() {
                public void run() {
                    service.newSimulatedAccessPoint(position);
                }
            });
            try {
                executor.execute(command);
            } catch (CommandException ex) {
                // A CommandException is rethrown unchecked, so it leaves mousePressed instead of
                // being handled here.
                throw new RuntimeException("Programming error", ex);
            }
        }
        // Reached for presses that are neither left nor middle, and after a left press has created
        // an access point, so a press that is the popup trigger still opens the menu.
        e.showPopupMenuIfIsPopupTrigger(popupMenu);
    }
    
    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        mouseEvent.showPopupMenuIfIsPopupTrigger(popupMenu);
    }
    
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        mouseEvent.showPopupMenuIfIsPopupTrigger(popupMenu);
    }

}
