/*
 * Shows a Walkthrough as a non-modal, draggable dialog that steps through a list of PageContent
 * using a shared page index. The Back and Continue listeners move the index and then call
 * updateDialogState, which updates the buttons, header and content and repacks the window. Moving
 * past either end opens a new dialog for the linked back or continue walkthrough at the same
 * screen position and disposes this one. A branch button on a page splices that branch's pages in
 * right after the current page and advances into them.
 */
package com.sellenia.sitesurvey.ui.walkthrough;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.walkthrough.domain.Walkthrough;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughBranch;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughDef;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughPage;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughStep;
import com.sellenia.ui.dialog.WindowContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

public class WalkthroughDialog {

    /**
     * These are resolved once, when the class loads.
     */
    private static final String WALKTHROUGH_BACK = Messages.getString("Walkthrough.Back");
    private static final String WALKTHROUGH_CONTINUE = Messages.getString("Walkthrough.Continue");
    private static final int PREF_WIDTH = 300;

    /**
     * This is shared by the button listener lambdas. It may briefly hold -1 or size() when a
     * button steps past an end, and updateButtonStates reacts to that before the content is read.
     */
    private AtomicInteger currentPageNo;
    /**
     * This list is replaced, not edited, when a branch is merged, so listeners always read the
     * current field.
     */
    private List<PageContent> pageContents;
    private WalkthroughDef continueToWalkthroughDef;
    private WalkthroughDef backToWalkthroughDef;
    /**
     * These keep the texts read from the built buttons, so they can be restored after a button was
     * relabelled with a linked walkthrough's title.
     */
    private String originalLeftButtonText;
    private String originalRightButtonText;

    private final WindowContext mainWindow;
    private ContextDialog<ContextDialogController> dialog;

    public WalkthroughDialog(WindowContext mainWindow, Walkthrough walkthrough) {
        this.mainWindow = mainWindow;
        init(walkthrough);
    }

    private void init(Walkthrough walkthrough) {
        init(walkthrough, 0);
    }

    /**
     * pageContents and both linked defs must be set before the dialog is built and
     * updateButtonStates runs, because the title, the content and the button states all read them.
     * The builder's own button actions are empty; the navigation is attached afterwards as
     * listeners.
     */
    private void init(Walkthrough walkthrough, int pageNo) {
        this.pageContents = generateWalkthroughPageContents(walkthrough);
        this.currentPageNo = new AtomicInteger(pageNo);
        this.continueToWalkthroughDef = walkthrough.continueToWalkthroughDef;
        this.backToWalkthroughDef = walkthrough.backToWalkthroughDef;

        dialog = new ContextDialogBuilder(mainWindow)
                .setCenterButtons()
                .setDialogTitle(Objects.requireNonNullElse(generateCurrentTitle(pageNo), ""))
                .setNotModal()
                .setDraggable()
                .setLeftButtonAction(() -> {
                })
                .setRightButtonAction(() -> {
                })
                .setLeftButtonText(WALKTHROUGH_BACK)
                .setRightButtonText(WALKTHROUGH_CONTINUE)
                .build();

        dialog.getParentController().getBorderPane().getStyleClass().add("dialog-root-border");
        dialog.getParentController().setContent(findCurrentContent(pageNo));

        dialog.getParentController().addLeftButtonListener(backButtonListener(dialog.getParentController()));
        dialog.getParentController().addRightButtonListener(nextButtonListener(dialog.getParentController()));
        originalLeftButtonText = dialog.getParentController().getLeftButton().getText();
        originalRightButtonText = dialog.getParentController().getRightButton().getText();

        // Applies the start page's enabled states and labels before the dialog is first shown.
        updateButtonStates(dialog.getParentController());
    }

    public void show() {
        dialog.show();
    }

    /**
     * Used when chaining walkthroughs, so the new dialog opens where the old one stood.
     */
    private void show(double x, double y) {
        this.show();
        dialog.getDialog().setX(x);
        dialog.getDialog().setY(y);
    }

    /**
     * No bounds check is made here; updateDialogState either chains to a linked walkthrough or
     * falls back to an empty label for an out-of-range index.
     */
    public void setPageNo(int pageNo) {
        currentPageNo.set(pageNo);
        updateDialogState(dialog.getParentController());
    }

    public void setPageNoToLastPage() {
        // With no pages this sets -1.
        setPageNo(this.pageContents.size() - 1);
    }

    /**
     * At page 0 this yields -1, which updateBackButtonState treats as a request to open the back
     * walkthrough.
     */
    private UpdateListener backButtonListener(ContextDialogController controller) {
        return () -> {
            currentPageNo.set(currentPageNo.get() - 1);
            updateDialogState(controller);
        };
    }

