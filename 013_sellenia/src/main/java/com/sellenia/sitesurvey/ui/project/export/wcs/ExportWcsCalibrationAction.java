/*
 * A Swing action that asks for a target file and writes the calibration export there on a
 * background thread. actionPerformed runs only while the access point source is non-empty. It
 * shows a blocking save dialog and gives up silently on cancel or on an existing file that cannot
 * be written. It then adjusts the file for the zip extension and starts a SwingWorker. The
 * worker's done step closes the progress task, then either calls the listener registered through
 * onExported or handles the failure.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.export.wcs.calibration.CiscoWcsCalibrationExportService;
import com.sellenia.sitesurvey.project.export.wcs.calibration.WcsAccessPointSource;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportWcsCalibrationAction extends AbstractAction {
    
    /**
     * Used both for the chooser's filter and for FileUtils.checkExtension.
     */
    private static final String ZIP = "zip";
    private static final long serialVersionUID = 1L;
    
    final WindowContext parent;
    final CiscoWcsCalibrationExportService service;
    final TaskService taskService;
    
    /**
     * Holds one listener. onExported replaces any earlier one, and null means no callback.
     */
    UpdateListener listener;
    private final WcsAccessPointSource wcsAccessPointSource;
    
    public ExportWcsCalibrationAction(WindowContext parent,
                                      CiscoWcsCalibrationExportService service,
                                      TaskService taskService,
                                      WcsAccessPointSource wcsAccessPointSource) {
        this.parent = parent;
        this.service = service;
        this.taskService = taskService;
        this.wcsAccessPointSource = wcsAccessPointSource;
    }
    
    /**
     * Recomputed from the current access point list on every call instead of the flag stored by
     * AbstractAction.
     */
    @Override
    public boolean isEnabled() {
        return !wcsAccessPointSource.getAccessPoints().isEmpty();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The guard matters because callers such as FileExportWcsCalibrationAction call
        // actionPerformed directly, bypassing any button state. The event is never read, so null
        // is accepted.
        if (!isEnabled()) {
            return;
        }
        
        FileChooser chooser = FileChooserFactory.INSTANCE.createFileChooser(null);
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter(Messages.getString(
                "ExportWcsCalibrationAction.ZipFileTypeDescription"),ZIP));
        Optional<List<File>> selectedOrNullFiles = chooser.showSaveDialogBlocking(parent);
        // An empty Optional or an empty list means the user cancelled.
        if (!selectedOrNullFiles.isPresent() || selectedOrNullFiles.get().isEmpty()) {
            return;
        }
        
        // Multi-selection is off, so only the first file counts.
        File file = selectedOrNullFiles.get().get(0);
        // An existing read-only file ends the action with no message. A file that does not exist
        // yet passes.
        if (file.exists() && !file.canWrite()) {
            return;
        }
    
        file = FileUtils.checkExtension(file, ZIP);
        export(file);
    }
    
    private void export(File file) {
        new WcsCalibrationExportTask(file).execute();
    }

    public void onExported(UpdateListener listener) {
        this.listener = listener;
    }
    
    class WcsCalibrationExportTask extends SwingWorker<Void, Void> {
        
        private File file;
        private final Task task;
        
        public WcsCalibrationExportTask(File file) {
            this.file = file;
            // The progress task starts when the worker is constructed, before execute is called.
            task = taskService.start(this, Messages.getString("ExportWcsCalibrationAction.ProgressDialogTitle"));
        }
    
        @Override
        protected Void doInBackground() throws Exception {
            // Runs off the event thread. Any exception thrown here reaches done through get().
            service.exportToStream(new FileOutputStream(file));
            return null;
        }
        
        @Override
        protected void done() {
            // Completed first, so the progress display closes on both success and failure.
            task.complete();
            
            try {
                get();
                if (listener != null) {
                    listener.stateUpdated();
                }
            } catch (ExecutionException e) {
                processExecutionException(e);
            } catch (InterruptedException ignored) {
            }
        }
        
        /**
         * An IllegalArgumentException from the export shows an error dialog. Any other cause is
         * rethrown as IllegalStateException on the event thread.
         */
        private void processExecutionException(ExecutionException e) {
            if (e.getCause() instanceof IllegalArgumentException) {
                String title = Messages.getString("ExportWcsCalibrationAction.ExportFailedToTitle");
                String message = Messages.getString("ExportWcsCalibrationAction.ExportFailedToMessage");
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            throw new IllegalStateException(e);
        }
    }
}
