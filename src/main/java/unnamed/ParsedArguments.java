/*
 * Wraps a parsed Commons CLI command line and passes each option query straight through to it.
 */
package unnamed;

import org.apache.commons.cli.CommandLine;

public class ParsedArguments {
    private final CommandLine line;

    public ParsedArguments(final CommandLine line) {
        this.line = line;
    }

    public boolean hasOption(final String name) {
        return line.hasOption(name);
    }

    public String getOptionValue(final String name) {
        return line.getOptionValue(name);
    }

    public String[] getOptionValues(final String name) {
        // Gives every value of an option that takes several, or null when the option is absent.
        return line.getOptionValues(name);
    }
}
