/*
 * Tests the HSQLDB back end against one database file that create() builds from the fruit script
 * before any test runs. Both tests depend on that shared static state: one inserts a row,
 * disconnects and reopens the file, and the other checks that creating and opening are refused
 * when the file state is wrong.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The embedded server serves only the first name and path in the JVM, so all HSQLDB work uses this
 * one database, created before the tests, and never shuts it down.
 */
class HsqldbDatabaseTest
{
    @TempDir
    static File folder;
    static File dbFile;
    static HsqldbDatabase db;

    @BeforeAll
    static void create() throws SQLException
    {
        // The sub folder does not exist in the fresh temporary folder, so creating the database
        // also has to make it.
        dbFile = new File(folder, "sub/app.db");
        db = new HsqldbDatabase("hsqldb", dbFile, ScriptRunner.getResourceFile("/fruit.sql"));
    }

    private static String rows(Database database) throws SQLException
    {
        return new Query(database, "SELECT id, name FROM fruit ORDER BY id", null).execute().getResultRows().toString();
    }

    @Test
    void createdDatabaseIsQueriedAndOpenedAgain() throws SQLException
    {
        db.executeUpdate("INSERT INTO fruit (id, name) VALUES (?, ?)", List.of("2", "pear"));
        // The keys come back in upper case on HSQLDB, and the apple row comes from the script.
        assertEquals("[{ID=1, NAME=apple}, {ID=2, NAME=pear}]", rows(db));

        db.disconnect();

        // Reopens under the same name and file, and the rows are still there after the disconnect.
        assertEquals("[{ID=1, NAME=apple}, {ID=2, NAME=pear}]", rows(new HsqldbDatabase("hsqldb", dbFile)));
    }

    @Test
    void createRefusesItsOwnDatabaseAndOpenRefusesMissingOne()
    {
        // The file already exists because create() made it, so creating it again is refused.
        assertThrows(IllegalArgumentException.class, () -> new HsqldbDatabase("hsqldb", dbFile, ScriptRunner.getResourceFile("/fruit.sql")));
        assertThrows(IllegalArgumentException.class, () -> new HsqldbDatabase("hsqldb", new File(folder, "missing.db")));
    }
}
