/*
 * Defines the Controller's option set on a fresh ArgumentParser before each test, parses an
 * argument array and reads options back through getOption. The default passed to getOption also
 * fixes the type it returns. Options whose spec starts with + or ? are used here with a value, and
 * a is used as a flag. An unknown option is refused with ArgumentException, and a value option
 * with nothing after it is refused with UsageException.
 */
package com.tortelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/**
 * The command line as Controller.main reads it.
 */
public class ArgumentParserTest {

    private ArgumentParser parser;

    @Before
    public void defineTheControllersOptions() {
        parser = new ArgumentParser();
        parser.defineOptions(new String[] {"+c", "+C", "+D", "+d", "?u", "?m", "?p", "-a"});
    }

    @Test
    public void valueOptionsAndTheFlagAreRead() throws Exception {
        parser.parse(new String[] {"-c", "conf/local.xml", "-u", "ann:secret", "-p", "6000", "-a"});

        assertEquals("conf/local.xml", parser.getOption("c", null));
        assertEquals("default.xml", parser.getOption("C", "default.xml"));
        assertEquals("ann:secret", parser.getOption("u", null));
        // The int default makes the value come back parsed, so the string 6000 is read as the
        // number 6000.
        assertEquals(6000, parser.getOption("p", -1));
        assertNull(parser.getOption("m", null));
        assertTrue(parser.getOption("a", false));
    }

    @Test
    public void absentOptionsGiveTheDefaults() throws Exception {
        parser.parse(new String[] {"-d", "/home"});

        assertEquals("/home", parser.getOption("d", null));
        // An absent option returns whatever default is passed, whatever its type.
        assertEquals(-1, parser.getOption("p", -1));
        assertFalse(parser.getOption("a", false));
    }

    @Test
    public void anUnknownOptionIsRefused() throws Exception {
        try {
            parser.parse(new String[] {"-c", "conf.xml", "-x"});
            fail("-x is not defined");
        } catch (ArgumentException expected) {
            // Controller.main ends with exit status 1 here
        }
    }

    @Test
    public void aValueOptionWithoutItsValueIsRefused() throws Exception {
        try {
            parser.parse(new String[] {"-c"});
            fail("-c needs a value");
        } catch (UsageException expected) {
            // Controller.main ends with exit status 1 here
        }
    }
}
