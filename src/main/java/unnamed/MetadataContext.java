package unnamed;

/** What copiers of one item share; nothing yet. */
public class MetadataContext {
}
