/*
 * Models a network's security mechanism as one shared instance per Mechanism constant, plus an
 * unknown instance supplied by UnknownSecurity. Parsing accepts either the internal constant name
 * or the localized display name, ignoring case, and falls back to the unknown instance when
 * nothing matches. Equality compares the mechanism and the exact class.
 */
package com.sellenia.wifi;

import com.sellenia.locale.Messages;

public class Security {
  private final Mechanism mechanism;

  private enum Mechanism {
    /**
     * Display names come from the localized message bundle when the enum is initialized, so
     * parseLocalized matches against the language loaded at that time.
     */
    NONE(Messages.getString("Security.openName")), //$NON-NLS-1$
    WEP(Messages.getString("Security.wepName")), //$NON-NLS-1$
    WPA(Messages.getString("Security.wpaName")), //$NON-NLS-1$
    WPA2(Messages.getString("Security.wpa2Name")), //$NON-NLS-1$
    WPA3(Messages.getString("Security.wpa3Name"));  //$NON-NLS-1$

    private String displayName;

    private Mechanism(String displayName) {
      this.displayName = displayName;
    }

    public String getDisplayName() {
      return displayName;
    }
  };

  private static final Security NONE = new Security(Mechanism.NONE);
  private static final Security WEP = new Security(Mechanism.WEP);
  private static final Security WPA = new Security(Mechanism.WPA);
  private static final Security WPA2 = new Security(Mechanism.WPA2);
  private static final Security WPA3 = new Security(Mechanism.WPA3);
  /**
   * Search order for both parse methods; the first case-insensitive match wins.
   */
  private static final Security[] ALL = new Security[] {
      NONE, WEP, WPA, WPA2, WPA3 };

  public static Security unknown() {
    return UnknownSecurity.INSTANCE;
  }

  public static Security none() {
    return NONE;
  }

  public static Security wep() {
    return WEP;
  }

  public static Security wpa() {
    return WPA;
  }

  public static Security wpa2() {
    return WPA2;
  }

  public static Security wpa3() {
    return WPA3;
  }

  public boolean isKnown() {
    return true;
  }

  
  @Override
  public String toString() {
    return "Security: " + mechanism;
  }

  /**
   * Protected so only this class and subclasses create instances; the public factories return the
   * shared constants.
   */
  protected Security(Mechanism mechanism) {
    this.mechanism = mechanism;
  }

  public String getDisplayString() {
    return mechanism.getDisplayName();
  }

  public String getInternalName() {
    return mechanism.name();
  }

  public static Security parse(String internalName) {
    for (Security candidate : ALL) {
      // Case-insensitive on the constant name, so wpa2 and WPA2 both give the WPA2 instance; null
      // never matches and returns the unknown instance.
      if (candidate.mechanism.name().equalsIgnoreCase(internalName)) {
        return candidate;
      }
    }
    return unknown();
  }

  public static Security parseLocalized(String displayName) {
    for (Security candidate : ALL) {
      if (candidate.mechanism.getDisplayName().equalsIgnoreCase(displayName)) {
        return candidate;
      }
    }
    return unknown();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mechanism == null) ? 0 : mechanism.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Security other = (Security) obj;
    if (mechanism != other.mechanism)
      return false;
    return true;
  }
}
