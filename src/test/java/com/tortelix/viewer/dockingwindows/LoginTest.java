/*
 * Checks login at two entry points. The private loginWithServer, reached by reflection and aimed
 * at a port with nothing listening, must leave the static Controller.isConnected false. The login
 * dialog must return the port selected in its port box rather than the stored 5555. portBox finds
 * that box by walking the dialog's component tree.
 */
package com.tortelix.viewer.dockingwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.viewer.login.CredentialStore;
import com.tortelix.viewer.login.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * Logging in: from the start's options (-u, -m, -p), and from the login dialog's fields.
 */
public class LoginTest {

    @Test
    public void anUnreachableManagerNamedAtTheStartLeavesTheProgramDisconnected() throws Exception {
        // Binding to port 0 lets the system pick a free port. The socket is closed right away,
        // leaving a port on which nothing listens.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The private log field gets a real logger before the private login method is called.
        Controller controller = BareController.create();
        Field log = Controller.class.getDeclaredField("log");
        log.setAccessible(true);
        log.set(controller, Logger.getLogger(Controller.class.getName()));
        // what loginFromArgs does with -u, -m and -p, before it falls back to the dialog
        Method loginWithServer = Controller.class.getDeclaredMethod("loginWithServer",
                ServerAddress.class, LoginRequest.class);
        loginWithServer.setAccessible(true);

        // Method.invoke wraps any exception in InvocationTargetException, so this line passes only
        // if the failed connection is handled without throwing.
        loginWithServer.invoke(controller, new ServerAddress("127.0.0.1", port),
                new LoginRequest("officer", "secret"));

        // isConnected is static, so it reads controller-wide state, not this instance's.
        assertFalse(Controller.isConnected());
    }

    @Test
    public void aPortTypedInTheLoginDialogIsUsed() {
        CredentialStore history = new CredentialStore();
        history.addEntry(new ServerAddress("127.0.0.1", 5555));
        history.addLoginRequest(new LoginRequest("officer", ""));
        // The history supplies the starting server entry on port 5555.
        LoginDialog dialog = new LoginDialog(history, false, false);
        try {
            // what the port box's editor commits for typed text
            portBox(dialog.getContentPane()).setSelectedItem("6000");

            assertEquals(6000, dialog.getServerEndpoint().getPort());
        } finally {
            dialog.dispose();
        }
    }

    /**
     * Returns the first combo box, depth-first, whose selected item is an Integer, or null when
     * there is none.
     */
    private static JComboBox<?> portBox(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JComboBox
                    && ((JComboBox<?>) component).getSelectedItem() instanceof Integer) {
                return (JComboBox<?>) component;
            }
            if (component instanceof Container) {
                JComboBox<?> found = portBox((Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
