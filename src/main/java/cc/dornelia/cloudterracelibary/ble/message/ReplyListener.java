/*
 * Callback reporting whether a sent message got a reply, timed out or was refused, together with a
 * message object.
 */
package cc.dornelia.cloudterracelibary.ble.message;

import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;

public interface ReplyListener {
	enum ReplyStatus{MSG_REPLY, MSG_TIMEOUT, MSG_REFUSE}
	public void onResult(ReplyStatus status, BleMessageBase reply);
}
