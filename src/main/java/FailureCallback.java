/**
 * Callback that Database.runTransaction runs after rolling back a failed transaction.
 */
@FunctionalInterface
public interface FailureCallback
{
    void failed();
}
