package cc.dornelia.cloudterrace.ui.terrace;

/**
 * Controller lists the requests the settings screen makes to the presenter. TerraceView is what the
 * screen implements so that the presenter's results can be shown.
 */
public interface TerraceContract {

	/**
	 * An interface instructing the model to do logic
	 */
	interface Controller {
		//requesting the pan and tilt to be set to the given position
		public void setPanTilt(short horizontal, short vertical);
		//requesting the switch to be set to the value
		public void setSwitch(int bit, int state);
		//requesting that the first row has a new level
		public void setFirstRowLevel(boolean rowB, byte level);
		//requesting that the second row has a new level
		public void setSecondRowLevel(boolean rowD, byte level);
		//requests every value the screen shows from the device
		public void requestDeviceState();
		//requests that the device does patrolling
		public void startPatrol();
		//requests that the device does calibration
		public void startCalibration();
		//stops receiving the device's replies
		public void release();
		//requests that the device enters silentmode
		public void enterSilentMode();
		//requests that the device exits silentmode
		public void exitSilentMode();

	}

	/**
	 * The level values used are 20, 40, 60, 80 and 100. The switches byte is a bit mask where bit
	 * n belongs to switch index n passed to setSwitch.
	 */
	interface TerraceView {
		//shows which power to display
		public void setPower(byte power);
		//shows which value to highlight on the first row
		public void highlightFirstRow(boolean rowB, byte level);
		//shows which value to highlight on the second row
		public void		highlightSecondRow(boolean rowD, byte level);
		//shows the state of the switches
		public void updateSwitches(byte switches);
		//clears the status of the device
		public void clearStatus();
		//shows a Toast made with the String
		public void showToast(String msg);
		//sets the message display
		public void setMessage(String str);
		//sets the status display
		public void setStatus(String str);
		//called when the silentmode is entered or left
		public void setSilentMode(boolean silentmode);
		//called when calibration finished
		public void onCalibrated(boolean success);
	}
}
