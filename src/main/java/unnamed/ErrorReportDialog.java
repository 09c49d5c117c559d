/*
 * Builds a modal dialog that shows the address to report to, the error's full stack trace in a
 * scrollable area of 15 rows by 60 columns, and a close button that disposes it. The caller must
 * make it visible, and that call blocks until the dialog is closed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorReportDialog extends JDialog {

    public ErrorReportDialog(final String address, final Throwable error) {
        setTitle(Messages.get("Error"));
        setModal(true);
        final StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        add(new JLabel(Messages.get("Please report this error to ") + address), BorderLayout.NORTH);
        add(new JScrollPane(new JTextArea(trace.toString(), 15, 60)), BorderLayout.CENTER);
        final JButton close = new JButton(Messages.get("close"));
        close.addActionListener(e -> dispose());
        add(close, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }
}
