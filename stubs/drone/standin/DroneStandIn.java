/*
 * Stand-in for the drone itself (the Wi-Fi drone the app flies, with the camera and card the app
 * browses), run as a plain program on this machine so the app, under Robolectric or in tests,
 * reaches it on loopback. Nothing of a real device is rebuilt: it answers what the app sends and
 * keeps a plain simulated state.
 *
 * FLIGHT LINK, UDP (default port 3456), the app's flight protocol (gps/protocol/GpsProtocol).
 *   Frame: 0x46 0x48, a direction byte (0x3C from the app; this stand-in sends 0x3E, which the
 *   app's parser does not read), the command, the data length n (u16 little-endian), n data
 *   bytes, then a checksum: the XOR of the 3 + n bytes from the command on. Once the key is out,
 *   every frame but command 0x64 also folds (keyA + keyB - keyC - keyD), the key bytes
 *   sign-extended, into each byte. One datagram may hold several frames back to back.
 *   In:  0x64 firmware request, answered with 16 data bytes: hardware version u16, checksum
 *        version u16, software version u32 (little-endian), the 4 key bytes, 4 zero bytes; plain
 *        XOR. The versions are the GPS board's: type 258 (the app's raw/copter_lock image's),
 *        version 6 until an update brings the image's own. 0x65 status request (logged; status goes out on its own). 0x6A the four sticks
 *        (centre 0x80; read here in the order roll, pitch, throttle, yaw). 0x6B the gimbal pair.
 *        0x6D a target point (two s32 LE). 0x6C waypoints, 0x6E follow/surround: each answered
 *        with its own command (0x6C also with 0x71 [1], waypoints set), which stops the app
 *        re-sending them. 0x69 the hold mode (02 altitude hold, 04 GPS). Single commands, re-sent
 *        by the app in every batch and acted on when they change (as GpsProtocol sends them): 0x68
 *        01 take off, 02 land, 04 emergency stop (motors off), 08 return home, 20/21 headless
 *        off/on, 24 cancel; 0x67 00/01 unlock / lock the motors (landed); 0x66 n calibration n
 *        (answered 0x66 with n<<4 at once and n<<4|1, done, two seconds later).
 *   Out: every 200 ms, once the key is out, a 0x65 status frame to the last sender, 24 data
 *        bytes as GpsProtocol.parseStatus reads them: pitch, roll, yaw (u16 LE tenths of a degree,
 *        wrapped as the parser unwraps them), mode<<4 | flight status (0 locked, 1 unlocked,
 *        9 taking off, 2 flying, 7 landing, 4/5 returning), distance from home (u16 LE, dm),
 *        speed (s8, dm/s), altitude (s16 LE, dm), climb (s8, dm/s), satellites in bits 0-5 with
 *        low-battery bits 6 (warning) and 7 (serious), bit 0 GPS ready / bit 1 armed, latitude
 *        and longitude (s32 LE, 1e-7 degrees), pack voltage (tenths of a volt, a 3S pack). On
 *        touch-down after a landing, 0xA0 [1].
 * GPS BOARD UPDATE, on the same UDP port: the app's update frames (gps/protocol/FrameBuilder:
 *   0x99, the command, u16 length, data, a sum, 0x55), each answered 0x99 with a code: 0xFB query
 *   -> 251 with the board's type (bytes 4-5) and version (6-9, which the app shows after the
 *   type, and 10-13); 0xFC the image's size and block
 *   size -> 252 (send block 0); 0xFD a block (u16 index, the block, its sum) -> 253 with the
 *   index of the block wanted next (bytes 4-5; a bad sum asks for the same block again), or 254
 *   once the whole image is in. The board then has the image's version (its last 32 bytes,
 *   reversed and each less one, hold it at 24-27, as the app reads it).
 * FIRMWARE UPLOAD, FTP (port 2121, the app's ftp_port setting points at it): any login, passive
 *   mode; STOR puts the file on the card. A Wi-Fi module image ("<name> <version>@...", .bfu)
 *   becomes the firmware_version that dev_desc.txt reports (the chip is product_type AC5401).
 * CONTROL LINK, TCP (default port 3333): the JSON lines documented at the top of
 *   stubs/java/com/jieli/lib/dv/control/DeviceClient.java. Answers carry the request's topic and
 *   op, errno 0 and the params the app reads; APP_ACCESS is accepted and followed by SD_STATUS
 *   {online 1} (0 once setCardInserted(false) took the card out; a photo then gets errno 12).
 *   Plain state: the card (a folder, see CARD), the access point's name and password, the
 *   settings. MULTI_COVER_FIGURE and THUMBNAILS send, on the thumbnail port (the app's fixed
 *   2226), the cover JPEG beside each video named (same base name) as one frame packet each.
 *   RT_TALK_CTL (talk-back) is answered with the status asked for, the audio itself is not
 *   listened to; other topics get errno 1.
 * CARD, HTTP port 8080 (the app's fixed port): a temporary folder, served by DeviceHttpServer
 *   below. A photo puts a JPEG of the camera's picture on it, a recording a clip of about 1.5 MB a
 *   second (an MP4 whose movie header gives its length; see writeClip) with that picture beside it
 *   as its cover; FILES_DELETE and FORMAT delete from it.
 * LIVE STREAM, TCP port 2229 (the app's fixed port for the device's stream): after the app's
 *   hello packet (type 0x20, see DeviceClient's media sockets) the stand-in sends a JPEG frame
 *   (type 2) of its camera's picture, the horizon of the simulated drone, 15 times a second until
 *   the app closes the socket. OPEN_RT_STREAM / OPEN_PULL_RT_STREAM are answered with the
 *   format, size and rate of that stream, CLOSE_*RT_STREAM with status 1.
 *
 * Run: java stubs/drone/standin/DroneStandIn.java [--bind ADDR] [--udp PORT] [--tcp PORT]
 *      [--start LAT,LON] [--volts V]   (defaults: the loopback address, 3456, 3333, the default
 *      start point, a full 12.6 V pack)
 * The app binds its own UDP port 3456 on every address, so replies sent to the app's port on the
 * stand-in's own address would come back to the stand-in: to fly the app on this machine, bind
 * the stand-in to another loopback address (127.0.0.0/8) and give the app that address.
 * It logs one line for each frame and command received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class DroneStandIn {

    /** A flight frame received from the app: its command byte and data bytes. */
    public record Frame(int command, byte[] data) {
    }

    /** A control-link command received from the app; param values are strings or lists. */
    public record Command(String topic, String op, Map<String, Object> params) {
    }

    /** A file on the stand-in's card. */
    public record CardFile(String path, long size, long time, boolean video) {
    }

    public static final double DEFAULT_LAT = 51.4779;
    public static final double DEFAULT_LON = -0.0015;
    private static final int KEPT = 2000;
    private static final long TICK_MS = 200;
    /** errno of topics this stand-in does not serve (yet). */
    private static final int NOT_SERVED = 1;
    /** errno of a delete whose file is not on the card ("open file failed"). */
    private static final int NO_FILE = 11;
    private static final long CARD_MB = 30436;
    /** errno of a photo taken without a card in the drone. */
    private static final int NO_CARD = 12;
    /** The GPS board's type, the one the app's image (raw/copter_lock) is for. */
    private static final int BOARD_TYPE = 258;
    /** The app's fixed port for the device's thumbnails. */
    private static final int THUMB_PORT = 2226;

    private final Deque<Frame> frames = new ArrayDeque<>();
    private final Deque<Command> commands = new ArrayDeque<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-timer");
        t.setDaemon(true);
        return t;
    });
    private final Flight flight;
    private final Control control;
    private final Live live;
    private final Ftp ftp;
    private final DeviceHttpServer http;
    private volatile PrintStream log = System.out;
    private volatile boolean running = true;

    private DroneStandIn(String bindHost, int udpPort, int tcpPort, double lat, double lon)
            throws IOException {
        InetAddress bind = InetAddress.getByName(bindHost);
        flight = new Flight(bind, udpPort, lat, lon);
        try {
            control = new Control(bind, tcpPort);
        } catch (IOException e) {
            flight.socket.close();
            throw e;
        }
        try {
            live = new Live(bind);
        } catch (IOException e) {
            flight.socket.close();
            control.close();
            throw e;
        }
        try {
            http = new DeviceHttpServer(Files.createTempDirectory("standin-card").toFile());
            http.start(bindHost, DeviceHttpServer.PORT);
        } catch (IOException e) {
            flight.socket.close();
            control.close();
            live.close();
            throw e;
        }
        try {
            ftp = new Ftp(bind);
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public static DroneStandIn start(String bindHost, int udpPort, int tcpPort) throws IOException {
        return start(bindHost, udpPort, tcpPort, DEFAULT_LAT, DEFAULT_LON);
    }

    /** Binds both links (port 0 picks a free one) and starts answering. */
    public static DroneStandIn start(String bindHost, int udpPort, int tcpPort, double lat,
                                     double lon) throws IOException {
        DroneStandIn drone = new DroneStandIn(bindHost, udpPort, tcpPort, lat, lon);
        thread("standin-udp", drone.flight::receive);
        thread("standin-tcp", drone.control::accept);
        thread("standin-live", drone.live::accept);
        thread("standin-ftp", drone.ftp::accept);
        drone.timer.scheduleAtFixedRate(drone.flight::tick, TICK_MS, TICK_MS,
                TimeUnit.MILLISECONDS);
        return drone;
    }

    public void stop() {
        running = false;
        timer.shutdownNow();
        flight.socket.close();
        control.close();
        live.close();
        http.stop();
        try {
            if (ftp != null) ftp.server.close();
        } catch (IOException ignored) {
            // closing
        }
    }

    /** The card's HTTP side; its root is the card's folder. */
    public DeviceHttpServer http() {
        return http;
    }

    public int udpPort() {
        return flight.socket.getLocalPort();
    }

    public int tcpPort() {
        return control.server.getLocalPort();
    }

    /** Where lines go; null for none. */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    /** The last flight frames received with a good checksum, oldest first. */
    public List<Frame> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** The last control commands received, oldest first. */
    public List<Command> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public List<CardFile> cardFiles() {
        synchronized (control) {
            List<CardFile> files = new ArrayList<>();
            for (File f : http.files()) {
                files.add(new CardFile(control.cardPath(f), f.length(), f.lastModified(),
                        DeviceHttpServer.isVideo(f)));
            }
            return files;
        }
    }

    /** Takes the card out or puts it back; the app is told (SD_STATUS). */
    public void setCardInserted(boolean in) {
        String line;
        synchronized (control) {
            control.cardIn = in;
            line = control.line("SD_STATUS", "NOTIFY", 0, "online", in ? "1" : "0");
        }
        for (Socket s : control.clients) {
            try {
                OutputStream out = s.getOutputStream();
                synchronized (out) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                log("tcp notify failed: " + e);
            }
        }
    }

    public boolean isAirborne() {
        synchronized (flight) {
            return flight.phase != Phase.LANDED;
        }
    }

    /** The pack's voltage from now on (a 3S pack: 12.6 V full); it drains from there. */
    public void setBatteryVolts(double volts) {
        synchronized (flight) {
            flight.volts = volts;
        }
    }

    /** Altitude above the start point in metres. */
    public double altitude() {
        synchronized (flight) {
            return flight.alt;
        }
    }

    /** The card path of the media list of camera type 0 (front) or 1 (rear). */
    public static String mediaListPath(int type) {
        return "/DCIM/" + (type == 1 ? "rear" : "front") + "/media_list.json";
    }

    /**
     * Writes a clip of the given length as a minimal MP4 of size bytes: an ftyp box, a moov box
     * with only its movie header (mvhd version 0, timescale 1000, duration millis), and an mdat of
     * zeros for the rest.
     */
    public static void writeClip(File file, long millis, long size) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(24 + 116 + 8);
        head.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        head.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
        head.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) millis).putInt(0x10000).putShort((short) 0x100)
                .put(new byte[10]).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000)
                .putInt(0).putInt(0).putInt(0).putInt(0x40000000).put(new byte[24]).putInt(2);
        head.putInt((int) (size - 24 - 116)).put("mdat".getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(head.array());
            out.setLength(size);
        }
    }

    private void log(String line) {
        PrintStream out = log;
        if (out != null) out.println(line);
    }

    private static <T> void keep(Deque<T> list, T item) {
        synchronized (list) {
            if (list.size() >= KEPT) list.removeFirst();
            list.addLast(item);
        }
    }

    /** A listening socket on bind:port, which the next run can bind again at once. */
    private static ServerSocket listen(InetAddress bind, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bind, port));
        return server;
    }

    /** Takes connections until stopped, each served on a thread of its own. */
    private void acceptAll(ServerSocket server, String name, java.util.function.Consumer<Socket> serve) {
        while (running) {
            try {
                Socket s = server.accept();
                log(name + " client " + s.getRemoteSocketAddress());
                thread("standin-" + name + "-client", () -> serve.accept(s));
            } catch (IOException e) {
                if (running) log(name + " accept failed: " + e);
                return;
            }
        }
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        String bind = InetAddress.getLoopbackAddress().getHostAddress();
        int udp = 3456;
        int tcp = 3333;
        double lat = DEFAULT_LAT;
        double lon = DEFAULT_LON;
        double volts = 12.6;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--bind" -> bind = args[i + 1];
                case "--udp" -> udp = Integer.parseInt(args[i + 1]);
                case "--tcp" -> tcp = Integer.parseInt(args[i + 1]);
                case "--start" -> {
                    String[] p = args[i + 1].split(",");
                    lat = Double.parseDouble(p[0]);
                    lon = Double.parseDouble(p[1]);
                }
                case "--volts" -> volts = Double.parseDouble(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        DroneStandIn drone = start(bind, udp, tcp, lat, lon);
        drone.setBatteryVolts(volts);
        drone.log("drone stand-in on " + bind + ": flight UDP " + drone.udpPort() + ", control TCP "
                + drone.tcpPort() + ", start " + lat + "," + lon);
        Runtime.getRuntime().addShutdownHook(new Thread(drone::stop));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ flight link (UDP)

    private enum Phase { LANDED, TAKING_OFF, FLYING, LANDING, RETURNING, FALLING }

    private final class Flight {
        final DatagramSocket socket;
        final byte[] key = new byte[4];
        final double homeLat;
        final double homeLon;
        volatile boolean keySent;
        volatile SocketAddress peer;
        // The simulated drone, guarded by this.
        double lat;
        double lon;
        double alt;
        double yaw;
        double pitch;
        double roll;
        double climb;
        double speed;
        double volts = 12.6;
        volatile int boardVersion = 6;
        ByteArrayOutputStream image;
        int imageSize;
        int blockSize;
        boolean armed;
        boolean headless;
        boolean gpsMode = true;
        Phase phase = Phase.LANDED;
        final int[] sticks = {128, 128, 128, 128};
        String lastCommand = "";
        long lastCommandAt;

        Flight(InetAddress bind, int port, double lat, double lon) throws IOException {
            socket = new DatagramSocket(null);
            // The app sets this on its own socket too; both are needed for the two binds.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(bind, port));
            new Random().nextBytes(key);
            homeLat = this.lat = lat;
            homeLon = this.lon = lon;
        }

        void receive() {
            byte[] buffer = new byte[2048];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    if (running) log("udp receive failed: " + e);
                    return;
                }
                if (packet.getSocketAddress().equals(socket.getLocalSocketAddress())) continue;
                split(packet.getData(), packet.getLength(), packet.getSocketAddress());
            }
        }

        /** Handles each frame of one datagram. */
        void split(byte[] d, int length, SocketAddress from) {
            int at = 0;
            if (d[0] == (byte) 0x99) {
                boardUpdate(d, length, from);
                return;
            }
            while (length - at >= 7) {
                if (d[at] != 0x46 || d[at + 1] != 0x48 || d[at + 2] != 0x3C) {
                    log("udp not a flight frame: " + hex(d, at, Math.min(length - at, 8)) + "...");
                    return;
                }
                int n = (d[at + 4] & 0xFF) | (d[at + 5] & 0xFF) << 8;
                if (at + 7 + n > length) {
                    log("udp truncated frame " + hex(d, at, length - at));
                    return;
                }
                byte[] frame = Arrays.copyOfRange(d, at, at + 7 + n);
                at += 7 + n;
                byte sum = frame[6 + n];
                if (sum != checksum(frame, false) && !(keySent && sum == checksum(frame, true))) {
                    log("udp bad checksum " + hex(frame, 0, frame.length));
                    continue;
                }
                byte[] data = Arrays.copyOfRange(frame, 6, 6 + n);
                keep(frames, new Frame(frame[3] & 0xFF, data));
                log(String.format("udp 0x%02X %s", frame[3] & 0xFF, hex(data, 0, n)));
                peer = from;
                handle(frame[3] & 0xFF, data, from);
            }
        }

        void handle(int command, byte[] data, SocketAddress from) {
            int arg = data.length > 0 ? data[0] & 0xFF : 0;
            switch (command) {
                case 0x64 -> {
                    send(frame(0x64, keyReply()), from);
                    keySent = true;
                }
                case 0x6A -> {
                    if (data.length < 4) return;
                    synchronized (this) {
                        for (int i = 0; i < 4; i++) sticks[i] = data[i] & 0xFF;
                    }
                }
                case 0x6C -> {
                    send(frame(0x6C, new byte[]{1}), from);
                    send(frame(0x71, new byte[]{1}), from);
                }
                case 0x6E -> send(frame(0x6E, new byte[]{1}), from);
                case 0x66, 0x67, 0x68 -> {
                    // The app repeats its one queued command in every batch until it clears it.
                    String name = command + ":" + arg;
                    long now = System.currentTimeMillis();
                    boolean fresh = !name.equals(lastCommand) || now - lastCommandAt > 1000;
                    lastCommand = name;
                    lastCommandAt = now;
                    if (fresh) command(command, arg, from);
                }
                case 0x69 -> command(command, arg, from);
                default -> {
                    // 0x65 status requests, 0x6B gimbal, 0x6D target: logged only.
                }
            }
        }

        synchronized void command(int command, int arg, SocketAddress from) {
            if (command == 0x67) {
                if (phase == Phase.LANDED) armed = arg == 0;
            } else if (command == 0x69) {
                if (arg == 2 || arg == 4) gpsMode = arg == 4;
            } else if (command == 0x66) {
                if (arg < 1 || arg > 3) return;
                send(frame(0x66, new byte[]{(byte) (arg << 4)}), from);
                timer.schedule(() -> send(frame(0x66, new byte[]{(byte) (arg << 4 | 1)}), from),
                        2, TimeUnit.SECONDS);
            } else switch (arg) {
                case 0x01 -> {
                    if (phase == Phase.LANDED) {
                        armed = true;
                        phase = Phase.TAKING_OFF;
                    }
                }
                case 0x02 -> {
                    if (phase != Phase.LANDED) phase = Phase.LANDING;
                }
                case 0x04 -> {
                    // Motors off: the drone drops where it is.
                    if (phase != Phase.LANDED) phase = Phase.FALLING;
                }
                case 0x08 -> {
                    if (phase != Phase.LANDED) phase = Phase.RETURNING;
                }
                case 0x20 -> headless = false;
                case 0x21 -> headless = true;
                case 0x24 -> {
                    if (phase == Phase.RETURNING) phase = Phase.FLYING;
                }
                default -> {
                }
            }
        }

        /** Moves the drone on by one tick and sends it a status frame. */
        void tick() {
            byte[] status;
            synchronized (this) {
                step(TICK_MS / 1000.0);
                status = frame(0x65, status());
            }
            SocketAddress to = peer;
            if (keySent && to != null) send(status, to);
        }

        /** Call while holding this. */
        void step(double dt) {
            double right = 0;
            double forward = 0;
            climb = 0;
            boolean air = phase != Phase.LANDED;
            double yawRate = 0;
            if (phase == Phase.TAKING_OFF) {
                climb = 1;
                if (alt >= 1.5) phase = Phase.FLYING;
            } else if (phase == Phase.FLYING) {
                right = stick(0) * 8;
                forward = -stick(1) * 8;
                climb = stick(2) * 2;
                yawRate = stick(3) * 60;
            } else if (phase == Phase.LANDING) {
                climb = -0.8;
            } else if (phase == Phase.FALLING) {
                climb = -5;
            } else if (phase == Phase.RETURNING) {
                double[] home = metresTo(homeLat, homeLon);
                double d = Math.hypot(home[0], home[1]);
                if (d < 1) {
                    phase = Phase.LANDING;
                } else {
                    double v = Math.min(5, d / dt);
                    double bearing = Math.atan2(home[1], home[0]);
                    double heading = Math.toRadians(yaw);
                    forward = v * Math.cos(bearing - heading);
                    right = v * Math.sin(bearing - heading);
                }
            }
            roll = air ? right / 8 * 25 : 0;
            pitch = air ? -forward / 8 * 25 : 0;
            yaw = ((yaw + yawRate * dt) % 360 + 360) % 360;
            double h = Math.toRadians(yaw);
            double north = forward * Math.cos(h) - right * Math.sin(h);
            double east = forward * Math.sin(h) + right * Math.cos(h);
            lat += north * dt / 111320;
            lon += east * dt / (111320 * Math.cos(Math.toRadians(lat)));
            speed = Math.hypot(north, east);
            alt += climb * dt;
            if (air && phase != Phase.TAKING_OFF && alt <= 0) {
                alt = 0;
                climb = 0;
                phase = Phase.LANDED;
                armed = false;
                SocketAddress to = peer;
                if (keySent && to != null) send(frame(0xA0, new byte[]{1}), to);
            }
            volts = Math.max(9.5, volts - dt * (air ? 0.1 / 30 : armed ? 0.1 / 120 : 0.1 / 600));
        }

        /** Stick i from -1 to 1. */
        double stick(int i) {
            return (sticks[i] - 128) / 128.0;
        }

        /** North and east metres from here to a point. */
        double[] metresTo(double toLat, double toLon) {
            return new double[]{(toLat - lat) * 111320,
                    (toLon - lon) * 111320 * Math.cos(Math.toRadians(lat))};
        }

        /** The 24 data bytes of a status frame; call while holding this. */
        byte[] status() {
            byte[] d = new byte[24];
            int p = (int) Math.round(pitch * 10);
            put16(d, 0, p >= 0 ? p : 65535 + p);
            int r = (int) Math.round(roll * 10);
            put16(d, 2, r <= 0 ? -r : 65535 - r);
            int y = (int) Math.round(yaw * 10) % 3600;
            put16(d, 4, y <= 1800 ? y : 65535 - (3600 - y));
            int mode = phase == Phase.RETURNING ? 4 : gpsMode ? 1 : 8;
            d[6] = (byte) (mode << 4 | flightStatus());
            double[] home = metresTo(homeLat, homeLon);
            put16(d, 7, (int) Math.min(65535, Math.hypot(home[0], home[1]) * 10));
            d[9] = (byte) Math.min(127, Math.round(speed * 10));
            put16(d, 10, (int) Math.round(alt * 10));
            d[12] = (byte) Math.max(-128, Math.min(127, Math.round(climb * 10)));
            d[13] = (byte) (12 | (volts < 10.5 ? 0x80 : 0) | (volts < 10.8 ? 0x40 : 0));
            d[14] = (byte) (1 | (armed ? 2 : 0));
            put32(d, 15, (int) Math.round(lat * 1e7));
            put32(d, 19, (int) Math.round(lon * 1e7));
            d[23] = (byte) Math.round(volts * 10);
            return d;
        }

        int flightStatus() {
            return switch (phase) {
                case LANDED -> armed ? 1 : 0;
                case TAKING_OFF -> 9;
                case FLYING -> 2;
                case LANDING, FALLING -> 7;
                case RETURNING -> 4;
            };
        }

        /** One GPS board update frame (see the top), answered at once. */
        void boardUpdate(byte[] d, int length, SocketAddress from) {
            byte[] reply = new byte[14];
            reply[0] = (byte) 0x99;
            switch (d[1] & 0xFF) {
                case 0xFB -> {
                    reply[1] = (byte) 251;
                    put16(reply, 4, BOARD_TYPE);
                    put32(reply, 6, boardVersion);
                    put32(reply, 10, boardVersion);
                    log("board query: type " + BOARD_TYPE + ", version " + boardVersion);
                }
                case 0xFC -> {
                    imageSize = get16(d, 4) | get16(d, 6) << 16;
                    blockSize = get16(d, 8);
                    image = new ByteArrayOutputStream();
                    reply[1] = (byte) 252;
                    log("board update: an image of " + imageSize + " bytes in blocks of " + blockSize);
                }
                case 0xFD -> {
                    if (image == null || length < blockSize + 8) return;
                    int index = get16(d, 4);
                    int sum = 0;
                    for (int i = 4; i < blockSize + 6; i++) sum += d[i];
                    boolean good = (byte) sum == d[blockSize + 6];
                    if (good && index * blockSize == image.size()) {
                        image.write(d, 6, Math.min(blockSize, imageSize - image.size()));
                    }
                    if (image.size() < imageSize) {
                        reply[1] = (byte) 253;
                        put16(reply, 4, image.size() / blockSize);
                        log("board block " + index + (good ? "" : ", bad sum"));
                    } else {
                        byte[] tail = image.toByteArray();
                        boardVersion = 0;
                        for (int i = 27; i >= 24; i--) {
                            boardVersion = boardVersion << 8 | ((tail[tail.length - 1 - i] - 1) & 0xFF);
                        }
                        image = null;
                        reply[1] = (byte) 254;
                        log("board update done: " + imageSize + " bytes, version " + boardVersion);
                    }
                }
                default -> {
                    log("udp unknown update frame " + hex(d, 0, Math.min(length, 8)));
                    return;
                }
            }
            send(reply, from);
        }

        byte[] keyReply() {
            byte[] d = new byte[16];
            put16(d, 0, BOARD_TYPE);
            put32(d, 4, boardVersion);
            System.arraycopy(key, 0, d, 8, 4);
            return d;
        }

        byte[] frame(int command, byte[] data) {
            byte[] f = new byte[7 + data.length];
            f[0] = 0x46;
            f[1] = 0x48;
            f[2] = 0x3E;
            f[3] = (byte) command;
            put16(f, 4, data.length);
            System.arraycopy(data, 0, f, 6, data.length);
            f[6 + data.length] = checksum(f, keySent);
            return f;
        }

        /** The checksum of a whole frame (its last byte left out), keyed or plain. */
        byte checksum(byte[] f, boolean keyed) {
            int k = keyed && f[3] != 0x64 ? key[0] + key[1] - key[2] - key[3] : 0;
            int sum = 0;
            for (int i = 3; i < f.length - 1; i++) sum ^= (f[i] & 0xFF) ^ k;
            return (byte) sum;
        }

        void send(byte[] frame, SocketAddress to) {
            try {
                socket.send(new DatagramPacket(frame, frame.length, to));
            } catch (IOException e) {
                if (running) log("udp send failed: " + e);
            }
        }
    }

    private static int get16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void put32(byte[] b, int at, int v) {
        put16(b, at, v);
        put16(b, at + 2, v >> 16);
    }

    private static String hex(byte[] b, int from, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + n; i++) {
            s.append(String.format(i > from ? " %02X" : "%02X", b[i]));
        }
        return s.toString();
    }

    // ------------------------------------------------------------------ control link (TCP)

    private final class Control {
        final ServerSocket server;
        final InetAddress bind;
        final List<Socket> clients = new CopyOnWriteArrayList<>();
        // The card and settings, guarded by this.
        int fileNumber;
        long recordingSince = -1;
        String apSsid = "STANDIN-DRONE";
        String apPwd = "12345678";
        String staSsid = "";
        String wifiMode = "0";
        String photoQuality = "2";
        boolean cardIn = true;
        String videoQuality = "0";

        Control(InetAddress bind, int port) throws IOException {
            this.bind = bind;
            server = listen(bind, port);
        }

        void accept() {
            acceptAll(server, "tcp", s -> {
                clients.add(s);
                serve(s);
            });
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            for (Socket s : clients) drop(s);
        }

        void drop(Socket s) {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }

        void serve(Socket s) {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                OutputStream out = s.getOutputStream();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isBlank()) continue;
                    Command cmd;
                    try {
                        cmd = command(Json.parse(line));
                    } catch (RuntimeException e) {
                        log("tcp bad line " + line.trim());
                        continue;
                    }
                    log("tcp " + line.trim());
                    keep(commands, cmd);
                    for (String reply : answer(cmd, s)) {
                        synchronized (out) {
                            out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                            out.flush();
                        }
                    }
                }
            } catch (IOException e) {
                if (running && clients.contains(s)) log("tcp client failed: " + e);
            } finally {
                drop(s);
            }
        }

        @SuppressWarnings("unchecked")
        Command command(Object json) {
            Map<String, Object> o = (Map<String, Object>) json;
            Object params = o.get("params");
            return new Command(String.valueOf(o.get("topic")), String.valueOf(o.get("op")),
                    params instanceof Map ? (Map<String, Object>) params : Map.of());
        }

        /** The lines that answer one command, in order. */
        synchronized List<String> answer(Command c, Socket from) throws IOException {
            List<String> out = new ArrayList<>();
            Map<String, Object> p = c.params();
            boolean put = "PUT".equals(c.op());
            switch (c.topic()) {
                case "APP_ACCESS" -> {
                    out.add(line(c.topic(), c.op(), 0));
                    out.add(line("SD_STATUS", "NOTIFY", 0, "online", cardIn ? "1" : "0"));
                }
                case "CTP_KEEP_ALIVE" -> out.add(line(c.topic(), c.op(), 0));
                case "VIDEO_CTRL" -> {
                    String path = null;
                    if (put && "1".equals(p.get("status")) && recordingSince < 0) {
                        recordingSince = System.currentTimeMillis();
                    } else if (put && "0".equals(p.get("status")) && recordingSince >= 0) {
                        path = saveClip();
                        recordingSince = -1;
                    }
                    out.add(line(c.topic(), c.op(), 0, "status", recordingSince >= 0 ? "1" : "0",
                            "path", path));
                }
                case "VIDEO_CYC_SAVEFILE" -> {
                    String path = recordingSince >= 0 ? saveClip() : null;
                    if (path != null) recordingSince = System.currentTimeMillis();
                    out.add(line(c.topic(), c.op(), 0, "status", path != null ? "1" : "0",
                            "path", path));
                }
                case "PHOTO_CTRL" -> {
                    if (!cardIn) {
                        out.add(line(c.topic(), c.op(), NO_CARD));
                        break;
                    }
                    File photo = newFile("photo", "IMG_%04d.JPG");
                    Files.write(photo.toPath(), live.picture(fileNumber));
                    out.add(line(c.topic(), c.op(), 0, "path", cardPath(photo)));
                }
                case "FORMAT" -> {
                    for (File f : http.files()) f.delete();
                    out.add(line(c.topic(), c.op(), 0));
                }
                case "TF_CAP" -> {
                    long used = 0;
                    for (File f : http.files()) used += f.length();
                    out.add(line(c.topic(), c.op(), 0, "left",
                            String.valueOf(CARD_MB - used / 1_000_000), "total",
                            String.valueOf(CARD_MB)));
                }
                case "MEDIA_FILES" -> {
                    String type = "1".equals(p.get("type")) ? "1" : "0";
                    out.add(line(c.topic(), c.op(), 0, "type", type, "path",
                            mediaListPath(Integer.parseInt(type))));
                }
                case "FILES_DELETE" -> {
                    for (Object path : paths(p)) {
                        boolean gone = new File(http.root(), String.valueOf(path)).delete();
                        out.add(line(c.topic(), c.op(), gone ? 0 : NO_FILE, "path", path));
                    }
                }
                case "MULTI_COVER_FIGURE", "THUMBNAILS" -> {
                    sendCovers(paths(p));
                    out.add(line(c.topic(), c.op(), 0, "status", "0"));
                }
                case "AP_SSID_INFO" -> {
                    if (put) {
                        if (p.get("ssid") instanceof String s && !s.isEmpty()) apSsid = s;
                        if (p.get("pwd") instanceof String s) apPwd = s;
                        // The device restarts its access point: the app's link drops.
                        if ("1".equals(p.get("reboot"))) {
                            timer.schedule(() -> drop(from), 500, TimeUnit.MILLISECONDS);
                        }
                    }
                    out.add(line(c.topic(), c.op(), 0, "ssid", apSsid, "pwd", apPwd));
                }
                case "STA_SSID_INFO" -> {
                    if (put && p.get("ssid") instanceof String s) staSsid = s;
                    out.add(line(c.topic(), c.op(), 0, "ssid", staSsid, "save", p.get("save")));
                }
                case "WIFI_MODE" -> {
                    if (put && p.get("mode") instanceof String s) wifiMode = s;
                    out.add(line(c.topic(), c.op(), 0, "mode", wifiMode));
                }
                case "PHOTO_QUALITY" -> {
                    if (put && p.get("quality") instanceof String s) photoQuality = s;
                    out.add(line(c.topic(), c.op(), 0, "quality", photoQuality));
                }
                case "VIDEO_QUALITY" -> {
                    if (put && p.get("quality") instanceof String s) videoQuality = s;
                    out.add(line(c.topic(), c.op(), 0, "quality", videoQuality));
                }
                case "OPEN_RT_STREAM", "OPEN_PULL_RT_STREAM" -> out.add(line(c.topic(), c.op(), 0,
                        "format", "0", "w", String.valueOf(Live.WIDTH), "h", String.valueOf(Live.HEIGHT),
                        "fps", String.valueOf(Live.FPS), "rate", "8000"));
                case "CLOSE_RT_STREAM", "CLOSE_PULL_RT_STREAM" -> out.add(line(c.topic(), c.op(), 0,
                        "status", "1"));
                case "RT_TALK_CTL" -> out.add(line(c.topic(), c.op(), 0, "status",
                        "1".equals(p.get("status")) ? "1" : "0"));
                default -> out.add(line(c.topic(), c.op(), NOT_SERVED));
            }
            return out;
        }

        /**
         * Puts the clip recorded since recordingSince on the card (an MP4 of its length, about
         * 1.5 MB a second), with the camera's picture beside it as its cover; returns its card path.
         */
        String saveClip() throws IOException {
            long millis = Math.max(1000, System.currentTimeMillis() - recordingSince);
            File clip = newFile("video", "VID_%04d.MP4");
            writeClip(clip, millis, millis * 1500);
            Files.write(new File(clip.getParent(), clip.getName().replace(".MP4", ".JPG")).toPath(),
                    live.picture(fileNumber));
            return cardPath(clip);
        }

        /** The next free name of the form in the folder (a number the card has taken is passed over). */
        File newFile(String folder, String name) {
            File f;
            do {
                f = new File(http.root(), "DCIM/front/" + folder + "/" + String.format(name, ++fileNumber));
            } while (f.exists());
            f.getParentFile().mkdirs();
            return f;
        }

        String cardPath(File f) {
            return "/" + http.root().toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        }

        /** The path param: one path or a list of them. */
        Collection<?> paths(Map<String, Object> p) {
            Object paths = p.get("path");
            return paths instanceof Collection ? (Collection<?>) paths
                    : paths == null ? List.of() : List.of(paths);
        }

        /**
         * Listens once on the thumbnail port; the app's connection gets a frame packet (type 2)
         * for each video: a u16 length, JSON {path, w, h}, then the cover JPEG beside the video.
         */
        void sendCovers(Collection<?> videos) {
            ServerSocket thumbs;
            try {
                thumbs = new ServerSocket();
                thumbs.setReuseAddress(true);
                thumbs.bind(new InetSocketAddress(bind, THUMB_PORT));
            } catch (IOException e) {
                log("thumbnail port: " + e);
                return;
            }
            thread("standin-thumbs", () -> {
                try (ServerSocket ss = thumbs; Socket s = ss.accept(); OutputStream out = s.getOutputStream()) {
                    int seq = 0;
                    for (Object path : videos) {
                        File cover = new File(http.root(), String.valueOf(path).replaceFirst("\\.[^.]*$", ".JPG"));
                        byte[] jpeg = Files.readAllBytes(cover.toPath());
                        BufferedImage image = ImageIO.read(cover);
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("path", path);
                        m.put("w", image.getWidth());
                        m.put("h", image.getHeight());
                        byte[] meta = Json.write(m).getBytes(StandardCharsets.UTF_8);
                        out.write(java.nio.ByteBuffer.allocate(22 + meta.length + jpeg.length).put((byte) 2)
                                .put((byte) 0).putShort((short) 0).putInt(2 + meta.length + jpeg.length)
                                .putLong(0).putInt(seq++).putShort((short) meta.length).put(meta).put(jpeg)
                                .array());
                    }
                } catch (IOException e) {
                    log("thumbnails: " + e);
                }
            });
        }

        /** One line to the app: topic, op, errno and the name/value pairs that are not null. */
        String line(String topic, String op, int errno, Object... pairs) {
            Map<String, Object> params = new LinkedHashMap<>();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) params.put((String) pairs[i], pairs[i + 1]);
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("topic", topic);
            o.put("op", op);
            o.put("errno", errno);
            o.put("params", params);
            return Json.write(o);
        }
    }

    // ------------------------------------------------------------------ live stream (TCP)

    /** Frames sent on the live stream so far. */
    public int liveFrames() {
        return live.sent;
    }

    private final class Live {
        static final int PORT = 2229;
        static final int WIDTH = 640;
        static final int HEIGHT = 360;
        static final int FPS = 15;
        final ServerSocket server;
        volatile int sent;

        Live(InetAddress bind) throws IOException {
            server = listen(bind, PORT);
        }

        void accept() {
            acceptAll(server, "live", this::stream);
        }

        /** Waits for the app's hello, then sends frames until the socket closes. */
        void stream(Socket s) {
            try (s) {
                java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                byte[] header = new byte[20];
                in.readFully(header);
                in.readFully(new byte[java.nio.ByteBuffer.wrap(header, 4, 4).getInt()]);
                OutputStream out = s.getOutputStream();
                for (int seq = 0; running; seq++) {
                    byte[] jpeg = picture(seq);
                    out.write(java.nio.ByteBuffer.allocate(20 + jpeg.length).put((byte) 2).put((byte) 0)
                            .putShort((short) 0).putInt(jpeg.length).putLong(System.nanoTime() / 1000)
                            .putInt(seq).put(jpeg).array());
                    out.flush();
                    sent++;
                    Thread.sleep(1000 / FPS);
                }
            } catch (IOException | InterruptedException e) {
                log("live client gone: " + e);
            }
        }

        /** The camera's picture: sky and ground split by the drone's horizon, and its state. */
        byte[] picture(int seq) throws IOException {
            double pitch;
            double roll;
            String state;
            synchronized (flight) {
                pitch = flight.pitch;
                roll = flight.roll;
                state = String.format("%s  alt %.1f m  #%d", flight.phase, flight.alt, seq);
            }
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(WIDTH, HEIGHT,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0x87CEEB));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.rotate(Math.toRadians(-roll), WIDTH / 2.0, HEIGHT / 2.0);
            g.setColor(new java.awt.Color(0x6B8E23));
            g.fillRect(-WIDTH, HEIGHT / 2 + (int) (pitch * 4), WIDTH * 3, HEIGHT * 2);
            g.setTransform(new java.awt.geom.AffineTransform());
            g.setColor(java.awt.Color.WHITE);
            g.drawString(state, 10, HEIGHT - 10);
            g.dispose();
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", jpeg);
            return jpeg.toByteArray();
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ firmware (FTP), card (HTTP)

    /** The firmware upload's FTP side (see the top). */
    private final class Ftp {
        static final int PORT = 2121;
        final ServerSocket server;
        final InetAddress bind;

        Ftp(InetAddress bind) throws IOException {
            this.bind = bind;
            server = listen(bind, PORT);
        }

        void accept() {
            acceptAll(server, "ftp", this::session);
        }

        void session(Socket s) {
            try (s; ServerSocket data = new ServerSocket(0, 1, bind)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                reply(out, "220 stand-in");
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String verb = line.split(" ")[0].toUpperCase(Locale.ROOT);
                    log("ftp " + (verb.equals("PASS") ? "PASS ..." : line));
                    switch (verb) {
                        case "USER" -> reply(out, "331 password");
                        case "PASS" -> reply(out, "230 logged in");
                        case "EPSV" -> reply(out, "229 passive (|||" + data.getLocalPort() + "|)");
                        case "PASV" -> {
                            byte[] a = bind.getAddress();
                            int p = data.getLocalPort();
                            reply(out, "227 passive (" + (a[0] & 0xFF) + "," + (a[1] & 0xFF) + "," + (a[2] & 0xFF)
                                    + "," + (a[3] & 0xFF) + "," + (p >> 8) + "," + (p & 0xFF) + ")");
                        }
                        case "STOR" -> {
                            String name = line.substring(5);
                            reply(out, "150 send");
                            byte[] body;
                            try (Socket d = data.accept()) {
                                body = d.getInputStream().readAllBytes();
                            }
                            Files.write(new File(http.root(), name).toPath(), body);
                            String text = new String(body, StandardCharsets.ISO_8859_1);
                            if (name.endsWith(".bfu") && text.indexOf('@') > text.indexOf(' ')) {
                                http.firmwareVersion = text.substring(text.indexOf(' ') + 1, text.indexOf('@'));
                            }
                            log("ftp stored " + name + ", " + body.length + " bytes; Wi-Fi module firmware "
                                    + http.firmwareVersion);
                            reply(out, "226 stored");
                        }
                        case "QUIT" -> {
                            reply(out, "221 bye");
                            return;
                        }
                        default -> reply(out, "200 ok");
                    }
                }
            } catch (IOException e) {
                log("ftp session ended: " + e);
            }
        }

        void reply(OutputStream out, String line) throws IOException {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * Stand-in device's HTTP side (the real device serves it on port 8080): the files of its card,
     * taken from a folder given to it, their thumbnails, the media lists and dev_desc.txt. Runs on
     * the JDK's com.sun.net.httpserver.
     *
     * GET /<path>                     the card file at that path below the folder, as it is
     * GET /thumb/<path>               a JPEG thumbnail: an image file scaled to THUMB_WIDTH, or for a
     *                                 video the JPEG beside it with the same base name; 404 otherwise
     * GET /DCIM/front/media_list.json  the front camera's list (files outside DCIM/rear/)
     * GET /DCIM/rear/media_list.json   the rear camera's list (files under DCIM/rear/); both at
     *                                 the paths DroneStandIn.mediaListPath gives in its MEDIA_FILES
     *     {"files":[{"path":"/DCIM/front/IMG_0001.JPG","name":"IMG_0001.JPG","video":false,
     *                "size":1234,"time":"20240131154501","thumb":"/thumb/DCIM/front/IMG_0001.JPG"}, ...]}
     *     time is the file's last change (yyyyMMddHHmmss, this machine's zone); a video also has
     *     "duration", its length in whole seconds from its MP4 movie header (0 without one); a JPEG
     *     beside a video with its base name is taken as the video's cover and left out of the list.
     * GET /mnt/spiflash/res/dev_desc.txt    the device description text
     * Every answered request's path is kept (requests()), so a test can tell what the app fetched.
     */
    public static final class DeviceHttpServer {
        public static final String MEDIA_LIST = "DCIM/front/media_list.json";
        public static final String MEDIA_LIST_REAR = "DCIM/rear/media_list.json";
        public static final String DEV_DESC = "mnt/spiflash/res/dev_desc.txt";
        public static final int THUMB_WIDTH = 160;
        /** The app's fixed port for the device's HTTP side. */
        static final int PORT = 8080;
        private static final String[] VIDEO_EXTENSIONS = {".mov", ".mp4", ".avi"};

        private final File root;
        private final List<String> requests = new CopyOnWriteArrayList<>();
        /** The Wi-Fi module's firmware version, until an upload brings another. */
        volatile String firmwareVersion = "63.13.V82275T20.HFGPS";
        private HttpServer server;

        /** Serves the files below root (the device's card). */
        public DeviceHttpServer(File root) {
            this.root = root;
        }

        /** Starts listening on host:port (port 0 picks a free one); returns the port. */
        public synchronized int start(String host, int port) throws IOException {
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "DeviceHttpServer");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server.getAddress().getPort();
        }

        public synchronized void stop() {
            if (server != null) {
                server.stop(0);
                server = null;
            }
        }

        /** The folder served as the card. */
        public File root() {
            return root;
        }

        public String deviceDesc() {
            return "{\"product\":\"stand-in\",\"product_type\":\"AC5401\",\"firmware_version\":\""
                    + firmwareVersion + "\",\"camera\":\"front\",\"card\":\"1\"}";
        }

        /** Paths (without the leading "/") of the requests answered so far, in order. */
        public List<String> requests() {
            return new ArrayList<>(requests);
        }

        private void handle(HttpExchange exchange) throws IOException {
            String path = URI.create(exchange.getRequestURI().getRawPath()).getPath().replaceFirst("^/+", "");
            try {
                byte[] body = "GET".equals(exchange.getRequestMethod()) ? answer(path) : null;
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    requests.add(path);
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            } finally {
                exchange.close();
            }
        }

        private byte[] answer(String path) throws IOException {
            if (path.equals(DEV_DESC)) {
                return deviceDesc().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(MEDIA_LIST) || path.equals(MEDIA_LIST_REAR)) {
                return mediaList(path.equals(MEDIA_LIST_REAR)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("thumb/")) {
                return thumbnail(file(path.substring("thumb/".length())));
            }
            File file = file(path);
            return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }

        /** The file at a card path, or null for one that leaves the folder. */
        private File file(String path) throws IOException {
            File file = new File(root, path).getCanonicalFile();
            return file.getPath().startsWith(root.getCanonicalPath()) ? file : null;
        }

        /** The card's files, in path order; covers and media lists left out. */
        List<File> files() {
            List<File> files = new ArrayList<>();
            collect(root, files);
            files.removeIf(f -> f.getName().endsWith("media_list.json") || coverOf(f) != null);
            return files;
        }

        private String mediaList(boolean rear) {
            List<File> files = files();
            SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            StringBuilder json = new StringBuilder("{\"files\":[");
            String rootPath = root.getAbsolutePath();
            for (File f : files) {
                String path = f.getAbsolutePath().substring(rootPath.length() + 1).replace(File.separatorChar, '/');
                if (path.startsWith("DCIM/rear/") != rear) {
                    continue;
                }
                if (json.charAt(json.length() - 1) == '}') {
                    json.append(',');
                }
                json.append("{\"path\":\"/").append(escape(path))
                        .append("\",\"name\":\"").append(escape(f.getName()))
                        .append("\",\"video\":").append(isVideo(f))
                        .append(",\"size\":").append(f.length())
                        .append(",\"time\":\"").append(time.format(new Date(f.lastModified())))
                        .append("\",\"thumb\":\"/thumb/").append(escape(path)).append('"');
                if (isVideo(f)) {
                    json.append(",\"duration\":").append(seconds(f));
                }
                json.append('}');
            }
            return json.append("]}").toString();
        }

        /**
         * A clip's length in whole seconds, from the movie header (mvhd) in its top-level moov
         * box; 0 for a file with none.
         */
        static long seconds(File f) {
            try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                long at = 0;
                long end = in.length();
                while (at + 8 <= end) {
                    in.seek(at);
                    long size = in.readInt() & 0xffffffffL;
                    byte[] type = new byte[4];
                    in.readFully(type);
                    String box = new String(type, StandardCharsets.US_ASCII);
                    if (box.equals("moov")) {         // the boxes inside it, for mvhd
                        end = at + size;
                        at += 8;
                    } else if (box.equals("mvhd")) {
                        int version = in.readInt() >>> 24;
                        in.skipBytes(version == 1 ? 16 : 8);
                        long scale = in.readInt() & 0xffffffffL;
                        long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                        return scale == 0 ? 0 : duration / scale;
                    } else if (size < 8) {
                        return 0;
                    } else {
                        at += size;
                    }
                }
            } catch (IOException e) {
                return 0;
            }
            return 0;
        }

        private static void collect(File dir, List<File> out) {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            java.util.Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    collect(child, out);
                } else {
                    out.add(child);
                }
            }
        }

        /** The video whose cover this JPEG is, or null. */
        private static File coverOf(File f) {
            String name = f.getName();
            if (!name.toLowerCase(Locale.US).endsWith(".jpg")) {
                return null;
            }
            String base = name.substring(0, name.length() - 4);
            for (String ext : VIDEO_EXTENSIONS) {
                for (String e : new String[]{ext, ext.toUpperCase(Locale.US)}) {
                    File video = new File(f.getParentFile(), base + e);
                    if (video.isFile()) {
                        return video;
                    }
                }
            }
            return null;
        }

        static boolean isVideo(File f) {
            String name = f.getName().toLowerCase(Locale.US);
            for (String ext : VIDEO_EXTENSIONS) {
                if (name.endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }

        private static byte[] thumbnail(File file) throws IOException {
            if (file == null || !file.isFile()) {
                return null;
            }
            if (isVideo(file)) {
                String name = file.getName();
                String base = name.substring(0, name.lastIndexOf('.'));
                for (String ext : new String[]{".JPG", ".jpg"}) {
                    File cover = new File(file.getParentFile(), base + ext);
                    if (cover.isFile()) {
                        return Files.readAllBytes(cover.toPath());
                    }
                }
                return null;
            }
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                return null;
            }
            int height = Math.max(1, image.getHeight() * THUMB_WIDTH / image.getWidth());
            BufferedImage thumb = new BufferedImage(THUMB_WIDTH, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.drawImage(image, 0, 0, THUMB_WIDTH, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            return out.toByteArray();
        }

        private static String escape(String s) {
            return s.replace("\\", "\\\\").replace("\"", "\\\"");
        }
    }

    // ------------------------------------------------------------------ JSON

    /** Just enough JSON for the control link: objects, arrays, strings, numbers, literals. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) throw j.error();
            return v;
        }

        static String write(Object v) {
            if (v instanceof Map<?, ?> m) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(String.valueOf(e.getKey()))).append(':')
                            .append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof Collection<?> c) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : c) b.append(b.length() > 1 ? "," : "").append(write(o));
                return b.append(']').toString();
            }
            if (v instanceof String str) {
                StringBuilder b = new StringBuilder("\"");
                for (char ch : str.toCharArray()) {
                    if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                    else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                    else b.append(ch);
                }
                return b.append('"').toString();
            }
            return String.valueOf(v);
        }

        private Object value() {
            space();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (!next('}')) {
                    do {
                        space();
                        String name = string();
                        if (!next(':')) throw error();
                        m.put(name, value());
                    } while (next(','));
                    if (!next('}')) throw error();
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (!next(']')) {
                    do {
                        l.add(value());
                    } while (next(','));
                    if (!next(']')) throw error();
                }
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    try {
                        return Double.valueOf(word);
                    } catch (NumberFormatException e) {
                        throw error();
                    }
            }
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw error();
            StringBuilder b = new StringBuilder();
            for (i++; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') {
                    i++;
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(++i);
                switch (e) {
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    default -> b.append(e);
                }
            }
            throw error();
        }

        private boolean next(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i + ": " + s);
        }
    }
}
