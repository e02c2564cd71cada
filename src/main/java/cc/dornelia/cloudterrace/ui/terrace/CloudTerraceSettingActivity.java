/*
 * Runs the pan/tilt device's settings screen. initViews wires a joystick, buttons, three switches
 * and four rows of five level options to calls on a SettingPresenter, and the presenter reports
 * results back through the TerraceView methods. onCreate must build the presenter before initViews
 * and resetState, because both call it. ActionType events from the event bus reach the presenter
 * only between onStart and onStop. The silentEnabled flag links setSilentMode, the calibration
 * dialog and onDestroy: calibration is sent only while silent mode is reported on, and leaving the
 * screen exits silent mode if it is still on.
 */
package cc.dornelia.cloudterrace.ui.terrace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.ui.main.lock.LockType;
import cc.dornelia.cloudterrace.widget.MySwitch;
import cc.dornelia.cloudterrace.widget.PowerView;
import cc.dornelia.cloudterrace.widget.RockerView;
import cc.dornelia.cloudterrace.widget.ToastHelper;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.data.model.ActionType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen for the pan/tilt device. Every device action is sent through the presenter,
 * which calls back through TerraceView to update the screen. Most actions only take effect while
 * CaptureState reports locked.
 */
public class CloudTerraceSettingActivity extends Activity implements TerraceContract.TerraceView{

	private ImageView backButton;
	private RockerView rockerView;
	/**
	 * Each switch maps to one device bit. switchFirst sends bit 4 and reads mask 0x10,
	 * switchSecond sends bit 0 and reads 0x01, and switchThird sends bit 2 and reads 0x04.
	 */
	private MySwitch switchFirst, switchSecond, switchThird;
	private Button silentButton,calibrateButton,updateButton,patrolButton;
	/**
	 * Rows A to D each hold five options for levels 20, 40, 60, 80 and 100. Rows A and B go
	 * through setFirstRowLevel with false and true, and rows C and D go through setSecondRowLevel
	 * with false and true.
	 */
	private TextView statusText, messageText, rowAOption1, rowAOption2,
		rowAOption3, rowAOption4, rowAOption5, rowBOption1, rowBOption2,
		rowBOption3, rowBOption4, rowBOption5, rowCOption1, rowCOption2,
		rowCOption3, rowCOption4, rowCOption5,powerText,deviceNameText,
		rowDOption1,rowDOption2,rowDOption3,rowDOption4,rowDOption5;
	private ImageView bluetoothIcon;
	private PowerView powerView;
	private ProgressDialog progressDialog;
	
	private SettingPresenter presenter; 
	/**
	 * Only setSilentMode sets this to the presenter's reported value, and resetState clears it. It
	 * decides whether calibration may start and whether onDestroy must exit silent mode.
	 */
	private boolean silentEnabled;

