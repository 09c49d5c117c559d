/*
 * Holds file operations as queue items and runs them one by one on a single daemon worker thread,
 * choosing each item's Operation from its kind number. Items can sit in numbered groups, and waits
 * maps each group to the groups that must finish before its items may run. process hands the queue
 * to executeBatch as its ItemCallback, so an operation can add groups and items while it runs.
 * Status numbers drive the flow: next picks items at 0 or 2, process sets 1 while working and then
 * 3 or 4. load and save map items to XML attributes by reflection.
 */
package unnamed;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.*;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The queue of file operations. Items run one at a time, each through the operation of its kind.
 * An item in a group runs only when the groups its group waits for are finished.
 */
public class ItemQueue implements ItemCallback {
    /**
     * Copy-on-write, so the worker, the listener and callers adding items can iterate while others
     * change the list without ConcurrentModificationException; each change copies the array.
     */
    public final List<QueueItem> items = new CopyOnWriteArrayList<QueueItem>();
    /**
     * Maps a group id to the ids of the groups it waits for; every group made by addItems has an
     * entry, which may be empty.
     */
    private final Map<Integer, Set<Integer>> waits = new HashMap<Integer, Set<Integer>>();
    /**
     * The last group id handed out; ids start at 1 and only grow.
     */
    private int lastGroup;
    /**
     * True while a worker thread exists; it is read and written under the queue's lock in
     * startTransfer and next.
     */
    private boolean running;
    /**
     * Called after every change on the thread that made it, which includes the worker.
     */
    public Runnable listener;

    /**
     * Returns a fresh Operation on each call; kinds 1 and 6 and any number not listed throw
     * OperationException, which process records as status 4.
     */
    private static Operation operation(final int kind) throws OperationException {
        switch (kind) {
            case 2: return new DeleteOperation();
            case 3: return new AttributeOperation();
            case 4: return new ResetOperation();
            case 5: return new MetadataOperation();
            case 7: return new PermissionInheritanceOperation();
            case 8: return new RenameOperation();
            default: throw new OperationException("Unknown kind: " + kind);
        }
    }

    /**
     * Sets the back reference before the item becomes visible in items; unlike addItems, this adds
     * duplicates and leaves parentId untouched.
     */
    public void add(final QueueItem item) {
        item.queue = this;
        items.add(item);
        changed();
    }

