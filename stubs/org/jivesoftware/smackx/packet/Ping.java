/*
 * Smack 扩展 org.jivesoftware.smackx.packet.Ping 的替身（smackx 3.2.1 里没有这个类）：
 * XEP-0199 的 ping IQ，子元素是 <ping xmlns='urn:xmpp:ping'/>。
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

	@Override
	public String getChildElementXML() {
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
