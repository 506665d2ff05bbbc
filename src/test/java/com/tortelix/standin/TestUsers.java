/*
 * Builds a ManagerStore that knows the given users by writing them one per line to a temporary
 * file, deleted when the JVM exits, and loading it with loadUsers.
 */
package com.tortelix.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Test helper: a stand-in manager store that knows the given users (lines of a users file).
 */
public final class TestUsers {

    private TestUsers() {
    }

    public static ManagerStore store(String... users) throws IOException {
        File file = File.createTempFile("users", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(users));
        ManagerStore store = new ManagerStore();
        store.loadUsers(file);
        return store;
    }
}
