/*
 * Prints command-line help for the given syntax and options through Commons CLI's HelpFormatter.
 */
package unnamed;

import org.apache.commons.cli.HelpFormatter;

public class UsagePrinter {

    public void print(final String cmdLineSyntax, final OptionSet options, final boolean autoUsage) {
        new HelpFormatter().printHelp(cmdLineSyntax, options, autoUsage);
    }
}
