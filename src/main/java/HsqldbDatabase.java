/*
 * Connects to an HSQLDB database served by the embedded server, either opening one whose file
 * exists or creating a new one and running a schema script on it. Both public constructors first
 * run the private one, which starts the server with the database name as alias and loads the
 * driver, and then connect through getConnection. openConnection builds a network URL from the
 * same alias.
 */
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HsqldbDatabase extends Database
{
    private static final Logger LOGGER = LogManager.getLogger(HsqldbDatabase.class);

    private HsqldbDatabase(String databaseName, String path)
    {
        super(databaseName);
        // The server keeps the first database it was started with, so a second HsqldbDatabase with
        // another name is not added to the running server.
        EmbeddedHsqlServer.INSTANCE.start(this.getConnectionKey(), path);

        new HsqldbDriverLoader().load();
    }

    public HsqldbDatabase(String databaseName, File dbFile)
    {
        this(databaseName, dbFile.getAbsolutePath());

        // The delegated constructor has already started the server, so the server runs even when
        // this check throws.
        if (!dbFile.exists())
        {
            throw new IllegalArgumentException(DbConstants.Messages.ErrorMessages.DATABASE_NOT_EXISTS_MESSAGE + dbFile.getAbsolutePath());
        }

        this.getConnection();
    }

    /**
     * Refuses an existing file, creates parent directories and the file itself, which the open
     * constructor looks for since HSQLDB's own files carry suffixes, then builds the schema from
     * createScript.
     */
    public HsqldbDatabase(String databaseName, File dbFile, File createScript) throws SQLException
    {
        this(databaseName, dbFile.getAbsolutePath());

        // The directory check fails only if mkdirs creates nothing and the parent does not exist;
        // mkdirs returns false for a directory that already exists, so an existing parent passes
        // and a missing one is created.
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
        try
        {
            dbFile.createNewFile();
        }
        catch (IOException ex)
        {
            throw new IllegalArgumentException(DbConstants.Messages.ErrorMessages.PATH_ACCESS_FAILED_MESSAGE + dbFile.getAbsolutePath(), ex);
        }

        // Connects only once the file exists; every script statement then runs on this cached
        // connection through executeSql.
        this.getConnection();

        LOGGER.trace(this.getDatabaseName() + DbConstants.Messages.GeneralLogMessages.START_CREATING_DATABASE_MESSAGE);
        ScriptRunner.runScript(this, createScript);
        LOGGER.debug(this.getDatabaseName() + DbConstants.Messages.QueryLogMessages.DATABASE_CREATED_MESSAGE);
    }

    @Override
    protected Connection openConnection() throws SQLException
    {
        LOGGER.trace(getDatabaseName() + DbConstants.Messages.GeneralLogMessages.INITIALIZING_CONNECTION_MESSAGE);
        // A name of "main" yields the prefix followed by main, which matches the alias given to
        // the server.
        String connectionURL = DbConstants.HsqldbSettings.HSQLDB_URL_PREFIX + this.getConnectionKey();
        LOGGER.trace(getDatabaseName() + "Connection URL: " + connectionURL);
        return DriverManager.getConnection(connectionURL, DbConstants.HsqldbSettings.HSQLDB_USER, DbConstants.HsqldbSettings.HSQLDB_PASSWORD);
    }

}
