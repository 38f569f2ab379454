/*
 * Opens a tag editor popover for the selected access points and, when it closes with a usable tag,
 * records analytics and applies that tag to every selected AP. showView builds an edit model and
 * tag view from the injected services, then registers a listener on the popover's showing state.
 * Last, it anchors the popover on the access point's node. The tag is written only from that
 * listener, so nothing changes until the popover hides.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Node;

import org.controlsfx.control.PopOver;

public class TagSelectedApsAction extends AccessPointAction {

    private final AccessPointEditor accessPointService;
    private final ReportingHooks analyticsService;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final CommandHistory commandExecutor;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final AntennaTypeRepository antennaTypeRepository;
    private final SystemSettings systemSettings;

    public TagSelectedApsAction(AccessPointEditor accessPointService,
                                ReportingHooks analyticsService,
                                LengthUnitSetting lengthUnitSelection,
                                PowerUnitSetting txPowerUnitSelection,
                                CommandHistory commandExecutor,
                                RegulatoryDomainSelection regulatoryDomainSelection,
                                AntennaTypeRepository antennaTypeRepository,
                                SystemSettings systemSettings) {
        super(Messages.getString("TagSelectedApsAction.Tag"));
        this.accessPointService = accessPointService;
        this.analyticsService = analyticsService;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.commandExecutor = commandExecutor;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.systemSettings = systemSettings;
        this.antennaTypeRepository = antennaTypeRepository;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> showView();
    }

    private void showView() {
        // The model gets the radio group's current members and every known antenna type, read once
        // when the popover opens.
        MultipleAccessPointsEditModel model = new MultipleAccessPointsEditModel(
                accessPointService,
                lengthUnitSelection,
                txPowerUnitSelection,
                commandExecutor,
                regulatoryDomainSelection,
                accessPointService.getRadioGroup().listMembers(),
                antennaTypeRepository.listAll(),
                systemSettings);
        // Three collaborators are passed as null here; only the model, editor and command history
        // are supplied.
        MultipleAccessPointsTagView tagView =
                new MultipleAccessPointsTagView(
                        model,
                        accessPointService,
                        null,
                        null,
                        null,
                        commandExecutor);
        // The header is HEADER_BASE_TEXT formatted with the selection size, so three selected APs
        // put 3 into its format specifier.
        PopOver tagPopup = tagView.getTagAddPopup(
                String.format(EditAccessPointActionsManager.HEADER_BASE_TEXT, accessPoints.size()));
        tagPopup.showingProperty().addListener(
                (ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                    String tagText = tagView.getTagAddPopupText();
                    Optional<String> key = AccessPointTagView.getTagKeyString(tagText);
                    if (!newValue && !tagText.isEmpty() && key.isPresent() && !key.get().isEmpty()) {
                        String type = AnalyticsToolUsage.AP_TAG.getTypeAsString();
                        String action = ActionType.ADD.getTypeAsString();
                        // Analytics record the whole entered text as the task type, between the
                        // start and end of AP tag tool usage.
                        TaskParams params = new TaskParams.Builder().type(tagText).build();
                        analyticsService.beginToolUsage(type);
                        analyticsService.logToolAction(type, action, params);
                        analyticsService.endToolUsage(type);
                        // An existing key with this name is reused, and otherwise one is added, so
                        // repeated tags share a key.
                        TagKey tagKey = accessPointService
                                .getTagKeyRepository()
                                .getTagKeyOrAddIfNeeded(key.get(), Optional.empty());
                        // The key is pushed onto the AP-Tags recent list, with 5 as the count
                        // argument.
                        systemSettings.pushMostRecent("AP-Tags", tagKey.getKey(), 5);
                        // All selected APs get the tag in one atomic command, run quietly. The
                        // value part is parsed from the same text as the key.
                        commandExecutor.executeQuietly(new AtomicOperationCommand(() ->
                                accessPoints.forEach(ap -> ap.setTag(
                                        tagKey,
                                        AccessPointTagView.getTagValueString(tagText)))));
                    }
                });
        // The anchor falls back from the primary layer's node for the access point, to the
        // secondary layer's node, to the parent node when neither layer draws it.
        Node accessPointNode = accessPointService.getAccessPointLayer().getAccessPointNode(accessPoint);
        if (accessPointNode == null) {
            accessPointNode = accessPointService.getSecondaryAccessPointLayer().getAccessPointNode(accessPoint);
        }
        if (accessPointNode == null) {
            accessPointNode = parentNode;
        }
        tagPopup.show(accessPointNode);
    }

}
