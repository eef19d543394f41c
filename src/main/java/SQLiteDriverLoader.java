/*
 * Loads the SQLite JDBC driver class by name so it registers with DriverManager, returning whether
 * that worked; unlike the HSQLDB loader it logs only on failure.
 */
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SQLiteDriverLoader
{
    private static final Logger LOGGER = LogManager.getLogger(SQLiteDriverLoader.class);

    public boolean load()
    {

        boolean loaded = false;

        try
        {
            Class.forName(DbConstants.SQLITE_DRIVER_CLASS);
            loaded = true;
        }
        catch (ClassNotFoundException ex)
        {
            LOGGER.info("Could not load SQLite Driver");
            LOGGER.catching(ex);
        }

        return loaded;
    }
}
