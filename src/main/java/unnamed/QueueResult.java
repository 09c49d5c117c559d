/*
 * Outcome of a queue step, holding the id of the parent item, which may be null.
 */
package unnamed;

public class QueueResult {
    public final Integer parentId;

    public QueueResult(final Integer parentId) {
        this.parentId = parentId;
    }
}
