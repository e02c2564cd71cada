/*
 * Connects the UI, the BLE message client, the camera and the video recorder for every capture
 * mode. Messages from the mount arrive in onResult once registerListener has added this object to
 * the message client, and they become listener callbacks, EventBus posts, record-state changes or
 * lock releases. A panorama runs as a state machine: sendPanoMode, then a PANO_KIND reply calls
 * advancePanoShot, each PANO_STEP reply counts a shot and takes a picture, and each picture
 * callback advances again until PANO_END queues stitching on a single-thread executor. Recording
 * starts and stops on new threads, keeping the mode singletons, ActionLockManager locks and media
 * database records in step.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode;

import Pano.Pano;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.DO.MediaFileInfoDao;
import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.RigietApp;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.MotionTimelapseData;
import cc.dornelia.cloudterrace.data.PanoramaMode;
import cc.dornelia.cloudterrace.data.PictureMode;
import cc.dornelia.cloudterrace.data.TimelapseMode;
import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.data.event.message.IntMessage;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.ble.message.CommandCodes;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.util.FileUtil;
import cc.dornelia.cloudterracelibary.util.VideoRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import static cc.dornelia.cloudterrace.data.PanoramaMode.PanoState.PANO_END;
import static cc.dornelia.cloudterrace.data.PanoramaMode.PanoState.PANO_PREPARE;
import static cc.dornelia.cloudterrace.data.PanoramaMode.PanoState.PANO_TAKING_PIC;
import static cc.dornelia.cloudterrace.ui.main.fragment.mode.lock.ModeActionLock.MOTION_TIME_LAPSE_LOCK;
import static cc.dornelia.cloudterrace.ui.main.fragment.mode.lock.ModeActionLock.PANO_TAKING_LOCK;
import static cc.dornelia.cloudterrace.ui.main.fragment.mode.lock.ModeActionLock.TAKE_PIC_DELAY_TIME_LOCK;
import static cc.dornelia.cloudterrace.ui.main.fragment.mode.lock.ModeActionLock.TIME_LAPSE_LOCK;
import static cc.dornelia.cloudterrace.ui.main.fragment.mode.lock.ModeActionLock.VIDEO_TAKING_LOCK;
import static cc.dornelia.cloudterracelibary.ble.message.PayloadBytes.PANO_STEP_FIRST;
import static cc.dornelia.cloudterracelibary.ble.message.PayloadBytes.PANO_STEP_NEXT;
import static cc.dornelia.cloudterracelibary.ble.message.PayloadBytes.PANO_STEP_DONE;
import static cc.dornelia.cloudterracelibary.data.model.ActionType.ACTION_CHANGE_CAMERA_PARAMS;
import static cc.dornelia.cloudterracelibary.data.model.ActionType.ACTION_COMPOSE_PANO_PIC_END;
import static cc.dornelia.cloudterracelibary.data.model.ActionType.ACTION_COMPOSE_PANO_PIC_START;
import static cc.dornelia.cloudterracelibary.data.model.ActionType.ACTION_RECORD_VIDEO_END;
import static cc.dornelia.cloudterracelibary.data.model.ActionType.ACTION_RECORD_VIDEO_END_ERROR;
import static cc.dornelia.cloudterracelibary.data.model.ActionType.ACTION_RECORD_VIDEO_START;
import static cc.dornelia.cloudterracelibary.data.model.RecordState.RECORDING;
import static cc.dornelia.cloudterracelibary.data.model.RecordState.RECORD_OFF;
import static cc.dornelia.cloudterracelibary.data.model.RecordState.RECORD_ON;

public class CaptureController implements ReplyListener {

    /**
     * Receives UI callbacks. The SWITCH_CAMERA and SHUTTER branches check it for null, but pano,
     * lock-release, time-lapse and motion reply paths call it directly, so it must be set before
     * those replies can arrive.
     */
    public CaptureController.Listener listener;
    /**
     * Holds either the stitched panorama in composePanorama or the single decoded photo in
     * takePicture, and recycleBitmaps also uses it, so those paths must not overlap.
     */
    private Bitmap panoBitmap;
    /**
     * Filled by composePanorama from PanoramaMode's frames. The array holds the same Bitmap
     * objects, so recycling it also recycles the frames PanoramaMode still lists.
     */
    private Bitmap[] panoBitmaps;
    /**
     * A single worker thread, so stitching runs off the caller's thread and queued compositions
     * run one at a time in order.
     */
    private volatile ExecutorService executor;
    /**
     * Created with no Looper argument, so it is bound to the constructing thread's Looper, and the
     * delayed panorama cleanup runs on that thread.
     */
    private Handler handler;

    public interface Listener {

        /**
         * Called when a SHUTTER command arrives from the mount.
         */
        void onPauseRequested();

        /**
         * Called when a SWITCH_CAMERA command arrives from the mount.
         */
        void onResumeRequested();

        //用于界面MESSAGE上的显示
        void onMessageResult(Message message, ReplyListener.ReplyStatus replyStatus);

        /**
         * Called for NEXT_MODE only when no action lock is held and the message has content.
         */
        void onStopRequested();

    }

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the current thread's Looper
     * and throws without one.
     */
    public CaptureController(CaptureController.Listener listener) {
        this.listener = listener;
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler();
        composeTask = new Runnable() {

            @Override
            public void run() {
                composePanorama();
            }
        };
    }

    //公开API
    //获取拍照张数
    public int getDelaySeconds() {
        return PictureMode.getInstance().getDelaySeconds();
    }

   //处理发送消息的回调
    public void handlePanoKindReply(Message msg, ReplyListener.ReplyStatus result) {
        // A refusal or timeout resets the panorama and releases PANO_TAKING_LOCK before the
        // listener is told. A reply moves the flow forward; from PANO_START_TAKING that sends the
        // first step. Other statuses are ignored.
        switch (result) {
            case MSG_REFUSE:
            case MSG_TIMEOUT:
                resetPanoState();
                listener.onMessageResult(msg, result);
                break;
            case MSG_REPLY:
                advancePanoShot();
                break;
            default:
                break;
        }

    }

    //监听来自搭载端透传过来的消息
    @Override
    public void onResult(ReplyListener.ReplyStatus result, BleMessageBase msgBase) {
        // Every incoming message is cast to Message, so any other BleMessageBase subtype delivered
        // here would throw ClassCastException.
        Message msg = (Message) msgBase;
        switch (msg.getCommandId()) {
            case CommandCodes.PANO_KIND:
                handlePanoKindReply(msg, result);
                break;
            case CommandCodes.PANO_STEP:
                handlePanoReply(msg, result);
                break;
            // MOTION messages are received but cause no action.
            case CommandCodes.MOTION:
                break;
            case CommandCodes.STOP_TRACKING:
                // The two checks are independent: a single STOP_TRACKING can both close tracking
                // and stop a running time-lapse.
                if (CaptureState.getInstance().isTracking()) {
                    EventBus.getDefault().post(ActionType.ACTION_CLOSE_TRACK);
                }
                if (TimelapseMode.getInstance().getRecordState() == RECORDING) {
                    stopTimeLapse();
                }
                break;
            case CommandCodes.LIMIT_REACHED:
                EventBus.getDefault().post(new IntMessage(R.string.limit));
                break;
            case CommandCodes.SWITCH_CAMERA:
                if (listener != null) {
                    listener.onResumeRequested();
                }
                break;
            case CommandCodes.SHUTTER:
                if (listener != null) {
                    listener.onPauseRequested();
                }
                break;
            case CommandCodes.NEXT_MODE:
                handleLockRelease(msg);
                break;
            case CommandCodes.LOW_POWER:   //电压过低
                EventBus.getDefault().post(new IntMessage(R.string.lowpower));
                break;
            // Abort only releases the lock and resets PanoramaMode; it sends no step message and
            // does not recycle bitmaps held here.
            case CommandCodes.ABORT_PANO:
                abortPano();
                break;
            case CommandCodes.STOP_MOTION_TIME_LAPSE:
                stopMotionTimeLapse();
                break;
            case CommandCodes.STOP_TIME_LAPSE:
                // Only sub-command 3 stops the time-lapse; every other sub-command of this id is
                // ignored.
                if (msg.getSubCommand() == 3) {
                    stopTimeLapse();
                }
                break;
            default:
                break;
        }

    }

    //未被锁定且带有内容时通知界面停止
    private void handleLockRelease(Message msg) {
        // Any held lock suppresses the stop request, so a stop cannot arrive while a video,
        // time-lapse or panorama holds its lock.
        if (!ActionLockManager.getInstance().hasLock() && msg.getContent() != null) {
            listener.onStopRequested();
        }
    }

    private void abortPano() {
        resetPanoState();

    }

    /**
     * Used on refusal, timeout and abort. It leaves panoBitmap and panoBitmaps alone, which are
     * cleared only by composePanorama's delayed cleanup or recycleBitmaps.
     */
    private void resetPanoState() {
        //解除调轴操作的锁定
        ActionLockManager.getInstance().releaseLock(PANO_TAKING_LOCK);
        //重置参数数据
        PanoramaMode.getInstance().resetAll();
    }

    //设置拍摄模式
    public void setCaptureMode(CameraMode captureMode) {
        // The mode is stored and the camera settings are reset before the mode's own parameters
        // are applied. A mode outside the five cases leaves the camera reset, applies no
        // parameters and posts no change event.
        CaptureState.getInstance().setMode(captureMode);
        CameraManager.getInstance().resetSettings();
        // 应用新的相机参数
        switch (captureMode) {
            case MODE_PANO:
                applyCameraParams(PanoramaMode.getInstance().activeParams());
                break;
            case MODE_PICTURE:
                applyCameraParams(PictureMode.getInstance().activeParams());
                break;
            case MODE_VIDEO:
                applyCameraParams(VideoMode.getInstance().activeParams());
                break;
            case MODE_TIMELAPSE:
                applyCameraParams(TimelapseMode.getInstance().activeParams());
                break;
            case MODE_MOTION_TIMELAPSE:
                applyCameraParams(MotionTimelapseData.getInstance().activeParams());
                break;
            default:
                break;
        }
    }

    public CameraMode getCaptureMode() {
        return CaptureState.getInstance().getMode();
    }

    //告诉UI线程模式已经设置完，更改UI
    private void applyCameraParams(CameraConfig params) {
        // Settings are applied before ACTION_CHANGE_CAMERA_PARAMS is posted, so subscribers see
        // the new parameters when the event arrives.
        CameraManager.getInstance().applySettings(params);
        EventBus.getDefault().post(ACTION_CHANGE_CAMERA_PARAMS);
    }

    /**
     * 将图片保存为file
     */
    private File saveBitmap(File outputMediaFile, Bitmap bitmap) {
        // Any existing file at the path is deleted first. If opening or writing the stream fails,
        // null is returned, and try-with-resources closes the stream either way.
        if (outputMediaFile.exists()) {
            outputMediaFile.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(outputMediaFile)) {
            // JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputMediaFile;
    }


    public File saveToFile(Bitmap bitmap) {
        // Returns null when writing fails; callers use that to decide whether to add a media
        // record.
        return saveBitmap(FileUtil.getOutputMediaFile(1), bitmap);
    }

    /**
     * 设置相机旋转角度
     */
    public void updateCameraRotation() {
        CameraManager.getInstance().setRotation(getCameraRotation());
    }


    public void startVideoRecording() {
        // Runs on a new thread. VIDEO_TAKING_LOCK is pushed and the state set to RECORDING only
        // after startRecording succeeds. If prepare fails, the state goes back to off and an error
        // event is posted. If start fails, the partial output file and any database rows with its
        // path are also removed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int rotation = getCameraRotation();
                //创建recorder
                int ret = VideoRecorder.getInstance().prepareRecorder(VideoMode.getInstance().getQuality(), rotation);
                if (ret == 0) {
                    //开始录制
                    if (VideoRecorder.getInstance().startRecording()) {
                        //录像开跑了

                        //获得锁
                        ActionLockManager.getInstance().pushLock(VIDEO_TAKING_LOCK);
                        //通知UI录像开始
                        EventBus.getDefault().post(ACTION_RECORD_VIDEO_START);
                        VideoMode.getInstance().setRecordState(RECORDING);

                    } else {
                        // 第一抛给UI Toast
                        EventBus.getDefault().post(new IntMessage(R.string.record_permission));
                        // 第二更新录像状态
                        VideoMode.getInstance().setRecordState(RECORD_OFF);
                        // 第三通知UI去更新界面
                        EventBus.getDefault().post(ACTION_RECORD_VIDEO_END_ERROR);
                        //第四删除录像
                        File outputFile = VideoRecorder.getInstance().getOutputFile();
                        if (outputFile.exists()) {
                            // Rows are matched by absolute path, and the same query runs again to
                            // get the list passed to deleteInTx.
                            List<MediaFileInfo> infoList = RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().queryBuilder().where(MediaFileInfoDao.Properties.FilePath.eq(outputFile.getAbsolutePath())).list();
                            if (infoList.size() > 0) {
                                RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().deleteInTx(RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().queryBuilder()
                                        .where(MediaFileInfoDao.Properties.FilePath.eq(outputFile.getAbsolutePath())).list());

                            }

                            outputFile.delete();
                        }
                    }
                } else {
                    // 抛给UI Toast
                    if (ret == VideoRecorder.ERROR_IO) {
                        EventBus.getDefault().post(new IntMessage(R.string.record_permission));
                    }
                    if (ret == VideoRecorder.ERROR_NULL_POINTER) {
                        EventBus.getDefault().post(new IntMessage(R.string.record_permission));
                    }
                    VideoMode.getInstance().setRecordState(RECORD_OFF);
                    EventBus.getDefault().post(ACTION_RECORD_VIDEO_END_ERROR);
                }


            }
        }).start();
    }

    public void stopVideoRecording() {
        // The stored width and height come from the quality active at stop time, for example
        // QUALITY_1080_60 gives 1920×1080. A quality outside the listed cases is recorded as 0×0.
        new Thread(new Runnable() {

            @Override
            public void run() {
                VideoRecorder.getInstance().stopRecording();
                File file = VideoRecorder.getInstance().getOutputFile();
                int mWidth = 0;
                int mHeight = 0;
                switch (VideoMode.getInstance().activeParams().getQuality()) {
                    case QUALITY_4K:
                        mWidth = 3840;
                        mHeight = 2160;
                        break;
                    case QUALITY_1080_30:
                    case QUALITY_1080_60:
                        mWidth = 1920;
                        mHeight = 1080;
                        break;
                    case QUALITY_720_30:
                    case QUALITY_720_60:
                        mWidth = 1280;
                        mHeight = 720;
                        break;
                    default:
                        break;
                }
                // The id is null, so each save adds a new row for this file.
                MediaFileInfo mfi = new MediaFileInfo(null, file.getName(), file.getAbsolutePath(), "camera_video", Build.MODEL, mWidth, mHeight, new Date());
                saveMediaRecord(mfi);
                EventBus.getDefault().post(ActionType.ACTION_RECORD_VIDEO_END);
                VideoMode.getInstance().setRecordState(RECORD_OFF);
            }
        }).start();
    }

    private void saveMediaRecord(MediaFileInfo mfi) {
        // greenDAO's save inserts an entity whose key is null, and every caller passes a null id,
        // so each call adds a row.
        RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().save(mfi);
    }


    public void startTimeLapseRecording() {
        // On success the state is set and the start event posted before TIME_LAPSE_LOCK is pushed;
        // failure leaves the lock to requestTimeLapseStart's reply path.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int rotation = getCameraRotation();
                VideoRecorder.getInstance().prepareTimelapse(TimelapseMode.getInstance().getRatio(), rotation);
                if (VideoRecorder.getInstance().startRecording()) {
                    TimelapseMode.getInstance().setRecordState(RECORDING);
                    EventBus.getDefault().post(ACTION_RECORD_VIDEO_START);
                    // The time-lapse lock is pushed only after recording starts. On failure a toast
                    // is posted, the record state goes back to off and the error event follows.
                    ActionLockManager.getInstance().pushLock(TIME_LAPSE_LOCK);
                } else {

                    EventBus.getDefault().post(new IntMessage(R.string.record_permission));
                    TimelapseMode.getInstance().setRecordState(RECORD_OFF);
                    EventBus.getDefault().post(ACTION_RECORD_VIDEO_END_ERROR);
                }

            }
        }).start();
    }

    public void stopTimeLapseRecording() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                VideoRecorder.getInstance().stopRecording();
                File file = VideoRecorder.getInstance().getOutputFile();
                // The record always stores 1280×720, whatever ratio was used to prepare the
                // recording.
                MediaFileInfo mfi = new MediaFileInfo(null, file.getName(), file.getAbsolutePath(), "time_lapse", Build.MODEL, 1280, 720, new Date());
                saveMediaRecord(mfi);
                TimelapseMode.getInstance().setRecordState(RECORD_OFF);
                EventBus.getDefault().post(ACTION_RECORD_VIDEO_END);
                ActionLockManager.getInstance().releaseLock(TIME_LAPSE_LOCK);
            }
        }).start();
    }

    public void startMotionTimeLapse() {
        // MOTION_TIME_LAPSE_LOCK was already pushed by requestMotionTimeLapseStart; this thread
        // releases it only when recording fails to start.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int rotation = getCameraRotation();
                VideoRecorder.getInstance().prepareTimelapse(MotionTimelapseData.getInstance().getAverageDuration(), rotation);
                if (VideoRecorder.getInstance().startRecording()) {
                    MotionTimelapseData.getInstance().setRecordState(RECORDING);
                    EventBus.getDefault().post(ACTION_RECORD_VIDEO_START);

                } else {
                    EventBus.getDefault().post(new IntMessage(R.string.record_permission));
                    EventBus.getDefault().post(ACTION_RECORD_VIDEO_END_ERROR);
                    MotionTimelapseData.getInstance().setRecordState(RECORD_OFF);
                    ActionLockManager.getInstance().releaseLock(MOTION_TIME_LAPSE_LOCK);
                }

            }
        }).start();
    }

    public void stopMotionTimeLapseRecording() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                VideoRecorder.getInstance().stopRecording();
                File file = VideoRecorder.getInstance().getOutputFile();
                // As with time-lapse, the media row always stores 1280×720 for motion time-lapse
                // files.
                MediaFileInfo mfi = new MediaFileInfo(null, file.getName(), file.getAbsolutePath(), "motion_time_lapse", Build.MODEL, 1280, 720, new Date());
                saveMediaRecord(mfi);
                MotionTimelapseData.getInstance().setRecordState(RECORD_OFF);
                EventBus.getDefault().post(ACTION_RECORD_VIDEO_END);
                // Releasing the lock after the end event lets lock-gated actions resume once the
                // UI has been told recording ended.
                ActionLockManager.getInstance().releaseLock(MOTION_TIME_LAPSE_LOCK);
            }
        }).start();
    }

    public void switchCamera() {
        // The preview is stopped before the other facing is opened. FRONT opens BACK and BACK
        // opens FRONT.
        CameraManager.getInstance().stopPreview();
        switch (CameraManager.getInstance().getFacing()) {
            case FRONT:
                CameraManager.getInstance().openCamera(CameraManager.Facing.BACK);
                break;

            case BACK:
                CameraManager.getInstance().openCamera(CameraManager.Facing.FRONT);
                break;

        }
    }

    public void sendPanoMode() {
        Message message = new Message();
        // The pano type chooses the kind: 180→0, 330→1, 12→2. Any other type sends the message
        // with its kind left unset.
        switch (PanoramaMode.getInstance().getPanoType()) {
            case PANO_180:
                message.setPanoKind(0);
                break;
            case PANO_330:
                message.setPanoKind(1);
                break;
            case PANO_12:
                message.setPanoKind(2);
                break;
            default:
                break;
        }
        // No reply listener is set here, unlike the time-lapse requests.
        MessageClient.getInstance().send(message);
    }

    public void advancePanoShot() {
        //全景流程切换
        switch (PanoramaMode.getInstance().getState()) {

            case PANO_START_TAKING:
                PanoramaMode.getInstance().setState(PANO_TAKING_PIC);

                //通知外设
                Message msgStartPano = new Message();
                msgStartPano.setPanoStep(PANO_STEP_FIRST);
                MessageClient.getInstance().send(msgStartPano);
                break;
            case PANO_TAKING_PIC:

                Message msgTake = new Message();
                msgTake.setPanoStep(PANO_STEP_NEXT);
                MessageClient.getInstance().send(msgTake);

                break;
            case PANO_END:
                //完成一次拍摄
                Message msgFinishPano = new Message();
                msgFinishPano.setPanoStep(PANO_STEP_DONE);
                // The finish message expects no reply and goes out before composition is queued.
                msgFinishPano.setReplyExpected(false);
                //通知外设
                MessageClient.getInstance().send(msgFinishPano);
                //合成图片
                executor.execute(composeTask);
                break;

        }
    }

    /**
     * Created in the constructor and handed to the executor at PANO_END; it only calls
     * composePanorama.
     */
    public Runnable composeTask;

    public void composePanorama() {
        // Runs on the executor thread. Quality selects the stitch mode: HIGH gives 2, MEDIUM gives
        // 1, LOW gives 0, and any other value keeps 0.
        EventBus.getDefault().post(ACTION_COMPOSE_PANO_PIC_START);
        int mode = 0;
        switch (PanoramaMode.getInstance().getQuality()) {
            case QUALITY_HIGH:
                mode = 2;
                break;
            case QUALITY_MEDIUM:
                mode = 1;
                break;
            case QUALITY_LOW:
                mode = 0;
                break;
        }
        // Copies PanoramaMode's frame list into an array, which is the form the stitcher takes.
        panoBitmaps = new Bitmap[PanoramaMode.getInstance().getBitmaps().size()];
        for (int i = 0; i < panoBitmaps.length; i++) {
            panoBitmaps[i] = PanoramaMode.getInstance().getBitmaps().get(i);
        }
        // Stitching runs only when every expected frame is present; for example, 2 frames with a
        // shot count of 3 skips it, and the check below then decides the outcome from panoBitmap
        // as it stands.
        if (panoBitmaps.length == PanoramaMode.getInstance().getShotCount()) {
            panoBitmap = (Bitmap) Pano.stitchimage(mode, panoBitmaps);//返回全景图片
        }
        // A null result or a width or height of 1 pixel or less counts as a failed stitch.
        if (panoBitmap == null || panoBitmap.getWidth() <= 1 || panoBitmap.getHeight() <= 1) {
            //失败
            EventBus.getDefault().post(new IntMessage(R.string.compose_pano_error));
        } else {
            //保存文件
            int width = panoBitmap.getWidth();
            int height = panoBitmap.getHeight();
            // Width and height are read before saving so the media record stores the stitched
            // size.
            File saved = saveToFile(panoBitmap);
            if (saved == null) {
                EventBus.getDefault().post(new IntMessage(R.string.compose_pano_error));
            } else {
                //保存完了之后要弄个记录
                MediaFileInfo mfi = new MediaFileInfo(null, saved.getName(), saved.getAbsolutePath(), "pano_pic", Build.MODEL, width, height, new Date());
                saveMediaRecord(mfi);
                EventBus.getDefault().post(new IntMessage(R.string.compose_pano_success));
            }

        }
        // Cleanup runs 3000 ms later on the handler's thread. PANO_TAKING_LOCK stays held through
        // stitching and this delay, so panorama actions stay blocked until
        // ACTION_COMPOSE_PANO_PIC_END is posted.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (panoBitmap != null && !panoBitmap.isRecycled()) {
                    panoBitmap.recycle();
                }
                panoBitmap = null;
                // These are the same Bitmap objects PanoramaMode holds, so they are recycled
                // before resetAll clears its state.
                for (Bitmap b : panoBitmaps) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                panoBitmaps = null;
                PanoramaMode.getInstance().resetAll();
                //解除调轴操作的锁定
                ActionLockManager.getInstance().releaseLock(PANO_TAKING_LOCK);
                EventBus.getDefault().post(ACTION_COMPOSE_PANO_PIC_END);
            }
        }, 3000);
    }


    //获取本地旋转
    public int getCameraRotation() {
        // Maps device rotation to camera rotation. Back camera: 0 gives 90, 90 gives 180, 180
        // gives 270, 270 gives 0. Front camera: 0 gives 270, 90 gives 180, 180 gives 90, 270 gives
        // 0. Any other angle gives 0.
        int rotation = 0;
        switch (CameraManager.getInstance().getFacing()) {
            case FRONT:
                if (CaptureState.getInstance().getDeviceRotation() != 270) {
                    if (CaptureState.getInstance().getDeviceRotation() == 180) {
                        rotation = 90;
                    } else if (CaptureState.getInstance().getDeviceRotation() == 90) {
                        rotation = 180;
                    } else if (CaptureState.getInstance().getDeviceRotation() == 0) {
                        rotation = 270;
                    }
                }
                break;
            case BACK:
                if (CaptureState.getInstance().getDeviceRotation() != 270) {
                    if (CaptureState.getInstance().getDeviceRotation() == 0) {
                        rotation = 90;
                    } else if (CaptureState.getInstance().getDeviceRotation() == 90) {
                        rotation = 180;
                    } else if (CaptureState.getInstance().getDeviceRotation() == 180) {
                        rotation = 270;
                    }
                }
                break;
        }
        return rotation;
    }

    public void takePanoPicture() {
        // Rotation is set before the shot so the captured frame uses the current device
        // orientation.
        updateCameraRotation();
        CameraManager.getInstance().takePicture(new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The preview is restarted first. The decoded frame is added before advancing, so
                // at PANO_END the last frame is in the list when stitching is queued.
                CameraManager.getInstance().startPreview();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                //得到bitmap之后的处理
                PanoramaMode.getInstance().addBitmap(bitmap);
                advancePanoShot();
            }
        });
    }

    public void takePicture() {
        // The record stores the configured resolution rather than the decoded size.
        // TAKE_PIC_DELAY_TIME_LOCK is released even when saving fails and no record is written.
        updateCameraRotation();
        CameraManager.getInstance().takePicture(new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                CameraManager.getInstance().startPreview();
                // This reuses the panorama's field, so a photo taken while stitching or cleanup is
                // pending would replace or clear that field.
                panoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                //保存文件
                File file = saveToFile(panoBitmap);
                if (panoBitmap != null && !panoBitmap.isRecycled()) {
                    panoBitmap.recycle();//回收资源
                }
                panoBitmap = null;
                if (file != null) {
                    MediaFileInfo mfi = new MediaFileInfo(null, file.getName(), file.getAbsolutePath(), "camera_pic", Build.MODEL, PictureMode.getInstance().activeParams().getResolution()[0],
                            PictureMode.getInstance().activeParams().getResolution()[1], new Date());
                    saveMediaRecord(mfi);
                }
                ActionLockManager.getInstance().releaseLock(TAKE_PIC_DELAY_TIME_LOCK);

            }
        });


    }

    private void stopTimeLapse() {
        stopTimeLapseRecording();
    }

    private void stopMotionTimeLapse() {
        stopMotionTimeLapseRecording();
    }

    private void handlePanoReply(Message msg, ReplyStatus replyStatus) {
        switch (replyStatus) {
            case MSG_REFUSE:
            case MSG_TIMEOUT:
                // A refusal or timeout on a step tells the listener and then releases the lock and
                // resets the panorama.
                listener.onMessageResult(msg, replyStatus);
                resetPanoState();

                break;
            case MSG_REPLY:
                if (PanoramaMode.getInstance().getState() != PANO_PREPARE) {
                    // Each reply outside PANO_PREPARE counts one taken shot. With a total of 3,
                    // the first two replies stay in PANO_TAKING_PIC and the third sets PANO_END.
                    // Each reply takes that shot's picture, whose callback adds the frame and then
                    // advances; after the third, that sends the finish message and queues
                    // composition.
                    PanoramaMode.getInstance().setProgress(PanoramaMode.getInstance().getProgress() + 1);
                    if (PanoramaMode.getInstance().getProgress() == PanoramaMode.getInstance().getShotCount()) {
                        PanoramaMode.getInstance().setState(PANO_END);
                    }
                    takePanoPicture();
                }
                break;

            default:
                break;
        }
    }


    //延时摄影请求开始
    public void requestTimeLapseStart() {
        // The reply handler starts recording only if the state is still RECORD_ON, so a state set
        // to off before the reply arrives prevents the start. A refusal or timeout goes to
        // handleTimeLapseReply.
        Message msg = new Message();
        msg.startMotion();
        msg.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus result, BleMessageBase msgBase) {
                if (result == ReplyStatus.MSG_REPLY) {
                    if (TimelapseMode.getInstance().getRecordState() == RECORD_ON) {
                        startTimeLapseRecording();
                    }
                } else {
                    handleTimeLapseReply(result, (Message) msgBase);
                }
            }
        });
        MessageClient.getInstance().send(msg);
    }


    private void handleTimeLapseReply(ReplyStatus status, Message msg) {
        // Clears the record state and releases TIME_LAPSE_LOCK, even though that lock is pushed
        // only after recording starts.
        listener.onMessageResult(msg, status);
        TimelapseMode.getInstance().setRecordState(RECORD_OFF);
        ActionLockManager.getInstance().releaseLock(TIME_LAPSE_LOCK);
    }


    //移动云台延时请求开始
    public void requestMotionTimeLapseStart() {
        Message msg = new Message();
        msg.setMotionPoints(4, 0, 0);
        msg.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus result, BleMessageBase msgBase) {
                if (result == ReplyStatus.MSG_REPLY) {
                    // A reply starts recording only when its first content byte is 1 and the state
                    // is still RECORD_ON. Any other first byte, or a refusal or timeout, goes to the
                    // failure path.
                    if (((Message) msgBase).getContent()[0] == 1) {
                        if (MotionTimelapseData.getInstance().getRecordState() == RECORD_ON) {
                            startMotionTimeLapse();
                        }
                    } else {//失败
                        handleMotionReply(result, (Message) msgBase);
                    }
                } else {
                    handleMotionReply(result, (Message) msgBase);
                }
            }
        });
        // The lock is pushed before sending, so it is held while waiting for the reply. It is
        // released by handleMotionReply, by a failed start or by stopMotionTimeLapseRecording.
        ActionLockManager.getInstance().pushLock(MOTION_TIME_LAPSE_LOCK);
        MessageClient.getInstance().send(msg);
    }


    private void handleMotionReply(ReplyStatus status, Message msg) {
        // Shared by the refused, timed-out and rejected paths; each ends with the state off and
        // the motion lock released.
        listener.onMessageResult(msg, status);
        MotionTimelapseData.getInstance().setRecordState(RECORD_OFF);
        ActionLockManager.getInstance().releaseLock(MOTION_TIME_LAPSE_LOCK);
    }

    //发送请求停止运动延时
    public void sendStopMessage() {
        Message message = new Message();
        // Sent without a reply listener, so no response is acted on here.
        message.stopMotion();
        MessageClient.getInstance().send(message);
    }

    //发送组件跳转到初始位置的消息
    public void sendAbortMessage() {
        Message message = new Message();
        message.stopHoming();
        message.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus status, BleMessageBase received) {
                if (status == ReplyStatus.MSG_REPLY) {
                    if (((Message) received).getContent()[0] == 1) {
                    }
                }
            }
        });
        MessageClient.getInstance().send(message);
        // The paused flag is cleared right after sending and does not wait for the reply.
        CaptureState.getInstance().setPaused(false);
    }


    public void recycleBitmaps() {
        // Null and already recycled entries are skipped, so calling this again recycles nothing
        // further.
        if (panoBitmap != null && !panoBitmap.isRecycled()) {
            panoBitmap.recycle();
        }
        panoBitmap = null;
        if (panoBitmaps != null) {
            for (Bitmap b : panoBitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }

    //提供注册监听API
    public void registerListener() {
        // After this, incoming mount messages reach onResult until unregisterListener removes this
        // object.
        MessageClient.getInstance().addMessageListener(this);

    }

    public void unregisterListener() {
        MessageClient.getInstance().removeMessageListener(this);
    }


}
