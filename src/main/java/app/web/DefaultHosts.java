/*
 * A fixed fallback host list that AppConfig.getHostList uses when preferences supply none.
 */
package app.web;

public final class DefaultHosts {

    public static final String[] hosts = new String[]{
            "http://primary.example:46013",
            "http://backup.example:46013",
            "http://203.0.113.10:46013"
    };
}
