/*
 * Turns a main-style argument array into option values. defineOptions records each option's kind
 * in kinds. parse then walks the arguments, filling values and given, and the getOption overloads
 * read those maps with a default from the caller. defineOptions must run before parse, since parse
 * rejects any name not yet in kinds. A value is also refused when the next argument is itself a
 * defined option. Each parse clears the previous results while the definitions persist, and a
 * failing parse stops at the first bad argument with the maps partly filled.
 */
package com.tortelix.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Parses a command line of single-dash options. Each option is defined once by a string whose
 * first character says how the option is used and whose rest is the option name:
 * <ul>
 * <li><code>+name</code>: the option takes a value, the next argument ("-c path").</li>
 * <li><code>?name</code>: the option may be followed by a value; the next argument is taken as
 * the value unless it is missing or is itself a defined option.</li>
 * <li><code>-name</code>: a flag without a value.</li>
 * </ul>
 * An option given twice keeps the last value. Every option is optional; getOption returns the
 * given default for an option that is absent or has no value.
 */
public class ArgumentParser {

    private static final Logger log = Logger.getLogger(ArgumentParser.class);

    private static final char VALUE = '+';
    private static final char OPTIONAL_VALUE = '?';
    private static final char FLAG = '-';

    /** Kind of each defined option (one of VALUE, OPTIONAL_VALUE, FLAG), keyed by name. */
    private final Map<String, Character> kinds = new HashMap<String, Character>();

    /** Values given by the last parse, keyed by option name. */
    private final Map<String, String> values = new HashMap<String, String>();

    /** Options given by the last parse, with or without a value. */
    private final Set<String> given = new HashSet<String>();

    public ArgumentParser() {
    }

    /**
     * Defines the options that parse accepts.
     *
     * @param specs one string per option: a kind character (+, ? or -) followed by the name
     * @throws IllegalArgumentException for a malformed spec or a name defined twice
     */
    public void defineOptions(String[] specs) {
        for (String spec : specs) {
            if (spec == null || spec.length() < 2) {
                throw new IllegalArgumentException("Malformed option definition: " + spec);
            }
            char kind = spec.charAt(0);
            if (kind != VALUE && kind != OPTIONAL_VALUE && kind != FLAG) {
                throw new IllegalArgumentException("Option definition must start with +, ? or -: " + spec);
            }
            String name = spec.substring(1);
            if (kinds.containsKey(name)) {
                throw new IllegalArgumentException("Option defined twice: " + name);
            }
            kinds.put(name, Character.valueOf(kind));
        }
    }

    /**
     * Reads the command line. Values of an earlier parse are forgotten.
     *
     * @param args the arguments as given to main
     * @throws ArgumentException for an option that was not defined
     * @throws UsageException for an option that needs a value and has none, or for an argument
     *         that is not an option and not an option's value
     */
    public void parse(String[] args) throws ConfigurationException {
        // Clearing first keeps a second parse from mixing in results: without it, an option from
        // an earlier command line would still read as given.
        values.clear();
        given.clear();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Values are consumed only by the option before them, so a stray word lands here. A
            // lone "-" or an empty string also fails, because a name needs at least one character
            // after the dash.
            if (arg == null || arg.length() < 2 || arg.charAt(0) != '-') {
                throw new UsageException("Unexpected argument: " + arg);
            }
            String name = arg.substring(1);
            Character kind = kinds.get(name);
            if (kind == null) {
                throw new ArgumentException(arg);
            }
            // Marked as given even when a ? option ends up without a value; for flags this set is
            // the only record the boolean getOption reads.
            given.add(name);
            switch (kind.charValue()) {
            case VALUE:
                // Example: with +c defined, "-c -v" fails when -v is a defined option but takes
                // "-v" as the value when it is not. The same test keeps a ? option from swallowing
                // the option after it.
                if (i + 1 >= args.length || isDefinedOption(args[i + 1])) {
                    throw new UsageException("Option " + arg + " needs a value");
                }
                // The pre-increment consumes the value, so the loop does not read it again as an
                // option.
                values.put(name, args[++i]);
                break;
            case OPTIONAL_VALUE:
                if (i + 1 < args.length && !isDefinedOption(args[i + 1])) {
                    values.put(name, args[++i]);
                } else {
                    // Removing keeps the last-wins rule: "-o x -o" leaves -o given but without a
                    // value, instead of keeping x from the earlier occurrence.
                    values.remove(name);
                }
                break;
            default:
                // a flag has no value
                break;
            }
        }
    }

    /**
     * @return the value of the option, or defaultValue when the option was not given or was given
     *         without a value
     */
    public String getOption(String name, String defaultValue) {
        String value = values.get(name);
        return (value != null) ? value : defaultValue;
    }

    /**
     * @return the value of the option as a number, or defaultValue when the option was not given,
     *         was given without a value, or its value is not a whole number
     */
    public int getOption(String name, int defaultValue) {
        String value = values.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 8 " read as 8. A value such as "8x", or one beyond the int range, is
            // logged and gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            log.warn("Option -" + name + " needs a whole number, not \"" + value + "\"; using "
                     + defaultValue);
            return defaultValue;
        }
    }

    /**
     * @return true when a flag was given, otherwise defaultValue. For an option with a value, the
     *         value read as a boolean ("true" in any case), or defaultValue when it has none.
     */
    public boolean getOption(String name, boolean defaultValue) {
        // Flags never store a value, so their answer has to come from given rather than from
        // values.
        Character kind = kinds.get(name);
        if (kind != null && kind.charValue() == FLAG) {
            // Because of the or, a default of true stays true whether or not the flag was given.
            return given.contains(name) || defaultValue;
        }
        String value = values.get(name);
        // parseBoolean gives false for anything but "true" in any case, so a value of "yes" or "1"
        // reads as false rather than as the default.
        return (value != null) ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    /**
     * Reads a name the same way parse does, so a dash word that names no defined option counts as
     * a plain value here.
     */
    private boolean isDefinedOption(String arg) {
        return arg != null && arg.length() > 1 && arg.charAt(0) == '-'
               && kinds.containsKey(arg.substring(1));
    }
}
