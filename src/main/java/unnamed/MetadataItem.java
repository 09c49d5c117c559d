/*
 * Queue item carrying the headers and the user metadata to write onto a file, each map kept in
 * insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetadataItem extends QueueItem {
    public final Map<String, String> metadata = new LinkedHashMap<String, String>();
    public final Map<String, String> extra = new LinkedHashMap<String, String>();
    public boolean recursive;

    public MetadataItem() {
        kind = 5;
    }

    /**
     * Any name except exactly "metadata" selects extra, and a null name throws.
     */
    Map<String, String> map(final String name) {
        return name.equals("metadata") ? metadata : extra;
    }
}
