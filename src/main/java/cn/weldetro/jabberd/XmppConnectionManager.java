/*
 * Owns one Smack XMPP connection: it opens the connection with TLS required, logs in with a fixed
 * resource name and routes inbound packets. Messages holding JSON-RPC requests go to
 * JsonRpcRequestHandler, ping replies go to XmppPingHandler, and server pings are answered.
 * connect and disconnect share a non-blocking lock and throw ConnectionInUseException rather than
 * wait. Every change of the connected flag is handed to one daemon thread, which tells registered
 * observers in submit order. Outbound traffic goes through send, which returns false while
 * disconnected and tears the link down if Smack rejects a packet.
 */
package cn.weldetro.jabberd;

import android.content.Context;
import android.text.TextUtils;

import cn.weldetro.jabberd.exception.AuthFailureException;
import cn.weldetro.jabberd.exception.ConnectFailureException;
import cn.weldetro.jabberd.exception.ConnectionInUseException;

import com.allevo.songcanapp.Logger;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Message;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.Ping;
import org.json.JSONException;

public class XmppConnectionManager implements ConnectionListener
{
	private static final String TAG = "XmppConnectionManager";
	/**
	 * Fixed packet id on outgoing pings, so that a RESULT carrying this id is recognised as the
	 * reply.
	 */
	private static final String PING_ID = "ping";
	/**
	 * Read by connect and sendPing; volatile so that a value set on one thread is seen on another.
	 */
	private volatile String host;
	private volatile int port;
	private volatile String domain;
	private volatile String name;
	private volatile String password;

	/**
	 * Changed only through setConnected, which also queues an observer notification.
	 */
	private boolean connected = false;
	/**
	 * Serialises connect and disconnect; both use tryLock, so a second caller fails at once
	 * instead of blocking.
	 */
	private final Lock lock = new ReentrantLock();
	/**
	 * Static, so every manager in the process shares one resource name and the last one built sets
	 * it.
	 */
	private static String source = "";
	private XMPPConnection connection = null;
	private CopyOnWriteArraySet<ConnectionStatusObserver> connectionStatusListeners;
	private JsonRpcRequestHandler requestHandler;
	private XmppPingHandler pingHandler;
	private Context context;
	private ExecutorService statusListenerExecutor;

