/*
 * Stand-in for the BLE camera gimbal (a device, not had here). It turns up in every LE scan,
 * offers service f1f0 (write f1f2, notify f1f1 + 0x2902) when the app connects, reassembles the
 * app's frames with the project's own Message code and answers each request of
 * shared/gimbal-protocol.md from state of its own, by notification on its own thread.
 * press() pushes the frames of its buttons; setMuted(true) makes it answer no request.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import cc.dornelia.cloudterracelibary.ble.message.Message;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInGimbal {
    public static final String NAME = "Gimbal Stand-in";
    public static final String ADDRESS = "0A:1B:2C:3D:4E:5F";
    static final UUID SERVICE = UUID.fromString("0000f1f0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000f1f2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000f1f1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final ExecutorService radio = Executors.newSingleThreadExecutor();
    private static StandInGimbal instance;

    public int battery = 76;
    public byte[] version = {4, 3, 2, 1};
    public byte switches = 0x10;
    /** Levels of rows A, B, C, D (commands 19, 20, 21, 22). */
    public final byte[] levels = {20, 40, 60, 80};
    public boolean silent;
    public boolean homed;
    public final List<Integer> motionPoints = new ArrayList<>();
    public int panoShots;
    private volatile boolean muted;

    /** Every frame the app sent, in order. */
    public final List<Message> received = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private byte[] buffer = new byte[0];

    public static synchronized StandInGimbal get() {
        if (instance == null) {
            instance = new StandInGimbal();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    ScanResult advertisement() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::onConnect);
        // The scan result has a fixed signal strength of -50 dBm, no scan record and a timestamp
        // of 0, whereas a real LE scan reports the measured strength, the advertised record and
        // the time it was received.
        return new ScanResult(device, null, -50, 0);
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowGimbalGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        new Handler(Looper.getMainLooper()).post(shadow::linkUp);
    }

    /** The gimbal drops the link, as when it is switched off. */
    public void dropLink() {
        ShadowGimbalGatt shadow = Shadow.extract(gatt);
        shadow.linkDown();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public synchronized List<Message> received(int command) {
        List<Message> found = new ArrayList<>();
        for (Message m : received) {
            if (m.getCommandId() == command) {
                found.add(m);
            }
        }
        return found;
    }

    synchronized void onWrite(byte[] chunk) {
        byte[] joined = Arrays.copyOf(buffer, buffer.length + chunk.length);
        System.arraycopy(chunk, 0, joined, buffer.length, chunk.length);
        int mark = 0;
        while (joined.length - mark >= Message.PACKET_MIN_LENGTH) {
            if (!Message.checkHeader(joined, mark).valid) {
                mark++;
                continue;
            }
            int length = Message.readLength(joined, mark);
            if (length > joined.length - mark) {
                break;
            }
            Message.AckOptions frame = Message.parseFrame(joined, mark);
            if (!frame.valid) {
                mark++;
                continue;
            }
            final Message message = new Message(Arrays.copyOfRange(joined, mark, mark + length));
            received.add(message);
            radio.execute(() -> answer(message));
            mark += length;
        }
        buffer = Arrays.copyOfRange(joined, mark, joined.length);
    }

    private void answer(Message request) {
        byte[] c = request.getContent();
        int command = request.getCommandId();
        byte[] reply;
        switch (command) {
            case 2:
            case 23:
                return; // sent without acknowledgement
            case 4:
                if (c[0] == 3) {
                    return;
                }
                panoShots++;
                reply = new byte[]{1};
                break;
            case 5:
                if (request.getSubCommand() == 0) {
                    silent = c[0] == 1;
                    reply(5, 3, 0, new byte[]{(byte) (silent ? 1 : 0)});
                    return;
                }
                reply = new byte[]{1};
                break;
            case 6:
                homed = c[0] == 1;
                reply = new byte[]{1};
                break;
            case 7:
                if (c[0] == 1) {
                    motionPoints.add((int) c[1]);
                } else if (c[0] == 2) {
                    motionPoints.remove(Integer.valueOf(c[1]));
                }
                reply = new byte[]{1};
                break;
            case 9:
                reply = new byte[]{(byte) battery};
                break;
            case 10:
                reply = new byte[]{6, version[0], version[1], version[2], version[3]};
                break;
            case 16:
                if (c[0] == 2) {
                    switches = c[1];
                    reply = new byte[]{2, 1};
                } else {
                    reply = new byte[]{1, switches};
                }
                break;
            case 18:
                reply = new byte[]{(byte) (silent ? 1 : 0)};
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                if (c[0] == 2) {
                    levels[command - 19] = c[1];
                    reply = new byte[]{2, 1};
                } else {
                    reply = new byte[]{1, levels[command - 19]};
                }
                break;
            case 30:
                reply = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2, (byte) 0xA3};
                break;
            default:
                reply = new byte[]{c.length > 0 ? c[0] : 1};
                break;
        }
        reply(command, 0, 3, reply);
    }

    /** A button or state of the gimbal's own: pushes command 11, 12, 13, 14, 15, 17, 25, 26, 27 or 28. */
    public void press(int command, byte... content) {
        radio.execute(() -> push(command, 0, 3, content.length == 0 ? new byte[]{1} : content));
    }

    private void reply(int command, int reserved, int subCommand, byte[] content) {
        if (!muted) {
            push(command, reserved, subCommand, content);
        }
    }

    private void push(int command, int reserved, int subCommand, byte[] content) {
        if (gatt == null) {
            return;
        }
        // The start byte and the body's fields in place; the project's own encoder adds the length
        // and both CRCs.
        byte[] frame = new byte[12 + content.length];
        frame[0] = Message.HEADER_START_BYTE;
        frame[6] = Message.DEFAULT_CATEGORY;
        frame[7] = (byte) reserved;
        frame[8] = (byte) subCommand;
        frame[9] = (byte) command;
        System.arraycopy(content, 0, frame, 10, content.length);
        notify(new Message(frame).getData());
    }

    /** Sends raw bytes as one notification. */
    public void notify(byte[] bytes) {
        ShadowGimbalGatt shadow = Shadow.extract(gatt);
        if (shadow.isConnected()) {
            notify.setValue(bytes);
            shadow.getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }
}
