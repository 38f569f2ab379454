package com.sellenia.sitesurvey.project.reader;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.Repository;

import nu.xom.Element;

import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.ResourceBundle;

/**
 * Helpers the project XML parsers share: resolving references to entities read earlier and reading
 * names that may carry a localization key.
 */
public final class ProjectXmlParserUtil {

    private ProjectXmlParserUtil() {
    }

    /**
     * The entity the attribute refers to. A missing attribute, an unknown ID or a malformed value give
     * an empty result. An all-digit value is a reference from a file before IDs were UUIDs; it is
     * matched against the legacy IDs of the entities first, then read as an ID.
     */
    public static <T extends Entity> Optional<T> getReferencedObject(Element element, String attributeName,
            Repository<T> repository) {
        String value = element.getAttributeValue(attributeName);
        if (value == null || value.trim().isEmpty()) {
            return Optional.empty();
        }
        value = value.trim();
        if (StringUtils.isNumeric(value)) {
            long legacyId;
            try {
                legacyId = Long.parseLong(value);
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
            for (T each : repository) {
                OptionalLong eachLegacyId = each.getLegacyId();
                if (eachLegacyId != null && eachLegacyId.isPresent() && eachLegacyId.getAsLong() == legacyId) {
                    return Optional.of(each);
                }
            }
        }
        ID id;
        try {
            id = ID.parse(value);
        } catch (RuntimeException e) {
            return Optional.empty();
        }
        if (repository instanceof EntityRepository) {
            return Optional.ofNullable(((EntityRepository<T>) repository).get(id));
        }
        for (T each : repository) {
            if (id.equals(each.getId())) {
                return Optional.of(each);
            }
        }
        return Optional.empty();
    }

    /** The "name" and optional "key" attributes as a name; the name is XML-decoded. */
    public static LocalizableName createLocalizedName(Element element) {
        String key = element.getAttributeValue("key");
        String name = AttributeParsers.xmlDecode(element.getAttributeValue("name"));
        if (name == null) {
            name = key == null ? "" : key;
        }
        return new LocalizableName(key, name);
    }

    /**
     * Like {@link #createLocalizedName(Element)}; a name that is missing but has a key takes the key
     * without the prefix the built-in entries carry (for example "FloorTypes.").
     */
    public static LocalizableName createLocalizedName(Element element, String localisationPrefix) {
        String key = element.getAttributeValue("key");
        String name = AttributeParsers.xmlDecode(element.getAttributeValue("name"));
        if (name == null) {
            if (key == null) {
                name = "";
            } else if (localisationPrefix != null && key.startsWith(localisationPrefix)) {
                name = key.substring(localisationPrefix.length());
            } else {
                name = key;
            }
        }
        return new LocalizableName(key, name);
    }

    /** The XML-decoded "name" attribute; an empty string when it is missing. */
    public static String localizedNameAttribute(Element element) {
        return localizedNameAttribute(element, emptyResourceBundle());
    }

    /**
     * The "name" attribute. When the element has a "key" the bundle knows, the bundle's text wins; a
     * missing name falls back to the key.
     */
    public static String localizedNameAttribute(Element element, ResourceBundle bundle) {
        String key = element.getAttributeValue("key");
        if (key != null && bundle != null) {
            try {
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (MissingResourceException e) {
                // fall through to the stored name
            }
        }
        String name = AttributeParsers.xmlDecode(element.getAttributeValue("name"));
        if (name == null) {
            return key == null ? "" : key;
        }
        return name;
    }

    /** A bundle without entries. */
    public static ResourceBundle emptyResourceBundle() {
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                return null;
            }

            @Override
            public Enumeration<String> getKeys() {
                return Collections.emptyEnumeration();
            }
        };
    }
}
