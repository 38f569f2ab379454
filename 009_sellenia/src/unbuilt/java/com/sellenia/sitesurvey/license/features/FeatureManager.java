package com.sellenia.sitesurvey.license.features;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.support.LicenseDigestChecker;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.warranty.reader.Product;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javafx.scene.control.Alert.AlertType;

/**
 * Service that provides means to differentiate between Pro, Demo and Connect
 * licenses.
 * It manages different functionality according to enabled/disabled features and
 * notifies listeners when the edition changes.
 */
public class FeatureManager
{
  /**
   * Created on the first getInstance call; the constructor is private.
   */
  private static FeatureManager INSTANCE;

  public static FeatureManager getInstance()
  {
    if (null == INSTANCE)
      INSTANCE = new FeatureManager();
    return INSTANCE;
  }

  public enum Feature
  {
    AUTOMATIC_PLANNING("Automatic Planning"),
    SURVEY_TOOL("Survey Tool"),
    EXTERNAL_ADAPTERS("External Adapters"),
    ADD_CUSTOM_MAP("Adding custom map"),
    OPEN_LOCAL_PROJECT("Project opening"),
    MERGE_PROJECTS("Project merging"),
    SAVE_PROJECTS("Project saving"),
    SIDEKICK_EXPORT_IMPORT("Sidekick Export/Import"),
    CLOUD_EXPORT_IMPORT("Cloud Export/Import"),
    PROJECT_SHARING("Project sharing"),
    CISCO_EXPORT_IMPORT("Cisco Export/Import");

    private final String featureString;

    Feature(String featureString)
    {
      this.featureString = featureString;
    }

    public String describe()
    {
      return featureString;
    }
  }

  public enum FeatureEdition
  {
    NONE(""),
    PARTNER_DEMO("Partner Demo"),
    PRO("Professional"),
    CONNECT("Professional with Connect");

    private final String edition;

    FeatureEdition(String edition)
    {
      this.edition = edition;
    }

    public String describe()
    {
      return edition;
    }
  }

  /**
   * Removed from every edition except CONNECT, before the cloud override is applied.
   */
  private static final Set<Feature> CONNECT_FEATURES = Set.of(
      Feature.CLOUD_EXPORT_IMPORT,
      Feature.PROJECT_SHARING
  );

  private final Set<Feature> enabledFeatures = new HashSet<>();
  private final com.sellenia.commons.event.UpdateSupport editionChangedEvent =
      new com.sellenia.commons.event.UpdateSupport();
  private final LicenseDigestChecker demoHelper = new LicenseDigestChecker();
  private FeatureEdition edition = FeatureEdition.NONE;

  private WindowContext parent;

  private FeatureManager()
  {}

  /**
   * For UI alerts to control.
   */
  public void registerParent(WindowContext parent)
  {
    // Until a parent is registered, disabled-feature warnings are skipped, but checks still report
    // the feature as disabled.
    this.parent = parent;
  }

  /**
   * @param productName to check for feature set
   * @return current edition that the app is running with
   */
  public FeatureEdition setEdition(String productName)
  {
    return setEdition(productName, null);
  }

  /**
   * @param productName      from the license file
   * @param cloudStorageFlag cloud storage status override, or {@code null}
   * @return current edition that the app is running with
   */
  public FeatureEdition setEdition(String productName, Boolean cloudStorageFlag)
  {
    // The order matters. Start from all features, strip Connect-only ones, apply the cloud
    // override, then apply the demo or NONE restrictions last. For example, PRO with no flag loses
    // CLOUD_EXPORT_IMPORT and PROJECT_SHARING. PRO with flag true regains CLOUD_EXPORT_IMPORT.
    // CONNECT with false loses only CLOUD_EXPORT_IMPORT. For NONE, the final clear discards
    // whatever the override added.
    edition = getCurrentEdition(productName);

    resetFeatures();
    if (!isConnectEdition())
      enabledFeatures.removeAll(CONNECT_FEATURES);
    overrideCloudStorageCheck(cloudStorageFlag);

    if (isDemoEdition())
      enabledFeatures.removeAll(demoHelper.getFeatures());
    else if (FeatureEdition.NONE.equals(edition))
      enabledFeatures.clear();

    // Listeners are notified on every call, even when the edition is unchanged.
    editionChangedEvent.stateUpdated();
    return edition;
  }

