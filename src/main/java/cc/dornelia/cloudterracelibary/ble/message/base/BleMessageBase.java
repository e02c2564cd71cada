/*
 * Holds per-message BLE send settings: whether a reply is expected (true by default), a priority
 * (PRIORITY_DEFAULT by default), a reply timeout and an optional ReplyListener. In this class the
 * byte-array constructor does nothing with its argument and getData returns null.
 */
package cc.dornelia.cloudterracelibary.ble.message.base;

import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;

public class BleMessageBase {
    private ReplyListener replyListener;
    /**
     * Plain holder with public fields that start as not valid and skip 0. Nothing in this class
     * creates, stores or reads one.
     */
    public static class AckOptions {
        public boolean valid = false;
        public int skip = 0;
    }
    /**
     * Every message waits 3 seconds for its reply unless setTimeoutSeconds changes it. The value is
     * stored as given, with no bound check, and is separate from AckOptions.skip.
     */
    private int timeoutSeconds = 3;
    private boolean replyExpected = true;
    private Priority priority = Priority.PRIORITY_DEFAULT;

    public BleMessageBase() {
    }

    public BleMessageBase(byte[] data) {
    }

    public void setReplyExpected(boolean replyExpected) {
        this.replyExpected = replyExpected;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }


    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public ReplyListener getReplyListener() {
        return replyListener;
    }

    public boolean isReplyExpected() {
        return replyExpected;
    }
    public Priority getPriority() {
        return priority;
    }
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public byte[] getData(){
        return null;
    }
    /**
     * The default is the middle value. The enum only labels a message, and this class does not act
     * on it.
     */
    public enum Priority {
        PRIORITY_HIGH,
        PRIORITY_DEFAULT,
        PRIORITY_LOW
    }
}
