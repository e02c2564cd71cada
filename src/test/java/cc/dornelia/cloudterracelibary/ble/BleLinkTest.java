/*
 * Robolectric tests of MessageClient against StandInGimbal: scanning and connecting, a query
 * answered, refusal while disconnected, a reply timeout, one notification split into two frames,
 * and frame encoding with CRC checks. setUp registers a listener that collects every message the
 * client hears, connect() scans and connects, and battery() builds a battery query whose reply
 * listener records each status and any reply. The lists are copy-on-write because listener
 * callbacks may run on the client's own threads while the test thread polls them.
 */
package cc.dornelia.cloudterracelibary.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;


import cc.dornelia.cloudterracelibary.ble.client.ClientCallback;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener.ReplyStatus;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInGimbal;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    private MessageClient client;
    private final List<BluetoothDevice> found = new CopyOnWriteArrayList<>();
    private final List<Message> heard = new CopyOnWriteArrayList<>();
    private final List<ReplyStatus> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        client = MessageClient.getInstance();
        // Every incoming message lands in heard, replies included, so one reply to battery() can
        // be recorded twice.
        client.addMessageListener((status, reply) -> heard.add((Message) reply));
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private void connect() {
        // A one-element array lets the anonymous listener set the flag the test then waits on.
        final boolean[] connected = {false};
        client.addDeviceListener(new ClientCallback.DeviceListener() {
            public void onFindTimeout() {
            }

            public void onDeviceFound(BluetoothDevice device) {
                found.add(device);
            }
        });
        client.addConnectionListener(new ClientCallback.ConnectionListener() {
            public void onConnected() {
                connected[0] = true;
            }

            public void onDisconnected() {
            }
        });
        client.startScan(5);
        TestHost.until(() -> !found.isEmpty());
        // The first device found must be the gimbal, identified by its name.
        assertEquals(StandInGimbal.NAME, found.get(0).getName());
        client.connectDevice(found.get(0));
        TestHost.until(() -> connected[0]);
        assertTrue(client.isConnected());
    }

    private Message battery() {
        Message message = new Message();
        message.queryBattery();
        message.setReplyListener((status, reply) -> {
            statuses.add(status);
            // statuses records every outcome; heard only gets a reply when one is present.
            if (reply != null) {
                heard.add((Message) reply);
            }
        });
        return message;
    }

    @Test
    public void findsConnectsAndIsAnswered() {
        connect();
        StandInGimbal.get().battery = 63;
        client.send(battery());
        // Two entries are expected for one reply, one from the client's message listener and one
        // from the query's reply listener, both carrying battery 63.
        TestHost.until(() -> statuses.contains(ReplyStatus.MSG_REPLY) && heard.size() >= 2);
        assertEquals(9, heard.get(0).getCommandId());
        assertEquals(63, heard.get(0).getContent()[0]);
        assertEquals(63, heard.get(1).getContent()[0]);
        assertEquals(9, StandInGimbal.get().received(9).get(0).getCommandId());
        // The gimbal must also receive a command 8 message from the client.
        TestHost.until(() -> !StandInGimbal.get().received(8).isEmpty());
    }

    @Test
    public void refusesAtOnceWhileDisconnected() {
        client.send(battery());
        // No wait is needed: the refusal is recorded during send itself.
        assertEquals(ReplyStatus.MSG_REFUSE, statuses.get(0));
    }

    @Test
    public void timesOutWhenTheGimbalStaysSilent() {
        connect();
        // A muted gimbal answers nothing, so the one-second timeout is the only status that can
        // arrive.
        StandInGimbal.get().setMuted(true);
        Message message = battery();
        message.setTimeoutSeconds(1);
        client.send(message);
        TestHost.until(() -> !statuses.isEmpty());
        assertEquals(ReplyStatus.MSG_TIMEOUT, statuses.get(0));
    }

    @Test
    public void deliversTwoFramesOfOneNotification() {
        connect();
        Message a = new Message();
        a.queryBattery();
        Message b = new Message();
        b.setSwitches((byte) 7);
        byte[] first = a.getData();
        byte[] second = b.getData();
        // Two complete frames, a battery query and then a switch setting, are joined into one
        // notification.
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        // Drops what was heard while connecting, so indexes 0 and 1 are the two frames, in order.
        heard.clear();
        StandInGimbal.get().notify(both);
        TestHost.until(() -> heard.size() >= 2);
        assertEquals(9, heard.get(0).getCommandId());
        assertEquals(16, heard.get(1).getCommandId());
        assertArrayEquals(new byte[]{2, 7}, heard.get(1).getContent());
    }

    @Test
    public void framesParseBackAndFailTheirCrcWhenCorrupted() {
        Message message = new Message();
        message.setMotionPoints(3, 2, 70000);
        byte[] bytes = message.getData();
        assertTrue(Message.parseFrame(bytes, 0).valid);
        Message back = new Message(bytes);
        assertEquals(7, back.getCommandId());
        // 70000 is 0x00011170; after the 3 and 2 it is written little-endian as 0x70, 0x11, 0x01,
        // 0x00.
        assertArrayEquals(new byte[]{3, 2, 0x70, 0x11, 1, 0}, back.getContent());
        // Flipping one bit of byte 11, content index 1, must fail the CRC; the bit is restored
        // before a bit in header byte 1 is flipped, which must also fail.
        bytes[11] ^= 1;
        assertFalse(Message.parseFrame(bytes, 0).valid);
        bytes[11] ^= 1;
        bytes[1] ^= 1;
        assertFalse(Message.parseFrame(bytes, 0).valid);

        // A raw 212-byte frame with 10 bytes before its 200 content bytes and 2 after, carrying no
        // valid CRC; getData re-encodes it, so readLength reports 212, the CRC passes and content
        // index 199 keeps its 99.
        byte[] frame = new byte[12 + 200];
        frame[0] = Message.HEADER_START_BYTE;
        frame[6] = Message.DEFAULT_CATEGORY;
        frame[9] = 30;
        frame[10 + 199] = 99;
        byte[] longBytes = new Message(frame).getData();
        assertEquals(212, Message.readLength(longBytes, 0));
        assertTrue(Message.parseFrame(longBytes, 0).valid);
        assertEquals(99, new Message(longBytes).getContent()[199]);
    }
}