    private UpdateListener nextButtonListener(ContextDialogController controller) {
        return () -> {
            currentPageNo.set(currentPageNo.get() + 1);
            updateDialogState(controller);
        };
    }

    /**
     * The buttons are updated first because that step may chain to another dialog and reset this
     * one's page. The header and content then follow the final index, and pack resizes the window
     * to the new content.
     */
    private void updateDialogState(ContextDialogController controller) {
        updateButtonStates(controller);
        updateTitleState(controller);
        controller.setContent(findCurrentContent(currentPageNo.get()));
        dialog.getDialog().pack();
    }

    private void updateTitleState(ContextDialogController controller) {
        controller.setHeaderLabelText(generateCurrentTitle(currentPageNo.get()));
    }

    private void updateButtonStates(ContextDialogController controller) {
        updateBackButtonState(currentPageNo, controller);
        updateNextButtonState(currentPageNo, controller);
    }

    private void updateBackButtonState(AtomicInteger currentPage, ContextDialogController controller) {
        // Below page 0 with a back target, this opens the linked walkthrough at its last page in
        // the same spot, resets this dialog to 0 through setPageNo and disposes it.
        if (currentPage.get() < 0 && backToWalkthroughDef != null) {
            WalkthroughDialog backDialog = new WalkthroughDialog(mainWindow, new WalkthroughFactory().generateWalkthrough( backToWalkthroughDef));
            backDialog.setPageNoToLastPage();
            backDialog.show(dialog.getDialog().getX(), dialog.getDialog().getY());
            this.setPageNo(0);
            dialog.dispose();
        } else if (currentPage.get() == 0) {
            if (backToWalkthroughDef != null) {
                controller.getLeftButton().setText(Messages.getString(backToWalkthroughDef.getTitle()));
                controller.getLeftButton().setDisable(false);
            } else {
                controller.getLeftButton().setText(originalLeftButtonText);
                controller.getLeftButton().setDisable(true);
            }
        } else {
            controller.getLeftButton().setText(originalLeftButtonText);
            controller.getLeftButton().setDisable(false);
        }
    }

    private void updateNextButtonState(AtomicInteger currentPage, ContextDialogController controller) {
        // For example, with 3 pages maxPageNo is 2, and pressing Continue on page 2 sets 3, which
        // opens the continue walkthrough in place and disposes this dialog.
        if (currentPage.get() > maxPageNo() && continueToWalkthroughDef != null) {
            new WalkthroughDialog(mainWindow, new WalkthroughFactory().generateWalkthrough( continueToWalkthroughDef))
                    .show(dialog.getDialog().getX(), dialog.getDialog().getY());
            this.setPageNo(maxPageNo());
            dialog.dispose();
        } else if (currentPage.get() < maxPageNo()) {
            controller.getRightButton().setText(originalRightButtonText);
            controller.getRightButton().setDisable(false);
        } else {
            if (continueToWalkthroughDef != null) {
                controller.getRightButton().setText(Messages.getString(continueToWalkthroughDef.getTitle()));
                controller.getRightButton().setDisable(false);
            } else {
                controller.getRightButton().setText(originalRightButtonText);
                controller.getRightButton().setDisable(true);
            }
        }
    }

    /**
     * An empty list gives -1 and a null list gives 0.
     */
    private int maxPageNo() {
        if (pageContents != null) {
            return pageContents.size() - 1;
        }
        return 0;
    }

    /**
     * Page 0 shows its title alone. Later pages are prefixed with their index over size-1, so page
     * 0 is left out of the count; for example, page 2 of 4 shows "2/3   Title".
     */
    private String generateCurrentTitle(int pageNo) {
        if (pageContents != null && pageNo >= 0 && pageContents.size() > pageNo) {
            String title = pageContents.get(pageNo).title;
            title = Objects.requireNonNullElse(title, "");
            if (pageNo > 0) {
                return String.format("%s/%s   %s", pageNo, pageContents.size() - 1, title);
            } else {
                return title;
            }
        } else {
            return "";
        }
    }

    /**
     * Out-of-range indexes, such as the transient -1 or size(), get an empty Label so setContent
     * always has a node.
     */
    private Node findCurrentContent(int pageNo) {
        if (pageContents != null && pageNo >= 0 && pageContents.size() > pageNo) {
            return pageContents.get(pageNo).content;
        } else {
            return new Label("");
        }
    }

