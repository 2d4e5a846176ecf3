package com.synelix.vume.listeners;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Logs XMPP connection lifecycle events without acting on them.
 */
public class ConnectionLogger implements ConnectionListener {

	@Override
	public void connected(XMPPConnection connection) {
		j.a.a_2.a("connected");
	}

	@Override
	public void authenticated(XMPPConnection connection, boolean resumed) {
		j.a.a_2.a("authenticated");
	}

	@Override
	public void connectionClosed() {
		j.a.a_2.a("connectionClosed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		j.a.a_2.a("connectionClosedOnError: error=[%s]", e);
	}

	@Override
	public void reconnectingIn(int seconds) {
		if (seconds % 5 == 0 && seconds != 0)
			j.a.a_2.a("reconnectingIn in [%s]", seconds);
	}

	@Override
	public void reconnectionSuccessful() {
		j.a.a_2.a("reconnectionSuccessful");
	}

	@Override
	public void reconnectionFailed(Exception error) {
		j.a.a_2.a("reconnectionFailed");

	}

}
