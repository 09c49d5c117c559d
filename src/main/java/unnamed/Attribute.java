package unnamed;

/** The storage class of an S3 object, such as STANDARD or GLACIER. */
public class Attribute {
    /**
     * A queue file stores an Attribute as this string alone.
     */
    public final String storageClass;

    public Attribute(final String storageClass) {
        this.storageClass = storageClass;
    }
}
