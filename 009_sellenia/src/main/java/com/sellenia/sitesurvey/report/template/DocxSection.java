/*
 * Identifies one part of a template, the main body or a named header or footer, by its type and
 * name; equals and hashCode both use these two fields, so sections work as map keys.
 */
package com.sellenia.sitesurvey.report.template;

public class DocxSection {

    /**
     * Has a null name; any other MAIN section with a null name equals it.
     */
    public static final DocxSection MAIN_SECTION = new DocxSection(DocxSectionType.MAIN, null);

    private final DocxSectionType type;

    private final String name;

    public DocxSection(DocxSectionType type, String name) {
        this.type = type;
        this.name = name;
    }

    public DocxSectionType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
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
        DocxSection other = (DocxSection) obj;
        // A null name matches only another null name.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        // Enum constants, so identity comparison suffices.
        if (type != other.type)
            return false;
        return true;
    }

    public enum DocxSectionType {

        MAIN,
        HEADER,
        FOOTER;

    }

}