	/**
	 * Registered with a null filter after login, so it sees every packet; exceptions from parsing
	 * are printed and swallowed so the listener keeps running.
	 */
	private PacketListener packetDispatcher = new PacketListener() {
		@Override
		public void processPacket(Packet packet)
		{
			try
			{
				if (packet instanceof Message)
				{
					Message msg = (Message) packet;
					handleMessage(msg);
				} else if (packet instanceof IQ)
				{
					IQ iq = (IQ) packet;
					handleIq(iq);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private void handleIq(IQ iq)
		{
			// A ping IQ is matched by its type or by the fixed id. An ERROR reply, or a RESULT
			// with our id, counts as a pong because either shows the server answered; a GET is a
			// server ping and gets an empty result back.
			if ((iq instanceof Ping) || iq.getPacketID().equals(PING_ID))
			{
				if (iq.getType() == IQ.Type.ERROR || (iq.getPacketID().equals(PING_ID) && iq.getType() == IQ.Type.RESULT))
				{
					if (pingHandler == null)
					{
						System.out.println("----pingHandler= null  000000-------------");
					} else
					{
						pingHandler.pong();
					}
				} else if (iq.getType() == IQ.Type.GET)
				{
					send(IQ.createResultIQ(iq));
				}
			}

		}

		private void handleMessage(Message msg) throws JSONRPC2ParseException, JSONException
		{
			// Empty bodies are skipped before parsing; a body that is not JSON-RPC throws here and
			// is caught in processPacket.
			if (!TextUtils.isEmpty(msg.getBody()))
			{

				JSONRPC2Message jsonMsg = JSONRPC2Message.parse(msg.getBody());
				// Only normal or chat requests are acted on; responses and error-type messages
				// fall into no-op branches.
				if ((msg.getType() == Type.normal || msg.getType() == Type.chat) && (jsonMsg instanceof JSONRPC2Request))
				{
					requestHandler.processRequest(msg);
				} else if (isNormal(msg) && jsonMsg instanceof JSONRPC2Response)
				{
					// responses are ignored
				} else if (isError(msg) && (jsonMsg instanceof JSONRPC2Request))
				{
					// errors are ignored
				}
			}
		}

		private boolean isNormal(Message msg)
		{
			return (msg.getType() == Type.normal || msg.getType() == Type.chat);
		}

		private boolean isError(Message msg)
		{
			return (msg.getType() == Type.error);
		}
	};

	/**
	 * Each setter rejects null or empty values (or port 0) when called. build() still passes on
	 * whatever was set, and the manager's own setters then throw IllegalArgumentException for a
	 * host, port, domain, name or password that was never set; source may stay null.
	 */
	public static class Builder
	{
		private String host;
		private String domain;
		private String name;
		private String password;
		private String source;
		private int port;
		private Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder Host(String host)
		{
			if (host == null || host.length() == 0)
			{
				throw new IllegalArgumentException("host can't be empty");
			}
			this.host = host;
			return this;
		}

		public Builder Port(int port)
		{
			if (port == 0)
			{
				throw new IllegalArgumentException("port can't be 0");
			}
			this.port = port;
			return this;
		}

		public Builder Domain(String domain)
		{
			if (domain == null || domain.length() == 0)
			{
				throw new IllegalArgumentException("Domain can't be empty");
			}
			this.domain = domain;
			return this;
		}

		public Builder Name(String name)
		{
			if (name == null || name.length() == 0)
			{
				throw new IllegalArgumentException("Name can't be empty");
			}
			this.name = name;
			return this;
		}

		public Builder Password(String password)
		{
			if (password == null || password.length() == 0)
			{
				throw new IllegalArgumentException("Password can't be empty");
			}
			this.password = password;
			return this;
		}

		public Builder Source(String source)
		{
			if (source == null || source.length() == 0)
			{
				throw new IllegalArgumentException("Password can't be empty");
			}
			this.source = source;
			return this;
		}

		public XmppConnectionManager build()
		{
			return new XmppConnectionManager(this);
		}

	}

	/**
	 * Creates the request handler, which starts its consumer thread here, and the ping handler. It
	 * also creates a single-thread executor so observer callbacks run off the caller's thread and
	 * in order.
	 */
	private XmppConnectionManager(Context context)
	{
		this.context = context;
		requestHandler = new JsonRpcRequestHandler(this);
		pingHandler = new XmppPingHandler(this);

		connectionStatusListeners = new CopyOnWriteArraySet<ConnectionStatusObserver>();
		statusListenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, "Rpc Connection status change distributor");
				t.setDaemon(true);
				return t;
			}

		});
	}

	private XmppConnectionManager(Builder builder)
	{
		this(builder.context);
		this.setHost(builder.host);
		this.setPort(builder.port);
		this.setDomain(builder.domain);
		this.setName(builder.name);
		this.setPassword(builder.password);
		this.setSource(builder.source);
	}

	private void setSource(String source)
	{
		XmppConnectionManager.source = source;
	}

	public void connect() throws ConnectionInUseException
	{
		// tryLock rather than lock: a concurrent connect or disconnect makes this call throw
		// instead of wait.
		boolean isLocked = lock.tryLock();
		if (!isLocked)
		{
			throw new ConnectionInUseException("Connection is in use when about to connect");
		}
		try
		{
			if (isConnected())
			{
				Logger.d(TAG, "already connected");
				return;
			}
			Logger.d(TAG, "host = " + host + ";\tport = " + port + ";\tdomain = " + domain);
			/* Create the configuration for this new connection */
			ConnectionConfiguration connConfig = new ConnectionConfiguration(host, port, domain);
			// Required security mode makes Smack refuse a server that lacks TLS; with SASL turned
			// off, login uses Smack's non-SASL authentication.
			connConfig.setSecurityMode(SecurityMode.required);
			connConfig.setSASLAuthenticationEnabled(false);
			connConfig.setRosterLoadedAtLogin(false);

			connConfig.setTruststorePassword(null);
			connConfig.setTruststoreType(null);
			connConfig.setTruststorePath(null);
			// Smack's own reconnection and its process-wide keep-alive are switched off.
			// Reconnecting and keeping the link alive (sendKeepalive, pingAndWaitPong) are left to
			// the caller.
			connConfig.setReconnectionAllowed(false);
			SmackConfiguration.setKeepAliveInterval(-1);

			connection = new XMPPConnection(connConfig);

			try
			{
				connection.connect();
			} catch (XMPPException e)
			{
				e.printStackTrace();
				// The connected flag stays false, so a later connect builds a fresh
				// XMPPConnection.
				throw new ConnectFailureException("XMPP connection failed");
			}

			try
			{
				connection.login(name, password, source);
			} catch (XMPPException e)
			{
				// Closes the open socket before reporting the login failure.
				connection.disconnect();
				throw new AuthFailureException("auth failed");
			}

			// Listeners are attached only after login succeeds, and the flag is set last; until
			// then send returns false.
			connection.addConnectionListener(this);
			connection.addPacketListener(packetDispatcher, null);
			setConnected(true);

		} finally
		{
			lock.unlock();
		}
	}

	public void disconnect() throws ConnectionInUseException
	{

		if (lock != null)
		{
			final boolean islocked = lock.tryLock();
			if (!islocked)
			{
				throw new ConnectionInUseException("Connection is in use when about to disconnect");
			}

			try
			{
				// Checks the flag rather than the socket, so a manager never marked connected
				// returns here.
				if (!isConnected())
				{
					Logger.d(TAG, "Already diconnected");
					return;
				}
				if (connection != null)
				{
					connection.disconnect();
					connection = null;
				}
				// Observers hear false also when the disconnect comes from connectionClosedOnError
				// or from a failed send.
				setConnected(false);

			} finally
			{
				lock.unlock();
			}
		}
	}

	public Context getContext()
	{
		return context;
	}

	public void setHost(String host)
	{
		if (host == null || host.length() == 0)
		{
			throw new IllegalArgumentException("xmpp host can't be empty");
		}
		this.host = host;
	}

	public String getHost()
	{
		return host;
	}

	public void setPort(int port)
	{
		if (port == 0)
		{
			throw new IllegalArgumentException("xmpp port can't be 0");
		}
		this.port = port;
	}

	public int getPort()
	{
		return port;
	}

	public void setDomain(String domain)
	{
		if (domain == null || domain.length() == 0)
		{
			throw new IllegalArgumentException("xmpp domain can't be empty");
		}
		this.domain = domain;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setName(String name)
	{
		if (name == null || name.length() == 0)
		{
			throw new IllegalArgumentException("xmpp name can't be empty");
		}
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPassword(String password)
	{
		if (password == null || password.length() == 0)
		{
			throw new IllegalArgumentException("xmpp password can't be empty");
		}
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}

	private void setConnected(boolean connected)
	{
		// Only the field write is synchronized; the notification is queued after the monitor is
		// released.
		synchronized (this)
		{
			this.connected = connected;
		}
		notifyStatusChange(connected);
	}

	public void registerStatusListener(ConnectionStatusObserver observer)
	{
		connectionStatusListeners.add(observer);
	}

	public void unregisterStatusListener(ConnectionStatusObserver observer)
	{
		connectionStatusListeners.remove(observer);
	}

	/**
	 * Observers are called on the executor thread, never on the caller's thread.
	 */
	private void notifyStatusChange(boolean isConnected)
	{
		statusListenerExecutor.submit(new StatusNotification(isConnected));
	}

	public boolean isConnected()
	{
		return connected;
	}

	@Override
	public void connectionClosed()
	{
	}

	@Override
	public void connectionClosedOnError(Exception e)
	{
		// If connect or disconnect holds the lock at that moment, tryLock fails, the exception is
		// only logged and the flag stays true.
		Logger.d(TAG, "connection down");
		try
		{
			disconnect();
		} catch (ConnectionInUseException connInUse)
		{
			Logger.d(TAG,connInUse.getMessage());
		}
		
	}

	@Override
	public void reconnectingIn(int seconds)
	{
	}

	@Override
	public void reconnectionSuccessful()
	{
	}

	@Override
	public void reconnectionFailed(Exception e)
	{
	}

	public boolean sendJsonRpcRequest(JSONRPC2Request request, String Destination)
	{
		// Requests and responses both travel as chat messages whose body is the JSON-RPC text; the
		// return value is send's result.
		Message message = new Message(Destination, Type.chat);
		message.setBody(request.toString());
		return send(message);
	}

	public boolean sendJsonRpcResponse(JSONRPC2Response response, String Destination)
	{
		Message message = new Message(Destination, Type.chat);
		message.setBody(response.toString());
		System.out.println("----------" + message.toString());
		System.out.println("-----response-----" + response.toString());
		System.out.println("-----Destination-----" + Destination);

		return send(message);
	}

	public boolean send(Packet packet)
	{
		// Returns false without throwing while disconnected; true only means Smack accepted the
		// packet, not that it was delivered.
		boolean sent = false;
		if (isConnected())
		{
			try
			{
				connection.sendPacket(packet);
				sent = true;
			} catch (IllegalStateException e)
			{
				Logger.e(TAG, "Not usually happen");
				try
				{
					disconnect();
				} catch (ConnectionInUseException e1)
				{
					Logger.e(TAG, "connection is being used");
				}

			}
		}
		return sent;
	}

	public void pingAndWaitPong(int timeout) throws TimeoutException
	{
		pingHandler.pingAndWaitPong(timeout);
	}

	boolean sendPing()
	{
		Ping ping = new Ping();
		ping.setPacketID(PING_ID);
		ping.setTo(getDomain());
		ping.setFrom(getName() + "@" + getDomain() + "/" + source);
		ping.setType(IQ.Type.GET);
		return send(ping);
	}

	public void sendKeepalive()
	{

		// Writes a bare space as raw stream text, a whitespace keep-alive; it bypasses send, so an
		// exception from Smack reaches the caller.
		if (isConnected())
		{
			connection.sendPacket(new Packet()
			{
				public String toXML()
				{
					return " ";
				}
			});
		}

	}

	/**
	 * Holds one status value; iterating the copy-on-write set tolerates observers registering or
	 * unregistering during delivery.
	 */
	private class StatusNotification implements Runnable
	{
		boolean isConnected;

		public StatusNotification(boolean isConnected)
		{
			this.isConnected = isConnected;
		}

		@Override
		public void run()
		{
			for (ConnectionStatusObserver oberver : connectionStatusListeners)
			{
				oberver.update(isConnected);
			}
		}

	}

}
