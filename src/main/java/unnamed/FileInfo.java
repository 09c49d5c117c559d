package unnamed;

/**
 * What a site can do with an entry. type is 5 for a folder that the server renames and deletes
 * whole, 1 otherwise.
 */
public class FileInfo {
    public final int type;
    private final boolean directoryOperations;
    private final boolean recursiveDelete;
    private final boolean glacier;

    /**
     * type is stored as given; nothing here checks it against 1 or 5.
     */
    public FileInfo(final int type, final boolean directoryOperations, final boolean recursiveDelete, final boolean glacier) {
        this.type = type;
        this.directoryOperations = directoryOperations;
        this.recursiveDelete = recursiveDelete;
        this.glacier = glacier;
    }

    public boolean isGlacier() {
        return glacier;
    }

    public boolean supportsDirectoryOperations() {
        return directoryOperations;
    }

    public boolean supportsRecursiveDelete() {
        return recursiveDelete;
    }
}
