/*
 * Options collection with two shorter ways to add an option: a ready-built one, or a flag made
 * from short name, long name, argument flag and description.
 */
package unnamed;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class OptionSet extends Options {

    public void add(final Option option) {
        addOption(option);
    }

    public void addFlag(final String opt, final String longOpt, final boolean hasArg, final String description) {
        addOption(opt, longOpt, hasArg, description);
    }
}
