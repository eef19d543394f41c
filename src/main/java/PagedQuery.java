/*
 * Runs a Query one page at a time by appending LIMIT and OFFSET to its SQL, reusing the inherited
 * column and row collections for each page.
 */
import java.sql.SQLException;
import java.util.List;

public class PagedQuery extends Query
{
    private final int pageSize;
    /**
     * 0 until the first fetch, then the 1-based number of the page now held in the result rows.
     */
    private int pageNumber = 0;

    public PagedQuery(Database database, String sqlQuery, List<String> parameters, int pageSize)
    {
        super(database, sqlQuery, parameters);
        this.pageSize = pageSize;
    }

    public PagedQuery fetchPage() throws SQLException
    {
        // A page fetched before any nextPage call is page 1, so the offset is never negative.
        this.pageNumber = Math.max(this.pageNumber, 1);
        try
        {
            // Page 3 with pageSize 10 gives LIMIT 10 OFFSET 20. Calling this again without
            // nextPage fails, because executeQuery rejects collections that are already filled.
            this.getDatabase().executeQuery(
                this.getSqlQuery() + " LIMIT " + this.pageSize + " OFFSET " + this.pageSize * (this.pageNumber - 1),
                this.getParameters(),
                this.getColumnNames(),
                this.getResultRows());
            return this;
        }
        catch (SQLException ex)
        {
            this.getColumnNames().clear();
            this.getResultRows().clear();
            throw ex;
        }
    }

    public boolean hasNextPage()
    {
        // True before any fetch, or when the last page came back full. With pageSize 10, 10 rows
        // means another fetch is worth trying and 7 rows means the end; a total that is an exact
        // multiple ends with one empty page.
        return (this.pageNumber == 0 || this.getResultRows().size() == this.pageSize);
    }

    public PagedQuery nextPage() throws SQLException
    {
        this.pageNumber++;
        this.getColumnNames().clear();
        this.getResultRows().clear();
        return this.fetchPage();
    }

    @Override
    public Query execute() throws SQLException
    {
        return this.fetchPage();
    }

}
