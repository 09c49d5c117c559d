/*
 * Queue item of kind 7 with a permission string, an inheritance type and a recursion flag.
 */
package unnamed;

public class ChmodItem extends QueueItem {
    public String permission;
    public int inheritanceType;
    public boolean recursive;
}
