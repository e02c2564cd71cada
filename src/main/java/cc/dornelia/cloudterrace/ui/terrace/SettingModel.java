/*
 * Turns view requests into device messages sent through the shared MessageClient, and turns the
 * client's replies back into values for one ValueListener. The constructor registers the model as
 * a reply listener, so replies reach onResult until unregister is called. onResult picks a handler
 * by command id and status, and each handler decodes the content bytes into a Byte, Boolean or
 * String keyed by that command id. Timeouts for most queries send the same query again. The last
 * switches byte from the device is cached so sendBit can change one bit and send the whole byte.
 */
package cc.dornelia.cloudterrace.ui.terrace;

import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.ble.message.CommandCodes;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;

public class SettingModel implements ReplyListener {
    private static final String TAG = "CloudTerraceSettingModel";
    /**
     * Receives every decoded value, keyed by the command id of the reply it came from.
     */
    private ValueListener listener;
    /**
     * Cache of the switch bits, set from a status-1 SWITCHES reply and by each sendBit call; it is
     * 0 until the first such reply.
     */
    private byte switches;

    public SettingModel(ValueListener listener){
        this.listener = listener;
        // The client is a singleton, so registration here holds for every reply the client handles
        // until unregister removes this model.
        MessageClient.getInstance().addMessageListener(this);
    }

    /**
     * Set or clear a bit within a byte.
     *
     * @param value  The existing value.
     * @param bitnum the bit to select (0..7).
     * @param setme  positive to set the bit, otherwise the bit is cleared.
     * @return The value with the bit changed.
     */
    public static byte setBit(byte value, int bitnum, byte setme) {

        // The shift is done in int and then narrowed. For example, setBit(0x05, 1, 1) ORs in 0x02
        // to give 0x07, and setBit(0x05, 0, 0) ANDs with ~0x01 to give 0x04. A setme of 0 or any
        // negative value clears. A bitnum of 8 gives a mask of 0, so the value comes back
        // unchanged.
        byte mask = (byte) (1 << bitnum);
        return setme > 0 ? (byte)(mask | value) : (byte)(~mask & value);
    }

    private void notifyByteValue(Message message) {
        // Forwards the first content byte, boxed as a Byte; used for battery replies.
        listener.onValueChanged(message.getCommandId(), message.getContent()[0]);
    }

    /**
     * Send a boolean value to the listener; a timeout or refusal is reported as false.
     * @param status - result status of message.
     * @param message - message received.
     */
    private void onBoolReply(ReplyListener.ReplyStatus status, Message message) {
        // Only a first content byte of exactly 1 counts as true. Any other byte, and any timeout
        // or refusal, reports false, while other statuses send nothing.
        if (status == ReplyListener.ReplyStatus.MSG_REPLY) {
            if (message.getContent()[0] == 1)
                listener.onValueChanged(message.getCommandId(), true);
            else
                listener.onValueChanged(message.getCommandId(), false);
        }
        else if (status == ReplyListener.ReplyStatus.MSG_TIMEOUT ||
                status == ReplyListener.ReplyStatus.MSG_REFUSE) {
            listener.onValueChanged(message.getCommandId(), false);
        }
    }

    private void notifyIpAddress(Message message) {
        if (message.getContent()[0] == 6) {
            String result = "" + (message.getContent()[4] & 0xFF)
                    + "." + (message.getContent()[3] & 0xFF)
                    + "." + (message.getContent()[2] & 0xFF)
                    + "." + (message.getContent()[1] & 0xFF);
            listener.onValueChanged(message.getCommandId(), result);
        }
    }

    /**
     * Send a boolean value to the listener; a timeout or refusal is reported as false.
     *
     * @param message - message received.
     * @param status  - result status of message.
     */
    private void onBoolEvent(Message message, ReplyListener.ReplyStatus status) {
        // Same mapping as onBoolReply, used for calibration: a reply whose first byte is 1 reports
        // true, and a timeout reports false.
        if (status == ReplyListener.ReplyStatus.MSG_REPLY) {
            if (message.getContent()[0] == 1)
                listener.onValueChanged(message.getCommandId(), true);
            else
                listener.onValueChanged(message.getCommandId(), false);
        }
        else if (status == ReplyListener.ReplyStatus.MSG_TIMEOUT ||
                status == ReplyListener.ReplyStatus.MSG_REFUSE) {
            listener.onValueChanged(message.getCommandId(), false);
        }
    }

