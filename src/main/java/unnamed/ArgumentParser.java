/*
 * Contract for turning command-line strings into parsed arguments against an option set.
 */
package unnamed;

public interface ArgumentParser {

    ParsedArguments parse(OptionSet options, String[] args) throws ArgumentParseException;
}
