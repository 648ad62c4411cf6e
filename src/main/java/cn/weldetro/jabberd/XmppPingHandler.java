/*
 * Provides a blocking ping. pingAndWaitPong installs a fresh PlaceHolder, asks the manager to send
 * a ping IQ, and waits until pong, called from the manager's packet listener, marks the holder
 * done or the timeout runs out. Each ping replaces the previous holder, so a pong releases only
 * the newest waiter.
 */
package cn.weldetro.jabberd;

import java.util.concurrent.TimeoutException;

public class XmppPingHandler extends Thread
{

	static class PlaceHolder
	{
		private boolean done = false;

		private PlaceHolder()
		{
		}

		public synchronized void ping(int timeout) throws TimeoutException
		{
			// Counts the remaining milliseconds down across wakeups. Example: with a timeout of
			// 1000 and a wakeup after 300, the next pass waits 700. A timeout of zero or less
			// throws at once unless pong already arrived.
			long rest = (timeout < 0) ? 0 : timeout;
			long lastStopTime = System.currentTimeMillis();
			long elapseTime = 0;
			while (!done)
			{
				rest -= elapseTime;
				if (rest <= 0)
				{
					break;
				}

				try
				{
					wait(rest);
				} catch (InterruptedException e)
				{
					// Restores the interrupt flag and stops waiting; the caller then gets
					// TimeoutException.
					Thread.currentThread().interrupt();
					break;
				}

				long now = System.currentTimeMillis();
				elapseTime = now - lastStopTime;
				lastStopTime = now;
			}
			if (!done)
			{
				throw new TimeoutException("xmpp ping timeout");
			}
		}

		public synchronized void pong()
		{
			done = true;
			notifyAll();
		}
	}

	private PlaceHolder placeHolder;
	private XmppConnectionManager connection;

	XmppPingHandler(XmppConnectionManager connection)
	{
		placeHolder = null;
		this.connection = null;
		if (connection == null)
		{
			throw new IllegalArgumentException("connection can't be null");
		}
		this.connection = connection;
	}

	public void pingAndWaitPong(int timeout) throws TimeoutException
	{
		PlaceHolder tmp = null;
		synchronized (this)
		{
			placeHolder = new PlaceHolder();
			tmp = placeHolder;
		}
		boolean isSent = connection.sendPing();
		if (!isSent)
		{
			throw new IllegalStateException("connection is down");
		}
		tmp.ping(timeout);
	}

	public void pong()
	{
		PlaceHolder tmp = null;
		synchronized (this)
		{
			tmp = placeHolder;
			placeHolder = null;
		}
		if (tmp != null)
		{
			tmp.pong();
			placeHolder = null;
		}
	}
}// end class XmppPingHandler
