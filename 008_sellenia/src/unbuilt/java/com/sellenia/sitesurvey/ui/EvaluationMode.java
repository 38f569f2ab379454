/*
 * Holds evaluation-mode helpers: a fixed set of SHA-1 digests used to recognise evaluation map
 * data, and informational dialogs telling the user a feature is disabled or has timed out. The
 * dialogs read an HTML template resource and fill it with the feature name and a mail link to the
 * default brand's sales address. They then show it in an information message box.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.ui.html.HtmlResourceHelper;
import com.sellenia.ui.util.HtmlViewerController;
import com.sellenia.ui.util.JComponents;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class EvaluationMode {

    /**
     * Built once during class initialisation; a malformed hex literal would throw a
     * RuntimeException there and the class would fail to load.
     */
    private static final Set<ByteData> EVALUATION_MAP_HASHES = createEvaluationMapHashes();
    public static final EvaluationMode INSTANCE = new EvaluationMode();

    protected EvaluationMode() {
    }

    private static Set<ByteData> createEvaluationMapHashes() {
        Set<ByteData> result = new HashSet<ByteData>();
        try {
            result.add(ByteData.create(Hex.decodeHex("b067a15f53306ff59ccb3d3ef3a3ed920cd23d81".toCharArray())));
            result.add(ByteData.create(Hex.decodeHex("5ce26a3eb802329e3ff1b6031cf723270805895c".toCharArray())));
            result.add(ByteData.create(Hex.decodeHex("a80aeb67816866b6f166a4164d9285c407398b38".toCharArray())));
            return result;
        }
        catch (DecoderException e) {
            throw new RuntimeException(e);
        }
    }

    private static String readHtmlTextFromResource(String resourceName) {
        return HtmlResourceHelper.getHtmlResource(resourceName, EvaluationMode.class);
    }

    /**
     * @param name
     *            Name of the feature
     */
    public static void openDisabledFeatureDialog(String name) {
        // A new JFrame is created here only to serve as the dialog's parent.
        openDisabledFeatureDialog(new JFrame(), name);
    }

    /**
     * @param frame
     *            Parent frame to use for dialog.
     * @param name
     *            Name of the feature
     */
    public static void openDisabledFeatureDialog(JFrame frame, String name) {
        String messageTemplate = readHtmlTextFromResource("eval_disabled_feature_info");
        displayDialog(frame, name, messageTemplate);
    }

    /**
     * @param name
     *            Name of the feature
     */
    public static void openTimedoutFeatureDialog(String name) {
        String messageTemplate = readHtmlTextFromResource("eval_timedout_feature_info");
        displayDialog(new JFrame(), name, messageTemplate);
    }

    private static void displayDialog(JFrame frame, String name, String messageTemplate) {
        // In the template, {0} receives the feature name and {1} the mail link; MessageFormat also
        // treats single quotes in the template as quoting characters.
        String message = MessageFormat.format(messageTemplate, name, HtmlViewerController
                .createMailLink(Brand.getDefaultBrand().getSalesEmailAddress()));
        // The title comes from the message bundle, not from the HTML template.
        String title = Messages.getString("EvaluationMode.EvaluationModeWindowTitle");
        JOptionPane.showMessageDialog(frame, JComponents.createHtmlViewer(message), title,
                JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Checks whether the SHA-1 of the stream's content matches one of the known evaluation maps.
     */
    public static boolean isEvaluationMapData(InputStream in) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The whole stream is read into memory before hashing; a read failure makes the method
            // return false instead of throwing.
            sha1.update(IOUtils.readToByteArray(in));
            return EVALUATION_MAP_HASHES.contains(ByteData.create(sha1.digest()));
        }
        catch (NoSuchAlgorithmException e) {
            // A runtime without SHA-1 also yields false, so data is then never treated as an
            // evaluation map.
            return false;
        }
        catch (IOException e) {
            return false;
        }
    }

}
