/*
 * Applies a ChmodItem's permission to remote directories and supports only inheritance type 5.
 * validate rejects other item classes and other types with an error message and status 4. execute
 * checks the type again and throws OperationException if it differs or if the permission is null.
 * executeBatch spreads a batch into one child ChmodItem per child entry, each carrying the
 * parent's settings, and hands them to the callback.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PermissionInheritanceOperation implements Operation {

    public final void validate(final QueueItem item) {
        if (item instanceof ChmodItem) {
            final ChmodItem chmodItem = (ChmodItem) item;
            if (chmodItem.inheritanceType == 5) {
                // OK
            } else {
                item.errorMessage = "Unsupported permission inheritance type: " + chmodItem.inheritanceType;
                item.status = 4;
            }
        } else {
            item.errorMessage = "The item is not a CHMOD item";
            item.status = 4;
        }
    }

    public final boolean canProcess(final QueueItem item) {
        return false;
    }

    public final boolean isBatchable() {
        return true;
    }

    public final void execute(final QueueItem item, final Session session) throws OperationException, IOException {
        final ChmodItem chmodItem = (ChmodItem) item;
        if (chmodItem.inheritanceType == 5) {
            if (chmodItem.permission != null) {
                // The item's file is cast to RemoteDirectory, so this path expects a directory
                // entry.
                session.setPermission((RemoteDirectory) item.file, chmodItem.permission);
            } else {
                throw new OperationException("Permission is null");
            }
        } else {
            throw new OperationException("Unsupported permission inheritance type: " +
                    chmodItem.inheritanceType);
        }
    }

    public final void executeBatch(final QueueItem item, final Session session, final Session secondarySession, final RemoteFile[] children, final ItemCallback callback) throws OperationException, IOException {
        final List items = new ArrayList(children.length);
        final ChmodItem chmodItem = (ChmodItem) item;
        final ItemQueue q = item.queue;
        for (int i = 0; i < children.length; i++) {
            // Children get kind 7 and the same permission reference as the parent, plus its type,
            // recursive flag and priority, so each child passes the same validation.
            final ChmodItem childItem = new ChmodItem();
            childItem.file = children[i];
            childItem.queue = q;
            childItem.kind = 7;
            childItem.permission = chmodItem.permission;
            childItem.inheritanceType = chmodItem.inheritanceType;
            childItem.recursive = chmodItem.recursive;
            childItem.priority = chmodItem.priority;
            items.add(childItem);
        }
        callback.addChildren(item, items.toArray());
    }

    public final boolean isRecursive(final QueueItem item) {
        // The cast means only ChmodItem instances may reach this method.
        final ChmodItem chmodItem = (ChmodItem) item;
        return chmodItem.recursive;
    }
}
