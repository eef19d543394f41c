/**
 * Unit of database work that Database runs in a transaction or batch; any exception it throws
 * triggers a rollback.
 */
@FunctionalInterface
public interface Task
{
    void onExecute() throws Exception;
}
