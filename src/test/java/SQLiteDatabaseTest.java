/*
 * Tests the SQLite back end through its public jobs: creating from a script, opening, plain and
 * parameterised statements, queries, paged queries, transactions, batches and reconnecting. Each
 * test builds a fresh database in its own temporary folder with create(), so every test starts
 * with the single apple row from the script. Statements are wrapped as Task lambdas by insert(),
 * so the same helper runs directly, inside a Transaction or inside a BatchSet.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs on the SQLite back end. Each test uses its own database name, since connections are
 * shared by name.
 */
class SQLiteDatabaseTest
{
    /**
     * This field is not static, so JUnit gives each test method its own folder.
     */
    @TempDir
    File folder;

    private SQLiteDatabase create(String name) throws SQLException
    {
        // The sub/dir folders do not exist yet, and the connection name and file name come from
        // the same argument.
        return new SQLiteDatabase(name, new File(this.folder, "sub/dir/" + name + ".db"), ScriptRunner.getResourceFile("/fruit.sql"));
    }

    private static List<String> names(Database db) throws SQLException
    {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : new Query(db, "SELECT name FROM fruit ORDER BY id", null).execute().getResultRows())
        {
            names.add(row.get("name"));
        }
        return names;
    }

    private static Task insert(Database db, String id, String name)
    {
        // The insert runs only when onExecute is called, so a transaction or batch can decide
        // when, and under what commit, it happens.
        return () -> db.executeUpdate("INSERT INTO fruit (id, name) VALUES (?, ?)", List.of(id, name));
    }

    @Test
    void createRunsScriptInNewFoldersAndRefusesExistingFile() throws SQLException
    {
        SQLiteDatabase db = this.create("create");

        assertEquals(List.of("apple"), names(db));
        assertThrows(IllegalArgumentException.class, () -> this.create("create"));
    }

    @Test
    void openFindsCreatedFileAndRefusesMissingOne() throws SQLException
    {
        this.create("before").disconnect();

        // Opens under a new name so that it cannot reuse the connection shared under "before".
        assertEquals(List.of("apple"), names(new SQLiteDatabase("after", new File(this.folder, "sub/dir/before.db"))));
        assertThrows(IllegalArgumentException.class, () -> new SQLiteDatabase("missing", new File(this.folder, "missing.db")));
        // The temporary folder does exist, so it passes the missing-file check, and the failure
        // then comes from the driver as an IllegalStateException wrapping the SQLException.
        assertTrue(assertThrows(IllegalStateException.class, () -> new SQLiteDatabase("folder", this.folder)).getCause() instanceof SQLException);
    }

    @Test
    void executeSqlAndRunScript() throws Exception
    {
        SQLiteDatabase db = this.create("sql");
        File script = new File(this.folder, "more.sql");
        // The blank line between the two statements still leaves exactly the two rows cherry and
        // date.
        Files.writeString(script.toPath(), "INSERT INTO fruit (id, name) VALUES (3, 'cherry');\n\nINSERT INTO fruit (id, name) VALUES (4, 'date');\n");

        db.executeSql("INSERT INTO fruit (id, name) VALUES (2, 'banana')");
        ScriptRunner.runScript(db, script);

        assertEquals(List.of("apple", "banana", "cherry", "date"), names(db));
        // A missing resource gives null rather than an exception.
        assertNull(ScriptRunner.getResourceFile("/missing.sql"));
    }

    @Test
    void executeUpdateBindsParameters() throws Exception
    {
        SQLiteDatabase db = this.create("update");

        // The apostrophe and semicolon are bound as a parameter, so the name is stored exactly as
        // given.
        insert(db, "2", "it's; a pear").onExecute();

        assertEquals(List.of("apple", "it's; a pear"), names(db));
    }

    @Test
    void executeQueryFillsEmptyCollectionsOnly() throws Exception
    {
        SQLiteDatabase db = this.create("query");
        insert(db, "2", "pear").onExecute();
        List<String> columns = new ArrayList<>();
        List<HashMap<String, String>> rows = new ArrayList<>();

        db.executeQuery("SELECT id, name FROM fruit WHERE name = ?", List.of("pear"), columns, rows);

        assertEquals(List.of("id", "name"), columns);
        assertEquals(List.of(new HashMap<>(Map.of("id", "2", "name", "pear"))), rows);
        // Columns already holds id and name, so reuse is refused.
        assertThrows(IllegalArgumentException.class, () -> db.executeQuery("SELECT id FROM fruit", null, columns, new ArrayList<>()));
        // Rows already holds the pear row, so this call is refused as well.
        assertThrows(IllegalArgumentException.class, () -> db.executeQuery("SELECT id FROM fruit", null, new ArrayList<>(), rows));
    }

    @Test
    void pagedQueryStopsAfterFirstPageThatIsNotFull() throws Exception
    {
        SQLiteDatabase db = this.create("paged");
        for (int id = 2; id <= 5; id++)
        {
            insert(db, String.valueOf(id), "fruit" + id).onExecute();
        }
        // There are five rows with a page size of 2, so the pages have 2, 2 and 1 rows, and the
        // loop stops because the 1-row page is not full.
        PagedQuery query = new PagedQuery(db, "SELECT name FROM fruit ORDER BY id", null, 2);
        List<Integer> pageSizes = new ArrayList<>();

        while (query.hasNextPage())
        {
            pageSizes.add(query.nextPage().getResultRows().size());
        }

        assertEquals(List.of(2, 2, 1), pageSizes);
        // After the loop, the query holds its last page, which holds only fruit5.
        assertEquals("fruit5", query.getResultRows().iterator().next().get("name"));

        PagedQuery executed = new PagedQuery(db, "SELECT name FROM fruit ORDER BY id", null, 2);
        executed.execute();
        // execute() already fetched apple and fruit2, so nextPage starts at fruit3.
        assertEquals("fruit3", executed.nextPage().getResultRows().iterator().next().get("name"));
    }

    @Test
    void transactionCommitsAllOrRollsBackAndCallsHandler() throws SQLException
    {
        SQLiteDatabase db = this.create("transaction");
        Transaction good = new Transaction("good");
        good.addTask(insert(db, "2", "pear"));
        good.addTask(insert(db, "3", "plum"));
        Transaction bad = new Transaction("bad");
        bad.addTask(insert(db, "4", "kiwi"));
        // Id 1 already holds apple, so this insert fails and the kiwi insert before it is rolled
        // back too.
        bad.addTask(insert(db, "1", "duplicate id"));
        AtomicBoolean handled = new AtomicBoolean();
        bad.setFailureHandler(() -> handled.set(true));

        assertTrue(db.runTransaction(good));
        assertFalse(db.runTransaction(bad));

        assertTrue(handled.get());
        assertEquals(List.of("apple", "pear", "plum"), names(db));
    }

    @Test
    void runBatchesRollsBackOnlyTheFailingBatch() throws SQLException
    {
        SQLiteDatabase db = this.create("batches");
        // With batch size 2, the five tasks form the batches pear and plum, kiwi and the
        // duplicate, and lime. Only the middle batch fails, so kiwi is lost and lime still lands.
        BatchSet batchSet = new BatchSet("fruit", 2);
        batchSet.addTask(insert(db, "2", "pear"));
        batchSet.addTask(insert(db, "3", "plum"));
        batchSet.addTask(insert(db, "4", "kiwi"));
        batchSet.addTask(insert(db, "1", "duplicate id"));
        batchSet.addTask(insert(db, "5", "lime"));

        db.runBatches(batchSet);

        assertEquals(List.of("apple", "pear", "plum", "lime"), names(db));
    }

    @Test
    void batchSetKeepsAnEmptyOpenBatch()
    {
        BatchSet batchSet = new BatchSet("grouping", 3);
        for (int i = 0; i < 6; i++)
        {
            batchSet.addTask(() ->
            {
            });
        }

        // Filling a batch to 3 opens a new empty one, so six tasks give 3, 3 and an empty third
        // batch.
        assertEquals(List.of(3, 3, 0), batchSet.getBatches().stream().map(ArrayList::size).toList());
    }

    @Test
    void disconnectClosesAndNextCallReconnects() throws SQLException
    {
        SQLiteDatabase db = this.create("disconnect");
        // The connection is taken before disconnecting, so the test can check afterwards that this
        // same object was closed.
        Connection connection = db.getConnection();

        db.disconnect();

        assertTrue(connection.isClosed());
        // The query after disconnect works, so the database connects again on demand.
        assertEquals(List.of("apple"), names(db));
        assertTrue(new SQLiteDriverLoader().load());
        assertTrue(new HsqldbDriverLoader().load());
    }
}
