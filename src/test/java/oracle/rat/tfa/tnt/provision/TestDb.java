/*
 * Gives each test its own database: create stores only the prefix's url, naming an in-memory
 * HSQLDB after a random UUID so no two calls share data, and runs the given statements there. run
 * and rows then reach that database through DatabaseUtils.getDataSource with the same properties
 * and prefix, so create must come first.
 */
package oracle.rat.tfa.tnt.provision;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

import oracle.rat.tfa.tnt.Hsql;
import oracle.rat.tfa.tnt.util.DatabaseUtils;

/** A fresh in-memory HSQLDB (Oracle syntax) holding sql/schema.sql, reached through the settings of a prefix. */
public class TestDb {
    public static Properties create(String prefix, String... statements) throws Exception {
        Properties props = new Properties();
        // The UUID makes the database name unique per call, and sql.syntax_ora=true lets the
        // statements use Oracle types such as number.
        props.setProperty(prefix + ".url", "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.syntax_ora=true");
        Hsql.exec(props.getProperty(prefix + ".url"), true, statements);
        return props;
    }

    public static void run(Properties props, String prefix, String sql) throws Exception {
        try (Connection c = DatabaseUtils.getDataSource(props, prefix).getConnection(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /** The rows of a query, columns joined by "," and rows by ";". */
    public static String rows(Properties props, String prefix, String sql) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DatabaseUtils.getDataSource(props, prefix).getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            // Each row's first column is preceded by ";" once text exists, later columns by ",";
            // rows (ann,ok) and (bob,ok) give "ann,ok;bob,ok", a null column gives "null" and no
            // rows give "".
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    rows.append(i == 1 ? (rows.length() > 0 ? ";" : "") : ",").append(rs.getString(i));
        }
        return rows.toString();
    }
}