    private List<PageContent> generateWalkthroughPageContents(Walkthrough walkthrough) {
        if (walkthrough != null && walkthrough.pages != null) {
            List<PageContent> result = new ArrayList<>();
            for (int i = 0; i < walkthrough.pages.size(); i++) {
                int pageIndex = i;
                // A branch is attached to the page whose index equals its pageNo; with null
                // branches no page gets buttons.
                List<WalkthroughBranch> branches = walkthrough.branches != null ? walkthrough.branches.stream().filter(x -> Objects.equals(x.pageNo, pageIndex)).toList() : Collections.emptyList();
                WalkthroughPage page = walkthrough.pages.get(i);
                result.add(new PageContent(page.title, generateWalkthroughPageContent(page, branches)));
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Stacks, in order, the description, the numbered steps and one button per branch, within a
     * column capped at PREF_WIDTH.
     */
    private VBox generateWalkthroughPageContent(WalkthroughPage page, List<WalkthroughBranch> branches) {
        VBox result = new VBox(10);
        result.setPadding(new Insets(5, 20, 10, 20));
        result.setMaxWidth(PREF_WIDTH);
        result.setAlignment(Pos.TOP_CENTER);
        if (page != null && page.description != null) {
            VBox descriptionVBox = generateWalkthroughText(new String(page.description), page.descriptionImages, "walkthrough-desc");
            result.getChildren().add(descriptionVBox);
        }
        if (page != null && page.steps != null) {
            result.getChildren().add(generateWalkthroughStepsContent(page.steps));
        }
        if (branches != null && !branches.isEmpty()) {
            branches.forEach(branch -> {
                Button branchButton = generateBranchButtons(branch);
                result.getChildren().add(branchButton);
            });
        }
        return result;
    }

    /**
     * Clicking builds branch-flagged pages without nested branches (null is passed), splices them
     * after the current page and advances one, so the first branch page appears. A branch without
     * pages does nothing.
     */
    private Button generateBranchButtons(WalkthroughBranch branch) {
        Button btn = new Button();
        btn.setText(Messages.getString(branch.name));
        btn.getStyleClass().addAll("button-default");
        btn.setOnAction(evt -> {
            if (branch.pages != null && !branch.pages.isEmpty()) {
                List<PageContent> branchPageContents = branch.pages.stream()
                        .map(branchPage -> new PageContent(branchPage.title, generateWalkthroughPageContent(branchPage, null), true)).toList();
                pageContents = mergePageContents(this.pageContents, branchPageContents, currentPageNo.get());
                currentPageNo.set(currentPageNo.get() + 1);
                updateDialogState(dialog.getParentController());
            }
        });
        return btn;
    }

    /**
     * Copies the list and inserts the branch pages right after index pageNo. Pages from an earlier
     * branch are then dropped if that branch started at or after pageNo.
     */
    private List<PageContent> mergePageContents(List<PageContent> pageContents, List<PageContent> branchContents, int pageNo) {
        List<PageContent> result = new ArrayList<>();
        for (int i = 0; i < pageContents.size(); i++) {
            PageContent pageContent = pageContents.get(i);
            // Old branch pages get a trailing space so their titles no longer equal those of
            // freshly built pages. Because equality is by title, removeAll then drops only the old
            // copies; for example, reopening branch page "X" turns the old one into "X " and keeps
            // the new "X".
            if (pageContent.isBranch) {
                pageContent.title = pageContent.title + " ";
            }
            result.add(pageContent);
            if (i == pageNo) {
                result.addAll(branchContents);
            }
        }
        List<PageContent> currentBranch = pageContents.stream().filter(x -> x.isBranch).toList();
        if (currentBranch != null && !currentBranch.isEmpty()) {
            Optional<Integer> branchStartIndex = pageNoOfFirstBranchPage(pageContents);
            if (branchStartIndex.isPresent() && branchStartIndex.get() >= pageNo) {
                result.removeAll(currentBranch);
            }
        }
        return result;
    }

    /**
     * Returns the index of the first branch-flagged page, or empty when there is none or the list
     * is null or empty.
     */
    private Optional<Integer> pageNoOfFirstBranchPage(List<PageContent> pageContents) {
        if (pageContents != null && !pageContents.isEmpty()) {
            for (int i = 0; i < pageContents.size(); i++) {
                PageContent pageContent = pageContents.get(i);
                if (pageContent.isBranch) {
                    return Optional.of(i);
                }
            }
            return Optional.empty();
        } else {
            return Optional.empty();
        }
    }

    private VBox generateWalkthroughStepsContent(List<WalkthroughStep> steps) {
        VBox vbox = new VBox(10);
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                // Steps are numbered from 1 for display.
                vbox.getChildren().add(generateWalkthroughStepContent(steps.get(i), i + 1));
            }

        }
        return vbox;
    }

    private HBox generateWalkthroughStepContent(WalkthroughStep step, int number) {
        Label stepNumberLabel = new Label(number + ". ");
        stepNumberLabel.setMinWidth(15);
        // When a step has images, the 8-pixel top padding moves the number down to line up with
        // the icon-height first row.
        if (moveStepNumberDownToAlignWithText(step)) {
            stepNumberLabel.setPadding(new Insets(8, 0, 0, 0));
        }

        VBox vbox = generateWalkthroughText(step);
        HBox hbox = new HBox();
        hbox.setAlignment(Pos.TOP_LEFT);
        hbox.getChildren().add(stepNumberLabel);
        hbox.getChildren().add(vbox);
        return hbox;
    }

    /**
     * Returns true only for steps with images whose text, after the greedy regex collapses
     * everything from the first "{" to the last "}" into "{}", still contains "{}", and which
     * either begin with a literal "{}" or have fewer than 38 characters before the first literal
     * "{}".
     */
    private boolean moveStepNumberDownToAlignWithText(WalkthroughStep step) {
        if (step != null && step.images != null && !step.images.isEmpty()) {
            String text = Objects.requireNonNullElse(step.text, "");
            text = text.replaceAll("\\{.*\\}", "{}");
            if (text.contains("{}")) {
                if (step.text.startsWith("{}")) {
                    return true;
                } else {
                    return step.text.split("\\{\\}")[0].length() < 38;
                }
            }
        }
        return false;
    }

    private VBox generateWalkthroughText(WalkthroughStep step) {
        return generateWalkthroughText(step.text, step.images, null);
    }

    /**
     * Lays text out word by word as labels with icons placed in the gaps, and wraps with
     * FlowPanes. A newline becomes a NEWLINE token that starts a new FlowPane row in the returned
     * VBox.
     */
    private VBox generateWalkthroughText(String text, List<ThemeIcon> images, String textStyle) {
        List<Node> nodes = new ArrayList<>();
        if (text != null) {
            String tmpText = new String(text).trim().replace("\n", " NEWLINE ");
            if (images != null) {
                for (ThemeIcon image : images) {
                    // Removing each icon's name leaves "{}" placeholders. For example, "Tap {A}
                    // now" with images [A] becomes "Tap {} now".
                    tmpText = tmpText.replaceAll(image.name(), "");
                }
            }
            // Work on a copy so the page's own image list is not consumed
            List<ThemeIcon> tmpImages = images != null ? new ArrayList<>(images) : Collections.emptyList();
            // A leading placeholder puts its image first, and removing it from the copy keeps
            // image i paired with the gap after text segment i.
            if (tmpText.startsWith("{}")) {
                nodes.add(toImageView(tmpImages.get(0)));
                tmpImages.remove(0);
                tmpText = StringUtils.substringAfter(tmpText, "{}");
            }
            // Each segment is split on whitespace into one label per word. After segment i comes
            // image i when there is one, so "Tap {} now" gives the words of "Tap", icon A, then
            // the words of " now".
            String[] textArray = tmpText.split("\\{\\}");
            for (int i = 0; i < textArray.length; i++) {
                List<String> words = Arrays.asList(textArray[i].split("\\s+"));
                words.stream().forEach(x -> nodes.add(createTextLabel(x, textStyle)));
                if (tmpImages.size() > i) {
                    nodes.add(toImageView(tmpImages.get(i)));
                }
            }
        }
        VBox result = new VBox(5);
        FlowPane flowPane = createFlowPane();
        for (Node node : nodes) {
            // The token label itself is not added; it only ends the current row.
            if (node instanceof Label && "NEWLINE".equals(((Label) node).getText())) {
                result.getChildren().add(flowPane);
                flowPane = createFlowPane();
            } else {
                flowPane.getChildren().add(node);
            }
        }
        // The last row is always added, even when it is empty.
        result.getChildren().add(flowPane);
        return result;
    }

    private Label createTextLabel(String text, String className) {
        Label result = new Label(text);
        if (className != null) {
            result.getStyleClass().add(className);
        }
        return result;
    }

    private FlowPane createFlowPane() {
        FlowPane textFlow = new FlowPane();
        textFlow.setVgap(1);
        textFlow.setHgap(3);
        return textFlow;
    }

    /**
     * Each icon's view is scaled to a fixed height of 32.
     */
    private ImageView toImageView(ThemeIcon i) {
        ImageView imageView = i.getImageView();
        imageView.setFitHeight(32);
        return imageView;
    }
}
