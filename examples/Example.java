import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/**
 * Creates a SQLite database from examples/fruit.sql in a new temporary folder, inserts rows with
 * parameters and prints them. Run from the project root, as the README shows.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        File dbFile = new File(Files.createTempDirectory("example").toFile(), "data/fruit.db");
        SQLiteDatabase db = new SQLiteDatabase("example", dbFile, new File("examples/fruit.sql"));

        db.executeUpdate("INSERT INTO fruit (id, name, colour) VALUES (?, ?, ?)", List.of("1", "apple", "red"));
        db.executeUpdate("INSERT INTO fruit (id, name, colour) VALUES (?, ?, ?)", List.of("2", "banana", "yellow"));
        db.executeUpdate("INSERT INTO fruit (id, name, colour) VALUES (?, ?, ?)", List.of("3", "lime", "green"));

        Query query = new Query(db, "SELECT id, name, colour FROM fruit ORDER BY id", null).execute();
        System.out.println(query.getColumnNames());
        for (HashMap<String, String> row : query.getResultRows())
        {
            System.out.println(row.get("id") + " " + row.get("name") + " " + row.get("colour"));
        }
        db.disconnect();
    }
}
