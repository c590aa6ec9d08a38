package kd.fi.bd.service.balance;

/**
 * Helpers for app settings.
 */
public final class AppHelper {

    private AppHelper() {
    }

    /**
     * get a system property.
     * @param key property name.
     * @param defaultValue value where the property is not set.
     * @return the property's value, or defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
