/*
 * Holds the fixed content bytes that Message's builders place after the command id, plus three
 * size constants. The arrays are public, static and mutable, and Message stores them by reference
 * rather than copying them. Changing an element therefore alters every later message that uses
 * that payload.
 */
package cc.dornelia.cloudterracelibary.ble.message;

public interface PayloadBytes {
	byte PAYLOAD_SIZE_A = 2;
	byte PAYLOAD_SIZE_B = 2;
	byte PAYLOAD_SIZE_C = 2;
	byte[] HEARTBEAT_PAYLOAD = new byte[] { 1 };
	byte[] TRACKER_ON = new byte[] { 1 };
	byte[] TRACKER_OFF = new byte[] { 2 };
	byte[] PANO_180 = new byte[] { 1 };
	byte[] PANO_330 = new byte[] { 2 };
	byte[] PANO_12 = new byte[] { 3 };
	/**
	 * Message does not use these itself; setPanoStep sends whatever array it is given.
	 */
	byte[] PANO_STEP_FIRST = new byte[] { 1 };
	byte[] PANO_STEP_NEXT = new byte[] { 2 };
	byte[] PANO_STEP_DONE = new byte[] { 3 };
	byte[] MOTION_START = new byte[] { 1 };
	byte[] MOTION_STOP = new byte[] { 2 };
	byte[] HOMING_START = new byte[] { 1 };
	byte[] HOMING_STOP = new byte[] { 2 };
	byte[] BATTERY_QUERY = new byte[] { 1 };
	byte[] CALIBRATE_STOP = new byte[] { 1 };
	byte[] IP_ADDRESS_QUERY = new byte[] { 6 };
	byte[] MAC_ADDRESS_QUERY = new byte[] { 1 };
	byte[] SWITCHES_QUERY = new byte[] { 1 };
	byte[] CALIBRATE_PAYLOAD = new byte[] { 1 };
	byte[] FIRST_ROW_QUERY = new byte[] { 1 };
	byte[] SECOND_ROW_QUERY = new byte[] { 1 };
	byte[] PATROL_PAYLOAD = new byte[] { 1 };
	byte[] PROGRAM_PAYLOAD = new byte[] { 1 };
}
