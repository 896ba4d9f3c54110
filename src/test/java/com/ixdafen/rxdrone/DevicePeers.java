package com.ixdafen.rxdrone;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

/**
 * Small devices for the tests, each on 127.0.0.1 at a port the system picks: the JieLi control
 * link (JSON lines, see the stand-in DeviceClient), the camera link (see ICatchPancamSession), an
 * FTP server taking one upload, and the GPS board's UDP upgrade exchange. Each records what it got.
 */
final class DevicePeers {
    private DevicePeers() {
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("closed");
            line.write(b);
        }
        return line.toString("UTF-8").trim();
    }

    /** JieLi device: answers each request line with the line reply(request) gives, if any. */
    static final class JieLi implements Closeable {
        final ServerSocket server;
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        JieLi(Function<JSONObject, JSONObject> reply) throws IOException {
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            daemon(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        JSONObject request = new JSONObject(readLine(in));
                        received.add(request);
                        JSONObject answer = reply.apply(request);
                        if (answer != null) {
                            out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                } catch (Exception ignored) {
                    // link closed
                }
            });
        }

        static JSONObject answer(JSONObject request, Map<String, String> params) {
            try {
                return new JSONObject().put("topic", request.getString("topic")).put("op", request.getString("op"))
                        .put("errno", 0).put("params", new JSONObject(params));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** The next request on topic, waiting up to 5 s. */
        JSONObject next(String topic) throws InterruptedException {
            for (JSONObject o = received.poll(5, java.util.concurrent.TimeUnit.SECONDS); o != null;
                 o = received.poll(5, java.util.concurrent.TimeUnit.SECONDS)) {
                if (topic.equals(o.optString("topic"))) return o;
            }
            throw new AssertionError("no " + topic);
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /** Camera: version "1.0.0 build", a card in, PUT stores, EVENT reports 97 (update done) once. */
    static final class Camera implements Closeable {
        final ServerSocket server;
        final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
        volatile String uploadedName;
        private boolean updating;

        Camera() throws IOException {
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            daemon(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        String[] cmd = readLine(in).split(" ");
                        String payload = "";
                        if (cmd[0].equals("VERSION")) {
                            payload = "1.0.0 build";
                        } else if (cmd[0].equals("CARD")) {
                            payload = "1";
                        } else if (cmd[0].equals("PUT")) {
                            for (long left = Long.parseLong(cmd[1]); left > 0; left--) uploaded.write(in.read());
                            uploadedName = cmd[2];
                            updating = true;
                        } else if (cmd[0].equals("EVENT") && updating) {
                            payload = "97\t0";
                            updating = false;
                        }
                        byte[] p = payload.getBytes(StandardCharsets.UTF_8);
                        out.write(("OK " + p.length + "\n").getBytes(StandardCharsets.UTF_8));
                        out.write(p);
                    }
                } catch (Exception ignored) {
                    // link closed
                }
            });
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /** FTP server for one binary upload (passive mode); the file's name and bytes are kept. */
    static final class Ftp implements Closeable {
        final ServerSocket server;
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        volatile String storedName;

        Ftp() throws IOException {
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            daemon(() -> {
                try (Socket s = server.accept(); ServerSocket data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    OutputStream out = s.getOutputStream();
                    reply(out, "220 ready");
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        String verb = line.split(" ")[0].toUpperCase();
                        if (verb.equals("USER")) {
                            reply(out, "331 password");
                        } else if (verb.equals("PASS")) {
                            reply(out, "230 in");
                        } else if (verb.equals("EPSV") && line.length() == 4) {
                            reply(out, "229 passive (|||" + data.getLocalPort() + "|)");
                        } else if (verb.equals("PASV")) {
                            int p = data.getLocalPort();
                            reply(out, "227 passive (127,0,0,1," + (p >> 8) + "," + (p & 0xFF) + ")");
                        } else if (verb.equals("STOR")) {
                            storedName = line.substring(5);
                            reply(out, "150 send");
                            try (Socket d = data.accept(); InputStream body = d.getInputStream()) {
                                for (int b = body.read(); b >= 0; b = body.read()) stored.write(b);
                            }
                            reply(out, "226 stored");
                        } else if (verb.equals("QUIT")) {
                            reply(out, "221 bye");
                            return;
                        } else {
                            reply(out, "200 ok");
                        }
                    }
                } catch (IOException ignored) {
                    // connection closed
                }
            });
        }

        private static void reply(OutputStream out, String line) throws IOException {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /**
     * GPS board over UDP: answers the query frame with its type and versions, the size frame with
     * "send data", and each data frame with the next frame's index, or "done" after the last one.
     */
    static final class Gps implements Closeable {
        final DatagramSocket socket;
        final ByteArrayOutputStream image = new ByteArrayOutputStream();
        volatile int size = -1;

        Gps(int type, int swVersion) throws IOException {
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            daemon(() -> {
                byte[] buf = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        byte[] reply = new byte[14];
                        reply[0] = (byte) 0x99;
                        int cmd = buf[1] & 0xFF;
                        if (cmd == 0xFB) {
                            reply[1] = (byte) 251;
                            reply[4] = (byte) type;
                            reply[5] = (byte) (type >> 8);
                            reply[6] = (byte) swVersion;
                        } else if (cmd == 0xFC) {
                            size = (buf[4] & 0xFF) | ((buf[5] & 0xFF) << 8) | ((buf[6] & 0xFF) << 16) | ((buf[7] & 0xFF) << 24);
                            reply[1] = (byte) 252;
                        } else if (cmd == 0xFD) {
                            int index = (buf[4] & 0xFF) | ((buf[5] & 0xFF) << 8);
                            if (index * 1024 == image.size()) image.write(buf, 6, 1024);
                            reply[1] = (byte) (image.size() >= size ? 254 : 253);
                            reply[4] = (byte) (index + 1);
                        } else {
                            continue;
                        }
                        socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                    }
                } catch (IOException ignored) {
                    // socket closed
                }
            });
        }

        int port() {
            return socket.getLocalPort();
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
