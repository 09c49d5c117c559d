/*
 * Swing panel that lists the queue's items in a table and starts the queue with a button. The
 * table model reads the items straight from the queue's list on each call, and the queue's
 * listener makes the table reload on the event thread.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/** Shows the queue, each item with its status and error, and starts it. */
public class TransferPanel extends JPanel {
    private static final String[] COLUMNS = {"Kind", "File", "Target", "Status", "Error"};
    /**
     * Indexed by QueueItem.status from 0 to 4; any other value throws.
     */
    private static final String[] STATUS = {"Queued", "Running", "Waiting", "Done", "Failed"};
    public final ItemQueue queue = new ItemQueue();
    public final AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() {
            return queue.items.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(final int column) {
            return Messages.get(COLUMNS[column]);
        }

        public Object getValueAt(final int row, final int column) {
            final QueueItem item = queue.items.get(row);
            switch (column) {
                // The kind is shown as its number.
                case 0: return item.kind;
                case 1: return item.file.getPath();
                // An item without a target shows an empty cell.
                case 2: return item.target == null ? "" : item.target.getPath();
                case 3: return Messages.get(STATUS[item.status]);
                default: return item.errorMessage;
            }
        }
    };

    public TransferPanel() {
        super(new BorderLayout());
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        final JButton start = new JButton(Messages.get("Start queue"));
        start.addActionListener(e -> queue.startTransfer());
        add(start, BorderLayout.SOUTH);
        // Posting through invokeLater lets the listener fire from any thread while the table
        // reloads on the event thread.
        queue.listener = () -> SwingUtilities.invokeLater(model::fireTableDataChanged);
    }
}
