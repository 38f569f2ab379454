/*
 * Loads attenuation area types from the attenuationAreaTypes.xml configuration file into a type
 * repository, and keeps a selection model over that repository. loadDefaultTypes opens the stream,
 * loadFromDocument walks the type elements, and the parse helpers turn each element's children
 * into a name, color, absorption and edge heights. The manager also copies one map's areas onto a
 * map of equal size, and copies, removes or finds types by display name. Copying a type keeps both
 * repositories in step: areas are repointed to the copy before the original type and its remaining
 * areas are deleted.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeSelectionModel;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

public class AttenuationAreaManager {

    private final AttenuationAreaRepository areaRepository;
    private final AttenuationAreaTypeRepository typeRepository;
    private final AttenuationAreaTypeSelectionModel typeSelection;

    public static AttenuationAreaManager forDomain(SiteSurveyDomain domain, ActiveMapSelection mapSelection) {
        return new AttenuationAreaManager(domain.getAttenuationAreaRepository(),
                                          domain.getAttenuationAreaTypeRepository(),
                                          mapSelection);
    }

    public AttenuationAreaManager(AttenuationAreaRepository areaRepository, AttenuationAreaTypeRepository typeRepository, ActiveMapSelection mapSelection) {
        this.areaRepository = areaRepository;
        this.typeRepository = typeRepository;
        this.typeSelection = AttenuationAreaTypeSelectionModel.createAttenuationAreaTypeSelectionModel(typeRepository);
    }

    public AttenuationAreaRepository getAreaRepository() {
        return areaRepository;
    }

    public AttenuationAreaTypeRepository getTypeRepository() {
        return typeRepository;
    }

    public AttenuationAreaTypeSelectionModel getTypeSelection() {
        return typeSelection;
    }

    /**
     * A missing resource throws IOException, and an XML ParsingException is wrapped in an
     * IOException that keeps it as the cause. The finally block closes the stream whether parsing
     * succeeds or fails. A malformed number or color in a type element surfaces as
     * NumberFormatException instead.
     */
    public void loadDefaultTypes() throws IOException {
        String resource = "attenuationAreaTypes.xml";
        InputStream stream = ConfigurationHelper.getConfigFileAsStream(resource);
        if (stream == null) {
            throw new IOException("Resource not found: " + resource);
        } else {
            try {
                loadFromStream(stream);   
            } catch (ParsingException ex) {
                String message = "Error parsing: " + resource;
                throw new IOException(message, ex);
            } finally {
                stream.close();
            }
        }
    }

    private void loadFromStream(InputStream stream) throws ParsingException, IOException {
        Document document = new Builder().build(stream);
        loadFromDocument(document);
    }

    /**
     * Type elements are handled in document order, and each parsed type is offered to
     * addWithSimilarityCheck. When the element's id attribute equals the root's default attribute,
     * the selection gets the instance that call returned, not the freshly parsed one.
     */
    private void loadFromDocument(Document document) {
        Element rootElement = document.getRootElement();
        String defaultTypeId = rootElement.getAttributeValue("default");
        Elements types = rootElement.getChildElements("type");
        for (int i = 0; i < types.size(); i++) {
            Element element = types.get(i);
            AttenuationAreaType type = parseType(element);
            AttenuationAreaType existingType = this.typeRepository.addWithSimilarityCheck(type);
            String typeId = element.getAttributeValue("id");
            if (defaultTypeId.equals(typeId)) {
                typeSelection.select(existingType);
            }
        }
    }

    private AttenuationAreaType parseType(Element element) {
        LocalizableName name = parseName(element);
        Color color = parseColor(element);
        AttenuationFactor attenuation = parseAttenuation(element);
        Length lowerEdge = parseLowerEdge(element);
        Length upperEdge = parseUpperEdge(element);
        return new AttenuationAreaType(name, color, attenuation, lowerEdge, upperEdge);
    }

    /**
     * Without a key element, the plain name text is used unlocalized. With a key, the text is
     * looked up through Messages and the key is kept alongside the result.
     */
    private LocalizableName parseName(Element element) {
        String key = readKey(element);
        String name = readName(element);
        if (key == null) {
            return LocalizableName.nonLocalizedName(name);
        }
        String localizedName = localizedText(key, name);
        return new LocalizableName(key, localizedName);
    }

    /** Gets the name, possibly translated, of the given key */
    private String localizedText(String key, String name) {
        // Example: key brick_wall gives the translation key AttenuationAreaTypes.BrickWall, and
        // the XML name, when present, goes to Messages.getString as a second argument.
        String translationKey = "AttenuationAreaTypes." + toCamelCase(key);
        if (name != null) {
            return Messages.getString(translationKey, name);
        } else {
            return Messages.getString(translationKey);
        }
    }

    /**
     * Drops every underscore and upper-cases the first character and each character after an
     * underscore, leaving other letters as written. brick_wall becomes BrickWall, and a_b__c
     * becomes ABC because repeated underscores only set the flag again.
     */
    private String toCamelCase(String key) {
        if (key.isEmpty()) {
            return key;
        }
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (int i = 0; i < key.length(); i++) {
            char ch = key.charAt(i);
            if (capitalizeNext) {
                ch = Character.toUpperCase(ch);
                capitalizeNext = false;
            }
            if (ch == '_') {
                capitalizeNext = true;
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    private String readKey(Element element) {
        return readChildText(element, "key");
    }

    private String readName(Element element) {
        return readChildText(element, "name");
    }

    /**
     * Returns null when the child element is absent; otherwise getValue gives its full text
     * content.
     */
    private String readChildText(Element element, String childName) {
        Element name = element.getFirstChildElement(childName);
        if (name == null) {
            return null;
        }
        return name.getValue();
    }

    private Color parseColor(Element element) {
        Element colorElement = element.getFirstChildElement("color");
        // The color element must be present, and Color.decode takes forms such as #RRGGBB.
        return Color.decode(colorElement.getValue());
    }

    private AttenuationFactor parseAttenuation(Element element) {
        Element absorptionElement = element.getFirstChildElement("absorption");
        double absorption = Double.parseDouble(absorptionElement.getValue());
        return AttenuationFactor.dBPerMeter(absorption);
    }

    private Length parseLowerEdge(Element element) {
        Element lowerEdgeElement = element.getFirstChildElement("lowerEdge");
        if (lowerEdgeElement == null) {
            return new Length(0); // default floor level
        } else {
            return new Length(Double.parseDouble(lowerEdgeElement.getValue()));
        }
    }

    private Length parseUpperEdge(Element element) {
        Element upperEdgeElement = element.getFirstChildElement("upperEdge");
        if (upperEdgeElement == null) {
            // NaN marks a missing upper edge, and every ordered comparison against NaN is false,
            // so readers need an explicit NaN test.
            return new Length(Double.NaN); // no upper edge given
        } else {
            return new Length(Double.parseDouble(upperEdgeElement.getValue()));
        }
    }

    /**
     * Both maps must have equal width and height, or IllegalArgumentException is thrown before
     * anything is copied. Each area on fromMap gets a copyOnMap copy added as a new area, and the
     * originals stay where they are.
     */
    public void copyAreas(Map fromMap, Map toMap) {
        if (!sameSize(fromMap, toMap)) {
            throw new IllegalArgumentException("map sizes do not match");
        }
        List<AttenuationArea> areas = areaRepository.listAll(areasOnMap(fromMap));
        for (AttenuationArea attenuationArea : areas) {
            areaRepository.add(attenuationArea.copyOnMap(toMap));
        }
    }

    /**
     * Returns null and adds nothing when selectedType is null or not in the repository. Otherwise
     * the copy gets a fresh ID and the new name but keeps the same color, attenuation and edge
     * heights.
     */
    private AttenuationAreaType duplicateType(AttenuationAreaType selectedType, String newName) {
        AttenuationAreaType copyOfType = null;
        if (selectedType != null && this.typeRepository.contains(selectedType)) {
            copyOfType = new AttenuationAreaType(new ID(),
                    newName,
                    selectedType.getColor(),
                    selectedType.getAttenuationFactor(),
                    selectedType.getLowerEdgeHeightFromFloor(),
                    selectedType.getUpperEdgeHeightFromFloor());
            this.typeRepository.add(copyOfType);
        }
        return copyOfType;
    }

    /**
     * Order matters here. removeType deletes every area still found for the old type, so
     * references move to the copy first. The selection also switches to the copy before the
     * original leaves the repository.
     */
    public AttenuationAreaType copyType(AttenuationAreaType selectedType, String newName) {
        AttenuationAreaType copyOfType = duplicateType(selectedType, newName);
        if (copyOfType != null) {
            replaceTypeReferences(selectedType, copyOfType);
            getTypeSelection().select(copyOfType);
            removeType(selectedType);
        }
        return copyOfType;
    }

    private void replaceTypeReferences(AttenuationAreaType fromType, AttenuationAreaType toType) {
        typeRepository.replaceAllReferencesToTypeIdWith(areaRepository, fromType.getId(), toType.getId());
    }

    public void removeType(AttenuationAreaType selectedType) {
        // The found areas are gathered into a list before removeAll runs, and areas are removed
        // before their type.
        areaRepository.removeAll(Lists.newArrayList(areaRepository.findAttenuationAreaByType(selectedType)));
        typeRepository.remove(selectedType);
    }

    /**
     * Returns null for a null name or when no display name matches exactly; if several types
     * match, the first one the repository yields wins.
     */
    public AttenuationAreaType findTypeByName(final String name) {
        if (name != null) {
            Specification<AttenuationAreaType> typeSpec = new AttenuationAreaTypeNameSpecification(this, name);
            Iterator<AttenuationAreaType> i = typeRepository.findAll(typeSpec);
            if (i.hasNext()) {
                return i.next();
            }
        }
        return null;
    }

    private boolean sameSize(Map fromMap, Map toMap) {
        return fromMap.getWidth() == toMap.getWidth()
                && fromMap.getHeight() == toMap.getHeight();
    }

    private Specification<AttenuationArea> areasOnMap(Map map) {
        return new AttenuationAreaMapSpecification(this, map);
    }
}
