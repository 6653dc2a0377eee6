/* Stand-in for the host report platform's DB: runs SQL on the one embedded H2 database named by the db.url setting. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;

public class DB {

    private static Connection connection;

    public static synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("db.url",
                    "jdbc:h2:mem:report;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE"));
        }
        return connection;
    }

    /**
     * The algoKey and route are ignored and every query runs on the one shared connection, unlike
     * the platform, where the route picks the database.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i] instanceof Date ? new Timestamp(((Date) params[i]).getTime()) : params[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                String[] names = new String[resultSet.getMetaData().getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = resultSet.getMetaData().getColumnLabel(i + 1);
                }
                List<Object[]> rows = new ArrayList<>();
                while (resultSet.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        row[i] = resultSet.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new DataSet(names, rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
