/*
 * Mutable box holding the Session that MetadataCopier.apply writes through.
 */
package unnamed;

public class SessionHolder {
    public Session session;

    public SessionHolder(final Object owner) {
    }
}
