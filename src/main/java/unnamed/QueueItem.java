package unnamed;

/**
 * One job of the queue. kind: 2 delete, 3 attribute, 4 attribute reset, 5 metadata, 7 permission
 * inheritance, 8 rename. status: 0 queued, 1 running, 2 runs again once its children are done,
 * 3 done, 4 failed.
 */
public class QueueItem {
    public RemoteFile file;
    public RemoteFile target;
    public ItemQueue queue;
    public int kind;
    public int priority;
    /**
     * Indexes TransferPanel's STATUS names, so it must stay within 0 to 4.
     */
    public int status;
    public String errorMessage;
    public Integer parentId;
}
