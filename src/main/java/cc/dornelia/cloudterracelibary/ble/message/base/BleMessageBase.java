package cc.dornelia.cloudterracelibary.ble.message.base;

import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;

public class BleMessageBase {
    private ReplyListener message;
    public static class AckOptions {
        public boolean ackRequired = false;
        public int maxRetries = 0;
    }
    /**
     * Every message starts with 3 retries unless setRetryCount changes it. The value is stored as
     * given, with no bound check, and is separate from AckOptions.maxRetries.
     */
    private int retryCount = 3;
    private boolean enabled = true;
    private Priority priority = Priority.PRIORITY_DEFAULT;

    public BleMessageBase() {
    }

    public BleMessageBase(byte[] data) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setMessage(ReplyListener message) {
        this.message = message;
    }

    public ReplyListener getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public Priority getPriority() {
        return priority;
    }
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The base payload is null, so callers must handle null unless a subclass overrides this.
     */
    public byte[] getData(){
        return null;
    }
    public enum Priority {
        PRIORITY_HIGH,
        PRIORITY_DEFAULT,
        PRIORITY_LOW
    }
}
