package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * Stand-in for the host platform's database access: plain JDBC against the database of each route,
 * values always bound as parameters. Inside an open transaction the thread's connection is used;
 * otherwise each call opens its own. SQL errors come out unchecked.
 */
public final class DB {
    private static final AtomicLong LAST_ID = new AtomicLong();

    private DB() {
    }

    /**
     * Work done on a connection.
     * @param <T> its result.
     */
    private interface Work<T> {
        T apply(Connection connection) throws SQLException;
    }

    private static <T> T run(DBRoute route, Work<T> work) {
        try {
            TXHandle tx = TX.current();
            if (tx != null) {
                return work.apply(tx.getConnection(route.getUrl()));
            }
            try (Connection connection = DriverManager.getConnection(route.getUrl())) {
                return work.apply(connection);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }

    /**
     * tell whether a table exists, whatever the case of its name in the catalog.
     * @param route route.
     * @param table table name.
     * @return true where it exists.
     */
    public static boolean exitsTable(DBRoute route, String table) {
        return run(route, connection -> {
            try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(),
                connection.getSchema(), "%", new String[]{"TABLE"})) {
                while (tables.next()) {
                    if (table.equalsIgnoreCase(tables.getString("TABLE_NAME"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * make a new id, unique across runs: the clock's milliseconds times 1000, or one more than the last id.
     * @param table table the id is for.
     * @return the id.
     */
    public static long genLongId(String table) {
        long now = System.currentTimeMillis() * 1000;
        return LAST_ID.updateAndGet(last -> Math.max(last + 1, now));
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(route, connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, params);
                try (ResultSet resultSet = statement.executeQuery()) {
                    return handler.handle(resultSet);
                }
            }
        });
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    /**
     * run a query and read all its rows.
     * @param algoKey name of the caller.
     * @param route route.
     * @param sql query.
     * @return the rows, keyed by lower-case column label.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return query(route, sql, null, resultSet -> {
            ResultSetMetaData metaData = resultSet.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    values.put(metaData.getColumnLabel(i).toLowerCase(Locale.ROOT), resultSet.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        });
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(route, connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, params);
                return statement.execute();
            }
        });
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSql(), sql.getParams());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return run(route, connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] row : params) {
                    bind(statement, row);
                    statement.addBatch();
                }
                return statement.executeBatch();
            }
        });
    }
}
