/*
 * Gives the tests the fi and meta routes as two in-memory H2 databases. Their URLs go in the
 * system properties db.url.fi and db.url.meta, which DBRoute reads, so the services and the tests
 * reach the same data. reset rebuilds both from schema.sql; sql runs one statement, and rows reads
 * a query back as pipe-joined strings.
 */
package kd.fi.bd.upgradeservice;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The routes fi and meta as two H2 databases in memory, each with the schema.
 */
final class TestDatabase {

    private TestDatabase() {
    }

    /**
     * point the routes at empty databases with the schema.
     */
    static void reset() throws SQLException {
        for (String route : new String[]{"fi", "meta"}) {
            // DB_CLOSE_DELAY=-1 keeps each in-memory database alive when its last connection
            // closes; without it every call here would meet a new, empty database.
            System.setProperty("db.url." + route, "jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1");
            // The databases outlive a test, so everything the previous test made is dropped before
            // the schema runs again.
            sql(route, "DROP ALL OBJECTS");
            sql(route, "RUNSCRIPT FROM 'classpath:schema.sql'");
        }
    }

    static void sql(String route, String sql, Object... params) throws SQLException {
        // Each call opens and closes its own connection in auto-commit mode, so its change is
        // committed at once and the service sees it.
        try (Connection connection = DriverManager.getConnection(System.getProperty("db.url." + route));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1.
                statement.setObject(i + 1, params[i]);
            }
            statement.execute();
        }
    }

    /**
     * read rows back, each as its values joined by "|".
     */
    static List<String> rows(String route, String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(System.getProperty("db.url." + route));
             ResultSet resultSet = connection.createStatement().executeQuery(query)) {
            while (resultSet.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    // A SQL NULL gives null from getString, which appends as the text null; values
                    // 1 and a join to 1|a.
                    row.append(i > 1 ? "|" : "").append(resultSet.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
