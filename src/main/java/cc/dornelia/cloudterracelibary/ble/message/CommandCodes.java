/*
 * Names the one-byte command ids that Message writes into the body's command field. The values are
 * not unique: SILENT_MODE and MOTION are both 5, so Message's silent-mode builders also set a
 * different subCommand and reserved byte. As interface constants they are implicitly public,
 * static and final.
 */
package cc.dornelia.cloudterracelibary.ble.message;

public interface CommandCodes {
	byte MAC_ADDRESS = (byte) 30;
	byte LED_CONTROL_LOW = (byte) 31;
	byte IP_ADDRESS = (byte) 10;
	byte STOP_TRACKING = (byte) 11;
	byte JOYSTICK = (byte) 23;
	byte SWITCHES = (byte) 16;
	byte STOP_MOTION_TIME_LAPSE = (byte) 27;
	byte STOP_TIME_LAPSE = (byte) 28;
	byte ABORT_PANO = (byte) 26;
	byte NEXT_MODE = (byte) 17;
	byte ZOOM = (byte) 13;
	byte SWITCH_CAMERA = (byte) 14;
	byte SHUTTER = (byte) 15;
	byte PATROL = (byte) 24;
	byte TRACKER = (byte) 1;
	byte TARGET = (byte) 2;
	byte PANO_KIND = (byte) 3;
	byte PANO_STEP = (byte) 4;
	byte MOTION = (byte) 5;
	byte HOMING = (byte) 6;
	byte MOTION_POINTS = (byte) 7;
	byte HEARTBEAT = (byte) 8;
	byte BATTERY = (byte) 9;
	byte LIMIT_REACHED = (byte) 12;
	byte SILENT_MODE = (byte) 5;
	byte CALIBRATE = (byte) 18;
	byte LEVEL_A = (byte) 19;
	byte LEVEL_B = (byte) 20;
	byte LEVEL_C = (byte) 21;
	byte LEVEL_D = (byte) 22;
	byte LOW_POWER = (byte) 25;
}
