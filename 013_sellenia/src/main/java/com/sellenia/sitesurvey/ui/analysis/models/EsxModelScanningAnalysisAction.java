/*
 * Menu action titled "Scan analysis" that lets the user pick one or more esx files and opens the
 * scanning analysis tool on them. On each trigger all work goes to the supplied I/O executor. That
 * covers both the blocking file dialog and the tool's file processing, so neither runs on the
 * calling thread. A missing or empty selection opens nothing.
 */
package com.sellenia.sitesurvey.ui.analysis.models;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.project.SelleniaFilesUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.util.BaseAction;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EsxModelScanningAnalysisAction extends BaseAction {

    private WindowContext parent;
    private Executor ioOperationExecutor;

    public EsxModelScanningAnalysisAction(WindowContext parent, Executor ioOperationExecutor) {
        super("Scan analysis");
        this.parent = parent;
        this.ioOperationExecutor = ioOperationExecutor;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> openSelectedFile();
    }

    private void openSelectedFile() {
        // Everything below runs on the executor. That includes showOpenDialogBlocking and
        // EsxModelScanningAnalysisTool.setVisible, which reads every chosen file before posting
        // its window to the JavaFX thread.
        ioOperationExecutor.execute(() -> {
            try {
                FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(
                        FilePathsUtil.getDefaultProjectSavingPath().toString());

                fileChooser.titleProperty().set("Open one or multiple esx files");
                fileChooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);
                // Both the esx filter and accept-all are offered, so files with other extensions
                // can be chosen as well.
                fileChooser.setAcceptAllFileFilterUsed(true);
                fileChooser.setMultiSelectionEnabled(true);

                Optional<List<File>> fileChooseResult = fileChooser.showOpenDialogBlocking(parent);
                // Both checks are needed: an absent result and an empty list each skip the tool,
                // so it never starts with zero files.
                if (fileChooseResult.isPresent() && !fileChooseResult.get().isEmpty()) {
                    new EsxModelScanningAnalysisTool(fileChooseResult.get()).setVisible();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }


}
