/*
 * Builds the main window's parts: a table model for the remote listing, the transfer panel with
 * its queue, a status label, a toolbar and a menu bar. The constructor registers the controller in
 * AppContext and builds the site from the launch options, and start must then run to place the
 * parts in the given container. connect lists a folder through its site's session and feeds the
 * result to the table on the Swing event thread. shutdown can save the queue and preferences, then
 * closes every session.
 */
package unnamed;

import java.awt.*;
import java.util.Date;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MainController {
    private static Log log = LogFactory.getLog(MainController.class);
    public final LaunchOptions config;
    public final TransferPanel transferPanel = new TransferPanel();
    public final DefaultTableModel listing = new DefaultTableModel(new Object[]{"Name", "Size", "Modified", "Permissions"}, 0);
    public final JLabel status = new JLabel(Messages.get("Not connected"));
    public final JToolBar toolbar = new JToolBar();
    public final JMenuBar menu = new JMenuBar();
    private final RootPaneContainer owner;
    private final Container pane;

    /**
     * AppContext.initialize must have run first, and owner must be a Component, as JFrame and
     * JApplet are, because of the cast below.
     */
    public MainController(final RootPaneContainer owner, final Container pane, final LaunchOptions config) throws ReflectiveOperationException {
        this.owner = owner;
        this.pane = pane;
        this.config = config;
        AppContext.getInstance().controller = this;
        AppContext.getInstance().mainFrame = (Component) owner;
        // config.site stays null when neither the options nor AppSettings give a host; a Site
        // field with no LaunchOptions field of the same name makes this throw.
        config.site = config.createSite();
        final JMenu file = new JMenu(Messages.get("File"));
        final JMenuItem exit = new JMenuItem(Messages.get("Exit"));
        // Saves first because System.exit ends the JVM, and the queue's daemon worker with it, at
        // once.
        exit.addActionListener(e -> {
            shutdown(true);
            System.exit(0);
        });
        file.add(exit);
        menu.add(file);
        final JButton start = new JButton(Messages.get("Start queue"));
        start.addActionListener(e -> transferPanel.queue.startTransfer());
        toolbar.add(start);
    }

    /** Lays out the window: full shows the listing over the queue, mini puts them in tabs. */
    public void start() {
        final JScrollPane remote = new JScrollPane(new JTable(listing));
        final Component center;
        if ("mini".equalsIgnoreCase(config.layoutMode)) {
            final JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(Messages.get("Remote"), remote);
            tabs.addTab(Messages.get("Queue"), transferPanel);
            center = tabs;
        } else {
            // A resize weight of 0.6 gives the listing 60% of any extra height and the queue 40%.
            center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, remote, transferPanel);
            ((JSplitPane) center).setResizeWeight(0.6);
        }
        pane.setLayout(new BorderLayout());
        pane.add(center, BorderLayout.CENTER);
        pane.add(status, BorderLayout.SOUTH);
        // Only the string false, in any case, hides the toolbar or the menu; null or any other
        // value shows them.
        if (!"false".equalsIgnoreCase(config.showToolbar)) {
            pane.add(toolbar, BorderLayout.NORTH);
        }
        if (!"false".equalsIgnoreCase(config.showMenu)) {
            owner.getRootPane().setJMenuBar(menu);
        }
        // Lays out parts added after the container may already be showing.
        pane.validate();
    }

    /** Opens the folder's site and lists the folder in the window; errors show there too. */
    public void connect(final boolean select, final boolean refresh, final RemoteDirectory dir, final Object source, final boolean background) {
        // The listing runs on the calling thread unless background is set; either way the table
        // and status change only through invokeLater, on the event thread.
        final Runnable task = () -> {
            try {
                final RemoteDirectory[] entries = dir.session().list(dir);
                SwingUtilities.invokeLater(() -> {
                    listing.setRowCount(0);
                    for (RemoteDirectory e : entries) {
                        // Folders show an empty size, and a modification time of 0, which the
                        // sessions use for an unknown date, shows as blank.
                        listing.addRow(new Object[]{e.getName(), e.isDirectory() ? "" : e.getSize(),
                                e.getLastModified() == 0 ? "" : new Date(e.getLastModified()), e.getPermissions()});
                    }
                    status.setText(dir.site.host + " " + dir.getPath());
                });
            } catch (Exception ex) {
                // The log gets the full stack trace, while the status line shows only the message.
                log.error(ex.getMessage(), ex);
                SwingUtilities.invokeLater(() -> status.setText(Messages.get("Error: ") + ex.getMessage()));
            }
        };
        if (background) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    /**
     * When save is set, a failed queue save also skips the preferences save because both share one
     * try; sessions are closed in every case.
     */
    public void shutdown(final boolean save) {
        try {
            if (save) {
                transferPanel.queue.save();
                AppPreferences.save();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        Session.closeAll();
    }
}
