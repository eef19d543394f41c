/*
 * Opens or creates an SQLite database file and connects through the SQLite JDBC driver with
 * synchronous mode FULL. Both public constructors store the file's path in initialize before the
 * first getConnection, because openConnection builds the URL from that path. The creating
 * constructor then runs a schema script through ScriptRunner, and opening retries while SQLite
 * reports the database busy.
 */
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sqlite.SQLiteConfig;

public class SQLiteDatabase extends Database
{
    private static final Logger LOGGER = LogManager.getLogger(SQLiteDatabase.class);
    /**
     * Read again on each reopen after the cached connection has closed.
     */
    private String dbPath;

    private SQLiteDatabase(String databaseName)
    {
        super(databaseName);
        new SQLiteDriverLoader().load();
    }

    public SQLiteDatabase(String databaseName, File dbFile)
    {
        this(databaseName);

        if (!dbFile.exists())
        {
            throw new IllegalArgumentException(DbConstants.Messages.ErrorMessages.DATABASE_NOT_EXISTS_MESSAGE + dbFile.getAbsolutePath());
        }

        initialize(dbFile);
    }

    public SQLiteDatabase(String databaseName, File dbFile, File createScript) throws SQLException
    {
        this(databaseName);

        // No schema runs over an existing file; a missing file is created by SQLite when the first
        // connection opens it.
        if (dbFile.exists())
        {
            throw new IllegalArgumentException(DbConstants.Messages.ErrorMessages.DATABASE_ALREADY_EXISTS_MESSAGE + dbFile.getAbsolutePath());
        }
        else if (!dbFile.getAbsoluteFile().getParentFile().mkdirs() &&
            !dbFile.getAbsoluteFile().getParentFile().exists() &&
            !dbFile.getAbsoluteFile().getParentFile().isDirectory())
        {
            throw new IllegalArgumentException(DbConstants.Messages.ErrorMessages.PATH_ACCESS_FAILED_MESSAGE + dbFile.getAbsolutePath());
        }

        initialize(dbFile);
        LOGGER.trace(this.getDatabaseName() + DbConstants.Messages.GeneralLogMessages.START_CREATING_DATABASE_MESSAGE);
        ScriptRunner.runScript(this, createScript);
        LOGGER.debug(this.getDatabaseName() + DbConstants.Messages.QueryLogMessages.DATABASE_CREATED_MESSAGE);
    }

    private void initialize(File dbFile)
    {
        // A Windows path C:\data\app.db becomes C:/data/app.db. The connection is cached under the
        // database name, not this path, so if an open connection is already cached under that name
        // it is reused and this file is not opened.
        this.dbPath = dbFile.getAbsolutePath().replace(DbConstants.WINDOWS_SEPARATOR, DbConstants.UNIX_SEPARATOR);
        this.getConnection();
    }

    @Override
    protected Connection openConnection() throws SQLException
    {
        SQLiteConfig config = new SQLiteConfig();
        // FULL makes SQLite sync to disk at each critical point, giving up write speed for
        // durability.
        config.setSynchronous(SQLiteConfig.SynchronousMode.FULL);

        // Retries immediately while the database reports busy, up to the attempt limit
        for (int numberOfAttempts = 0;;)
        {
            try
            {
                numberOfAttempts++;
                LOGGER.trace(getDatabaseName() + DbConstants.Messages.GeneralLogMessages.INITIALIZING_CONNECTION_MESSAGE);
                return config.createConnection(DbConstants.SQLITE_URL_PREFIX + this.dbPath);
            }
            catch (SQLException sqlException)
            {
                // With the limit of 5, busy failures on attempts 1 to 4 retry at once and a busy
                // fifth attempt is thrown; any other error code is thrown on the first failure.
                if (sqlException.getErrorCode() == DbConstants.SQLITE_BUSY_CODE)
                {
                    LOGGER.trace(getDatabaseName() + DbConstants.Messages.ErrorMessages.CONNECTION_ACQUIRE_FAILED_MESSAGE + sqlException.getMessage());

                    if (numberOfAttempts < DbConstants.MAX_CONNECTION_ATTEMPTS)
                    {
                        continue;
                    }
                }
                throw sqlException;
            }
        }
    }

}
