/*
 * Starts one HSQLDB network server per JVM, serving a single database alias from a file path on
 * HSQLDB_PORT.
 */
import java.io.PrintWriter;

import org.hsqldb.Server;

public enum EmbeddedHsqlServer
{
    INSTANCE;

    private volatile boolean started = false;

    public void start(String name, String path)
    {

        // Only the first call's name and path take effect; later calls return without doing
        // anything, even for a different database.
        if (!started)
        {
            started = true;
            Server hsqlServer = new Server();
            hsqlServer.setSilent(true);
            hsqlServer.setLogWriter(new PrintWriter(System.out));
            hsqlServer.setDatabaseName(0, name);
            hsqlServer.setDatabasePath(0, "file:" + path);
            hsqlServer.setPort(DbConstants.HsqldbSettings.HSQLDB_PORT);
            hsqlServer.start();
        }
    }
}