    private void notifyMacAddress(Message message) {
        // Needs at least 12 content bytes. Each group of four bytes is read last to first, each
        // byte printed as unsigned decimal with no separator inside the group, and the three
        // groups are joined by ':'. For example, bytes 0 to 3 of 1, 2, 3, 4 give a first group of
        // "4321".
        String result = "" + (message.getContent()[3] & 0xFF) + (message.getContent()[2] & 0xFF)
                + (message.getContent()[1] & 0xFF) + (message.getContent()[0] & 0xFF)
                + ":" + (message.getContent()[7] & 0xFF) + (message.getContent()[6] & 0xFF)
                + (message.getContent()[5] & 0xFF) + (message.getContent()[4] & 0xFF)
                + ":" + (message.getContent()[11] & 0xFF) + (message.getContent()[10] & 0xFF)
                + (message.getContent()[9] & 0xFF) + (message.getContent()[8] & 0xFF);

        listener.onValueChanged(message.getCommandId(), result);
    }

    /**
     * The first content byte is a status and the second the level. On a retry, LEVEL_A sends
     * queryFirstRow(false) and LEVEL_B sends queryFirstRow(true); a status other than 1 or 2 is
     * dropped.
     */
    private void handleFirstRow(Message message) {
        // status 1: the reply carries the value
        if (message.getContent()[0] == 1) {
            listener.onValueChanged(message.getCommandId(), message.getContent()[1]);
        }
        // status 2: request the value again
        else if (message.getContent()[0] == 2) {
            switch (message.getCommandId()) {
                case CommandCodes.LEVEL_A:
                    queryFirstRow(false);
                    break;
                case CommandCodes.LEVEL_B:
                    queryFirstRow(true);
                    break;
            }
        }
    }

    /**
     * Same status handling as handleFirstRow, for LEVEL_C (rowD false) and LEVEL_D (rowD true).
     */
    private void handleSecondRow(Message message) {
        // status 1: the reply carries the value
        if (message.getContent()[0] == 1) {
            listener.onValueChanged(message.getCommandId(), message.getContent()[1]);
        }
        // status 2: request the value again
        else if (message.getContent()[0] == 2) {
            switch (message.getCommandId()) {
                case CommandCodes.LEVEL_C:
                    querySecondRow(false);
                    break;
                case CommandCodes.LEVEL_D:
                    querySecondRow(true);
                    break;
            }
        }
    }

    private void handleSwitches(Message message) {
        // status 1: the reply carries the setting value
        if (message.getContent()[0] == 1) {
            // The device's byte is cached before notifying, so later sendBit calls modify it
            // rather than an older value.
            switches = message.getContent()[1];
            listener.onValueChanged(message.getCommandId(), message.getContent()[1]);
        }
        // status 2: request the setting value again
        else if (message.getContent()[0] == 2) {
            // A status-2 reply asks again only when its second byte is 1; otherwise nothing
            // happens.
            if (message.getContent()[1] == 1)
                requestSwitches();
        }
    }

    /**
     * Set a bit in the last received setting value and send it to the device.
     */
    public void sendBit(int bit, byte state) {
        Message message = new Message();
        // The cache is changed too, so a second call before the next 0x10 reply keeps the first
        // one's bit, e.g. from 0x00, sendBit(0,1) then sendBit(1,1) sends 0x01 and then 0x03.
        switches = setBit(switches, bit, state);
        // The message carries the full cached byte, not only the changed bit.
        message.setSwitches(switches);
        MessageClient.getInstance().send(message);
    }

