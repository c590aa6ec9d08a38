package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform's SQL builder: SQL text with its parameters bound in order.
 */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    /**
     * append SQL text and the values of its placeholders.
     * @param sqlPart SQL text.
     * @param values values of its placeholders.
     * @return this builder.
     */
    public SqlBuilder append(String sqlPart, Object... values) {
        sql.append(sqlPart);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /**
     * append SQL text followed by an IN list of the values; no values give a list that matches no row.
     * @param sqlPart SQL text, such as "where fid".
     * @param values values of the list.
     * @return this builder.
     */
    public SqlBuilder appendIn(String sqlPart, Object[] values) {
        String holders = values.length == 0 ? "NULL"
            : Arrays.stream(values).map(x -> "?").collect(Collectors.joining(", "));
        return append(sqlPart + " IN (" + holders + ")", values);
    }

    String getSql() {
        return sql.toString();
    }

    Object[] getParams() {
        return params.toArray();
    }
}
