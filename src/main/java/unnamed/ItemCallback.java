package unnamed;

import java.util.List;

public interface ItemCallback {

    /** Puts the items into a new group that waits for group waitFor. */
    QueueResult addItems(List items, Integer waitFor);

    /** Group a waits for group b as well. */
    void addDependency(Integer a, Integer b);

    void addChildren(QueueItem item, Object[] children);

    /**
     * Records an item's outcome; error is the message kept with a failure.
     */
    void complete(QueueItem item, boolean success, String error);
}
