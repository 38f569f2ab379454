/*
 * Builds the Swing panel for the access point list, with a filter toolbar at the top and a
 * scrolling list of composite access points grouped by map in the center. Both parts use the
 * AccessPointService taken from the application, and the list's selection is derived from the
 * service's selected radio group. Listeners keep the parts in step: list element changes refresh
 * the filter field, length unit changes are pushed into the list, and selection or collapse
 * changes recompute the scroll pane's arrow states. createViewComponent builds the list first,
 * because the toolbar needs the list view to attach its refresh listener.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.image.ThumbnailService;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.AccessPointReplacementController;
import com.sellenia.sitesurvey.ui.accesspoint.list.Editor;
import com.sellenia.sitesurvey.ui.accesspoint.list.ElementGroupListView;
import com.sellenia.sitesurvey.ui.accesspoint.list.ElementSelection;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.scrollpane.AdvisingScrollPaneController;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class AccessPointView {

    private final SiteSurveyApplication siteSurveyApplication;
    private final ThumbnailService thumbnailService;
    private final AccessPointReplacementController accessPointReplacementController;
    private final JFrame frame;

    private final Editor<SimulatedRadio> radioEditor;

    public AccessPointView(SiteSurveyApplication siteSurveyApplication,
                           ThumbnailService thumbnailService,
                           AccessPointReplacementController accessPointReplacementController,
                           JFrame frame,
                           Editor<SimulatedRadio> radioEditor) {
        this.siteSurveyApplication = siteSurveyApplication;
        this.thumbnailService = thumbnailService;
        this.accessPointReplacementController = accessPointReplacementController;
        this.frame = frame;
        this.radioEditor = radioEditor;
    }

    /**
     * Registers a listener on the list view so that each element change re-reads the filter field
     * controller from the model. The refresh is wrapped in one AtomicAwareRunnable, held as a
     * field of the listener and reused on every stateUpdated call, rather than calling
     * refreshFromModel directly.
     */
    public void refreshFilterComponentWhenListChanges(
            ElementGroupListView<?, ?> elementListView,
            final AccessPointFilterFieldController filterFieldController) {
        elementListView.addElementChangeUpdateListener(new UpdateListener() {

            AtomicAwareRunnable runnable = new AtomicAwareRunnable(new Runnable() {
                @Override
                public void run() {
                    filterFieldController.refreshFromModel();
                }
            });

            @Override
            public void stateUpdated() {
                runnable.run();
            }
        });
    }

    /**
     * Builds the filter toolbar by handing an ActionMap of the toolbar actions to a new
     * AccessPointFilterFieldController, along with the frame and the measurement selection model.
     * Each action is stored under its own class object as the key, so there is one entry per
     * action type, and a second put with the same class would replace the first.
     */
    public JComponent createAccessPointToolBar(ElementGroupListView<?, ?> elementListView) {
        final AccessPointService accessPointService = siteSurveyApplication.getAccessPointService();
        ActionMap actionMap = new ActionMap();
        actionMap.put(SelectAllMatchingAccessPointsAction.class,
                new SelectAllMatchingAccessPointsAction(accessPointService));
        actionMap.put(SelectNone_AccessPointsAction.class,
                new SelectNone_AccessPointsAction(accessPointService));
        actionMap.put(JoinSelectedAccessPointsAction.class,
                new JoinSelectedAccessPointsAction(siteSurveyApplication.getCommandExecutor(), accessPointService));
        actionMap.put(FreezeSelectedAccessPointsAction.class,
                new FreezeSelectedAccessPointsAction(
                        siteSurveyApplication.getCommandExecutor(),
                        accessPointService,
                        siteSurveyApplication.getTimeSource()));
        actionMap.put(EditSimulatedAccessPointsAction.class,
                new EditSimulatedAccessPointsAction(
                        accessPointService,
                        this.frame,
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getLengthUnitSelection()));
        actionMap.put(SelectedAccessPointsAutomaticPlacementAction.class,
                new SelectedAccessPointsAutomaticPlacementAction(
                        siteSurveyApplication.getAccessPointPositionEstimator(),
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));

        actionMap.put(SelectAsMyAction.class,
                new SelectAsMyAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));

        actionMap.put(DeSelectAsMyAction.class,
                new DeSelectAsMyAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));

        actionMap.put(DeleteSelectedSimulatedAccessPointsAction.class,
                new DeleteSelectedSimulatedAccessPointsAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));

        AccessPointFilterFieldController filterFieldController =
                new AccessPointFilterFieldController(
                        accessPointService,
                        actionMap,
                        frame,
                        siteSurveyApplication.getMeasurementSelectionModel());

        // The controller is hooked to the list before its component is returned, so the filter
        // field follows list changes from the start.
        refreshFilterComponentWhenListChanges(elementListView, filterFieldController);

        JComponent component = filterFieldController.getComponent();
        // Adds a 4-pixel empty margin on every side; createViewComponent places the result in the
        // panel's north slot.
        component.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        return component;
    }

    /**
     * Assembles the full panel. The box factory receives the service's selected radio group, so
     * the boxes and the list's selection adapter read the same selection state. The list view is
     * created first and then wrapped in an AdvisingScrollPaneController, and the toolbar is built
     * last from that list view.
     */
    public JComponent createViewComponent() {
        final AccessPointService accessPointService = siteSurveyApplication.getAccessPointService();

        CompositeAccessPointBoxFactory boxFactory = new CompositeAccessPointBoxFactory(
                thumbnailService,
                siteSurveyApplication.getCommandExecutor(),
                accessPointService,
                accessPointService.getSelectedAccessPointsGroup(),
                accessPointReplacementController,
                siteSurveyApplication.getAccessPointPositionEstimator(),
                frame,
                siteSurveyApplication.getLengthUnitSelection(),
                radioEditor);

        final ElementGroupListView<?, ?> accessPointsListView = createCompositeAccessPointsListView(
                accessPointService,
                boxFactory);

        // Reacts only to later unit changes; registering the listener does not itself set the
        // list's unit.
        siteSurveyApplication.getLengthUnitSelection().addUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                accessPointsListView.setLengthUnit(
                        AccessPointView.this.siteSurveyApplication.getLengthUnitSelection().getLengthUnit());
            }
        });

        final AdvisingScrollPaneController advisingScrollPaneController =
                new AdvisingScrollPaneController(accessPointsListView.getComponent(), this.frame);

        // Arrow states depend on both the selected elements and the collapsed groups, so either
        // event triggers a recomputation.
        accessPointService.getSelectedAccessPointSelection().addUpdateListener(
                new UpdateListener() {
                    public void stateUpdated() {
                        advisingScrollPaneController.updateArrowStatuses();
                    }
                }
        );
        accessPointsListView.addCollapsingUpdateListener(
                new UpdateListener() {
                    public void stateUpdated() {
                        advisingScrollPaneController.updateArrowStatuses();
                    }
                }
        );

        // Computed once here so the arrows are correct before any selection or collapse event
        // fires.
        advisingScrollPaneController.updateArrowStatuses();

        final JPanel result = new JPanel();
        result.setLayout(new BorderLayout());
        result.add(createAccessPointToolBar(
                accessPointsListView), BorderLayout.NORTH);
        // The scroll controller's component goes in the center, rather than the bare list
        // component, so the list is shown inside the advising scroll pane.
        result.add(advisingScrollPaneController.getComponent(), BorderLayout.CENTER);
        return result;
    }

    /**
     * Creates the list view, grouped by Map, with one box per CompositeAccessPoint. Its model
     * comes from a CompositeAccessPointsBoxGroupModelBinding built over the service, the map
     * repository, the active map selection and the length unit selection. binding.start() runs
     * only after the list view has been constructed on the binding's box group model.
     */
    private ElementGroupListView<?, ?> createCompositeAccessPointsListView(
            final AccessPointService accessPointService,
            CompositeAccessPointBoxFactory boxFactory) {
        // Adapts the radio-level selection to whole composites. Listeners are registered on the
        // service's selected radio group, so any change in the selected radios notifies the list.
        final ElementSelection<CompositeAccessPoint> elementSelection =
                new ElementSelection<CompositeAccessPoint>() {
                    public void addUpdateListener(UpdateListener listener) {
                        accessPointService.getSelectedAccessPointsGroup().addUpdateListener(listener);
                    }

                    public Iterable<CompositeAccessPoint> selectedElements() {
                        CompositeAccessPointRepository repository = accessPointService.getCompositeAccessPointRepository();
                        RadioGroup selectedRadios = accessPointService.getSelectedAccessPointsGroup();
                        // Sized by the number of selected radios. The result holds at most one
                        // entry per composite and can be smaller, because several selected radios
                        // may belong to the same composite.
                        List<CompositeAccessPoint> results = new ArrayList<CompositeAccessPoint>(selectedRadios.size());
                        // Keeps repository order. A composite is included once if at least one of
                        // its radios is selected, and the break stops at the first hit so it is
                        // not added again. Example: composite A with radios r1 and r2, both
                        // selected, yields [A], not [A, A]. With no selected radios the result is
                        // empty.
                        for (CompositeAccessPoint eachComposite : repository.allElements()) {
                            for (Radio eachRadio : eachComposite.getRadios()) {
                                if (selectedRadios.contains(eachRadio)) {
                                    results.add(eachComposite);
                                    break;
                                }
                            }
                        }
                        return results;
                    }
                };

        final CompositeAccessPointsBoxGroupModelBinding binding = new CompositeAccessPointsBoxGroupModelBinding(accessPointService,
                siteSurveyApplication.getMapRepository(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getLengthUnitSelection());
        ElementGroupListView<Map, CompositeAccessPoint> result = new ElementGroupListView<Map, CompositeAccessPoint>(
                boxFactory,
                binding.getBoxGroupModel(),
                elementSelection);
        binding.start();
        return result;
    }
}
