package com.sellenia.sitesurvey.ui.help;

import com.sellenia.sitesurvey.version.Version;
import com.sellenia.support.ActivationDetails;
import com.sellenia.support.ActivationService;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.html.HtmlResourceHelper;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXStyle.Theme;
import com.sellenia.warranty.reader.Product;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Optional;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;

public class HelpAboutController {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
    private static final String SELLENIA_AI_PRO = "Wavecrest AI Pro";
    private static final String SELLENIA_PRO = "Wavecrest Pro";

    private final ActivationService activationService;
    private HelpAboutView aboutView;
    private final WindowContext parent;

    private static final int MAX_USER_INFO_LENGTH = 30;
    
    /**
     * Constructor with the title as a parameter.
     *
     * @param title is the about dialog title name.
     */
    public HelpAboutController(WindowContext parent, String title, ActivationService activationService) {
        this(parent, activationService);
        this.aboutView = new DefaultHelpAboutView(title);
    }

    /**
     * Default constructor without explicitly setting the about title.
     */
    public HelpAboutController(WindowContext parent, ActivationService activationService) {
        this.parent = parent;
        this.aboutView = new DefaultHelpAboutView();
        this.activationService = activationService;
    }

    public void showAboutDialog(Optional<Runnable> onHide) {
        String fullText = getFullText();
        // The dialog is rebuilt on each call, so a dialog disposed by an earlier hide is never
        // reused.
        aboutView.createDialog(parent);
        aboutView.show(fullText, onHide);
    }

    private String getFullText() {
        Optional<ActivationDetails> details = activationService.getActivationDetails();
        String template = JavaFXStyle.getCurrentTheme() == Theme.DARK //
                ? readTextFromResource("help_about_dark")
                : readTextFromResource("help_about_white");
        // Using '$' as both delimiters means placeholders in the HTML are written as $name$, so
        // the angle brackets of the markup are not read as template syntax.
        ST st = new ST(new STGroup('$', '$'), template);
        st.add("application_name", getProductName(details));
        st.add("version", getVersionNumber());
        st.add("copyright", ProductConfig.INSTANCE.getCopyright());
        st.add("patents", readPatents());
        return st.render();
    }

    private String getVersionNumber() {
        return Version.getInstance().getVersionNumber();
    }

    private String getProductName(Optional<ActivationDetails> details) {
        // With no activation details the name is "-". A Pro activation shows as the AI Pro
        // constant, and a Standard one as the Pro constant with " (Standard)" appended. Any other
        // value passes through unchanged.
        String productName = details.map(activation -> activation.getProductName()).orElse("-");
        if (Product.SELLENIA_SITE_SURVEY_PRO.getValue().equals(productName)) {
            return SELLENIA_AI_PRO;
        } else if (Product.SELLENIA_SITE_SURVEY_STANDARD.getValue().equals(productName)) {
            return SELLENIA_PRO + " (Standard)";
        } else {
            return productName;
        }
    }

    private String readTextFromResource(String name) {
        // Looks up the named HTML resource through HtmlResourceHelper, passing this class as the
        // lookup anchor.
        return HtmlResourceHelper.getHtmlResource(name, getClass());
    }

    private String readPatents() {
        return readTextFromResource("patents");
    }
}