	/**
	 * resets the state of the device in the UI
	 */
	private void resetState(){
		// The device's replies come back later through the TerraceView callbacks, not as a return
		// value.
		presenter.requestDeviceState();
		// Until the presenter reports that silent mode was entered, the calibration dialog shows
		// its failure toast instead of starting calibration.
		silentEnabled = false;
	}
	/**
	 * initializes all views for the activity
	 */
	private void initViews(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		backButton=(ImageView) findViewById(R.id.imageView10);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
							}
		});
		rockerView= findViewById(R.id.rocker);
		rockerView.setOnNavAndSpeedListener(new RockerView.OnNavAndSpeedListener() {
			@Override
			public void onNavAndSpeed(float touchX, float touchY, float offsetX,
									  float offsetY, float rangeR) {
				// The offset is divided by the rocker radius and scaled to about -1000..1000, and
				// the short cast truncates toward zero. For example, offsetX 50 with rangeR 100
				// gives 500, and offsetX -33.3 gives -333.
				short x=(short) (offsetX/rangeR*1000);
				short y=(short) (offsetY/rangeR*1000);
				presenter.setPanTilt(y, x);
			}
		});
		silentButton = (Button) findViewById(R.id.cloud_terrace_setting_silent);
		silentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Most actions share this pattern: while CaptureState is not locked, a notice
				// toast is shown and nothing is sent to the presenter.
				if (!CaptureState.getInstance().isLocked()){
					showToast(getResources().getString(R.string.notice));
				}else {
					presenter.enterSilentMode();
				}
			}
		});
		calibrateButton =(Button) findViewById(R.id.button2);
		calibrateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CaptureState.getInstance().isLocked()){
					showToast(getResources().getString(R.string.notice));
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(CloudTerraceSettingActivity.this);
					builder.setTitle(R.string.calibration);
					builder.setMessage(R.string.calibration_notice);
							builder.setPositiveButton(R.string.JZ, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming the dialog does nothing on the device unless
									// silentEnabled was set earlier by a successful
									// enterSilentMode report. Otherwise it shows the calibration
									// failure toast.
									if(!silentEnabled){
										ToastHelper.show(CloudTerraceSettingActivity.this, getResources().getString(R.string.calibration_fail));
									}else{
										presenter.startCalibration();
									}	
								}
							});
							builder.setNegativeButton(CloudTerraceSettingActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
				}

			}
		});
		patrolButton =(Button) findViewById(R.id.button3);
		patrolButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CaptureState.getInstance().isLocked()){
					showToast(getResources().getString(R.string.notice));
				}else {
					presenter.startPatrol();
				}
			}
		});
		updateButton =(Button) findViewById(R.id.button);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CaptureState.getInstance().isLocked()){
					showToast(getResources().getString(R.string.notice));
				}else {
					// Even when locked, this button only shows a notice toast and makes no
					// presenter request.
					showToast(getResources().getString(R.string.update_notice4));
				}
			}
		});
		statusText=(TextView) findViewById(R.id.textView31);
		// The status and message texts stay empty until the presenter calls setStatus or
		// setMessage.
		statusText.setText("");
		messageText=(TextView) findViewById(R.id.textView15);
		messageText.setText("");

		switchFirst=(MySwitch) findViewById(R.id.switch1);
		switchFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click requests the opposite of the displayed state: on sends 0 and off sends
				// 1. This listener does not set the switch itself; the shown state changes when
				// the presenter calls updateSwitches.
				if(switchFirst.isSwitchOn()){
					presenter.setSwitch(4, 0);
				}else{
					presenter.setSwitch(4, 1);
				}
			}
		});
		switchSecond=(MySwitch)findViewById(R.id.switch2);
		switchSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(switchSecond.isSwitchOn()){
					presenter.setSwitch(0, 0);
				}else{
					presenter.setSwitch(0, 1);
				}
			}
		});
		switchThird=(MySwitch)findViewById(R.id.switch3);
		switchThird.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(switchThird.isSwitchOn()){
					presenter.setSwitch(2, 0);
				}else{
					presenter.setSwitch(2, 1);
				}
			}
		});

		bluetoothIcon=(ImageView) findViewById(R.id.imageView11);
		powerView= findViewById(R.id.power);
		powerText=(TextView) findViewById(R.id.textView19);
		// The power shows zero until the presenter calls setPower.
		powerView.setPower((byte) 0);
		deviceNameText= findViewById(R.id.DeviceName);
		deviceNameText.setText("");
		// The icon and device name follow the lock state at creation. clearStatus repeats the same
		// logic later.
		if(!CaptureState.getInstance().isLocked()){
			bluetoothIcon.setImageResource(R.mipmap.bluetooth);
			deviceNameText.setText("");
		}else{
			bluetoothIcon.setImageResource(R.mipmap.bluetooth_h);
			deviceNameText.setText(MessageClient.getInstance().getDeviceName());
		}
		rowAOption1=(TextView) findViewById(R.id.v1);
		rowAOption2=(TextView) findViewById(R.id.v2);
		rowAOption3=(TextView) findViewById(R.id.v3);
		rowAOption4=(TextView) findViewById(R.id.v4);
		rowAOption5=(TextView) findViewById(R.id.v5);
		// Each option gets its own listener instance. The listener finds the tapped option by
		// comparing the view with the row fields by identity, so those fields must be assigned
		// before any click.
		rowAOption1.setOnClickListener(new RowAClickListener());
		rowAOption2.setOnClickListener(new RowAClickListener());
		rowAOption3.setOnClickListener(new RowAClickListener());
		rowAOption4.setOnClickListener(new RowAClickListener());
		rowAOption5.setOnClickListener(new RowAClickListener());

		rowBOption1=(TextView) findViewById(R.id.v6);
		rowBOption2=(TextView) findViewById(R.id.v7);
		rowBOption3=(TextView) findViewById(R.id.v8);
		rowBOption4=(TextView) findViewById(R.id.v9);
		rowBOption5=(TextView) findViewById(R.id.v10);
		rowBOption1.setOnClickListener(new RowBClickListener());
		rowBOption2.setOnClickListener(new RowBClickListener());
		rowBOption3.setOnClickListener(new RowBClickListener());
		rowBOption4.setOnClickListener(new RowBClickListener());
		rowBOption5.setOnClickListener(new RowBClickListener());

		rowCOption1=(TextView) findViewById(R.id.v11);
		rowCOption2=(TextView) findViewById(R.id.v12);
		rowCOption3=(TextView) findViewById(R.id.v13);
		rowCOption4=(TextView) findViewById(R.id.v14);
		rowCOption5=(TextView) findViewById(R.id.v15);
		rowCOption1.setOnClickListener(new RowCClickListener());
		rowCOption2.setOnClickListener(new RowCClickListener());
		rowCOption3.setOnClickListener(new RowCClickListener());
		rowCOption4.setOnClickListener(new RowCClickListener());
		rowCOption5.setOnClickListener(new RowCClickListener());

		rowDOption1=(TextView) findViewById(R.id.v16);
		rowDOption2=(TextView) findViewById(R.id.v17);
		rowDOption3=(TextView) findViewById(R.id.v18);
		rowDOption4=(TextView) findViewById(R.id.v19);
		rowDOption5=(TextView) findViewById(R.id.v20);
		rowDOption1.setOnClickListener(new RowDClickListener());
		rowDOption2.setOnClickListener(new RowDClickListener());
		rowDOption3.setOnClickListener(new RowDClickListener());
		rowDOption4.setOnClickListener(new RowDClickListener());
		rowDOption5.setOnClickListener(new RowDClickListener());
	}

	class RowAClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CaptureState.getInstance().isLocked()) {
				byte level = 0;
				// The nested conditional turns options 1 to 5 into 1 to 5 and multiplies by 20, so
				// rowAOption3 gives 60. A view that matches nothing gives 0. The largest value,
				// 100, fits in a byte.
				level = (byte) (20 * (v == rowAOption1 ? 1 : v == rowAOption2 ? 2 : v == rowAOption3 ? 3 : v == rowAOption4 ? 4 : v == rowAOption5 ? 5 : 0));

				// Passing false selects row A, and RowBClickListener passes true for row B. The
				// highlight changes only when the presenter calls highlightFirstRow.
				presenter.setFirstRowLevel(false, level);
			}
		}
	}

	class RowBClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CaptureState.getInstance().isLocked()) {
				byte level = 0;

				// This uses the same level mapping as row A, written as an if chain. An unmatched
				// view leaves level at 0, and 0 is still sent.
				if (v == rowBOption1){
					level = 20;
				}else if(v == rowBOption2){
					level = 40;
				}else if(v == rowBOption3){
					level = 60;
				}else if(v == rowBOption4){
					level = 80;
				}else if(v == rowBOption5){
					level = (byte) 100;
				}
				presenter.setFirstRowLevel(true, level);
			}
		}
	}

	class RowCClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CaptureState.getInstance().isLocked()) {
				byte level = 0;

				if (v == rowCOption1){
					level = 20;
				}else if(v == rowCOption2){
					level = 40;
				}else if(v == rowCOption3){
					level = 60;
				}else if(v == rowCOption4){
					level = 80;
				}else if(v == rowCOption5){
					level = (byte) 100;}
				// Passing false selects row C, and RowDClickListener passes true for row D.
				// Nothing is sent while CaptureState is not locked.
				presenter.setSecondRowLevel(false, level);
			}
		}
	}

	class RowDClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CaptureState.getInstance().isLocked()) {
				byte level = 0;

				if (v == rowDOption1){
					level = 20;
				}else if(v == rowDOption2){
					level = 40;
				}else if(v == rowDOption3){
					level = 60;
				}else if(v == rowDOption4){
					level = 80;
				}else if(v == rowDOption5){
					level = (byte) 100;}
				presenter.setSecondRowLevel(true, level);
			}
		}
	}
	
	//called by the Presenter on Power update
	@Override
	public void setPower(byte power){
		// The byte is shown both as a gauge and as percent text, so 75 becomes "75%".
		powerView.setPower(power);
		powerText.setText(power+"%");
	}
	//called by the Presenter to highlight the current level of the first row
	@Override
	public void highlightFirstRow(boolean rowB, byte level){
		// False means row A. All five options are reset to white first, then only the one matching
		// level turns blue. A level outside 20, 40, 60, 80 and 100 leaves the whole row white.
		if (!rowB) {
			rowAOption1.setTextColor(Color.WHITE);
			rowAOption2.setTextColor(Color.WHITE);
			rowAOption3.setTextColor(Color.WHITE);
			rowAOption4.setTextColor(Color.WHITE);
			rowAOption5.setTextColor(Color.WHITE);
			switch (level) {
			case 20:
				rowAOption1.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 40:
				rowAOption2.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 60:
				rowAOption3.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 80:
				rowAOption4.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 100:
				rowAOption5.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			default:
				break;
			}
		} else {
			rowBOption1.setTextColor(Color.WHITE);
			rowBOption2.setTextColor(Color.WHITE);
			rowBOption3.setTextColor(Color.WHITE);
			rowBOption4.setTextColor(Color.WHITE);
			rowBOption5.setTextColor(Color.WHITE);
			switch (level) {
			case 20:
				rowBOption1.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 40:
				rowBOption2.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 60:
				rowBOption3.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 80:
				rowBOption4.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			case 100:
				rowBOption5.setTextColor(Color.parseColor("#5FD2FF"));
				break;
			default:
				break;
			}
		}
	}
	//called by the Presenter to show the on/off state of the switches from a bit mask
	@Override
	public void updateSwitches(byte switches){
		// The masks are 1<<4, 1<<2 and 1<<0, matching the bit numbers sent by the switch
		// listeners. For example, switches 0x11 turns the first and second switches on and the
		// third off.
		if((switches & 0x10) == 0){
			switchFirst.setSwitchOn(false);
		}else{
			switchFirst.setSwitchOn(true);
		}
		if((switches & 0x04) == 0){
			switchThird.setSwitchOn(false);
		}else{
			switchThird.setSwitchOn(true);
			}
		if((switches & 0x01) == 0){
			switchSecond.setSwitchOn(false);
		}else{
			switchSecond.setSwitchOn(true);
		}
	}

	//called by the Presenter to highlight the current level of the second row
	@Override
	public void highlightSecondRow(boolean rowD, byte level) {
		// Here true selects row D and false selects row C, the reverse branch order of
		// highlightFirstRow. The reset-then-highlight steps are the same, and an unknown level
		// leaves the row white.
		if (rowD) {
			rowDOption1.setTextColor(Color.WHITE);
			rowDOption2.setTextColor(Color.WHITE);
			rowDOption3.setTextColor(Color.WHITE);
			rowDOption4.setTextColor(Color.WHITE);
			rowDOption5.setTextColor(Color.WHITE);
			switch (level) {
				case 20:
					rowDOption1.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 40:
					rowDOption2.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 60:
					rowDOption3.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 80:
					rowDOption4.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 100:
					rowDOption5.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				default:
					break;
			}
		} else {
			rowCOption1.setTextColor(Color.WHITE);
			rowCOption2.setTextColor(Color.WHITE);
			rowCOption3.setTextColor(Color.WHITE);
			rowCOption4.setTextColor(Color.WHITE);
			rowCOption5.setTextColor(Color.WHITE);
			switch (level) {
				case 20:
					rowCOption1.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 40:
					rowCOption2.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 60:
					rowCOption3.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 80:
					rowCOption4.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				case 100:
					rowCOption5.setTextColor(Color.parseColor("#5FD2FF"));
					break;
				default:
					break;
			}
		}
	}

	//clears the device status shown in the UI
	@Override
	public void clearStatus(){
		// The texts and power gauge are blanked, then the icon and device name are set again from
		// the current lock state, as in initViews.
		statusText.setText("");
		messageText.setText("");
		powerView.setPower((byte) 0);
		deviceNameText.setText("");
		if(!CaptureState.getInstance().isLocked()){
			bluetoothIcon.setImageResource(R.mipmap.bluetooth);
			deviceNameText.setText("");
		}else{
			bluetoothIcon.setImageResource(R.mipmap.bluetooth_h);
			deviceNameText.setText(MessageClient.getInstance().getDeviceName());}
	}

	//shows a Toast with the given text
	@Override
	public void showToast(String text){
		// ToastHelper is used with this activity as the context, so it must be called on the main
		// thread. The event bus delivers on the main thread.
		ToastHelper.show(this, text);
	}
	//sets the message display
	@Override
	public void setMessage(String msg){
		messageText.setText(msg);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The theme is set before inflation so the layout's views are created with it.
		setTheme(R.style.Color1SwitchStyle);
		setContentView(R.layout.activity_cloud_terrace_setting);
		// The presenter receives this activity as its TerraceView and must exist before initViews
		// and resetState, because both call it.
		presenter = new SettingPresenter(this);
		initViews();
		resetState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Silent mode is exited only if the last report said it was on. The presenter is then
		// released, and the screen's action lock is released under CLOUD_TERRACE_SETTING_LOCK.
		if(silentEnabled){
			presenter.exitSilentMode();
		}
		presenter.release();
		ActionLockManager.getInstance().releaseLock(LockType.CLOUD_TERRACE_SETTING_LOCK);
	}
	//forwards events from the event bus to the presenter
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ActionType event) {
		// ThreadMode.MAIN delivers on the UI thread, so presenter callbacks that update views run
		// safely from here.
		presenter.onConnectionEvent(event);

	}
	/**
	 * registers this activity on the event bus
	 */
	@Override
	public void onStart(){
		super.onStart();
		// Register and unregister are paired with onStart and onStop, so events posted while the
		// screen is stopped are not delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	//sets the status display
	@Override
	public void setStatus(String msg){
		statusText.setText(msg);
	}

	//called by presenter on changes to silent mode
	@Override
	public void setSilentMode(boolean newMode){
		// The flag takes the presenter's value first, because calibration and onDestroy read it.
		// The same value decides which toast is shown.
		this.silentEnabled = newMode;
		if(silentEnabled){
			ToastHelper.show(this, getResources().getString(R.string.enter_silent_success));
		}else{
			ToastHelper.show(this, getResources().getString(R.string.enter_silent_fail));
		}
	}
	//called by presenter when calibration was done
	@Override
	public void onCalibrated(boolean success){
		if(success){
			ToastHelper.show(this, getResources().getString(R.string.calibration_success));
			// After a successful calibration, silent mode is exited at once. silentEnabled keeps
			// its value until the presenter reports the change through setSilentMode.
			presenter.exitSilentMode();
		}else{
			ToastHelper.show(this, getResources().getString(R.string.calibration_fail));
		}
	}
}
