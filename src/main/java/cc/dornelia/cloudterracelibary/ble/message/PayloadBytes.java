package cc.dornelia.cloudterracelibary.ble.message;

public interface PayloadBytes {
	byte PAYLOAD_SIZE_A = 2;
	byte PAYLOAD_SIZE_B = 2;
	byte PAYLOAD_SIZE_C = 2;
	byte[] QUERY_VERSION_REQ = new byte[] { 1 };
	byte[] START_REQ = new byte[] { 1 };
	byte[] STOP_REQ = new byte[] { 2 };
	byte[] MODE_0_PAYLOAD = new byte[] { 1 };
	byte[] MODE_1_PAYLOAD = new byte[] { 2 };
	byte[] MODE_2_PAYLOAD = new byte[] { 3 };
	byte[] CHANNEL_0 = new byte[] { 1 };
	byte[] CHANNEL_1 = new byte[] { 2 };
	byte[] CHANNEL_2 = new byte[] { 3 };
	byte[] MOTION_START = new byte[] { 1 };
	byte[] MOTION_STOP = new byte[] { 2 };
	byte[] HOMING_START = new byte[] { 1 };
	byte[] HOMING_STOP = new byte[] { 2 };
	byte[] CALIBRATE_START = new byte[] { 1 };
	byte[] CALIBRATE_STOP = new byte[] { 1 };
	byte[] SPEED_LIMIT_PAYLOAD = new byte[] { 6 };
	byte[] ALARM_PAYLOAD = new byte[] { 1 };
	byte[] LED_PAYLOAD = new byte[] { 1 };
	byte[] TRACE_PAYLOAD = new byte[] { 1 };
	byte[] DIRECTION_FORWARD = new byte[] { 1 };
	byte[] DIRECTION_REVERSE = new byte[] { 1 };
	byte[] RUN_PAYLOAD = new byte[] { 1 };
	byte[] PROGRAM_PAYLOAD = new byte[] { 1 };
}
