/*
 * Holds one SQL query with its string parameters and gathers its column names and result rows from
 * Database.executeQuery into collections it owns.
 */
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class Query
{
    private final Collection<String> columnNames = new ArrayList<>();
    /**
     * Each row maps a column name to its value as a string; the getters return both collections
     * live, so callers see them and can clear them.
     */
    private final Collection<HashMap<String, String>> resultRows = new ArrayList<>();
    private final String sqlQuery;
    private final List<String> parameters;
    private final Database database;

    public Query(Database database, String sqlQuery, List<String> parameters)
    {
        this.sqlQuery = sqlQuery;
        this.parameters = parameters;
        this.database = database;
    }

    public Query execute() throws SQLException
    {
        try
        {
            // The collections must be empty here, so a second execute on the same object throws
            // IllegalArgumentException unless they were cleared first.
            this.database.executeQuery(this.sqlQuery, this.parameters, this.columnNames, this.resultRows);
            return this;
        }
        catch (SQLException e)
        {
            // Clearing partial results on an SQL failure leaves the collections empty, so the
            // query can be run again.
            this.columnNames.clear();
            this.resultRows.clear();
            throw e;
        }

    }

    public Database getDatabase()
    {
        return database;
    }

    public List<String> getParameters()
    {
        return this.parameters;
    }

    public String getSqlQuery()
    {
        return this.sqlQuery;
    }

    public Collection<String> getColumnNames()
    {
        return this.columnNames;
    }

    public Collection<HashMap<String, String>> getResultRows()
    {
        return this.resultRows;
    }

}
