package cc.dornelia.cloudterracelibary.ble.message;

public interface CommandCodes {
	byte LED_CONTROL_HIGH = (byte) 30;
	byte LED_CONTROL_LOW = (byte) 31;
	byte SPEED_SET = (byte) 10;
	byte SPEED_GET = (byte) 11;
	byte RANGE_SET = (byte) 23;
	byte ALARM_SET = (byte) 16;
	byte CONFIG_A = (byte) 27;
	byte CONFIG_B = (byte) 28;
	byte CONFIG_C = (byte) 26;
	byte MODE_SET = (byte) 17;
	byte QUERY_A = (byte) 13;
	byte QUERY_B = (byte) 14;
	byte QUERY_C = (byte) 15;
	byte ACK_SET = (byte) 24;
	byte CMD_ONE = (byte) 1;
	byte CMD_TWO = (byte) 2;
	byte CMD_THREE = (byte) 3;
	byte CMD_FOUR = (byte) 4;
	byte CMD_FIVE = (byte) 5;
	byte CMD_SIX = (byte) 6;
	byte CMD_SEVEN = (byte) 7;
	byte CMD_EIGHT = (byte) 8;
	byte CMD_NINE = (byte) 9;
	byte CMD_TWELVE = (byte) 12;
	byte CMD_FIVE_ALT = (byte) 5;
	byte CMD_EIGHTEEN = (byte) 18;
	byte CMD_NINETEEN = (byte) 19;
	byte CMD_TWENTY = (byte) 20;
	byte CMD_TWENTY_ONE = (byte) 21;
	byte CMD_TWENTY_TWO = (byte) 22;
	byte CMD_TWENTY_FIVE = (byte) 25;
}
