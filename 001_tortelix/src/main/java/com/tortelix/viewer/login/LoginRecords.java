package com.tortelix.viewer.login;

import com.tortelix.client.ClientInfo;
import com.tortelix.protocol.requests.LoginRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembered logins and servers used to fill the login dialog's drop-downs. Both lists are created
 * lazily by their getters, so the fields may be null until first use.
 */
public class LoginRecords {

	protected ArrayList<LoginRequest> logins;
	protected ArrayList<ClientInfo> servers;

	/**
	 * Returns null, not an empty array, while logins is null. Otherwise it gives usernames in list
	 * order, keeping any repeats.
	 */
	public Object[] getUsernames() {
		ArrayList<String> usernames = new ArrayList<String>();
		if (logins == null) {
			return null;
		}
		for (LoginRequest login : logins) {
			usernames.add(login.getUsername());
		}
		return usernames.toArray();
	}

	public Object[] getServerNames() {
		ArrayList<String> serverNames = new ArrayList<String>();
		if (servers == null) {
			return null;
		}
		for (ClientInfo s : servers) {
			serverNames.add(s.getName());
		}
		return serverNames.toArray();
	}

	public Object[] getServerPorts() {
		ArrayList<Integer> ports = new ArrayList<Integer>();
		if (servers == null) {
			return null;
		}
		for (ClientInfo s : servers) {
			ports.add(s.getPort());
		}
		return ports.toArray();
	}

	/**
	 * Creates the list on first use so that addLogin always has a live list. A later
	 * setLogins(null) is undone by the next call here.
	 */
	public ArrayList<LoginRequest> getLogins() {
		if (logins == null) {
			logins = new ArrayList<LoginRequest>();
		}
		return logins;
	}

	public void setLogins(ArrayList<LoginRequest> logins) {
		this.logins = logins;
	}

	public ArrayList<ClientInfo> getServers() {
		if (servers == null) {
			servers = new ArrayList<ClientInfo>();
		}
		return servers;
	}

	public void setServers(ArrayList<ClientInfo> servers) {
		this.servers = servers;
	}

	/**
	 * A server counts as a duplicate when its name matches ignoring case and its port is equal.
	 * For example, "Host" on 80 and "host" on 80 are one entry, while "host" on 81 is a separate
	 * entry.
	 */
	public void addServer(ClientInfo server) {
		if (!this.containsServer(server)) {
			getServers().add(server);
		}
	}

	/**
	 * A login counts as a duplicate when both the username and the password match ignoring case.
	 */
	private boolean containsLogin(LoginRequest aLogin) {
		List<LoginRequest> matching = findLogins(aLogin.getUsername());
		boolean match = false;
		for (LoginRequest l : matching) {
			if (l.getPassword().equalsIgnoreCase(aLogin.getPassword())) {
				match = true;
				break;
			}
		}
		return match;
	}

	private boolean containsServer(ClientInfo aServer) {
		List<ClientInfo> matching = findServers(aServer.getName());
		boolean match = false;
		for (ClientInfo s : matching) {
			if (s.getPort() == aServer.getPort()) {
				match = true;
				break;
			}
		}
		return match;
	}

	public void addLogin(LoginRequest aLogin) {
		if (!containsLogin(aLogin)) {
			getLogins().add(aLogin);
		}
	}

	/**
	 * Compares names ignoring case. Returns an empty list when nothing matches, with matches in
	 * list order.
	 */
	public List<ClientInfo> findServers(String theName) {
		List<ClientInfo> foundServers = new ArrayList<ClientInfo>();
		for (ClientInfo s : getServers()) {
			if (s.getName().equalsIgnoreCase(theName)) {
				foundServers.add(s);
			}
		}
		return foundServers;
	}

	public List<LoginRequest> findLogins(String theUsername) {
		List<LoginRequest> foundLogins = new ArrayList<LoginRequest>();
		for (LoginRequest l : getLogins()) {
			if (l.getUsername().equalsIgnoreCase(theUsername)) {
				foundLogins.add(l);
			}
		}
		return foundLogins;
	}
}
