/*
 * Drives one BLE link as a message channel. send puts each message into a high, default or low
 * priority queue; DispatchTask takes one message at a time, cuts its bytes into 20-byte chunks,
 * and WriteTask writes those chunks one per step. Messages that expect a reply wait in
 * ackWaitQueue until a reply with the same command id or an AckTimeoutTask removes them. Incoming
 * bytes are joined and cut into frames in onDataReceived, and processReceived matches those frames
 * to waiting messages. The writing flag keeps a single write chain running, and init must be
 * called before any method that uses the connection.
 */
package cc.dornelia.cloudterracelibary.ble.client;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cc.dornelia.cloudterracelibary.ble.base.BleConnection;
import cc.dornelia.cloudterracelibary.ble.base.ConnectionCallback;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;

import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MessageClient implements BleClient {

    private static final String TAG = "MessageClient";

    private static MessageClient instance;

    private static final int PACKET_SIZE = 20;

    /**
     * Service, write and notify characteristic UUIDs passed to the BleConnection builder in init.
     */
    private static final String SERVICE_UUID = "0000f1f0-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID  = "0000f1f2-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000f1f1-0000-1000-8000-00805f9b34fb";

    /**
     * Address of the last device passed to connectDevice or connectByAddress; CONNECT_AUTO
     * compares found devices against it, and clear resets it to null.
     */
    private String deviceAddress;

    /**
     * Built once by init; every method that calls into it needs init to have run first.
     */
    private BleConnection connection;

    /* 消息的队列 */
    private volatile Queue<BleMessageBase> highPriorityQueue = new LinkedBlockingQueue<>();
    private volatile Queue<BleMessageBase> defaultPriorityQueue = new LinkedBlockingQueue<>();
    /**
     * Polled only when both the high and default queues are empty.
     */
    private volatile Queue<BleMessageBase> lowPriorityQueue = new LinkedBlockingQueue<>();
    private volatile Queue<BleMessageBase> pendingQueue = new LinkedBlockingQueue<>();

    /* 等待应答的消息队列 */
    private volatile Queue<BleMessageBase> ackWaitQueue = new LinkedBlockingQueue<>();

    /**
     * Parsed frames from onDataReceived, drained by processReceived in arrival order.
     */
    private Queue<BleMessageBase> receivedQueue = new LinkedBlockingQueue<>();

    /* 最大并发的消息 */
    private int maxConcurrent = 5;

    /* 消息的发送间隔 */
    private int sendDelayMs = 20;

    /* 消息发送到蓝牙的线程 */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /* 分包发送、应答超时和心跳的线程 */
    private ScheduledExecutorService sendScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Sized from maxConcurrent, so that field must stay declared above this one: field
     * initializers run in order, and this gives a pool of 6 threads.
     */
    private ScheduledExecutorService timeoutScheduler = Executors.newScheduledThreadPool(maxConcurrent+1);
    private ScheduledExecutorService heartbeatScheduler = Executors.newSingleThreadScheduledExecutor();

    private DispatchTask dispatchTask = new DispatchTask();
    private WriteTask writeTask = new WriteTask();

    /**
     * True from the moment a write is scheduled until WriteTask finishes it; callers start
     * DispatchTask only when it is false, so one chunk write is in flight at a time.
     */
    private volatile boolean writing = false;

    /**
     * Bytes received but not yet forming a whole frame; reset on every connection change.
     */
    private volatile byte[] receiveBuffer;

    private HeartbeatTask heartbeatTask = new HeartbeatTask();
    private boolean heartbeatEnabled = true;

    private boolean connected = false;

    private ConnectMode connectMode = ConnectMode.CONNECT_NORMAL;

    /**
     * Chunks of the message being written, in order; DispatchTask takes a new message only once
     * this is empty, so chunks of different messages never interleave.
     */
    private Queue<byte[]> chunkQueue = new LinkedBlockingQueue<>();

    /**
     * 回调列表
     */
    private List<ClientCallback.DeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists, so listeners can be added or removed while another thread iterates them
     * for a callback.
     */
    private List<ClientCallback.ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private List<ReplyListener> messageListeners = new CopyOnWriteArrayList<>();

    private enum ClientEvent {
        DEVICE_FIND_TIMEOUT,
        DEVICE_CONNECT_TRUE,
        DEVICE_CONNECT_FALSE
    }

    /**
     * 通知事件
     * @param event 事件的类型
     */
    private void dispatchEvent(ClientEvent event){
        // Each event goes to one list: connect and disconnect go to connection listeners, find
        // timeout goes to device listeners.
        switch (event){
            case DEVICE_CONNECT_FALSE:
                for (ClientCallback.ConnectionListener listener : connectionListeners){
                    listener.onDisconnected();
                }
                break;
            case DEVICE_FIND_TIMEOUT:
                for (ClientCallback.DeviceListener listener : deviceListeners){
                    listener.onFindTimeout();
                }
                break;
            case DEVICE_CONNECT_TRUE:
                for (ClientCallback.ConnectionListener listener : connectionListeners){
                    listener.onConnected();
                }
                break;
        }
    }

    /**
     * byte[]转16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        String strRet = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF avoids sign extension, and one-digit results get a leading zero,
            // so byte -1 gives FF and byte 10 gives 0A; an empty array gives an empty string.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            strRet += hex.toUpperCase(Locale.CHINA);
        }
        return strRet;
    }

    /**
     * 获取单实例
     *
     * @return 实例
     */
    public synchronized static MessageClient getInstance() {
        // Lazy, synchronized creation; the constructor stays public, so other instances, each with
        // its own executors and heartbeat, can still be made.
        if (instance == null) {
            instance = new MessageClient();
        }
        return instance;
    }

    /**
     * 构造心跳
     */
    public MessageClient(){
        // Starts the heartbeat chain one second after construction; HeartbeatTask reschedules
        // itself, so it runs for the life of the object.
        heartbeatScheduler.schedule(heartbeatTask,1,TimeUnit.SECONDS);
    }

    /**
     * 心跳的任务
     */
    private class HeartbeatTask implements Runnable{

        @Override
        public void run() {
            // A heartbeat times out after 2 s.
            if (heartbeatEnabled && connected){
                // Goes through send and the same queues as any other message; the empty listener
                // ignores the result.
                Message message = new Message();
                message.heartbeat();
                message.setTimeoutSeconds(2);
                message.setReplyListener(new ReplyListener() {
                    @Override
                    public void onResult(ReplyStatus status, BleMessageBase result) {}
                });
                send(message);
            }

            // Rescheduled whether or not a heartbeat was sent, so the check repeats every second
            // while disconnected too.
            heartbeatScheduler.schedule(heartbeatTask,1,TimeUnit.SECONDS);
        }
    }

    /**
     * 消息超时处理
     */
    private class AckTimeoutTask implements Runnable{

        private BleMessageBase message;

        public void setMessage(BleMessageBase message){
            this.message = message;
        }

        @Override
        public synchronized void run() {
            // Does nothing once a reply has removed the message; otherwise the message's own
            // listener gets MSG_TIMEOUT with null, while the shared listeners get the timed-out
            // message itself.
            if (ackWaitQueue.remove(message)){
                if (message.getReplyListener() != null){
                    message.getReplyListener().onResult(ReplyListener.ReplyStatus.MSG_TIMEOUT,null);
                }
                if (messageListeners.size() > 0){
                    for (ReplyListener listener : messageListeners){
                        listener.onResult(ReplyListener.ReplyStatus.MSG_TIMEOUT, message);
                    }
                }
                // The timeout frees a slot under maxConcurrent, so dispatching resumes if no write
                // is running.
                if (!writing){
                    executor.execute(dispatchTask);
                }
            }
        }
    }

    /**
     * 处理已经接收到的数据
     */
    private synchronized void processReceived(){
        BleMessageBase message;
        while (receivedQueue.size() > 0){
            message = receivedQueue.element();
            synchronized (ackWaitQueue){
                for (BleMessageBase msg : ackWaitQueue){
                    // The casts require both waiting and received messages to be Message
                    // instances; the break means only the first waiting message with the same
                    // command id gets the reply.
                    Message m = (Message) msg;
                    if (m.getCommandId() == ((Message) message).getCommandId()){
                        // Whichever of the reply and the timeout removes it first reports it.
                        if (ackWaitQueue.remove(m) && m.getReplyListener() != null){
                            m.getReplyListener().onResult(ReplyListener.ReplyStatus.MSG_REPLY,message);
                        }
                        break;
                    }
                }
            }
            // Shared listeners get every received frame, matched or not.
            if (messageListeners.size() > 0){
                for (ReplyListener listener : messageListeners){
                    listener.onResult(ReplyListener.ReplyStatus.MSG_REPLY,message);
                }
            }
            receivedQueue.poll();
        }
        // A reply frees a slot under maxConcurrent, so dispatching resumes here.
        if (!writing){
            executor.execute(dispatchTask);
        }
    }

    /**
     * Runs on the single executor thread; each run either schedules the next chunk after
     * sendDelayMs or, when no chunks remain, takes a new message.
     */
    private class DispatchTask implements Runnable{

        @Override
        public synchronized void run() {
            if (!writing){
                if (chunkQueue.size() > 0){
                    writing = true;
                    sendScheduler.schedule(writeTask,sendDelayMs,TimeUnit.MILLISECONDS);
                }else{
                    BleMessageBase message = null;

                    // New messages wait while maxConcurrent (5) replies are pending; high beats
                    // default, and default beats low.
                    if (ackWaitQueue.size() < maxConcurrent){
                        if (highPriorityQueue.size() > 0) {
                            message = highPriorityQueue.poll();
                        }else if (defaultPriorityQueue.size() > 0){
                            message = defaultPriorityQueue.poll();
                        }else if (lowPriorityQueue.size() > 0){
                            message = lowPriorityQueue.poll();
                        }
                    }
                    if (message != null){
                        int mark = 0;
                        byte[] messageBuffer = message.getData();
                        // Cuts full 20-byte chunks while more than 20 bytes remain, then adds the
                        // rest, so a 45-byte message yields 20, 20 and 5, and a 40-byte one yields
                        // 20 and 20.
                        while((messageBuffer.length - mark ) > PACKET_SIZE){
                            byte[] buffer = new byte[PACKET_SIZE];
                            System.arraycopy(messageBuffer,mark,buffer,0,buffer.length);
                            mark += PACKET_SIZE;
                            chunkQueue.add(buffer);
                        }
                        byte[] buffer = new byte[messageBuffer.length - mark];
                        System.arraycopy(messageBuffer,mark,buffer,0,buffer.length);
                        chunkQueue.add(buffer);
                        // The timeout clock starts when the message is dispatched, not when send
                        // queued it.
                        if (message.isReplyExpected()){
                            AckTimeoutTask timeoutTask = new AckTimeoutTask();
                            timeoutTask.setMessage(message);
                            timeoutScheduler.schedule(timeoutTask,message.getTimeoutSeconds(), TimeUnit.SECONDS);
                            ackWaitQueue.add(message);
                        }
                        writing = true;
                        // The first chunk is written at once; later chunks go out sendDelayMs (20
                        // ms) apart through the chunkQueue branch above.
                        sendScheduler.schedule(writeTask, 0, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }
    }

    private class WriteTask implements Runnable{

        @Override
        public synchronized void run() {
            byte[] buffer = chunkQueue.element();
            // A failed send or a dropped link leaves the chunk at the head, so the next
            // DispatchTask run writes it again after sendDelayMs.
            if (buffer.length > 0 && connected){
                if (connection.send(buffer)){
                    chunkQueue.poll();
                }
            }
            // Clearing writing before resuming dispatch lets DispatchTask schedule the next chunk;
            // without it the chain would stop.
            writing = false;
            executor.execute(dispatchTask);
        }
    }

    @Override
    public void addConnectionListener(ClientCallback.ConnectionListener listener){
        if (listener != null){
            connectionListeners.add(listener);
        }
    }

    @Override
    public void addDeviceListener(ClientCallback.DeviceListener listener){
        if (listener != null){
            deviceListeners.add(listener);
        }
    }

    /**
     * Matters only after a disconnect and when scan results arrive; clear resets it to normal.
     */
    public void setConnectMode(ConnectMode connectMode){
        this.connectMode = connectMode;
    }

    @Override
    public synchronized void send(BleMessageBase message) {
        // Refused while disconnected: the message's own listener gets MSG_REFUSE with null, the
        // shared listeners get the message, and nothing is queued.
        if (!connected && message != null){
            if (message.getReplyListener() != null){
                message.getReplyListener().onResult(ReplyListener.ReplyStatus.MSG_REFUSE, null);
            }
            if (messageListeners.size() > 0){
                for (ReplyListener listener : messageListeners){
                    listener.onResult(ReplyListener.ReplyStatus.MSG_REFUSE, message);
                }
            }
            return;
        }

        if (message != null){
            switch (message.getPriority()){
                case PRIORITY_HIGH:
                    highPriorityQueue.add(message);
                    break;
                case PRIORITY_DEFAULT:
                    defaultPriorityQueue.add(message);
                    break;
                case PRIORITY_LOW:
                    lowPriorityQueue.clear();//只存一条
                    lowPriorityQueue.add(message);
                    break;
            }
        }

        // A null message while connected only restarts dispatching.
        if (!writing){
            executor.execute(dispatchTask);
        }
    }

    @Override
    public void addMessageListener(ReplyListener listener){
        if (listener != null){
            messageListeners.add(listener);
        }
    }

    @Override
    public void startScan(int seconds){
        connection.startScan(seconds);
    }

    @Override
    public void removeConnectionListener(ClientCallback.ConnectionListener listener){
        if (listener != null){
            connectionListeners.remove(listener);
        }
    }

    @Override
    public void removeDeviceListener(ClientCallback.DeviceListener listener){
        if (listener != null){
            deviceListeners.remove(listener);
        }
    }

    @Override
    public void removeMessageListener(ReplyListener listener){
        if (listener != null){
            messageListeners.remove(listener);
        }
    }

    @Override
    public void clear(){
        // Drops waiting and received state without notifying anyone; the priority and chunk queues
        // keep their contents, and timeouts already scheduled then find nothing to remove.
        pendingQueue.clear();
        ackWaitQueue.clear();
        receivedQueue.clear();
        connectMode = ConnectMode.CONNECT_NORMAL;
        deviceAddress = null;
    }

    @Override
    public void disconnect(){
        connection.disconnect();
    }

    public void stopScan(){
        connection.stopScan();
    }

    @Override
    public void clearConnectionListeners(){
        connectionListeners.clear();
    }

    @Override
    public void clearDeviceListeners(){
        deviceListeners.clear();
    }

    @Override
    public void clearMessageListeners(){
        messageListeners.clear();
    }

    /**
     * 初始化
     * @param context 上下文
     */
    @Override
    public void init(Context context){
        // Only the first call builds the connection; later contexts are ignored.
        if (connection == null){
            connection = new BleConnection.Builder(context)
                    .setServiceUuid(SERVICE_UUID)
                    .setWriteUuid(WRITE_UUID)
                    .setNotifyUuid(NOTIFY_UUID)
                    .setCallback(callback)
                    .build();
        }
    }

    /**
     * 连接到设备
     * @param device 设备
     * @return 在连接的
     */
    @Override
    public boolean connectDevice(BluetoothDevice device){
        // Recorded so CONNECT_AUTO can reconnect to this device after a drop.
        deviceAddress = device.getAddress();
        return connection.connectDevice(device);
    }

    public String getDeviceName(){
        return connection.getDevice().getName();
    }

    @Override
    public boolean isConnected(){
        return connected;
    }

    @Override
    public void setTargetName(String name){
        connection.setTargetName(name);
    }

    @Override
    public boolean connectByAddress(String address) {
        this.deviceAddress = address;
        return connection.connectByAddress(address);
    }

    private ConnectionCallback callback = new ConnectionCallback(){

        @Override
        public void onConnectionChanged(boolean state) {
            // The partial buffer is dropped on every change, so bytes from an earlier link are
            // never joined with new ones.
            connected = state;
            receiveBuffer = null;
            if (!state){
                // In auto mode a drop starts a 30-second scan; onDeviceFound reconnects when the
                // saved address shows up, and onScanTimeout reports a failure if it never does.
                if (connectMode == ConnectMode.CONNECT_AUTO){
                    stopScan();
                    connection.clear();
                    startScan(30);
                }
            }else{
                // Once connected, any scan still running is stopped.
                stopScan();
            }
            if (connectionListeners.size() > 0){
                dispatchEvent(state?ClientEvent.DEVICE_CONNECT_TRUE:ClientEvent.DEVICE_CONNECT_FALSE);
            }
        }

        @Override
        public synchronized void onDataReceived(byte[] data) {
            /**
             * 数据合并
             */
            if (receiveBuffer == null){
                receiveBuffer = data;
            }else{
                byte[] buffer = new byte[data.length + receiveBuffer.length];
                System.arraycopy(receiveBuffer,0,buffer,0,receiveBuffer.length);
                System.arraycopy(data,0,buffer,receiveBuffer.length,data.length);
                receiveBuffer = buffer;
            }

            int mark = 0;
            /**
             * 数据解析
             */
            while (mark < receiveBuffer.length-4){
                BleMessageBase.AckOptions check = Message.checkHeader(receiveBuffer,mark);
                if (!check.valid){
                    mark += check.skip;
                    continue;
                }

                int length = Message.readLength(receiveBuffer,mark);

                // A frame longer than the bytes left stops parsing and waits for more data.
                // Example: with 30 bytes buffered and a 12-byte frame at 0, the frame is queued
                // and mark moves to 12; if the next frame claims 25 bytes but only 18 remain, the
                // loop breaks and those 18 bytes are kept.
                if (length <= (receiveBuffer.length - mark)){
                    check = Message.parseFrame(receiveBuffer,mark);
                    if (!check.valid){
                        mark += check.skip;
                        continue;
                    }
                }else{
                    break;
                }

                byte[] buffer = new byte[length];
                System.arraycopy(receiveBuffer,mark,buffer,0,length);
                Message message = new Message(buffer);
                receivedQueue.add(message);
                mark += length;
            }

            // Keeps the unparsed tail, or clears the buffer when every byte was consumed.
            if (receiveBuffer.length - mark > 0){
                byte[] buffer = new byte[receiveBuffer.length - mark];
                System.arraycopy(receiveBuffer,mark,buffer,0,buffer.length);
                receiveBuffer = buffer;
            }else{
                receiveBuffer = null;
            }
            // Delivers the new frames on this callback's thread while the callback's lock is still
            // held.
            processReceived();
        }

        @Override
        public void onScanTimeout() {
            // A scan that ends after a connection succeeded is not reported.
            if (!connected){
                dispatchEvent(ClientEvent.DEVICE_FIND_TIMEOUT);
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            // Normal mode hands found devices to listeners; auto mode skips the listeners and
            // connects only to the saved address, which connectDevice or connectByAddress must
            // have set beforehand.
            switch (connectMode){
                case CONNECT_NORMAL:
                    for (ClientCallback.DeviceListener listener : deviceListeners){
                        listener.onDeviceFound(device);
                    }
                    break;
                case CONNECT_AUTO:
                    if (deviceAddress.equals(device.getAddress())){
                        connectByAddress(deviceAddress);
                        connection.stopScan();
                    }
                    break;
            }
        }
    };
}