    private void changed() {
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * Creates the next group. An item already in the queue moves into it, because its parentId is
     * overwritten, but it is not added twice, since contains compares with equals. For example,
     * with lastGroup 4 and waitFor 2 the new group is 5, its items run only once group 2 is
     * finished, and QueueResult carries 5.
     */
    public synchronized QueueResult addItems(final List list, final Integer waitFor) {
        final Integer id = ++lastGroup;
        waits.put(id, new HashSet<Integer>());
        if (waitFor != null) {
            waits.get(id).add(waitFor);
        }
        for (Object o : list) {
            final QueueItem item = (QueueItem) o;
            item.parentId = id;
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        changed();
        return new QueueResult(id);
    }

    /**
     * a must already be a group made by addItems, since waits.get(a) has no fallback; b may be any
     * id, and a group with no items counts as finished.
     */
    public synchronized void addDependency(final Integer a, final Integer b) {
        waits.get(a).add(b);
    }

    /**
     * Children that already have a parentId are skipped; the others join without a group, so next
     * treats them as ready at once.
     */
    public synchronized void addChildren(final QueueItem item, final Object[] children) {
        for (Object child : children) {
            if (((QueueItem) child).parentId == null) {
                items.add((QueueItem) child);
            }
        }
        changed();
    }

    public void complete(final QueueItem item, final boolean success, final String error) {
        // A missing error counts as success: (false, null) gives 3, and only a failure that has a
        // message gives 4.
        item.status = success || error == null ? 3 : 4;
        item.errorMessage = error;
        changed();
    }

    /**
     * True when no item of the group is below 3, so both done and failed items release the groups
     * waiting on them; an id with no items is finished.
     */
    private boolean finished(final Integer group) {
        for (QueueItem item : items) {
            if (group.equals(item.parentId) && item.status < 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first item in list order whose status is 0 or 2 and whose group's prerequisites
     * are all finished; an item without a group has no prerequisites.
     */
    private synchronized QueueItem next() {
        for (QueueItem item : items) {
            if (item.status == 0 || item.status == 2) {
                boolean ready = true;
                // Only the groups that the item's group waits for are checked, never the item's
                // own group.
                for (Integer group : item.parentId == null ? new HashSet<Integer>() : waits.get(item.parentId)) {
                    ready &= finished(group);
                }
                if (ready) {
                    return item;
                }
            }
        }
        // Cleared under the same lock as startTransfer's check, so a later startTransfer starts a
        // fresh worker.
        running = false;
        return null;
    }

    /**
     * The check and the set happen under the lock, so at most one worker runs; a call made while
     * it runs returns at once, and the running worker picks up the new items.
     */
    public void startTransfer() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        final Thread worker = new Thread(() -> {
            QueueItem item;
            while ((item = next()) != null) {
                process(item);
            }
        });
        // Daemon, so an active queue does not keep the JVM from exiting.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * validate first; the server takes the item whole when it can, a recursive folder is listed and
     * handed to executeBatch, anything else is executed. An item with status 2 is executed again.
     */
    void process(final QueueItem item) {
        // Status 2 marks a rerun: validation is skipped and the item goes straight to execute,
        // even when it is a recursive folder.
        final boolean again = item.status == 2;
        item.status = 1;
        changed();
        try {
            final Operation op = operation(item.kind);
            // item.file must be a RemoteDirectory; a ClassCastException lands in the catch and the
            // item fails.
            final Session session = ((RemoteDirectory) item.file).session();
            if (!again) {
                op.validate(item);
            }
            // validate reports a problem by setting status 4 itself, and the item is then left as
            // validate set it.
            if (item.status == 4) {
                // failed validation
            } else if (again || op.canProcess(item) || !item.file.isDirectory() || !op.isRecursive(item)) {
                op.execute(item, session);
            } else {
                // This is a recursive folder the server cannot take whole. A batchable operation
                // first runs on the folder itself, then the folder's current listing goes to
                // executeBatch with this queue as callback; for folder /a holding x and y,
                // executeBatch receives both entries.
                if (op.isBatchable()) {
                    op.execute(item, session);
                }
                op.executeBatch(item, session, session, session.list((RemoteDirectory) item.file), this);
            }
            // Only an item still at 1 becomes 3; a status the operation set in the meantime, such
            // as 4 through complete, is kept.
            if (item.status == 1) {
                item.status = 3;
            }
        } catch (Exception ex) {
            item.status = 4;
            // An exception without a message is recorded by its toString, so the error at least
            // names the exception class.
            item.errorMessage = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        }
        changed();
    }

    /** The fields a queue file keeps: the site's, and those that an item's class adds. */
    private static Field[] fields(final Object o) {
        // Returns Site's public fields, including inherited ones, and nothing for a plain
        // QueueItem, whose kind, file and target are written separately. For a subclass it returns
        // only the fields that subclass declares, such as permission, inheritanceType and
        // recursive of ChmodItem.
        return o instanceof Site ? Site.class.getFields() : o.getClass() == QueueItem.class ? new Field[0] : o.getClass().getDeclaredFields();
    }

    /** Reads a queue file (see the README) with the shared XML reader and adds its items. */
    public synchronized void load(final RemoteFile file) throws Exception {
        // Replaces the handler of the one shared reader, so AppContext.xmlReader must be set
        // before the first load; the method's lock keeps two loads into this queue from
        // interleaving.
        AppContext.xmlReader.setContentHandler(new DefaultHandler() {
            private QueueItem item;

            // An item element yields one item. Any other element except queue becomes an entry of
            // the last MetadataItem, with the element name choosing its map (metadata or extra, as
            // save writes them).
            public void startElement(final String uri, final String name, final String qName, final Attributes a) throws SAXException {
                if (qName.equals("item")) {
                    final int kind = Integer.parseInt(a.getValue("kind"));
                    // The class follows the kind: 7 gives ChmodItem, 5 MetadataItem, 3
                    // AttributeItem and any other kind a plain QueueItem, so subclass fields are
                    // read only for those kinds.
                    item = kind == 7 ? new ChmodItem() : kind == 5 ? new MetadataItem() : kind == 3 ? new AttributeItem() : new QueueItem();
                    item.kind = kind;
                    final Site site = new Site();
                    try {
                        for (Object o : new Object[]{site, item}) {
                            for (Field f : fields(o)) {
                                final String v = a.getValue(f.getName());
                                if (v != null) {
                                    // Values are converted by field type: permission="755"
                                    // recursive="true" on kind 7 sets the String 755 and the
                                    // boolean true. An attribute matching no field is ignored, and
                                    // a non-numeric value for an int field throws.
                                    f.set(o, f.getType() == int.class ? Integer.valueOf(v) : f.getType() == boolean.class ? Boolean.valueOf(v)
                                            : f.getType() == Attribute.class ? new Attribute(v) : v);
                                }
                            }
                        }
                    } catch (IllegalAccessException ex) {
                        throw new SAXException(ex);
                    }
                    final String path = a.getValue("file");
                    // The file attribute must be present, and a trailing slash in it marks a
                    // folder; the target takes the same folder flag from file, and both share the
                    // site built from this element.
                    item.file = new RemoteDirectory(site, path, path.endsWith("/"));
                    if (a.getValue("target") != null) {
                        item.target = new RemoteDirectory(site, a.getValue("target"), path.endsWith("/"));
                    }
                    add(item);
                } else if (!qName.equals("queue")) {
                    ((MetadataItem) item).map(qName).put(a.getValue("name"), a.getValue("value"));
                }
            }
        });
        // file.getPath() is opened with FileInputStream, so it must be a local path.
        try (InputStream in = new FileInputStream(file.getPath())) {
            AppContext.xmlReader.parse(new InputSource(in));
        }
    }

    /** Writes what is not done yet to queue.xml in the config directory, in the format load reads. */
    public synchronized void save() throws Exception {
        // Overwrites queue.xml on every call; this is the same file that restore reads.
        try (OutputStream out = new FileOutputStream(AppEnvironment.getConfigFile("queue.xml"))) {
            final XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            w.writeStartElement("queue");
            for (QueueItem item : items) {
                // Done items (status 3) are dropped, while pending, running and failed ones are
                // written, so a failed item reappears after restore.
                if (item.status != 3) {
                    w.writeStartElement("item");
                    w.writeAttribute("kind", String.valueOf(item.kind));
                    // The slash added to a folder's path is what lets load rebuild isDirectory;
                    // the folder /photos is written as file="/photos/".
                    w.writeAttribute("file", item.file.getPath() + (item.file.isDirectory() ? "/" : ""));
                    if (item.target != null) {
                        w.writeAttribute("target", item.target.getPath());
                    }
                    for (Object o : new Object[]{((RemoteDirectory) item.file).site, item}) {
                        for (Field f : fields(o)) {
                            final Object v = f.get(o);
                            // Nulls are omitted, so load leaves those fields at their defaults.
                            // Map fields are written below as child elements, and an Attribute is
                            // written as its storage class name, which load turns back into an
                            // Attribute.
                            if (v != null && !(v instanceof Map)) {
                                w.writeAttribute(f.getName(), v instanceof Attribute ? ((Attribute) v).storageClass : String.valueOf(v));
                            }
                        }
                    }
                    // Each metadata and extra entry becomes an empty child element named after its
                    // map, with name and value attributes, which is the form load's non-item
                    // branch reads.
                    for (String part : item instanceof MetadataItem ? new String[]{"metadata", "extra"} : new String[0]) {
                        for (Map.Entry<String, String> e : ((MetadataItem) item).map(part).entrySet()) {
                            w.writeEmptyElement(part);
                            w.writeAttribute("name", e.getKey());
                            w.writeAttribute("value", e.getValue());
                        }
                    }
                    w.writeEndElement();
                }
            }
            w.writeEndDocument();
            w.close();
        }
    }

    /** Shows the queue saved at the last shutdown; start runs it at once. */
    public void restore(final boolean start) throws Exception {
        // When the file is missing nothing was saved, and the queue is left unchanged.
        final String saved = AppEnvironment.getConfigFile("queue.xml").getPath();
        if (new java.io.File(saved).exists()) {
            load(RemoteFile.forPath(saved));
            if (start) {
                startTransfer();
            }
        }
    }
}
