package com.jalrevan.app.utils;

/**
 * The one place that decides which server the API URLs go to.
 * The code names its URLs with their fixed address; when the system property
 * "jalrevan.api" is set (for example "http://127.0.0.1:8080"), it replaces the
 * scheme, host and port of every such URL. Unset, a URL stays as written.
 */
public class ApiConfig {

    public static final String PROPERTY = "jalrevan.api";

    public static String url(String namedUrl) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || namedUrl == null) {
            return namedUrl;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int hostStart = namedUrl.indexOf("://");
        if (hostStart < 0) {
            return namedUrl;
        }
        int pathStart = namedUrl.indexOf('/', hostStart + 3);
        return pathStart < 0 ? base : base + namedUrl.substring(pathStart);
    }
}
