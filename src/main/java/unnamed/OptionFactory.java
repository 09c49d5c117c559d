/*
 * Builds command-line options in steps over one shared static builder: the with and has calls set
 * properties, and create names the option, builds it and starts a fresh builder.
 */
package unnamed;

import org.apache.commons.cli.Option;

public final class OptionFactory {
    private static Option.Builder builder = Option.builder();

    public static void withArgName(final String name) {
        builder.argName(name);
    }

    public static void withLongOpt(final String longOpt) {
        builder.longOpt(longOpt);
    }

    public static void withDescription(final String description) {
        builder.desc(description);
    }

    public static void hasArg() {
        builder.hasArg();
    }

    public static void hasArgs() {
        builder.hasArgs();
    }

    public static Option create(final String name) {
        final Option option = builder.option(name).build();
        // The fresh builder keeps these properties from carrying over into the next option.
        builder = Option.builder();
        return option;
    }
}
