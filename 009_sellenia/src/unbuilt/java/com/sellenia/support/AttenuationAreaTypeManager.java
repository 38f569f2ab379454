/*
 * Manages attenuation area types and the areas that use them. It loads default types from an XML
 * configuration file and selects the configured default. It also copies areas between maps of
 * equal size, renames a type by copying it and re-pointing references, removes types together with
 * their areas, and resolves number keybinds to types. The constructor builds a selection model
 * over the type repository and registers a listener that calls back into setKeybindNumber when
 * types are added.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeSelectionModel;
import com.sellenia.sitesurvey.model.attenuationareas.UnknownAttenuationAreaType;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.PropagationProperties;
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

public class AttenuationAreaTypeManager {

    public static AttenuationAreaTypeManager forDomain(SiteSurveyDomain domain) {
        return new AttenuationAreaTypeManager(domain.getAttenuationAreaRepository(), domain.getAttenuationAreaTypeRepository());
    }

    private final AttenuationAreaRepository attenuationAreaRepository;
    private final AttenuationAreaTypeRepository attenuationAreaTypeRepository;
    private final AttenuationAreaTypeSelectionModel selectionModel;

    public AttenuationAreaTypeManager(AttenuationAreaRepository attenuationAreaRepository, AttenuationAreaTypeRepository attenuationAreaTypeRepository) {
        super();
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.attenuationAreaTypeRepository = attenuationAreaTypeRepository;
        this.selectionModel = AttenuationAreaTypeSelectionModel.createAttenuationAreaTypeSelectionModel(attenuationAreaTypeRepository);
        // From here on, add events fired by the type repository reach the listener, which may
        // clear keybinds on other types.
        this.attenuationAreaTypeRepository.addListener(createListener());
    }

    public AttenuationAreaRepository getAttenuationAreaRepository() {
        return attenuationAreaRepository;
    }

    public AttenuationAreaTypeRepository getAttenuationAreaTypeRepository() {
        return attenuationAreaTypeRepository;
    }

    public AttenuationAreaTypeSelectionModel getSelectionModel() {
        return this.selectionModel;
    }

    public AttenuationAreaType getSelectedType() {
        // Casts the selection model's object, so a selection of any other type would throw
        // ClassCastException.
        return (AttenuationAreaType) getSelectionModel().getSelectedObject();
    }

    /**
     * A missing resource and an XML parse error both surface as IOException naming the file. Once
     * the stream is opened, the finally block closes it on every path.
     */
    public void loadDefaultTypes() throws IOException {
        String fileName = "attenuationAreaTypes.xml";
        InputStream inputStream = ConfigurationHelper.getConfigFileAsStream(fileName);
        if (inputStream == null) {
            throw new IOException("Resource not found: " + fileName);
        }
        try {
            readTypes(inputStream);
        } catch (ParsingException e) {
            throw new IOException("Error parsing: " + fileName, e);
        } finally {
            inputStream.close();
        }
    }

    private void readTypes(InputStream inputStream) throws ParsingException, IOException {
        Builder parser = new Builder();
        Document doc = parser.build(inputStream);
        parseTypes(doc);
    }

    /**
     * The root's default attribute names the id of the element to select. The type selected is the
     * one addWithSimilarityCheck returns, not the freshly built one. If several elements share
     * that id, the last one wins.
     */
    private void parseTypes(Document doc) {
        Element root = doc.getRootElement();
        String defaultId = root.getAttributeValue("default");
        Elements typeElements = root.getChildElements("type");
        for (int i = 0; i < typeElements.size(); i++) {
            Element typeElem = typeElements.get(i);
            AttenuationAreaType type = createType(typeElem);
            AttenuationAreaType savedType = attenuationAreaTypeRepository.addWithSimilarityCheck(type);
            if (defaultId.equals(typeElem.getAttributeValue("id"))) {
                selectionModel.select(savedType);
            }
        }
    }

    /**
     * Every type element needs color and propagationProperties children; lowerEdge and upperEdge
     * are optional. Each created type gets a fresh ID.
     */
    private AttenuationAreaType createType(Element typeElem) {
        LocalizableName name = readName(typeElem);
        Color color = readColor(typeElem);
        PropagationProperties properties = readPropagationProperties(typeElem.getFirstChildElement("propagationProperties"));
        Length lowerEdge = readLowerEdge(typeElem);
        Length upperEdge = readUpperEdge(typeElem);
        return new AttenuationAreaType(new ID(), name, color, properties, lowerEdge, upperEdge);
    }

    private LocalizableName readName(Element typeElem) {
        String key = readKey(typeElem);
        String name = readDisplayName(typeElem);
        // Without a key, the name text is used as is and not localized. With a key, the display
        // string comes from the message catalog.
        return (key == null) ? LocalizableName.nonLocalizedName(name) : new LocalizableName(key, getLocalizedString(key, name));
    }

    private String getLocalizedString(String key, String name) {
        String message = "AttenuationAreaTypes." + toCamelCase(key);
        // For example, key "brick_wall" looks up "AttenuationAreaTypes.BrickWall". The name is
        // passed along only when the element has one.
        return (name != null) ? Messages.getString(message, name) : Messages.getString(message);
    }

    /**
     * Underscores are dropped, and the character after each one is upper-cased, as is the first
     * character. For example, "a__b" gives "AB": the second underscore is upper-cased to itself,
     * then still sets the flag for 'b'. A trailing underscore is simply dropped.
     */
    private String toCamelCase(String key) {
        // e.g. "brick_wall" -> "BrickWall"
        if (key.isEmpty()) {
            return key;
        }
        StringBuilder s = new StringBuilder();
        boolean nextUppercase = true;
        for (int i = 0; i < key.length(); i++) {
            char next = key.charAt(i);
            if (nextUppercase) {
                next = Character.toUpperCase(next);
                nextUppercase = false;
            }
            if (next == '_') {
                nextUppercase = true;
            } else {
                s.append(next);
            }
        }
        return s.toString();
    }

    private String readKey(Element typeElem) {
        return getChildValue(typeElem, "key");
    }

    private String readDisplayName(Element typeElem) {
        return getChildValue(typeElem, "name");
    }

    private String getChildValue(Element typeElem, String key) {
        Element keyElem = typeElem.getFirstChildElement(key);
        // Returns the child's text content, or null when the child is absent.
        return (keyElem == null) ? null : keyElem.getValue();
    }

    private Color readColor(Element typeElem) {
        Element colorElem = typeElem.getFirstChildElement("color");
        String colorStr = colorElem.getValue();
        // Color.decode accepts decimal, hex with a 0x or # prefix, and octal with a leading 0. A
        // malformed value throws NumberFormatException, and a missing color child fails on
        // getValue.
        return Color.decode(colorStr);
    }

    /**
     * The element passed in is the propagationProperties child, and each of its children is one
     * band entry. Bands listed there overwrite the values from createDummy; bands not listed are
     * left as createDummy set them.
     */
    private PropagationProperties readPropagationProperties(Element typeElem) {
        PropagationProperties props = PropagationProperties.createDummy();
        Elements bandElems = typeElem.getChildElements();
        for (int i = 0; i < bandElems.size(); i++) {
            Element bandElem = bandElems.get(i);
            FrequencyBand band = FrequencyBand.fromString(bandElem.getFirstChildElement("band").getValue());

            String attenuation = bandElem.getFirstChildElement("attenuationPerMeter").getValue();
            // The configured figure is read as decibels per meter.
            AttenuationFactor factor = AttenuationFactor.dBPerMeter(Double.parseDouble(attenuation));

            double reflection = Double.parseDouble(bandElem.getFirstChildElement("reflectionCoefficient").getValue());
            double diffraction = Double.parseDouble(bandElem.getFirstChildElement("diffractionCoefficient").getValue());

            props.setAttenuationFactor(factor, band);
            props.setReflectionCoefficient(reflection, band);
            props.setDiffractionCoefficient(diffraction, band);
        }
        return props;
    }

    private Length readLowerEdge(Element typeElem) {
        Element child = typeElem.getFirstChildElement("lowerEdge");
        // A missing lowerEdge means the area starts at floor level, 0.0.
        return (child == null) ? new Length(0.0) : new Length(Double.parseDouble(child.getValue()));
    }

    private Length readUpperEdge(Element typeElem) {
        Element child = typeElem.getFirstChildElement("upperEdge");
        // A missing upperEdge becomes NaN rather than zero, which is distinct from a zero height.
        return (child == null) ? new Length(Double.NaN) : new Length(Double.parseDouble(child.getValue()));
    }

    /**
     * Both maps must match exactly in width and height, or IllegalArgumentException is thrown
     * before anything is copied. Each area on the source map is copied with copyOnMap and added,
     * so repeating the call adds a second set of copies.
     */
    public void copyAttenuationAreas(Map from, Map to) {
        if (!sizesMatch(from, to)) {
            throw new IllegalArgumentException("map sizes do not match");
        }
        List<AttenuationArea> toCopy = attenuationAreaRepository.listAll(onMapSpecification(from));
        for (AttenuationArea areaToCopy : toCopy) {
            attenuationAreaRepository.add(areaToCopy.copyOnMap(to));
        }
    }

    /**
     * Returns null when oldType is null or not in the repository. The copy gets a new ID and the
     * new name, keeps the color and edge heights, and takes a copy of the propagation properties.
     */
    private AttenuationAreaType copyType(AttenuationAreaType oldType, String newTypeName) {
        AttenuationAreaType copy = null;
        if (oldType != null && attenuationAreaTypeRepository.contains(oldType)) {
            copy = new AttenuationAreaType(new ID(), newTypeName, oldType.getColor(), oldType.getCopyOfPropagationProperties(),
                    oldType.getLowerEdgeHeightFromFloor(), oldType.getUpperEdgeHeightFromFloor());
            attenuationAreaTypeRepository.add(copy);
        }
        return copy;
    }

    /**
     * The order matters: the copy must exist before references can point to it, and the selection
     * moves to it before removeType deletes the old type. When no copy is made, nothing changes
     * and null is returned.
     */
    public AttenuationAreaType renameType(AttenuationAreaType oldType, String newTypeName) {
        AttenuationAreaType newType = copyType(oldType, newTypeName);
        if (newType != null) {
            replaceTypeReferences(oldType, newType);
            getSelectionModel().select(newType);
            removeType(oldType);
        }
        return newType;
    }

    private void replaceTypeReferences(AttenuationAreaType from, AttenuationAreaType to) {
        attenuationAreaTypeRepository.replaceAllReferencesToTypeIdWith(attenuationAreaRepository, from.getId(), to.getId());
    }

    public void removeType(AttenuationAreaType type) {
        // The matching areas are collected into a list first, then removed along with the type.
        // Any area still referring to the type is deleted, which is why renameType re-points
        // references before calling this.
        List<AttenuationArea> areas = Lists.newArrayList(attenuationAreaRepository.findAttenuationAreaByType(type));
        attenuationAreaRepository.removeAll(areas);
        attenuationAreaTypeRepository.remove(type);
    }

    public AttenuationAreaType findTypeByDisplayName(String name) {
        if (name != null) {
            // Returns the first match in the repository's iteration order, or null for a null name
            // or no match.
            Iterator<AttenuationAreaType> typeByName = attenuationAreaTypeRepository.findAll(type -> name.equals(type.getName().getDisplayName()));
            if (typeByName.hasNext()) {
                return typeByName.next();
            }
        }
        return null;
    }

    private boolean sizesMatch(Map from, Map to) {
        // Width and height must be exactly equal; no tolerance is applied.
        return from.getWidth() == to.getWidth() && from.getHeight() == to.getHeight();
    }

    private Specification<AttenuationArea> onMapSpecification(Map map) {
        return att -> att.getArea().getMap().equals(map);
    }

    private RepositoryListener<AttenuationAreaType> createListener() {
        return new AttenuationAreaTypeListener(this);
    }
    
    public void setKeybindNumber(AttenuationAreaType type, int number) {
        // Every type already holding the number loses it, then the given type takes it. For
        // example, if A and B both hold 3, setKeybindNumber(C, 3) clears A and B and gives 3 to C.
        findTypesByKeybind(number).forEach(t -> t.clearKeybindNumber());
        type.setKeybindNumber(number);
    }
    
    public AttenuationAreaType getTypeByKeybind(int number) {
        // Never returns null: with no holder it returns the UnknownAttenuationAreaType instance.
        // With several holders it returns the first one listed.
        return findTypesByKeybind(number).stream().findFirst().orElse(UnknownAttenuationAreaType.getInstance());
    }
    
    private List<AttenuationAreaType> findTypesByKeybind(final int number) {
        return attenuationAreaTypeRepository.listAll(t -> number == t.getKeybindNumber());
    }
    
    public void selectByKeybind(int number) {
        AttenuationAreaType type = getTypeByKeybind(number);
        // An unbound number leaves the current selection unchanged.
        if (!type.isUknownAttenuationAreaType()) {
            getSelectionModel().select(type);
        }
    }
}
