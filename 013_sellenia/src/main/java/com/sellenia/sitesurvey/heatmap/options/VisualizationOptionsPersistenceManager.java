/*
 * Keeps the association-mode option in the application preferences as a small XML document.
 * start() first reads any stored document and applies it to the association-mode model. It then
 * subscribes so that each later change rewrites the whole document. load and store skip work when
 * the preferences return a null or placeholder stream. They swallow I/O and XML errors, so a
 * failure leaves options unchanged or unsaved instead of throwing.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.EmptyInputStream;
import com.sellenia.commons.io.EmptyOutputStream;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.xml.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class VisualizationOptionsPersistenceManager {

    private static final Logger LOG = Logger.getLogger(VisualizationOptionsPersistenceManager.class);

    private final ApplicationPreferences applicationPreferences;
    final VisualizationOptionsModel visualizationOptionsModel;

    public VisualizationOptionsPersistenceManager(VisualizationOptionsModel visualizationOptionsModel, ApplicationPreferences applicationPreferences) {
        this.visualizationOptionsModel = visualizationOptionsModel;
        this.applicationPreferences = applicationPreferences;
    }

    public void start(){
        
        // Loading runs before the listener is attached. If applying the stored value fires an
        // update, that update therefore cannot immediately write the same data back.
        load(new ReadOperation() {
            @Override
            public void withRootElement(Element e) {
                
                new AssociationModePersistence(visualizationOptionsModel.
                        getAssociationModeModel()).load(e);
            }
        });
        
        UpdateListener o = new UpdateListener() {
            @Override
            public void stateUpdated() {
                store();
            }
        };
        visualizationOptionsModel.getAssociationModeModel().addUpdateListener(o);
        
    }
    
    /**
     * Writes a root "options" element with one child produced by AssociationModePersistence from
     * the current model value, replacing whatever was stored.
     */
    void store() {
        OutputStream out = applicationPreferences.getVisualizationOptions().openOutputStream();
        // A null or placeholder stream means there is nowhere to write, so nothing is built or
        // written.
        if (out == null || out.equals(EmptyOutputStream.INSTANCE)) {
            return;
        }
        // Not assigning any namespace for this one.
        Element root = new Element("options");

        Element associationLimitElement = new AssociationModePersistence(
                visualizationOptionsModel.
                        getAssociationModeModel()).create();
        root.appendChild(associationLimitElement);

        try {
            XmlUtil.write(out, root);
        } catch (IOException e) {
            // failures are ignored, the options are simply not stored
        } finally {
            // Runs on success and failure alike, so the stream is closed even when the write
            // throws.
            IOUtils.closeIgnoringException(out);
        }
    }

    /**
     * Opens the stored document, parses it, and passes the root element to the callback. Checked
     * XML and I/O errors from reading are swallowed, but an unchecked exception thrown by the
     * callback propagates after the stream is closed.
     */
    private void load(ReadOperation operation) {
        InputStream in = applicationPreferences.getVisualizationOptions().openInputStream();
        // A null or placeholder stream means nothing was stored yet, so the callback is never
        // invoked and the model keeps its current value.
        if (in == null || in.equals(EmptyInputStream.INSTANCE)) {
            return;
        }
        try {
            operation.withRootElement(XmlUtil.read(in));
        } catch (ValidityException e) {
            // failures are ignored, the options keep their current values
        } catch (ParsingException e) {
            // failures are ignored, the options keep their current values
        } catch (IOException e) {
            // failures are ignored, the options keep their current values
        } finally {
            IOUtils.closeIgnoringException(in);
        }
    }

    /**
     * Callback that lets load handle opening, parsing and closing the stream while the caller
     * decides what to do with the parsed root.
     */
    interface ReadOperation {
        void withRootElement(Element e);
    }
    
}
