/**
 * Holds the settings and message texts shared by Database and its SQLite and HSQLDB subclasses,
 * grouped in nested interfaces such as DbConstants.HsqldbSettings. Message texts are joined
 * straight onto a log prefix or a value, so their trailing spaces, colons and separators appear in
 * the output.
 */
public interface DbConstants
{
    public static final String SQLITE_DRIVER_CLASS = "org.sqlite.JDBC";
    public static final String SQLITE_URL_PREFIX = "jdbc:sqlite:";

    /**
     * Applied through setQueryTimeout to every statement that Database creates.
     */
    public static final int QUERY_TIMEOUT_SECONDS = 30;
    /**
     * Compared with SQLException.getErrorCode in SQLiteDatabase.openConnection to decide whether a
     * failed open is retried.
     */
    public static final int SQLITE_BUSY_CODE = 5;
    /**
     * Counts the first try as well: 5 means one open plus at most four retries.
     */
    public static final int MAX_CONNECTION_ATTEMPTS = 5;
    public static final int DEFAULT_RETRY_DELAY_MILLIS = 1000;
    /**
     * Passed to ResultSet.setFetchSize in Database.executeQuery as a hint for how many rows to
     * fetch per round trip.
     */
    public static final int FETCH_SIZE = 100;

    /**
     * SQLiteDatabase replaces each backslash in the absolute path with a forward slash before it
     * builds the JDBC URL.
     */
    public static final char WINDOWS_SEPARATOR = '\\';
    public static final char UNIX_SEPARATOR = '/';

    public interface HsqldbSettings
    {
        public static final String HSQLDB_DRIVER_CLASS = "org.hsqldb.jdbc.JDBCDriver";
        public static final int HSQLDB_PORT = 9002;
        /**
         * The port in this prefix repeats HSQLDB_PORT, where the embedded server listens, so
         * changing one means changing the other; the database alias is appended after the final
         * slash.
         */
        public static final String HSQLDB_URL_PREFIX = "jdbc:hsqldb:hsql://localhost:9002/";
        public static final String HSQLDB_USER = "sa";
        public static final String HSQLDB_PASSWORD = "";
    }

    public interface Messages
    {
        public interface GeneralLogMessages
        {
            public static final String KEY_VALUE_SEPARATOR = " = ";

            public static final String INITIALIZING_CONNECTION_MESSAGE = "Initializing Connection";
            public static final String PARAMETER_PREFIX = "Parameter:";
            public static final String START_CREATING_DATABASE_MESSAGE = "Start creating database";
            public static final String SHARED_CONNECTION_CREATED_MESSAGE = "Created shared db connection";
        }

        public interface QueryLogMessages
        {
            public static final String DATABASE_CREATED_MESSAGE = "Database created";
            public static final String EXECUTE_STATEMENT_MESSAGE = "Execute Statement: ";
            public static final String PARAMETERS_MESSAGE = " Parameters: ";
            public static final String EXECUTE_QUERY_MESSAGE = "Execute Query: ";

            public static final String EXECUTE_TRANSACTION_MESSAGE = "Execute Transaction: ";
            public static final String TRANSACTION_FAILED_MESSAGE = "Transaction Failed: ";
            public static final String TRANSACTION_FINISHED_MESSAGE = "Transaction Finished: ";

        }

        public interface ErrorMessages
        {
            public static final String CONNECTION_ACQUIRE_FAILED_MESSAGE = "Could not aquire connection because: ";
            public static final String DATABASE_NOT_EXISTS_MESSAGE = "Database does not exists:";
            public static final String DATABASE_ALREADY_EXISTS_MESSAGE = "Database already exists:";
            public static final String PATH_ACCESS_FAILED_MESSAGE = "Could not access path:";
            
            /**
             * Thrown by Database.executeQuery when the caller's collection is null or not empty.
             */
            public static final String RESULT_COLUMN_NAMES_REQUIRED_MESSAGE = "Provided resultColumnNames must be an empty not null collection";
            public static final String RESULT_VALUES_REQUIRED_MESSAGE = "Provided resultValues must be an empty not null collection";
        }
    }
}