    @Override
    public void onResult(ReplyListener.ReplyStatus status, BleMessageBase response) {
        // Every response must be a Message; any other BleMessageBase subtype would throw
        // ClassCastException here.
        Message message = (Message) response;

        // Silent-mode acknowledgements with sub-command 0 are checked apart from the status switch
        // below, so they report under any status, including refusal. SILENT_MODE has no case
        // below, so nothing reports twice.
        if (message.getSubCommand() == (byte) 0x00 && message.getCommandId() == CommandCodes.SILENT_MODE)
            onBoolReply(status, message);

        // On a reply, each command id goes to its decoder. Ids with no case, and statuses other
        // than reply and timeout, are ignored apart from the silent-mode check above.
        if (status == ReplyListener.ReplyStatus.MSG_REPLY) {
            switch (message.getCommandId()) {
                case CommandCodes.BATTERY:
                    notifyByteValue(message);
                    break;
                case CommandCodes.IP_ADDRESS:
                    notifyIpAddress(message);
                    break;
                case CommandCodes.SWITCHES:
                    handleSwitches(message);
                    break;
                case CommandCodes.CALIBRATE:
                    onBoolEvent(message, status);
                    break;
                case CommandCodes.LEVEL_A:
                case CommandCodes.LEVEL_B:
                    handleFirstRow(message);
                    break;
                case CommandCodes.LEVEL_C:
                case CommandCodes.LEVEL_D:
                    handleSecondRow(message);
                    break;
                case CommandCodes.MAC_ADDRESS:
                    notifyMacAddress(message);
                    break;
            }
        }
        else if (status == ReplyListener.ReplyStatus.MSG_TIMEOUT) {
            // A timeout sends the same query once more, with no count kept, using the same row
            // flags as the reply handlers. Calibration instead reports false.
            switch (message.getCommandId()) {
                case CommandCodes.IP_ADDRESS:
                    requestIpAddress();
                    break;
                case CommandCodes.CALIBRATE:
                    onBoolEvent(message, status);
                    break;
                case CommandCodes.MAC_ADDRESS:
                    requestMacAddress();
                    break;
                case CommandCodes.LEVEL_D:
                    querySecondRow(true);
                    break;
                case CommandCodes.LEVEL_C:
                    querySecondRow(false);
                    break;
                case CommandCodes.LEVEL_B:
                    queryFirstRow(true);
                    break;
                case CommandCodes.LEVEL_A:
                    queryFirstRow(false);
                    break;
                case CommandCodes.SWITCHES:
                    requestSwitches();
                    break;
                case CommandCodes.BATTERY:
                    requestBattery();
                    break;
            }
        }
    }

    /**
     * Send a pair of values to the device.
     */
    public void sendPanTilt(short pan, short tilt) {
        Message message = new Message();
        message.setPanTilt(pan, tilt);
        // The only send in this class that turns off the reply expectation; the others keep the
        // Message default.
        message.setReplyExpected(false);
        MessageClient.getInstance().send(message);
    }

    public void setFirstRowLevel(boolean rowB, byte level) {
        Message message = new Message();
        message.setFirstRowLevel(rowB, level);
        MessageClient.getInstance().send(message);
    }

    public void setSecondRowLevel(boolean rowD, byte level) {
        Message message = new Message();
        message.setSecondRowLevel(rowD, level);
        MessageClient.getInstance().send(message);
    }

    public void startPatrol() {
        Message message = new Message();
        message.startPatrol();
        MessageClient.getInstance().send(message);
    }

    public void calibrate() {
        Message message = new Message();
        message.calibrate();
        MessageClient.getInstance().send(message);
    }

    /**
     * Stop receiving replies from the client.
     */
    public void unregister() {
        // After this, replies no longer reach onResult, so the listener gets nothing more; the
        // send methods still work.
        MessageClient.getInstance().removeMessageListener(this);
    }

    public void enterSilentMode() {
        Message message = new Message();
        message.enterSilentMode();
        MessageClient.getInstance().send(message);
    }

    public void exitSilentMode() {
        Message message = new Message();
        message.exitSilentMode();
        MessageClient.getInstance().send(message);
    }

    public void requestBattery() {
        Message message = new Message();
        message.queryBattery();
        MessageClient.getInstance().send(message);
    }

    /**
     * Get the IP address of the device.
     */
    public void requestIpAddress() {
        Message message = new Message();
        message.queryIpAddress();
        MessageClient.getInstance().send(message);
    }

    public void requestMacAddress() {
        Message message = new Message();
        message.queryMacAddress();
        MessageClient.getInstance().send(message);
    }

    /**
     * Request the current setting value.
     */
    public void requestSwitches() {
        Message message = new Message();
        message.querySwitches();
        MessageClient.getInstance().send(message);
    }

    public void queryFirstRow(boolean rowB) {
        Message message = new Message();
        message.queryFirstRowLevel(rowB);
        MessageClient.getInstance().send(message);
    }

    public void querySecondRow(boolean rowD) {
        Message message = new Message();
        message.querySecondRowLevel(rowD);
        MessageClient.getInstance().send(message);
    }

    /**
     * Callback for view refresh.
     */
    public interface ValueListener {
        /**
         * obj is a Byte, Boolean or String depending on which decoder produced it for that key.
         */
        void onValueChanged(byte key, Object obj);
    }
}
