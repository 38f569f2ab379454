/*
 * Turns one free-text search string into a single Specification over radios. Null or empty text
 * matches everything, and "my" or "other" yields an ownership test alone. Any other text collects
 * every field test that applies into an OrSpecification, so a radio passes if any one of them
 * matches. Note, SSID, broadcasted-name, vendor-name, vendor-model, tag and color tests are always
 * added. BSSID, Meru Ethernet, band, security and disabled tests are added only when the text
 * parses as the matching kind.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.OrSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.ui.radio.RadioWlanBandState;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

public class RadioSearchFilter {

	/**
	 * Accepts colon-separated groups of one or two characters, each a hex digit or "?", with an
	 * optional leading and trailing colon. For example "00:1?:a" and "ab" pass, but "abc" fails
	 * because a group holds at most two characters. Short hex-like words such as "ad" also count.
	 */
	private static final Pattern macPattern = Pattern.compile(":?((\\p{XDigit}|\\?)|(\\p{XDigit}|\\?)(\\p{XDigit}|\\?))(:((\\p{XDigit}|\\?)|(\\p{XDigit}|\\?)(\\p{XDigit}|\\?)))*:?");


	@SuppressWarnings("unchecked")
	public Specification<Radio> buildSpecification(String searchText) {
		// Whitespace-only text is not empty, so it skips this shortcut and goes through the full
		// build.
		if (searchText == null || searchText.length() == 0) {
			return FixedBooleanSpecification.alwaysMatch();
		} else {
			// These can't be combined with the rest.
			Specification<Radio> exclusiveSpec = ownershipSpecification(searchText);
			// A non-null ownership spec is returned at once, so "my" is never also searched as an
			// SSID, note or name.
			if (exclusiveSpec != null) {
				return exclusiveSpec;
			}

			// Optional tests return null when the text does not fit them and are left out; the
			// others are added unconditionally.
			List<Specification<Radio>> list = new ArrayList<>();

			Specification<Radio> bssIdSpecification = bssIdSpecification(searchText);
			if (bssIdSpecification != null) {
				list.add(bssIdSpecification);
			}

			// Null only when the text equals the disabled keyword (case-insensitive, untrimmed),
			// so that keyword does not also hit map names containing it.
			Specification<Radio> mapNameSpecification = mapNameSpecification(searchText);
			if (mapNameSpecification != null) {
				list.add(mapNameSpecification);
			}
			list.add(noteSpecification(searchText));
			list.add(generalTextSpecification(searchText));
			Specification<Radio> bandSpecification = bandSpecification(searchText);
			if (bandSpecification != null) {
				list.add(bandSpecification);
			}
			Specification<Radio> disabledSpecification = disabledSpecification(searchText);
			if (disabledSpecification != null) {
				list.add(disabledSpecification);
			}

			Specification<Radio> securitySpecification = securitySpecification(searchText);
			if (securitySpecification != null) {
				list.add(securitySpecification);
			}

			list.add(broadcastedNameSpecification(searchText));
			list.add(vendorNameSpecification(searchText));

			Specification<Radio> meruEthernetSpecification = meruEthernetSpecification(searchText);
			if (meruEthernetSpecification != null) {
				list.add(meruEthernetSpecification);
			}
			list.add(vendorModelSpecification(searchText));
			// Lower-cased here because tagSpecification compares the text as-is against
			// lower-cased tag keys and values.
			list.add(tagSpecification(searchText.toLowerCase()));
			list.add(colorSpecification(searchText));

			return new OrSpecification<>(list);
		}
	}

	/**
	 * Translates the access point's color code through AP_COLORCODES_TO_COLOR_NAMES and matches
	 * when that name starts with the text, ignoring case. A radio with no owner or no color fails.
	 */
	private Specification<Radio> colorSpecification(String searchText) {
		return object -> {
			Radio radio = object;
			AccessPoint ap = radio.getOwner();
			if (ap != null) {
				Optional<String> color = ap.getColor();
				if (color.isPresent()) {
					String colorName = AccessPoint.AP_COLORCODES_TO_COLOR_NAMES.get(color.get());
					return colorName.toLowerCase().startsWith(searchText.toLowerCase());
				}
			}
			return false;
		};
	}

	/**
	 * Expects already lower-cased text, and returns true on the first tag whose key or value
	 * contains it. An owner without tags falls through to false.
	 */
	private Specification<Radio> tagSpecification(String searchText) {
		return object -> {
			Radio radio = object;
			AccessPoint ap = radio.getOwner();
			if (ap != null) {
				for (EntityTag tag : ap.getTags()) {
					if (tag.getKey().getKey().toLowerCase().contains(searchText)) {
						return true;
					}
					if (tag.getValue().toLowerCase().contains(searchText)) {
						return true;
					}
				}
			}
			return false;
		};
	}

	/**
	 * Matches when the model's describe() text contains the search text, ignoring case. A missing
	 * owner or missing model gives false.
	 */
	private Specification<Radio> vendorModelSpecification(String searchText) {
		return object -> {
			Radio radio = object;
			AccessPoint ap = radio.getOwner();
			if (ap != null) {
				Optional<AccessPointVendorModel> vendorModel = ap.getApVendorModel();
				if (vendorModel.isPresent()) {
					String modelName = vendorModel.get().describe();
					return modelName.toLowerCase().contains(searchText.toLowerCase());
				}
			}
			return false;
		};
	}

	/**
	 * Gated by the same isMacAddress check as bssIdSpecification, so both address tests are added
	 * together or not at all.
	 */
	private Specification<Radio> meruEthernetSpecification(String searchText) {
		if (isMacAddress(searchText)) {
			return new MeruEthernetMacSpecification(this, searchText);
		}
		return null;
	}

	private Specification<Radio> vendorNameSpecification(String searchText) {
		return new VendorNameSpecification(this, searchText);
	}

	private Specification<Radio> broadcastedNameSpecification(String searchText) {
		return new BroadcastedNameSpecification(this, searchText);
	}

	/**
	 * Only a Security parsed from the localized text that reports isKnown becomes a test;
	 * otherwise no security test is added.
	 */
	private Specification<Radio> securitySpecification(String searchText) {
		Security security = Security.parseLocalized(searchText);
		if (security.isKnown()) {
			return new SecuritySpecification(security);
		}
		return null;
	}

	/**
	 * Text that WlanBand cannot parse adds no band test.
	 */
	private Specification<Radio> bandSpecification(String searchText) {
		Optional<WlanBand> anyMatchingWlanBand = WlanBand.fromStringOptional(searchText);
		if (!anyMatchingWlanBand.isPresent()) {
			return null;
		}
		return new WlanBandSpecification(anyMatchingWlanBand.get());
	}

	/**
	 * Lower-cases and trims before comparing, unlike mapNameSpecification, so the keyword with
	 * surrounding spaces still adds the disabled test.
	 */
	private Specification<Radio> disabledSpecification(String searchText) {
		if (!searchText.toLowerCase().trim().equals(RadioWlanBandState.getDisabledName().toLowerCase())) {
			return null;
		}
		return new DisabledRadioSpecification();
	}

	private Specification<Radio> noteSpecification(String searchText) {
		return new NoteSpecification(searchText);
	}

	/**
	 * After lower-casing and trimming, " My " gives mine=true and "OTHER" gives mine=false; any
	 * other text returns null.
	 */
	private Specification<Radio> ownershipSpecification(String searchText) {
		String trimmedSearchText = searchText.toLowerCase().trim();
		if (trimmedSearchText.equals("my") || trimmedSearchText.equals("other")) {
			return new OwnershipSpecification(this, trimmedSearchText.equals("my"));
		}
		return null;
	}

	private Specification<Radio> mapNameSpecification(String searchText) {
		if (searchText.toLowerCase().equals(RadioWlanBandState.getDisabledName().toLowerCase())) {
			return null;
		}
		return new MapNameSpecification(searchText);
	}

	private Specification<Radio> generalTextSpecification(String searchText) {
		return new SsidSpecification(searchText);
	}

	/**
	 * Protected, as is isMacAddress, so a subclass can change how MAC-like text is detected or
	 * matched.
	 */
	protected Specification<Radio> bssIdSpecification(String searchText) {
		if (isMacAddress(searchText)) {
			return new BssIdSpecification(searchText);
		}
		return null;
	}

	protected boolean isMacAddress(String searchText) {
		return macPattern.matcher(searchText).matches();
	}

}
