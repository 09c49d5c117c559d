package unnamed;

public final class ArgUtils {

    /** Joins the values of a multi-valued option with spaces; null when there is none. */
    public static String toValue(final String[] values) {
        // Example: {"a", "b"} gives "a b"; null or an empty array gives null.
        return values == null || values.length == 0 ? null : String.join(" ", values);
    }
}
