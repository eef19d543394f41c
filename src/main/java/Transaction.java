/*
 * Collects named tasks for Database.runTransaction, which runs them in insertion order under one
 * commit, plus a callback it calls after a rollback.
 */
import java.util.ArrayList;

public class Transaction
{
    private final ArrayList<Task> tasks = new ArrayList<Task>();
    private final String name;

    /**
     * Defaults to a no-op so runTransaction can call it on failure without a null check.
     */
    private FailureCallback failureHandler = () ->
    {
    };

    public Transaction(String name)
    {
        this.name = name;
    }

    public void addTask(Task task)
    {
        this.tasks.add(task);
    }

    public String getName()
    {
        return name;
    }

    public ArrayList<Task> getTasks()
    {
        return tasks;
    }

    public FailureCallback getFailureHandler()
    {
        return this.failureHandler;
    }

    public void setFailureHandler(FailureCallback onFail)
    {
        this.failureHandler = onFail;
    }

}
