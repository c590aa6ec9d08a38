package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host platform's result set handler: turns a query's result set into a value.
 * @param <T> the value made.
 */
public interface ResultSetHandler<T> {
    T handle(ResultSet resultSet) throws SQLException;
}
