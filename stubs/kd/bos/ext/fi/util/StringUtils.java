package kd.bos.ext.fi.util;

/**
 * Stand-in for the host platform's string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * tell whether a string is null or "".
     * @param value string.
     * @return true where it is empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
