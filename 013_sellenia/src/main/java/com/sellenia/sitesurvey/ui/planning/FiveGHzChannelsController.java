/*
 * Keeps the 5 GHz channel check boxes of a planning screen in step with a PlannerModel's 5 GHz
 * group selection. mainPane holds sub-panes, and each sub-pane holds per-channel check boxes plus,
 * usually, one group box whose label starts with "UNII". A refresh first disables and unticks the
 * check boxes in every sub-pane. While the controller is active, it then enables the boxes whose
 * channels all appear among the options and matches their ticks to the selection. It also derives
 * each group box, drops selected channels that no enabled box shows, and installs tooltips listing
 * disabled boxes. Clicks write to both the group selection and the model's selected-channel set.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelsNamesSplitter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.channel.Channel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

public class FiveGHzChannelsController {
    /**
     * Label prefix of a sub-pane's group box; that box's enabled and ticked state is derived from
     * the channel boxes beside it.
     */
    public static final String UNII_NAME = "UNII";
    /**
     * The comma joins disabled labels in tooltip text, and finding a comma or hyphen there
     * switches the tooltip to the plural message.
     */
    private static final String CHANNELS_TEXT_SEPARATOR = ",";
    private static final String CHANNELS_SET_TEXT_SEPARATOR = "-";

    @FXML
    protected Pane mainPane;

    /**
     * While false, a refresh leaves every sub-pane box disabled and unticked and touches neither
     * the selection nor the tooltips.
     */
    private boolean active;

    /**
     * Any change to the 5 GHz options triggers a full refresh, scheduled through
     * JavaFXUtil.runLaterInJfxThread instead of running inside the listener.
     */
    public void initSelectionListener(PlannerModel plannerModel) {
        plannerModel.getFiveGhzFrequencyGroupSelection().addOptionsUpdateListener(() ->
                JavaFXUtil.runLaterInJfxThread(() -> updateChannelButtons(plannerModel)));
    }

    public void updateChannelButtons(PlannerModel plannerModel) {
        // Collects the channels of every enabled box across all sub-panes; it must be complete
        // before the pruning step uses it.
        List<Channel> viewedChannels = new ArrayList<>();
        mainPane.getChildren().forEach(node -> {
            if (node instanceof Pane) {
                Pane pane = (Pane) node;
                Tooltip.uninstall(pane, null);
                // Resetting first means a box stays disabled unless the pass below finds all of
                // its channels among the current options.
                pane.getChildren().forEach(this::cleanAndDisableCheckBox);
                if (active) {
                    updateChannelButtonsOnPane(plannerModel, pane, viewedChannels);
                    updateUniiCheckBoxBasedOnItsChannels(pane);
                }
            }
        });
        // This second pass waits until every sub-pane has been handled, so a channel shown on any
        // pane is kept, and tooltips see final disabled states.
        if (active) {
            removeNotPresentedChannelsFromSelection(viewedChannels,
                    plannerModel.getFiveGhzFrequencyGroupSelection());
            mainPane.getChildren().forEach(node -> {
                if (node instanceof Pane) {
                    Pane pane = (Pane) node;
                    updatePaneTooltip(pane);
                }
            });
        }
    }

    /**
     * A disabled "UNII" box wins: the tooltip names it alone. Otherwise it lists the disabled
     * channel labels, if there are any.
     */
    private void updatePaneTooltip(Pane pane) {
        Optional<CheckBox> uniiCheckBoxOptional = pane.getChildren().stream()
                .filter(node -> node.isDisable() && node instanceof CheckBox &&
                        ((CheckBox) node).getText().startsWith(UNII_NAME))
                .map(node -> (CheckBox) node).findFirst();

        if (uniiCheckBoxOptional.isPresent()) {
            Tooltip.install(pane, ToolTipUtil.createHtmlTooltipJfx(
                    MessageFormat.format(Messages.getString("DefaultChannelPlanningView.DisabledChannels"),
                            uniiCheckBoxOptional.get().getText()), ToolTipUtil.TOOLTIP_WIDTH_300));
        } else {
            String disabledChannels = readDisabledChannels(pane);
            if (disabledChannels.length() > 0) {
                String tooltipText;
                // For example, disabled labels "36" and "40" give "36,40" and the plural message,
                // while "36" alone gets the singular one.
                if (disabledChannels.contains(CHANNELS_TEXT_SEPARATOR) ||
                        disabledChannels.contains(CHANNELS_SET_TEXT_SEPARATOR)) {
                    tooltipText = MessageFormat.format(Messages.getString("DefaultChannelPlanningView.DisabledChannels"),
                            disabledChannels);
                } else {
                    tooltipText = MessageFormat.format(Messages.getString("DefaultChannelPlanningView.DisabledChannel"),
                            disabledChannels);
                }
                Tooltip.install(pane, ToolTipUtil.createHtmlTooltipJfx(tooltipText, ToolTipUtil.TOOLTIP_WIDTH_300));
            }
        }
    }

    /**
     * Joins the labels of disabled boxes not starting with "UNII", in child order. It returns an
     * empty string when none are disabled.
     */
    private String readDisabledChannels(Pane pane) {
        StringBuilder disabledChannels = new StringBuilder();
        pane.getChildren().stream().filter(node -> node.isDisable() && node instanceof CheckBox
                && !((CheckBox) node).getText().startsWith(UNII_NAME))
                .map(node -> (CheckBox) node).forEach(checkBox -> {
            if (disabledChannels.length() > 0) {
                disabledChannels.append(CHANNELS_TEXT_SEPARATOR);
            }
            disabledChannels.append(checkBox.getText());
        });
        return disabledChannels.toString();
    }

    /**
     * Removes selected channels that no enabled box represents, so the selection never holds a
     * channel the user cannot see or untick.
     */
    private void removeNotPresentedChannelsFromSelection(List<Channel> viewedChannels,
            GroupSelection<Channel> fiveGhzFrequencyGroupSelection) {
        fiveGhzFrequencyGroupSelection.remove(fiveGhzFrequencyGroupSelection.getSelection().stream()
                .filter(channel -> !viewedChannels.contains(channel))
                .collect(Collectors.toList()));
    }

    /**
     * The group box is disabled only when every channel box on the pane is disabled. This includes
     * a pane with no channel boxes, since the check yields true on empty. Its tick means all
     * enabled channel boxes are ticked.
     */
    private void updateUniiCheckBoxBasedOnItsChannels(Pane pane) {
        Optional<CheckBox> uniiCheckBoxOptional = pane.getChildren().stream()
                .filter(node -> !isSeparateChannelCheckBox(node))
                .map(node -> (CheckBox) node)
                .findFirst();
        if (uniiCheckBoxOptional.isPresent()) {
            CheckBox uniiCheckBox = uniiCheckBoxOptional.get();
            uniiCheckBox.setDisable(allChannelCheckBoxesHaveSameStatus(pane, Node::isDisable, false));
            if (!uniiCheckBox.isDisable()) {
                uniiCheckBox.setSelected(allChannelCheckBoxesHaveSameStatus(pane, CheckBox::isSelected, true));
                // Ticking or unticking the group box pushes that state to each enabled channel box
                // on the pane.
                uniiCheckBox.setOnAction(event -> selectAllChannelCheckBoxesOnPane(uniiCheckBox.isSelected(), pane));
            }
        }
    }

    /**
     * ANDs the getter over the pane's channel boxes, optionally ignoring disabled ones. An empty
     * stream returns true.
     */
    private boolean allChannelCheckBoxesHaveSameStatus(Pane pane, Function<CheckBox, Boolean> getter, boolean skipDisabled) {
        Stream<CheckBox> streamOfApplicableCheckBoxes = pane.getChildren().stream()
                .filter(this::isSeparateChannelCheckBox)
                .map(node -> (CheckBox) node);
        if (skipDisabled) {
            streamOfApplicableCheckBoxes = streamOfApplicableCheckBoxes.filter(node -> !node.isDisable());
        }
        return streamOfApplicableCheckBoxes.map(getter).reduce(true, (a, b) -> a && b);
    }

    private void updateChannelButtonsOnPane(PlannerModel plannerModel, Pane pane, List<Channel> viewedChannels) {
        GroupSelection<Channel> fiveGhzFrequencyGroupSelection = plannerModel.getFiveGhzFrequencyGroupSelection();
        pane.getChildren().stream()
                .filter(node -> isSeparateChannelCheckBox(node))
                .forEach(node -> {
                    CheckBox checkBox = (CheckBox) node;
                    // Channel numbers come from the box label. A box is enabled only if the
                    // options contain a channel for each number.
                    List<Integer> primaryChannels = ChannelsNamesSplitter.extractChannels(checkBox.getText());
                    List<Channel> channels = fiveGhzFrequencyGroupSelection.getOptions().stream()
                            .filter(channel -> primaryChannels.contains(channel.getPrimaryNumber()))
                            .collect(Collectors.toList());
                    // For example, a label giving 36 and 40 with only 36 among the options yields
                    // one channel against two numbers, so the box stays disabled.
                    if (channels.size() == primaryChannels.size()) {
                        checkBox.setDisable(false);
                        updateChannelCheckBoxSelection(fiveGhzFrequencyGroupSelection, channels, checkBox);
                        checkBox.setOnAction(event -> clickOnChannelCheckBox(channels, checkBox, plannerModel));
                        // Only enabled boxes add their channels, which are what pruning later
                        // keeps.
                        viewedChannels.addAll(channels);
                    }
                });
    }

    /**
     * A box counts as ticked only when all of its channels are selected. A partial match is
     * removed from the selection: with 36 selected and 40 not, 36 is dropped and the box is
     * unticked.
     */
    private void updateChannelCheckBoxSelection(GroupSelection<Channel> fiveGhzFrequencyGroupSelection,
            List<Channel> channels, CheckBox checkBox) {
        List<Channel> selectedChannels = channels.stream()
                .filter(channel -> fiveGhzFrequencyGroupSelection.contains(channel))
                .collect(Collectors.toList());
        boolean selected = selectedChannels.size() == channels.size();
        checkBox.setSelected(selected);
        if (!selected) {
            fiveGhzFrequencyGroupSelection.remove(selectedChannels);
        }
    }

    /**
     * Keeps the group selection and the model's selected-channel set in step. Afterwards it
     * rederives the group box of the clicked box's pane.
     */
    private void clickOnChannelCheckBox(List<Channel> channels, CheckBox checkBox, PlannerModel plannerModel) {
        if (checkBox.isSelected()) {
            plannerModel.getFiveGhzFrequencyGroupSelection().add(channels);
            plannerModel.getSelectedChannels().addAll(channels);
        } else {
            plannerModel.getFiveGhzFrequencyGroupSelection().remove(channels);
            plannerModel.getSelectedChannels().removeAll(channels);
        }

        updateUniiCheckBoxBasedOnItsChannels((Pane) checkBox.getParent());
    }

    /**
     * Non-check-box children are left untouched.
     */
    private void cleanAndDisableCheckBox(Node child) {
        if (child instanceof CheckBox) {
            child.setDisable(true);
            ((CheckBox) child).setSelected(false);
        }
    }

    /**
     * fire() toggles the box and raises its action event, so each change goes through
     * clickOnChannelCheckBox and updates the model. Boxes already in the wanted state are skipped.
     */
    private void selectAllChannelCheckBoxesOnPane(boolean selected, Pane pane) {
        pane.getChildren().forEach(node -> {
            if (node instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) node;
                if (!checkBox.isDisable() && isSeparateChannelCheckBox(checkBox) &&
                        checkBox.isSelected() != selected) {
                    checkBox.fire();
                }
            }
        });
    }

    // A check box labelled "UNII..." counts as a single channel only when its text contains "("
    private boolean isSeparateChannelCheckBox(Node node) {
        // Nodes that are not check boxes never count as channel boxes.
        if (node instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) node;
            return !checkBox.getText().startsWith(UNII_NAME) ||
                    checkBox.getText().contains("(");
        }
        return false;
    }

    /**
     * Only stores the flag. The boxes change on the next updateChannelButtons call.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

}
