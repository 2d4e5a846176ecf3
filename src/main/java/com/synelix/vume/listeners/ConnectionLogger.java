/*
 * Smack connection listener that writes each connection lifecycle event to the Timber debug log
 * and does nothing else; it holds no state, so one instance can be registered on any connection.
 */
package com.synelix.vume.listeners;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class ConnectionLogger implements ConnectionListener {

	@Override
	public void connected(XMPPConnection connection) {
		timber.log.Timber.d("connected");
	}

	@Override
	public void authenticated(XMPPConnection connection, boolean resumed) {
		timber.log.Timber.d("authenticated");
	}

	@Override
	public void connectionClosed() {
		timber.log.Timber.d("connectionClosed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		timber.log.Timber.d("connectionClosedOnError: error=[%s]", e);
	}

	@Override
	public void reconnectingIn(int seconds) {
		// Only nonzero multiples of five are logged, so a countdown of 10, 9, …, 0 logs just at 10
		// and 5; 7 and 0 are skipped.
		if (seconds % 5 == 0 && seconds != 0)
			timber.log.Timber.d("reconnectingIn in [%s]", seconds);
	}

	@Override
	public void reconnectionSuccessful() {
		timber.log.Timber.d("reconnectionSuccessful");
	}

	@Override
	public void reconnectionFailed(Exception error) {
		timber.log.Timber.d("reconnectionFailed");

	}

}
