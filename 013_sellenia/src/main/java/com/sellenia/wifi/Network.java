/*
 * Wraps an optional SSID, absent for the UNKNOWN network, and gives a display string that falls
 * back to a localized unknown label. Ordering collates those display strings in the default
 * locale, while equality and hashing use the Optional itself.
 */
package com.sellenia.wifi;

import com.sellenia.locale.Messages;

import java.text.Collator;
import java.util.Optional;

public class Network implements Comparable<Network> {
  public static final Network UNKNOWN = new Network();

  private static final Collator COLLATOR = Collator.getInstance();
  private static final String UNKNOWN_STR = Messages.getString("Network.unknown"); // $NON-NLS-1$

  private final Optional<String> ssid;

  public static Network parse(final String s) {
    return new Network(s);
  }

  public Network() {
    this.ssid=Optional.empty();
  }

  public Network(final String ssid) {
    this.ssid=Optional.ofNullable(ssid);
  }

  public String getSsid() {
    return ssid.orElseGet(()->"");
  }

  @Override
  public int compareTo(final Network rhs) {
    return COLLATOR.compare(toString(), rhs.toString());
  }

  @Override
  public int hashCode() {
    return ssid.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    } else if (!obj.getClass().equals(getClass())) {
      return false;
    } else {
      final Network that = (Network) obj;
      return that.ssid.equals(ssid);
    }
  }

  @Override
  public String toString() {
    // An absent SSID and an empty one both show as the unknown label, so they sort together in
    // compareTo even though equals tells them apart.
    if (!isKnown() || ssid.get().isEmpty())
      return UNKNOWN_STR;
    else
      return ssid.get();
  }

  public boolean isKnown() {
    return ssid.isPresent();
  }
}
