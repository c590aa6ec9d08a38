package kd.bos.algo;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the host platform's data set row: values by column name, whatever its case.
 */
public class Row {
    private final Map<String, Object> values;

    /**
     * make a row.
     * @param values values keyed by lower-case column name.
     */
    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String name) {
        Object value = values.get(name.toLowerCase(Locale.ROOT));
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        Object value = values.get(name.toLowerCase(Locale.ROOT));
        return value == null ? null : ((Number) value).longValue();
    }
}
