/*
 * Groups tasks into consecutive lists of at most batchSize tasks for Database.runBatches, which
 * commits each list as its own unit; addTask fills the last list and starts a new one as soon as
 * that list reaches the size.
 */
import java.util.ArrayList;

public class BatchSet
{
    private final int batchSize;
    private final String batchName;
    private final ArrayList<ArrayList<Task>> batches = new ArrayList<ArrayList<Task>>();
    private ArrayList<Task> currentBatch = new ArrayList<Task>();

    public BatchSet(String batchName, int batchSize)
    {
        this.batchName = batchName;
        this.batchSize = batchSize;
        this.batches.add(currentBatch);
    }

    public void addTask(Task task)
    {
        // With batchSize 2, three tasks give [[a, b], [c]] and two give [[a, b], []], so the last
        // list can be empty; a batchSize of 0 or less never matches the size, so every task lands
        // in one list.
        this.currentBatch.add(task);
        if (this.currentBatch.size() == this.batchSize)
        {
            this.currentBatch = new ArrayList<Task>();
            this.batches.add(this.currentBatch);
        }

    }

    public void clear()
    {
        this.currentBatch.clear();
        this.batches.clear();
        this.batches.add(this.currentBatch);
    }

    public ArrayList<ArrayList<Task>> getBatches()
    {
        return this.batches;
    }

    public String getBatchName()
    {
        return batchName;
    }
}
