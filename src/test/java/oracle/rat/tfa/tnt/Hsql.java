package oracle.rat.tfa.tnt;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.hsqldb.server.Server;

/** HSQLDB for the database tests: a server on a free localhost port, statements and rows. */
public class Hsql {

    /** Starts a server of fresh in-memory databases in Oracle syntax mode, each named as given. */
    public static Server server(String... names) throws Exception {
        Server server = new Server();
        server.setLogWriter(null);
        server.setErrWriter(null);
        server.setSilent(true);
        // Port 0 makes the OS pick a free port; the socket is closed again so the server can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            server.setPort(socket.getLocalPort());
        }
        server.setAddress("localhost");
        for (int i = 0; i < names.length; i++) {
            server.setDatabaseName(i, names[i]);
            // The port is added to each memory database name, so two servers in the same JVM never
            // share a database.
            server.setDatabasePath(i, "mem:" + names[i] + server.getPort() + ";sql.syntax_ora=true");
        }
        // Keeps the server's shutdown from exiting the test JVM.
        server.setNoSystemExit(true);
        server.start();
        return server;
    }

    /** The settings of prefix.servername, .port, .databasename, .username and .password. */
    public static String settings(String prefix, Server server, String name) {
        // Lines in properties form, all using the SA user with an empty password.
        return prefix + ".servername=localhost\n" + prefix + ".port=" + server.getPort() + "\n" + prefix + ".databasename=" + name
                + "\n" + prefix + ".username=SA\n" + prefix + ".password=\n";
    }

    public static String url(Server server, String name) {
        return "jdbc:hsqldb:hsql://localhost:" + server.getPort() + "/" + name;
    }

    /** Runs the statements, and the statements of sql/schema.sql if schema is true. */
    public static void exec(String url, boolean schema, String... sql) throws Exception {
        List<String> all = new ArrayList<String>();
        // The schema file is split at every ';' and blank pieces are dropped, so no schema
        // statement may contain a semicolon of its own.
        if (schema)
            for (String s : Files.readString(Path.of("sql/schema.sql")).split(";"))
                if (!s.isBlank())
                    all.add(s);
        // The given statements run after the schema, so they can use its tables.
        all.addAll(List.of(sql));
        try (Connection c = DriverManager.getConnection(url, "SA", "")) {
            for (String s : all)
                c.createStatement().execute(s);
        }
    }

    /** The rows of a query, each as its columns joined by "|". */
    public static List<String> rows(String url, String query) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection c = DriverManager.getConnection(url, "SA", ""); ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                // String.valueOf turns a null first column into "null"; append does the same for
                // later columns, as in "sso|cal|null|logins".
                StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append('|').append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
