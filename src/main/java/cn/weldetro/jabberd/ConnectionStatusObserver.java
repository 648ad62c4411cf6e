/*
 * Callback contract for being told whether the XMPP connection is up.
 */
package cn.weldetro.jabberd;

public interface ConnectionStatusObserver
{
	public void update(boolean isConnected);
}
