/*
 * Runs SQL script files one statement at a time against a Database and finds classpath resources
 * as files.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ScriptRunner
{
    private static final Logger LOGGER = LogManager.getLogger(ScriptRunner.class);

    private ScriptRunner()
    {
    }

    public static void runScript(Database db, File script) throws SQLException
    {
        Scanner scanner = null;
        try
        {
            // Statements split at each semicolon plus any whitespace after it, so "CREATE TABLE
            // t(x INT); INSERT INTO t VALUES(1);" gives two statements; a semicolon inside a
            // string literal or a comment splits as well.
            scanner = new Scanner(script).useDelimiter(";\\s*");
        }
        catch (FileNotFoundException ex)
        {
            throw new IllegalArgumentException("Resource not found:" + script.getAbsolutePath(), ex);
        }
        try
        {
            while (scanner.hasNext())
            {
                // Each statement goes to executeSql by itself, so statements that ran before a
                // failing one are not undone by this method.
                db.executeSql(scanner.next());
            }
        }
        finally
        {
            scanner.close();
        }
    }

    public static File getResourceFile(String resourcePath)
    {
        File file = null;

        try
        {
            URL url = ScriptRunner.class.getResource(resourcePath);
            // A missing resource is logged and returns null instead of throwing, so callers must
            // check the result. toURI leads to a usable File only for file URLs; a resource inside
            // a jar gives a URI that the File constructor rejects.
            if (url == null)
            {
                LOGGER.error("Resource not found: " + resourcePath);
            }
            else
            {
                file = new File(url.toURI());
            }
            return file;
        }
        catch (URISyntaxException ex)
        {
            throw new IllegalArgumentException("Resource not found:" + resourcePath, ex);
        }
    }

}
