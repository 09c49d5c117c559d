/*
 * Parses command-line arguments with commons-cli's DefaultParser, wrapping the result in
 * ParsedArguments and any ParseException in ArgumentParseException with its message and cause.
 */
package unnamed;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.ParseException;

public class DefaultArgumentParser implements ArgumentParser {

    public ParsedArguments parse(final OptionSet options, final String[] args) throws ArgumentParseException {
        try {
            return new ParsedArguments(new DefaultParser().parse(options, args));
        } catch (ParseException ex) {
            throw new ArgumentParseException(ex.getMessage(), ex);
        }
    }
}
