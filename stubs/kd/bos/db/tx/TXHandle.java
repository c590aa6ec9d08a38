package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's transaction handle: one connection per JDBC URL with auto-commit
 * off, committed on close, or rolled back after markRollback.
 */
public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
    }

    public void markRollback() {
        rollback = true;
    }

    /**
     * get this transaction's connection to a database, opened at first use.
     * @param url JDBC URL.
     * @return the connection.
     * @throws SQLException when it can't be opened.
     */
    public Connection getConnection(String url) throws SQLException {
        Connection connection = connections.get(url);
        if (connection == null) {
            connection = DriverManager.getConnection(url);
            connection.setAutoCommit(false);
            connections.put(url, connection);
        }
        return connection;
    }

    @Override
    public void close() {
        TX.CURRENT.set(outer);
        for (Connection connection : connections.values()) {
            try (Connection closing = connection) {
                if (rollback) {
                    closing.rollback();
                } else {
                    closing.commit();
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
