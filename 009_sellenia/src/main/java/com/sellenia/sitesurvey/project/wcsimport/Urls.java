package com.sellenia.sitesurvey.project.wcsimport;

/**
 * Provides methods for creating URLs needed for the WCS import
 */
public class Urls {
    public static String makeLoginUrl(String host) {
        return String.format("https://%s/webacs/loginAction.do", host);
    }

    public static String makeAirmagnetMainPageUrl(String host) {
        return String.format("https://%s/webacs/pages/admin/airmagnet.jsp", host);
    }

    public static String makeHiddenIframeUrl(String host, String parentId) {
        return String.format("https://%s/webacs/lradIfRefreshAction.do?parentId=%s", host, parentId);
    }

    /**
     * Building and floor ids each appear twice, under bldgId/flrId and buildingId/floorId; e.g.
     * (h, 1, 2, 3) gives ...siteId=1&bldgId=2&flrId=3&buildingId=2&floorId=3.
     */
    public static String makeDownloadUrl(String host, long siteId, long bldgId, long floorId) {
        return String.format("https://%s/webacs/pages/admin/airmagnet.jsp?siteId=%s&bldgId=%s&flrId=%s&buildingId=%s&floorId=%s", host, siteId, bldgId, floorId, bldgId, floorId);
    }

    public static String makeWelcomeUrl(String host) {
        return String.format("https://%s/webacs/welcomeAction.do", host);
    }

    public static String makeNcsLoginUrl(String host) {
        return String.format("https://%s/webacs/j_spring_security_check", host);
    }

    public static String makeSpringSecurityRedirectUrl(String host) {
        return String.format("https://%s/webacs/pages/common/index.jsp", host);
    }

    public static String makeFlashCheckUrl(String host) {
        // The flash fields here are fixed in the query and differ from those sent by
        // createNcsLoginParameters.
        return String.format("https://%s/webacs/loginAction.do?action=login&flashVersion=9.0.124.0&hasCorrectFlashVersion=true&product=wcs", host);
    }
}
