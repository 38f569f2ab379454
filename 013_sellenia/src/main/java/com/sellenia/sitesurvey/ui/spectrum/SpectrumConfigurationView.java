/*
 * Lays out the analyzer configuration form, with a mode combo box above the channel range
 * selector, and opens it in a context dialog. Picking a mode writes it straight into the model,
 * whose listener updates the channel range model's enabled flag. viewEnablingCheck then copies
 * that flag onto the selector, so the two calls must stay in that order. Cancel only closes the
 * dialog, while OK first applies the model's configuration. A mode picked before Cancel stays in
 * the model.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class SpectrumConfigurationView {
    
    private static final int DIALOG_VGAP = 20;
    private static final int DIALOG_HGAP = 10;
    private static final Insets DIALOG_INSETS = new Insets(30, 10, 30, 21);
    
    private final SpectrumConfigurationModel model;
    private final SpectrumChannelRangeView view;
    
    private final GridPane layout;
    
    /**
     * Held per instance. The button actions read this field when clicked, so they act on the
     * dialog that holds them.
     */
    private ContextDialog<ContextDialogController> contextDialog;
    
    public SpectrumConfigurationView(SpectrumConfigurationModel model) {
        this.model = model;
        this.view = new SpectrumChannelRangeView(model.getChannelRangeModel());
        
        layout = new GridPane();
        layout.setPadding(DIALOG_INSETS);
        
        layout.setVgap(DIALOG_VGAP);
        layout.setHgap(DIALOG_HGAP);
        
        Label rangeLabel = new Label(Messages.getString("SpectrumConfigurationView.Range") + ":");
        ComboBox rangeCombo = new ComboBox();
        
        // The items are the enum constants, shown through their toString labels.
        for (SpectrumConfigurationMode rangeMode : SpectrumConfigurationMode.values()) {
            rangeCombo.getItems().add(rangeMode);
        }
        
        // The value is set before the action handler is installed, so the initial value is not
        // written back to the model.
        rangeCombo.setValue(model.modeProperty().getValue());
        viewEnablingCheck();
        
        rangeCombo.setOnAction(evt -> {
            this.model.modeProperty().set((SpectrumConfigurationMode) rangeCombo.getValue());
            viewEnablingCheck();
        });
        
        layout.add(rangeLabel, 0, 0);
        layout.add(rangeCombo, 1, 0);
        
        Label manualRangeLabel = new Label(Messages.getString("SpectrumConfigurationView.ManualRange") + ":");
        layout.add(manualRangeLabel, 0, 1);
        layout.add(this.view.getSlider(), 1, 1);
    }
    
    /**
     * The selector is not bound to the model's enabled flag, so this must run after each mode
     * change to keep the two in step.
     */
    public void viewEnablingCheck() {
        if (this.model.getChannelRangeModel().enabledProperty().get()) {
            this.view.enable(true);
        }
        else {
            this.view.enable(false);
        }
    }
    
    public GridPane getContent() {
        return layout;
    }
    
    /**
     * Builds the view on the calling thread, then creates and shows the dialog on the JavaFX
     * thread. The title's ${device} placeholder is filled with the vendor and model names.
     */
    public static void openAsDialog(WindowContext context, SpectrumConfigurationModel model) {
        
        String analyzerName = model.getAnalyzer().getInformation().getVendorName()
                + " " + model.getAnalyzer().getInformation().getModelName();
        
        SpectrumConfigurationView configView = new SpectrumConfigurationView(model);
        JavaFXUtil.runLaterInJfxThread(() -> {
            
            configView.contextDialog = new ContextDialog.ContextDialogBuilder(context)
                    .setContentNode(configView.getContent())
                    .setDialogTitle(Messages.getString("SpectrumConfigurationView.DialogTitle").replace("${device}", analyzerName))
                    .setLeftButtonAction(() -> {
                        configView.contextDialog.dispose();
                    })
                    .setLeftButtonText(Messages.getString("SpectrumConfigurationView.Cancel"))
                    .setRightButtonAction(() -> {
                        // The configuration is written to the manager before the dialog is
                        // disposed.
                        model.applyConfiguration();
                        configView.contextDialog.dispose();
                    })
                    .setRightButtonText(Messages.getString("SpectrumConfigurationView.Ok"))
                    .build();
            configView.contextDialog.show();
        });
    }
    
}
