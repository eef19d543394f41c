/*
 * Runs SQL on one JDBC connection per database name, held in a static cache that every instance
 * shares and filled on demand by the subclass's openConnection. Each public operation gets the
 * connection through getConnection and then locks on it, so calls on the same connection run one
 * at a time across threads. runTransaction and runBatches turn auto-commit off, run Task callbacks
 * in order, then commit or roll back. A task that calls executeUpdate or executeQuery on the same
 * instance from the same thread takes the lock again, which works because Java monitors are
 * reentrant.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Database
{
    private static final Logger LOGGER = LogManager.getLogger(Database.class);

    /**
     * Keyed by databaseName, so two instances built with the same name share one connection,
     * whichever was opened first; access is guarded by locking on the map itself.
     */
    private final static Map<String, Connection> connectionCache = new HashMap<>();

    private String connectionKey;
    private String logPrefix;

    public Database(String databaseName)
    {
        // A name of "main" gives "[main] - ", which getDatabaseName returns.
        this.logPrefix = "[" + databaseName + "] - ";
        this.connectionKey = databaseName;
    }

    /**
     * Returns true once every task ran and the commit succeeded. On any exception from a task or
     * from commit it logs, rolls back, restores auto-commit, calls the failure handler and returns
     * false. If rollback itself throws, that SQLException leaves the method before the handler
     * runs.
     */
    public boolean runTransaction(Transaction transaction) throws SQLException
    {
        Connection connection = this.getConnection();
        synchronized (connection)
        {
            // With auto-commit off, every statement the tasks issue on this connection belongs to
            // one unit until commit or rollback; both paths set it back to true so later single
            // statements commit at once.
            connection.setAutoCommit(false);
            try
            {
                for (Task task : transaction.getTasks())
                {
                    task.onExecute();
                }
                connection.commit();
                connection.setAutoCommit(true);
                return true;
            }
            catch (Exception ex)
            {
                LOGGER.error(DbConstants.Messages.QueryLogMessages.TRANSACTION_FAILED_MESSAGE + transaction.getName(), ex);
                connection.rollback();
                connection.setAutoCommit(true);
                transaction.getFailureHandler().failed();
                return false;
            }
        }
    }

    /**
     * Each inner list is committed on its own, in list order. A failing batch is logged under the
     * set's name and rolled back, and the loop goes on to the next one, so other batches stay
     * committed and only a rollback failure reaches the caller. An empty trailing batch commits
     * nothing.
     */
    public void runBatches(BatchSet batchSet) throws SQLException
    {
        Connection connection = this.getConnection();
        synchronized (connection)
        {
            for (ArrayList<Task> batchTasks : batchSet.getBatches())
            {
                connection.setAutoCommit(false);
                try
                {
                    for (Task task : batchTasks)
                    {
                        task.onExecute();
                    }
                    connection.commit();
                    connection.setAutoCommit(true);
                }
                catch (Exception ex)
                {
                    LOGGER.error(DbConstants.Messages.QueryLogMessages.TRANSACTION_FAILED_MESSAGE + batchSet.getBatchName(), ex);
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
            }
        }

    }

    /**
     * Runs one statement without parameters under the shared timeout; ScriptRunner sends each
     * script statement through here.
     */
    public void executeSql(String sqlStatement) throws SQLException
    {
        Connection connection = this.getConnection();
        synchronized (connection)
        {
            try (Statement statement = connection.createStatement())
            {
                statement.setQueryTimeout(DbConstants.QUERY_TIMEOUT_SECONDS);
                statement.execute(sqlStatement);
            }
        }
    }

    public void executeUpdate(String sqlStatement, List<String> statementParameters) throws SQLException
    {
        // A null list counts as no parameters, so the SQL must then have no placeholders.
        List<String> parameters = (statementParameters == null) ? new ArrayList<String>() : statementParameters;

        Connection connection = this.getConnection();
        synchronized (connection)
        {
            PreparedStatement statement = null;
            try
            {
                statement = connection.prepareStatement(sqlStatement);
                statement.setQueryTimeout(DbConstants.QUERY_TIMEOUT_SECONDS);
                for (int i = 0; i < parameters.size(); i++)
                {
                    // JDBC placeholders are numbered from 1, so element i binds to placeholder i +
                    // 1; every value is bound as a string.
                    statement.setString(i + 1, parameters.get(i));
                }
                statement.execute();
            }
            finally
            {
                if (statement != null)
                    statement.close();
            }
        }
    }

    /**
     * Fills two collections owned by the caller: column names in result order, then one map per
     * row from column name to string value. Both must arrive empty and non-null, so Query and
     * PagedQuery clear their own collections before reusing them.
     */
    public void executeQuery(String sqlQuery,
        List<String> queryParameters,
        Collection<String> resultColumnNames,
        Collection<HashMap<String, String>> resultValues) throws SQLException
    {
        List<String> parameters = (queryParameters == null) ? new ArrayList<String>() : queryParameters;

        Connection connection = this.getConnection();

        // These checks run after getConnection, so a connection is opened or reopened even when
        // the arguments are then rejected.
        if (resultColumnNames == null || !resultColumnNames.isEmpty())
        {
            throw new IllegalArgumentException(DbConstants.Messages.ErrorMessages.RESULT_COLUMN_NAMES_REQUIRED_MESSAGE);
        }
        else if (resultValues == null || !resultValues.isEmpty())
        {
            throw new IllegalArgumentException(DbConstants.Messages.ErrorMessages.RESULT_VALUES_REQUIRED_MESSAGE);
        }

        synchronized (connection)
        {
            PreparedStatement statement = null;
            try
            {

                statement = connection.prepareStatement(sqlQuery);
                statement.setQueryTimeout(DbConstants.QUERY_TIMEOUT_SECONDS);
                for (int i = 0; i < parameters.size(); i++)
                {
                    this.logParameter(i + 1, parameters.get(i));
                    statement.setString(i + 1, parameters.get(i));
                }
                ResultSet resultSet = null;

                try
                {
                    resultSet = statement.executeQuery();
                    resultSet.setFetchSize(DbConstants.FETCH_SIZE);
                    ResultSetMetaData metadata = resultSet.getMetaData();
                    // ResultSetMetaData numbers columns from 1, hence i + 1.
                    for (int i = 0; i < metadata.getColumnCount(); i++)
                    {
                        resultColumnNames.add(metadata.getColumnName(i + 1));
                    }

                    while (resultSet.next())
                    {
                        HashMap<String, String> rowValues = new HashMap<String, String>();
                        // Values are read by name, so if two result columns share a name the row
                        // map holds a single entry for it.
                        for (String colName : resultColumnNames)
                        {
                            rowValues.put(colName, resultSet.getString(colName));
                        }
                        resultValues.add(rowValues);
                    }
                }
                finally
                {
                    if (resultSet != null)
                    {
                        resultSet.close();
                    }
                }
            }
            finally
            {
                if (statement != null)
                    statement.close();
            }
        }
    }

    private void logParameter(int parameterIndex, String parameter)
    {
        LOGGER.trace(this.getDatabaseName() + DbConstants.Messages.GeneralLogMessages.PARAMETER_PREFIX + parameterIndex + DbConstants.Messages.GeneralLogMessages.KEY_VALUE_SEPARATOR + parameter);
    }

    /**
     * Returns the cached connection, reopening it if closed. On SQLException it logs and throws
     * IllegalStateException with the SQLException as its cause.
     */
    protected Connection getConnection()
    {
        Connection connection;
        // Locking on the cache map makes the lookup, the isClosed check and the reopen one step,
        // so two threads asking for the same key cannot both open a connection.
        synchronized (connectionCache)
        {
            try
            {
                connection = Database.connectionCache.get(this.connectionKey);
                // A closed connection, for example one closed by disconnect, is replaced under the
                // same key by a fresh one from openConnection.
                if (connection == null || connection.isClosed())
                {
                    connection = openConnection();
                    connectionCache.put(this.connectionKey, connection);
                }
            }
            catch (SQLException ex)
            {
                LOGGER.catching(ex);
                throw new IllegalStateException(this.getDatabaseName() + DbConstants.Messages.ErrorMessages.CONNECTION_ACQUIRE_FAILED_MESSAGE + ex.getMessage(), ex);
            }
        }
        return connection;
    }

    public String getDatabaseName()
    {
        // Returns the bracketed log prefix, not the bare name; getConnectionKey returns the name
        // itself.
        return logPrefix;
    }

    public String getConnectionKey()
    {
        return connectionKey;
    }

    public void disconnect()
    {
        // getConnection reopens a closed connection first, so a second call opens a new connection
        // and then closes it; the cache entry stays and is replaced on the next use.
        Connection connection = this.getConnection();
        synchronized (connection)
        {
            try
            {
                connection.close();
            }
            catch (SQLException ex)
            {
                LOGGER.error("Could not close database " + this.connectionKey, ex);
            }
        }
    }

    /**
     * Called only from getConnection, under the cache lock, when no open connection is cached for
     * this key; any subclass state it reads must be set before the first getConnection call.
     */
    protected abstract Connection openConnection() throws SQLException;

}
