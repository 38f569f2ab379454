/*
 * Builds the about page and hands it to a view. getFullText loads an HTML template resource, fills
 * its placeholders with localized labels, product data and fields from the current activation
 * info, and renders it. showAboutDialog then has the view create a fresh dialog and show that
 * text. Without activation info, the user fields read "-" and both expiration fields are empty.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.accesspoint.ActivationInfo;
import com.sellenia.accesspoint.ActivationKind;
import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.commons.string.StringUtils.EllipsizeMode;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.html.HtmlResourceHelper;
import com.sellenia.warranty.reader.Product;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Optional;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;

public class HelpAboutController {
    /**
     * Medium localized style in the default locale, used for both expiration dates.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
    private static final String SELLENIA_PRO = "Sellenia Pro";
    
    private final ActivationManager activationService;
    /**
     * Not final because the three-argument constructor replaces the default view.
     */
    private HelpAboutView aboutView;
    private final WindowContext parent;
    
    
    
    public HelpAboutController (WindowContext context, String aboutTitle, ActivationManager activationService) {
        // The delegated constructor first builds a default-titled view, and the next line replaces
        // it with one using the given title.
        this(context, activationService);
        aboutView = new DefaultHelpAboutView (aboutTitle);
    }
    
    
    
    public HelpAboutController (WindowContext parent, ActivationManager activationService) {
        this.parent = parent;
        this.aboutView = new DefaultHelpAboutView ();
        this.activationService = activationService;
    }
    
    
    
    public void showAboutDialog (Optional<Runnable> onHide) {
        
        // The text is rebuilt on every call, so activation changes appear the next time the dialog
        // opens.
        final String fullText = getFullText();
        
        aboutView.createDialog(parent);
        aboutView.show(fullText, onHide);
        
    }
    
    
    
    
    private String getFullText () {
        
        final Optional<ActivationInfo> info = activationService.getActivationInfo();
        // '$' is both the start and stop delimiter, so the template writes its placeholders as
        // $name$.
        final ST st = new ST (new STGroup('$', '$'), readTextFromResource("help_about"));
        st.add("label_licensed_to", Messages.getString("HelpAbout.LicensedTo"));
        st.add("label_name", Messages.getString("HelpAbout.Name"));
        st.add("label_company", Messages.getString("HelpAbout.Company"));
        st.add("label_device", Messages.getString("HelpAbout.Device"));
        st.add("label_license", Messages.getString("HelpAbout.LicenseKey"));
        st.add("label_license_expiration", Messages.getString("HelpAbout.LicenseExpirationDate"));
        st.add("label_support_expiration", Messages.getString("HelpAbout.SupportExpirationDate"));
        st.add("application_name", getProductName(info));
        st.add("version", getVersionNumber());
        st.add("copyright", ProductInformationUtil.INSTANCE.getCopyright());
        st.add("name", getName(info));
        st.add("company", getCompany(info));
        st.add("device", getDeviceName(info));
        st.add("license", getLicenseKey(info));
        
        // Missing info counts as NONE, which matches neither branch below, so both dates render
        // empty.
        final ActivationKind activationKind = info.map(i -> i.getKind()).orElse(ActivationKind.NONE);
        // A single expiration date serves both fields; the kind decides whether it appears as the
        // license or the support expiration, never both.
        final OffsetDateTime time = info.map (i -> i.getExpirationDate()).orElse(null);
        
        // For LICENSE_EXPIRES the date is formatted with no null check; LICENSE_MAY_EXPIRE shows
        // it only when a date is set, and otherwise the field is empty.
        if (activationKind == ActivationKind.LICENSE_EXPIRES || (activationKind == ActivationKind.LICENSE_MAY_EXPIRE && time != null)) {
            st.add("license_expiration", DATE_FORMAT.format(time));
        } else {
            st.add("license_expiration", "");
        }
        
        // Support kinds follow the same rule: SUPPORT_EXPIRES always formats the date, and
        // SUPPORT_MAY_EXPIRE formats it only when it is non-null.
        if (activationKind == ActivationKind.SUPPORT_EXPIRES || (activationKind == ActivationKind.SUPPORT_MAY_EXPIRE && time != null)) {
            st.add("support_expiration", DATE_FORMAT.format(time));
        } else {
            st.add("support_expiration", "");
        }
        
        st.add("patents", readPatents());
        
        return st.render();
    }
    
    
    
    private String getVersionNumber() {
        return Version.getInstance().getVersionNumber();
    }
    
    
    
    /**
     * Name, company and device are passed through ellipsize with this limit of 30; the license key
     * is not.
     */
    private static final int MAX_USER_INFO_LENGTH = 30;
    
    private String getName (Optional<ActivationInfo> info) {
        return StringUtils.ellipsize(
                info.map(i -> {
                    final StringBuilder builder = new StringBuilder();
                    if (i.getFirstName() != null) {
                        builder.append(i.getFirstName());
                    }
                    if (i.getLastName() != null) {
                        if (builder.length() != 0) {
                            builder.append(" ");
                        }
                        builder.append(i.getLastName());
                    }
                    return builder.toString();
                }).orElse("-"),
                MAX_USER_INFO_LENGTH,
                EllipsizeMode.START);
    }
    
    
    
    private String getCompany (Optional<ActivationInfo> info) {
        return StringUtils.ellipsize(
                info.map(i -> i.getCompanyName()).orElse("-"),
                MAX_USER_INFO_LENGTH,
                EllipsizeMode.START);
    }
    
    
    
    private String getDeviceName (Optional<ActivationInfo> info) {
        return StringUtils.ellipsize(
                info.map(i -> i.getDeviceName()).orElse("-"),
                MAX_USER_INFO_LENGTH,
                EllipsizeMode.START);
    }
    
    
    
    private String getLicenseKey (Optional<ActivationInfo> info) {
        // The license key is not ellipsized
        return info.map(i -> i.getLicenseKey()).orElse("-");
    }
    
    
    
    private String getProductName (Optional<ActivationInfo> info) {
        
        // Missing info yields "-", which matches neither product code and is returned unchanged.
        String s = info.map(i -> i.getProductCode()).orElse("-");
        
        // The pro code maps to the fixed label, and the standard code maps to that label with "
        // (Standard)" appended. Any other code is shown as it is.
        if (Product.SELLENIA_SITE_SURVEY_PRO.getValue().equals(s)) {
            return SELLENIA_PRO;
        } else if (Product.SELLENIA_SITE_SURVEY_STANDARD.getValue().equals(s)) {
            return SELLENIA_PRO + " (Standard)";
        } else {
            return s;
        }
    }
    
    
    
    private String readTextFromResource (String name) {
        // The resource is resolved relative to this class.
        return HtmlResourceHelper.getHtmlResource (name, getClass());
    }
    
    
    
    private String readPatents() {
        // Loaded again on every render, like the main template.
        return readTextFromResource("patents");
    }
    
}
