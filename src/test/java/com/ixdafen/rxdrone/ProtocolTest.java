package com.ixdafen.rxdrone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.gps.protocol.ControlCommand;
import com.ixdafen.gps.protocol.DroneProtocolCodec;
import com.ixdafen.gps.protocol.GpsHyProtocol;
import com.ixdafen.gps.protocol.GpsProtocol;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.gps.protocol.StatusCommand;
import com.ixdafen.rxdrone.util.UdpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The drone link: sticks out to the drone over UDP, its replies in, and each protocol's framing. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private static final byte CENTRE = (byte) 0x80;
    /** Roll 200 at the default speed level 7: 128 + (200 - 128) * 7 / 10, rounded. */
    private static final byte ROLL_200 = (byte) Math.round(128 + (200 - 128) * 7 / 10.0);

    private final List<String> calls = new ArrayList<>();
    private final DroneControlListener listener = (DroneControlListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{DroneControlListener.class},
            (proxy, method, args) -> {
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });

    @After
    public void closeUdp() {
        UdpClient.getInstance().destroy();
    }

    private static <T extends ProtocolBase> T withSticks(T protocol) {
        protocol.setChannelOne(200);
        protocol.setChannelThree(255);
        return protocol;
    }

    private static byte xor(byte[] b, int from, int to) {
        int x = 0;
        for (int i = from; i <= to; i++) {
            x ^= b[i];
        }
        return (byte) x;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] head(byte[] data, int length) {
        return Arrays.copyOf(data, Math.min(length, data.length));
    }

    private static byte[] tail(byte[] data, int length) {
        return Arrays.copyOfRange(data, data.length - length, data.length);
    }

    /** GpsHyProtocol's position frame: 0x68 0x01 0x0d, sticks, state bytes, XOR of 1..15 at 16. */
    private static byte[] positionFrame(byte roll, byte pitch, byte throttle, byte yaw) {
        // Its stick axes rest at 32: mode byte = 32 with 32's low bits on top, flagsL = 32 >> 2.
        byte[] f = bytes(0x68, 0x01, 0x0d, roll, pitch, throttle, yaw,
                ((32 << 6) & 0xC0) | (32 & 0x3F), (32 >> 2) & 0x0f, 0, 0, 0, 0, 0, 0, 0, 0);
        f[16] = xor(f, 1, 15);
        return f;
    }

    /** GpsHyProtocol's 0x8c position reply with this latitude (1e-7 degrees, low byte first). */
    private static byte[] hyPositionReply(int latitude) {
        byte[] f = bytes(0x58, 0x8c, 0x0d, latitude, latitude >> 8, latitude >> 16, latitude >> 24,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        f[16] = xor(f, 1, 15);
        return f;
    }

    @Test
    public void sticksGoOutOverUdpAndTheDroneReplyReachesStatusAndListener() throws Exception {
        GpsHyProtocol protocol = new GpsHyProtocol(listener);
        try (DatagramSocket drone = new DatagramSocket(null)) {
            // UdpClient sends from and to port 3456; the drone takes that port on 127.0.0.1.
            drone.setReuseAddress(true);
            drone.bind(new InetSocketAddress("127.0.0.1", 3456));
            drone.setSoTimeout(100);
            protocol.startSending("127.0.0.1");
            withSticks(protocol);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);

            byte[] expected = positionFrame(ROLL_200, CENTRE, (byte) 0xFF, CENTRE);
            byte[] got = new byte[0];
            long end = System.currentTimeMillis() + 3000;
            while (!Arrays.equals(expected, head(got, 17)) && System.currentTimeMillis() < end) {
                DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                try {
                    drone.receive(packet);
                    got = Arrays.copyOf(packet.getData(), packet.getLength());
                } catch (SocketTimeoutException ignored) {
                }
            }
            assertArrayEquals(expected, head(got, 17));

            // 127.0.0.2 reaches UdpClient's socket (all addresses) rather than this one.
            byte[] reply = hyPositionReply(225000000);
            drone.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.2"), 3456));
            end = System.currentTimeMillis() + 3000;
            while (!calls.contains("onTakeOff") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            protocol.stopSending();
        }
        assertTrue(calls.contains("onTakeOff"));
        assertEquals(22.5, protocol.getDroneInfo().latitude, 1e-9);
    }

    @Test
    public void gpsChecksumTakesTheKeyOfThe0x64Reply() {
        GpsProtocol protocol = new GpsProtocol(listener);
        // Every batch ends with the 11-byte 0x6A packet that carries the sticks.
        byte[] config = tail(protocol.buildCommandData(), 11);
        assertArrayEquals(bytes(0x46, 0x48, 0x3C, 0x6A, 4, 0, CENTRE, CENTRE, CENTRE, CENTRE, xor(config, 3, 9)), config);

        // The 0x64 reply, itself plain XOR, carries the key at 14..17 when its length is 0x10.
        byte[] reply = new byte[23];
        System.arraycopy(bytes(0x46, 0x48, 0x3C, 0x64, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x11, 0x22, 3, 4), 0, reply, 0, 18);
        reply[22] = xor(reply, 3, 21);
        protocol.handleReceivedData(reply);
        // Every byte is folded with keyA + keyB - keyC - keyD, so an odd count keeps the key once.
        int key = 0x11 + 0x22 - 3 - 4;
        config = tail(protocol.buildCommandData(), 11);
        assertEquals((byte) (xor(config, 3, 9) ^ key), config[10]);

        byte[] cali = bytes(0x46, 0x48, 0x3C, 0x66, 2, 0, 0x30, 0, 0);
        cali[8] = xor(cali, 3, 7);
        protocol.handleReceivedData(cali);
        assertFalse(calls.contains("onPitchChanged[1]"));
        cali[8] = (byte) (xor(cali, 3, 7) ^ key);
        protocol.handleReceivedData(cali);
        assertTrue(calls.contains("onErrorCodeChanged[" + R.string.gps_cali_gyro + "]"));
        assertTrue(calls.contains("onPitchChanged[1]"));
    }

    @Test
    public void gpsHyRepliesFailingTheirXorAreDroppedOnceTenHaveChecked() {
        GpsHyProtocol protocol = new GpsHyProtocol(listener);
        for (int i = 0; i < 10; i++) {
            protocol.handleReceivedData(hyPositionReply(225000000));
        }
        byte[] bad = hyPositionReply(300000000);
        bad[16] ^= 1;
        protocol.handleReceivedData(bad);
        assertEquals(22.5, protocol.getDroneInfo().latitude, 1e-9);

        byte[] frames = withSticks(protocol).buildCommandData();
        assertArrayEquals(positionFrame(ROLL_200, CENTRE, (byte) 0xFF, CENTRE), head(frames, 17));
    }

    /** DroneProtocolCodec halves an axis and sends 63 for 63..65, its dead band around centre. */
    private static int half(byte axis) {
        int h = (axis & 0xFF) / 2;
        return h >= 63 && h <= 65 ? 63 : h;
    }

    @Test
    public void codecSendsFfFdFramesAndReadsOnlyFfFe() {
        DroneProtocolCodec protocol = withSticks(new DroneProtocolCodec(listener));
        byte[] status = bytes(0xFF, 0xFD, 0x0C, 0x01, 0x04, 0xFF, half(ROLL_200), half(CENTRE), half(CENTRE),
                0, 0, 0, 0, 0, 0);
        status[14] = xor(status, 2, 13);
        byte[] batch = protocol.buildCommandData();
        assertArrayEquals(status, head(batch, 15));
        // The first batch closes with the init frame, which has no checksum.
        assertArrayEquals(bytes(0xFF, 0xFD, 0, 0), Arrays.copyOfRange(batch, 15, batch.length));

        // Leaving auto mode clears its flag in the status frame again.
        protocol.setAutoFlag(true);
        protocol.setAutoFlag(false);
        assertEquals(0, protocol.buildCommandData()[13]);
        // A queued frame's checksum covers its last payload byte as sent (0xFF here).
        byte[] frame = protocol.wrapFrame(new byte[3], (byte) 0x07);
        assertEquals((byte) 0xFF, frame[6]);
        assertEquals(xor(frame, 2, 6), frame[7]);

        protocol.handleReceivedData(bytes(0xFF, 0xFD, 0x03, 0x01, 0x01, 0x03));
        protocol.handleReceivedData(bytes(0xFF, 0xFE, 0x03, 0x01, 0x01, 0x02));
        assertFalse(calls.contains("onLand"));
        protocol.handleReceivedData(bytes(0xFF, 0xFE, 0x03, 0x01, 0x01, 0x03));
        assertTrue(calls.contains("onLand"));
    }

    @Test
    public void controlCommandFrameAndItsChecked0x0fReply() {
        ControlCommand protocol = withSticks(new ControlCommand(listener));
        protocol.takeOff();
        protocol.move(60, 0);
        // Sticks go out yaw, throttle, pitch, roll; take-off is 0x04 in b1, move above 50 is 1.
        byte[] frame = bytes(0x66, 0x14, CENTRE, 0xFF, CENTRE, ROLL_200, 0x04, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0x99);
        frame[18] = xor(frame, 2, 17);
        assertArrayEquals(frame, protocol.buildCommandData());

        byte[] reply = bytes(0x66, 0x0F, 0x01, 57, 0x02, 0x34, 0x12, 0, 0, 0, 0, 0xE8, 0x03, 0, 0x98);
        protocol.handleReceivedData(reply);
        assertFalse(calls.contains("onLand"));
        reply[14] = (byte) 0x99;
        protocol.handleReceivedData(reply);
        assertTrue(calls.contains("onLand"));
        assertTrue(protocol.getDroneInfo().connected);
        assertEquals(5, protocol.getDroneInfo().speed, 0);
        assertEquals(0x1234, protocol.getDroneInfo().roll, 0);
        assertEquals(1000, protocol.getDroneInfo().height, 0);

        // A short reply is ignored, and a trimmed full stick stays at the top of its range.
        protocol.handleReceivedData(bytes(0x66, 0x01));
        protocol.setChannelOneTrim(200);
        protocol.setChannelOne(255);
        assertEquals((byte) Math.round(128 + (255 - 128) * 7 / 10.0), protocol.buildCommandData()[5]);
    }

    @Test
    public void statusCommandFramesAndItsChecked0x5aReply() {
        StatusCommand protocol = withSticks(new StatusCommand(listener));
        protocol.takeOff();
        protocol.resume();
        byte[] frame = bytes(0x66, CENTRE, 0xFF, CENTRE, ROLL_200, 0x80, 0, 0x99, 0, 0, 0x01, 0, 0xA5);
        frame[6] = xor(frame, 1, 5);
        frame[11] = xor(frame, 8, 10);
        assertArrayEquals(frame, protocol.buildCommandData());
        protocol.setAltMode(true);
        assertArrayEquals(Arrays.copyOf(frame, 8), protocol.buildCommandData());
        // landing clears the command flags and keeps the flight lock
        protocol.flightLock(true);
        protocol.land();
        assertEquals(0x10, protocol.buildCommandData()[5]);

        protocol.handleReceivedData(bytes(0x5A, 0, 0, 0, 0x01, 0x00));
        assertFalse(calls.contains("onLand"));
        protocol.handleReceivedData(bytes(0x5A, 0, 0, 0, 0x01, 0xA5));
        assertTrue(calls.contains("onLand"));
    }
}
