package unnamed;

/**
 * The lookup is the identity: the text passed in is the text shown.
 */
public final class Messages {

    /** The keys are the English texts themselves. */
    public static String get(final String key) {
        return key;
    }
}
