/*
 * Loads the HSQLDB JDBC driver class by name, which registers it with DriverManager, and returns
 * whether that worked; a failure is logged, not thrown.
 */
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HsqldbDriverLoader
{
    private static final Logger LOGGER = LogManager.getLogger(HsqldbDriverLoader.class);

    public boolean load()
    {

        boolean loaded = false;

        try
        {
            Class.forName(DbConstants.HsqldbSettings.HSQLDB_DRIVER_CLASS);
            LOGGER.info("Loaded HSQLDB Driver");
            loaded = true;
        }
        catch (ClassNotFoundException ex)
        {
            LOGGER.info("Could not load HSQLDB Driver");
            LOGGER.catching(ex);
        }

        return loaded;

    }
}