  private void overrideCloudStorageCheck(final Boolean cloudStorageFlag)
  {
    // A null flag keeps the edition's default, and the demo edition ignores the flag entirely.
    if (cloudStorageFlag != null && !isDemoEdition())
    {
      if (cloudStorageFlag)
      {
        enabledFeatures.add(Feature.CLOUD_EXPORT_IMPORT);
      }
      else
      {
        enabledFeatures.remove(Feature.CLOUD_EXPORT_IMPORT);
      }
    }
  }

  private void resetFeatures()
  {
    enabledFeatures.clear();
    // Every constant is enabled by default, so a newly added Feature is on for Pro unless removed
    // below.
    enabledFeatures.addAll(Arrays.asList(Feature.values()));
  }

  private FeatureEdition getCurrentEdition(String productName)
  {
    // Any product name not matched below yields NONE, which disables all features.
    Product product = Product.fromString(productName);
    if (Product.SELLENIA_CONNECT.equals(product))
      return FeatureEdition.CONNECT;
    // Two product names both map to PRO.
    if (Product.SELLENIA_PRO.equals(product)
        || Product.SELLENIA_SITE_SURVEY_PRO.equals(product))
      return FeatureEdition.PRO;
    if (Product.SELLENIA_PARTNER_DEMO.equals(product))
      return FeatureEdition.PARTNER_DEMO;
    return FeatureEdition.NONE;
  }

  public void addEditionChangedListener(UpdateListener listener)
  {
    editionChangedEvent.addUpdateListener(listener);
  }

  /**
   * True only when the license named no recognised product.
   */
  public boolean isDisabled()
  {
    return FeatureEdition.NONE == edition;
  }

  public boolean isEnabled(Feature feature)
  {
    return enabledFeatures.contains(feature);
  }

  public boolean isDisabled(Feature feature)
  {
    return !isEnabled(feature);
  }

  /**
   * Shows a warning dialog if the requested feature is disabled.
   *
   * @param feature requested
   * @return {@code true} if the feature is disabled
   */
  public boolean isDisabledWithWarning(Feature feature)
  {
    // The warning is shown only when the feature is disabled.
    boolean isDisabled = isDisabled(feature);
    if (isDisabled)
      warnFeatureDisabled(feature);
    return isDisabled;
  }

  public boolean isDemoEdition()
  {
    return FeatureEdition.PARTNER_DEMO.equals(edition);
  }

  public boolean isConnectEdition()
  {
    return FeatureEdition.CONNECT.equals(edition);
  }

  public boolean isProEdition()
  {
    return FeatureEdition.PRO.equals(edition);
  }

  /**
   * @param file to verify against used demo candidate list
   * @return {@code true} if file is acceptable with used demo
   */
  public boolean isDemoProjectFile(File file)
  {
    return demoHelper.isKnownFile(file);
  }

  /**
   * @param files to verify against unacceptable files list
   * @return {@code true} if there are some non acceptable files
   */
  public boolean containsNonDemoMapImages(Collection<File> files)
  {
    return demoHelper.hasUnknownFile(files);
  }

  public String describeEdition()
  {
    Version version = Version.getInstance();
    // Commit info is appended only for alpha or beta release builds, never for development builds.
    if (!version.isDevelopmentVersion()
        && (version.isAlphaVersion() || version.isBetaVersion()))
      return String.format("%s %s %s - %s",
          ProductConfig.INSTANCE.getApplicationName(), version.getVersionNumber(),
          edition.describe(), version.getCommitInfo());
    return String.format("%s %s %s",
        ProductConfig.INSTANCE.getApplicationName(), version.getVersionNumber(),
        edition.describe());
  }

  public void warnFeatureDisabled(Feature disabledFeature)
  {
    if (parent != null)
    {
      String msg =
          String.format("%s is disabled", disabledFeature.describe());
      ContextAlert alert =
          AlertUtil.createAlert(AlertType.WARNING, Optional.of(msg), msg);
      parent.showAlert(alert);
    }
  }
}
