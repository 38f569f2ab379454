/*
 * Builds the header of the point inspection view: a row with a search button, a quick-select
 * button and an actions button, plus header text that shows a result count. Text typed into the
 * search field is parsed into a radio filter on the access point editor. Each change then notifies
 * the listeners added through addFilterUpdateListener. Pressing the search button swaps it for the
 * text field, which collapses back to the button on Escape, or when it is empty and loses focus.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointActionsButton;
import com.sellenia.sitesurvey.ui.accesspoint.DefaultQuickSelectView;
import com.sellenia.sitesurvey.ui.accesspoint.QuickAccessPointSelectionAction;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.RadioSearchParser;

import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Region;

import org.controlsfx.control.action.ActionUtils;

public class PointInspectionHeaderView {

    private final static String HEADER_TEXT_PREFIX = Messages.getString("PointInspectionHeaderView.HeaderTextPrefix");
    private final static double ICON_HEIGHT = 24;
    private final static double SEARCH_TEXT_FIELD_WIDTH = 225;

    private final AccessPointEditor accessPointService;
    private final WindowContext parent;
    private final UpdateSupport filterUpdateSupport;
    private final InspectorHeader mainContainer;
    private final TextField searchTextField;
    private final Button quickSelectButton;
    private final AccessPointActionsButton actionsButton;
    private final Button searchButton;

    public PointInspectionHeaderView(final AccessPointEditor accessPointService,
                                     final WindowContext parent,
                                     final ActionRegistry actionRegistry,
                                     final ProjectService projectService) {
        this.accessPointService = accessPointService;
        this.parent = parent;
        this.filterUpdateSupport = new UpdateSupport();
        this.mainContainer = new InspectorHeader( HEADER_TEXT_PREFIX );

        // setup search and views
        searchButton = createSearchButton();
        quickSelectButton = createQuickSelectButton();
        actionsButton = new AccessPointActionsButton( accessPointService.getActionsManager() );
        actionsButton.setCursor( Cursor.HAND );
        mainContainer.addToControlsBox(searchButton);
        mainContainer.addToControlsBox(quickSelectButton);
        mainContainer.addToControlsBox(actionsButton);

        searchTextField = UIUtil.createAPListSearchTextField( SEARCH_TEXT_FIELD_WIDTH );
        final RadioSearchParser radioSearchParser = 
                new RadioSearchParser( accessPointService );
        // Every text change, clearing included, replaces the radio filter and notifies the filter
        // listeners. An empty field collapses only when it is unfocused, so deleting all text
        // while typing leaves it open.
        searchTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            String textSearch = searchTextField.getText();
            accessPointService.setRadioFilter( radioSearchParser.parseSelection( textSearch ) );
            filterUpdateSupport.stateUpdated();

            if (newValue.isEmpty() && !searchTextField.isFocused()) {
                updateSearchTextFieldExpandedState( false );
            }
        });

        // Leaving an empty field collapses it; a field that still holds text stays expanded after
        // it loses focus.
        searchTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue && searchTextField.getText().isEmpty()) {
                updateSearchTextFieldExpandedState( false );
            }
        });

        // The clear runs on the JavaFX thread before the hook's runnable, so the text listener has
        // already reset the filter when the runnable runs.
        projectService.addProjectClosingHook(runnable -> JavaFXUtil.runLaterInJfxThread(() -> {
            searchTextField.clear();
            runnable.run();
        }));

        searchButton.setOnMousePressed(event -> {
            updateSearchTextFieldExpandedState( true );
            searchTextField.requestFocus();
            // The handler is set again on every press; setOnKeyPressed replaces the earlier one,
            // so only one handler is active.
            searchTextField.setOnKeyPressed(keyEvent -> {
                if (keyEvent.getCode() == KeyCode.ESCAPE) {
                    searchTextField.clear();
                    updateSearchTextFieldExpandedState( false );
                }
            });
        });
    }

    /**
     * setAll rebuilds the whole row in a fixed order: search slot, then quick select, then
     * actions.
     */
    private void updateSearchTextFieldExpandedState(boolean expandSearchField) {
        if (expandSearchField) {
            mainContainer.getControlsBox().getChildren().setAll(searchTextField, quickSelectButton, actionsButton);
        } else {
            mainContainer.getControlsBox().getChildren().setAll(searchButton, quickSelectButton, actionsButton);
        }
    }

    public static Button createSearchButton() {
        final Button result = new Button();
        JavaFXStyle.styleActionButton(result);
        final ImageView imageView = ThemeIcon.SEARCH.getImageView( ICON_HEIGHT );
        result.setGraphic( imageView );
        return result;
    }

    private Button createQuickSelectButton() {
        final Button result = ActionUtils.createButton(
            new QuickAccessPointSelectionAction(
                accessPointService, new DefaultQuickSelectView(parent)));
        // ActionUtils binds the button's graphic to the action, and setting a bound JavaFX
        // property throws, so the binding must be removed first.
        result.graphicProperty().unbind();
        result.setGraphic(ThemeIcon.QUICK_SELECT.getImageView(ICON_HEIGHT));
        JavaFXStyle.styleActionButton(result);
        return result;
    }

    public Region getNode() {
        return mainContainer;
    }

    public void addFilterUpdateListener( final UpdateListener filterUpdateListener ) {
        filterUpdateSupport.addUpdateListener( filterUpdateListener );
    }

    public void updateHeaderSearchResultSize( int size ) {
        // A size of 5 shows the prefix followed by " (5)"; a size of zero or less shows the prefix
        // alone.
        final String displaySize = size > 0 ? " (" + size + ")" : "";
        mainContainer.setHeaderText( HEADER_TEXT_PREFIX + displaySize );
    }
}
