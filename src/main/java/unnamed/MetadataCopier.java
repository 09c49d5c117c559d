package unnamed;

import java.io.IOException;
import java.util.Map;

/** Writes HTTP headers (metadata) and user metadata (extra) onto a file. */
public class MetadataCopier {
    private final Map extra;
    private final Map metadata;

    /** The two flags are not used. */
    public MetadataCopier(final Map extra, final Map metadata, final MetadataContext ctx, final boolean flag, final boolean otherFlag) {
        this.extra = extra;
        this.metadata = metadata;
    }

    public void apply(final RemoteFile file, final SessionHolder holder) throws OperationException, IOException {
        // The file must be a RemoteDirectory, or the cast fails. The session throws
        // OperationException when its protocol has no metadata.
        holder.session.setMetadata((RemoteDirectory) file, metadata, extra);
    }
}
