/*
 * Builds the commons-cli configDir option, which takes one argument shown as dir, and reads an
 * option's value by name from parsed arguments.
 */
package dalrinex.common;

import org.apache.commons.cli.Option;

import unnamed.ParsedArguments;

public final class Commander {

    public static Option configDirOption() {
        return Option.builder("configDir").longOpt("configDir").hasArg().argName("dir")
                .desc("Configuration directory").build();
    }

    public static String getOptionValue(final ParsedArguments args, final String name) {
        return args.getOptionValue(name);
    }
}
