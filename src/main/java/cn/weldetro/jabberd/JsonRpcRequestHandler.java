/*
 * Turns incoming XMPP messages that carry JSON-RPC requests into Android broadcasts.
 * processRequest parses the body and repackages the lower-cased method, the params and the sender
 * JID into a JSONObject. It enqueues that object and at once replies to the sender with a result
 * of true that carries the request id. A single daemon thread, started by the constructor, drains
 * the queue in order and broadcasts each entry within the app's own package, so the
 * acknowledgement never waits on a receiver.
 */
package cn.weldetro.jabberd;

import android.content.Intent;
import android.os.Bundle;

import cn.weldetro.jabberd.exception.UnknownMessageException;

import com.allevo.songcanapp.Logger;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Message;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcRequestHandler
{
	private static String TAG = "JsonRpcResquestHandler";
	private BlockingQueue<JSONObject> requestQueue;
	private XmppConnectionManager connection;
	/**
	 * Loops forever, taking one queued request at a time; any exception is printed and the loop
	 * moves on to the next item.
	 */
	private Thread handleRequest = new Thread() {
		public void run()
		{
			do
			{
				try
				{
					JSONObject request = requestQueue.take();
					reciverMessage(request);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			} while (true);
		}
	};

	public JsonRpcRequestHandler(XmppConnectionManager connection)
	{
		this.connection = connection;
		requestQueue = new LinkedBlockingQueue<JSONObject>();
		handleRequest.setDaemon(true);
		handleRequest.start();
	}

	public void processRequest(Message msg)
	{

		try
		{
			// A parse failure or a message that is not a request ends up in the catch below and is
			// only logged, so no response goes back in that case.
			JSONRPC2Message jsonMsg = JSONRPC2Message.parse(msg.getBody());
			String Destination = msg.getFrom();
			if (!(jsonMsg instanceof JSONRPC2Request))
			{
				throw new UnknownMessageException(msg.getBody());
			}

			JSONRPC2Request request = (JSONRPC2Request) jsonMsg;
			JSONObject pushRequest = new JSONObject();
			pushRequest.put("method", request.getMethod().toLowerCase());
			pushRequest.put("params", request.getParams());
			pushRequest.put("node", Destination);
			requestQueue.put(pushRequest);
			// The acknowledgement only means the request was queued, not that any receiver handled
			// it.
			JSONRPC2Response response = new JSONRPC2Response(true, request.getID());
			connection.sendJsonRpcResponse(response, Destination);
		} catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(TAG, msg.getBody() + "************" + e.getMessage());
		}

	}

	private void reciverMessage(JSONObject request) throws JSONException
	{
		Logger.d(TAG, request.toString());
		Intent intent = new Intent();
		// Receivers read the JSON text from the "data" extra; setPackage limits delivery to this
		// app's package.
		intent.setAction("cn.weldetro.push.PUSH_MESSAGE");
		intent.setPackage(connection.getContext().getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("data", request.toString());
		intent.putExtras(bundle);
		connection.getContext().sendBroadcast(intent);

	}

}
