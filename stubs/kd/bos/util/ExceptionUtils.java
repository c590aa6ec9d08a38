package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the host platform's exception helpers.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * get the whole stack trace of an error, causes included.
     * @param error error.
     * @return the stack trace as text.
     */
    public static String getExceptionStackTraceMessage(Throwable error) {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
