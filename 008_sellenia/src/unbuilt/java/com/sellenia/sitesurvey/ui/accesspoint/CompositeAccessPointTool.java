/*
 * A map tool for placing and editing multi-radio access points. Each left press converts the click
 * to a map position and looks for simulated radios there. If exactly one is hit, the radio editor
 * opens next to the click. Otherwise an open editor is closed, and if none is open a new composite
 * access point is created at the position through the command executor. Middle presses are ignored
 * here, and the popup menu is offered on press, release and click whenever the event is the popup
 * trigger.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.list.Editor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class CompositeAccessPointTool extends BaseTool {
    public static final String TOOL_NAME = "Multi-Radio Access Point";

    private final AccessPointService service;

    private final MapPresentationModel mapPresentationModel;

    private final CommandExecutor executor;
    private final PopupMenu popupMenu;
    private final JComponent optionsComponent;
    private final Editor<SimulatedRadio> radioEditor;

    public CompositeAccessPointTool(
            AccessPointService service,
            MapPresentationModel mapPresentationModel,
            CommandExecutor executor,
            PopupMenu popupMenu,
            Editor<SimulatedRadio> radioEditor) {
        this.service = service;
        this.mapPresentationModel = mapPresentationModel;
        this.executor = executor;
        this.popupMenu = popupMenu;

        // The controller is built once per tool, and only its component is kept, to be returned
        // from getOptionsComponent.
        AccessPointRadioConfigurationController accesspointRadioListController =
                new AccessPointRadioConfigurationController(service);
        this.optionsComponent = accesspointRadioListController.getComponent();
        this.radioEditor = radioEditor;
    }

    @Override
    public String getName() { return TOOL_NAME; }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("CompositeAccessPointTool.HtmlDescription"); //$NON-NLS-1$
    }

    @Override
    public Icon getIcon() { return IconManager.getIcon("device_24x24px.png"); } //$NON-NLS-1$

    @Override
    public Component getOptionsComponent() { return optionsComponent; }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // Middle-button presses still reach the base tool above but trigger no hit test, editing,
        // creation or popup here.
        if(e.isMiddleMouseButton()) {
            return;
        }

        // One position serves both the hit test and the placement of a new access point, so a
        // created access point lands exactly where the click was tested.
        final Position position = mapPresentationModel.createPosition(e.getPoint());

        List<SimulatedRadio> radiosUnderCursor = findSimulatedRadiosUnder(position);
        EditorController<SimulatedRadio> editorController  = new EditorController<SimulatedRadio>(radioEditor,e.getAwtMouseEventPoint());

        if(e.isLeftMouseButton()) {
            // Only a single hit opens the editor. With zero hits, or with two or more overlapping
            // radios, the press falls through to closing an open editor or to creating a new
            // access point.
            if(radiosUnderCursor.size()==1) {
                editorController.showEditor(e.getComponent(), radiosUnderCursor.get(0));
                return;
            } else {
                if(editorController.isEditorVisible()) {
                    editorController.close();
                    return;
                }
            }
            // Reached only when the hit count was not one and no editor was visible, so a press on
            // overlapping radios also creates a new access point.
            createNewAccessPointAt(position);
        }
        // Right-button presses reach this line directly, and left presses reach it after creating
        // an access point.
        e.showPopupMenuIfIsPopupTrigger(popupMenu);
    }

    private void createNewAccessPointAt(final Position position) {
        // Creation runs inside an AtomicOperationCommand so that it goes through the executor
        // rather than calling the service directly.
        AtomicOperationCommand command = new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                service.newCompositeAccessPoint(position);
            }
        });
        try {
            executor.execute(command);
        } catch (CommandException e) {
            // can not happen
            throw new RuntimeException("Programming error", e); //$NON-NLS-1$
        }
    }

    /**
     * Any radio the finder returns that is not simulated is dropped; the rest keep the finder's
     * order and are cast to SimulatedRadio.
     */
    private List<SimulatedRadio> findSimulatedRadiosUnder(final Position position) {
        List<Radio> candidates = new RadioFinder(service, mapPresentationModel).find(position, service.getCompositeAccessPointRepository());
        List<SimulatedRadio> results = new ArrayList<SimulatedRadio>();
        for (Radio each : candidates) {
            if(each.isSimulated()) {
                results.add((SimulatedRadio) each);
            }
        }
        return results;
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        // Platforms differ on which mouse event carries the popup trigger, which is why press,
        // release and click all check for it.
        mouseEvent.showPopupMenuIfIsPopupTrigger(popupMenu);
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        mouseEvent.showPopupMenuIfIsPopupTrigger(popupMenu);
    }

}
