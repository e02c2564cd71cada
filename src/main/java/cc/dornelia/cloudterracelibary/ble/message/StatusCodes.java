/*
 * Groups three integer states (idle, running, done) with four byte-valued reply codes.
 */
package cc.dornelia.cloudterracelibary.ble.message;

public interface StatusCodes {
  int STATE_IDLE = 0;
  int STATE_RUNNING = 1;
  int STATE_DONE = 2;
  byte REPLY_ONE = (byte) 1;
  byte REPLY_TWO = (byte) 2;
  byte REPLY_THREE = (byte) 3;
  byte REPLY_FOUR = (byte) 4;
}
