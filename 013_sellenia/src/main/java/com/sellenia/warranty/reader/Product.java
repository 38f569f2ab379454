package com.sellenia.warranty.reader;

/**
 * The products a licence or an activation can be for. The value is the product code that the
 * licence server gives in an activation.
 */
public enum Product {
    SELLENIA_SITE_SURVEY_STANDARD("site-survey-standard"),
    SELLENIA_SITE_SURVEY_PRO("site-survey-pro"),
    SELLENIA_PRO("pro"),
    SELLENIA_CONNECT("connect"),
    SELLENIA_PARTNER_DEMO("partner-demo");

    private final String value;

    Product(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The product with this code, or null for an unknown or null code.
     */
    public static Product fromString(String value) {
        for (Product product : values()) {
            if (product.value.equals(value)) {
                return product;
            }
        }
        return null;
    }
}
