/*
 * Queue item of kind 3 that carries a storage class as its attribute.
 */
package unnamed;

public class AttributeItem extends QueueItem {
    public Attribute attribute;
}
