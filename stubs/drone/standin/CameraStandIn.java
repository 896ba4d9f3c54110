/*
 * Stand-in for the Wi-Fi camera the app's camera flight screen drives through the camera SDK, run
 * as a plain program on this machine (or started by the tests) so the app reaches it on loopback.
 * Nothing of a real camera is rebuilt: it answers the SDK stand-in's wire format (documented at
 * the top of stubs/java/com/evsalor/pancam/customer/ICatchPancamSession.java) from a plain state:
 * a card with files, a table of properties, a preview stream of made-up pictures, a recording.
 *
 * The preview: START runs a stream of the size asked for (whole 16-pixel blocks), FRAME gives its
 * next picture once per 1/fps seconds (waiting for it), each picture one H.264 access unit
 * (SPS, PPS and an IDR slice of uncompressed macroblocks) showing a moving colour gradient.
 * STREAM offers 320x240 at 10 fps.
 * Properties: 55076 stabilisation (0, 1), 20485 white balance (1..5), 55075 exposure value (0..4),
 * 20496 sensitivity offset (-2..2), 54789 record quality (0..2), 20483 video size (1..3), 20502
 * digital zoom (tenths: 10, 20, 40, 60) and 55280, whose values are the preview modes (42 video,
 * 43 time-lapse, 3 still). Reading 55218 takes a photo onto the card and answers 1 (saved), 0 (no
 * card, or the card is full) or 2 (refused: a video is being recorded). A value the camera does not
 * list is refused (ERR 5); an unknown property is ERR 4.
 * Card: capacity for 999 photos; a new photo or video is named after the time and queued as
 * event 1 (a file added) with the file.
 * Firmware: VERSION answers "1.0.0 20240101" until a firmware image (sphost.BRN, its version between
 * the first space and the "@") is put on the card; then event 97 (update done) is queued and
 * VERSION answers the image's version.
 *
 * Run: java stubs/drone/standin/CameraStandIn.java [--bind ADDR] [--port PORT]
 *      (defaults: the loopback address, 15740). It logs one line per request.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class CameraStandIn {

    public static final int DEFAULT_PORT = 15740;
    public static final int CARD_CAPACITY = 999;

    /** A file on the card: 1 photo, 2 video. */
    public record CardFile(int type, String path, byte[] data, int durationMs, String date) {
        String line() {
            return type + "\t" + data.length + "\t" + durationMs + "\t" + date + "\t" + path;
        }
    }

    private final ServerSocket server;
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile PrintStream log = System.out;

    // The camera's state, guarded by this.
    private final Map<String, CardFile> card = new LinkedHashMap<>();
    private final Map<Integer, Integer> properties = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> values = new LinkedHashMap<>();
    private final Deque<String> events = new ArrayDeque<>();
    private boolean cardPresent = true;
    /** The firmware version, until an uploaded image ("<name> <version>@...", .BRN) brings another. */
    private String version = "1.0.0";
    private boolean recording;
    private long recordStart;
    private int previewMode = 2;
    private Stream stream;
    private int frames;

    private CameraStandIn(ServerSocket server) {
        this.server = server;
        property(55076, 0, 0, 1);
        property(20485, 1, 1, 2, 3, 4, 5);
        property(55075, 2, 0, 1, 2, 3, 4);
        property(20496, 0, -2, -1, 0, 1, 2);
        property(54789, 1, 0, 1, 2);
        property(20483, 2, 1, 2, 3);
        property(20502, 10, 10, 20, 40, 60);
        property(55280, 42, 42, 43, 3);
        property(55218, 1, 0, 1, 2);
        addFile(1, "/DCIM/100MEDIA/IMG_0001.JPG", jpeg(640, 360, 0), 0);
        addFile(2, "/DCIM/100MEDIA/VID_0002.MP4", new H264(320, 240).picture(0), 5000);
        Thread accept = new Thread(this::accept, "CameraStandIn");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the camera on the address and port (0: any free port). */
    public static CameraStandIn start(String bind, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(bind), port));
        return new CameraStandIn(server);
    }

    public int port() {
        return server.getLocalPort();
    }

    public String address() {
        return server.getInetAddress().getHostAddress();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : links) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Where the request lines go; null logs nothing. */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    /** The request lines received so far (a PUT's body left out). */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized boolean isStreaming() {
        return stream != null;
    }

    /** Pictures handed out by FRAME since the camera started. */
    public synchronized int frameCount() {
        return frames;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int previewMode() {
        return previewMode;
    }

    public synchronized int property(int code) {
        return properties.get(code);
    }

    /** The card's files, oldest first. */
    public synchronized List<CardFile> files() {
        return new ArrayList<>(card.values());
    }

    public static void main(String[] args) throws Exception {
        String bind = InetAddress.getLoopbackAddress().getHostAddress();
        int port = DEFAULT_PORT;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--bind" -> bind = args[i + 1];
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        CameraStandIn camera = start(bind, port);
        camera.log("camera stand-in on " + bind + ":" + camera.port());
        Runtime.getRuntime().addShutdownHook(new Thread(camera::stop));
        Thread.currentThread().join();
    }

    private void log(String line) {
        PrintStream out = log;
        if (out != null) {
            out.println(line);
        }
    }

    private void property(int code, int current, int... accepted) {
        properties.put(code, current);
        List<Integer> list = new ArrayList<>();
        for (int v : accepted) {
            list.add(v);
        }
        values.put(code, list);
    }

    // ------------------------------------------------------------------ the link

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                links.add(s);
                Thread t = new Thread(() -> serve(s), "CameraStandIn link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (String line = readLine(in); line != null; line = readLine(in)) {
                requests.add(line);
                log("camera: " + line);
                try {
                    byte[] payload = line.equals("FRAME") ? nextFrame() : answer(line, in);
                    out.write(("OK " + payload.length + "\n").getBytes(StandardCharsets.UTF_8));
                    out.write(payload);
                } catch (Refused e) {
                    out.write(("ERR " + e.code + " " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
            }
        } catch (IOException ignored) {
            // the link closed
        } finally {
            links.remove(s);
        }
    }

    /** FRAME: waits for the stream's next picture rather than answering ERR 1. */
    private byte[] nextFrame() throws Refused, IOException {
        while (true) {
            try {
                return answer("FRAME", null);
            } catch (Refused e) {
                if (e.code != 1) {
                    throw e;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** An ERR reply. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static byte[] text(Object text) {
        return String.valueOf(text).getBytes(StandardCharsets.UTF_8);
    }

    private synchronized byte[] answer(String line, InputStream in) throws Refused, IOException {
        String[] w = line.split(" ");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        switch (w[0]) {
            case "HELLO", "MODE" -> {
                if (w[0].equals("MODE")) {
                    previewMode = Integer.parseInt(w[1]);
                }
                return new byte[0];
            }
            case "START" -> {
                if (!w[1].equals("H264")) {
                    throw new Refused(3, "only H264 streams");
                }
                stream = new Stream(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                return text(stream.format());
            }
            case "STOP" -> {
                if (stream == null) {
                    throw new Refused(2, "no stream runs");
                }
                stream = null;
                return new byte[0];
            }
            case "FRAME" -> {
                if (stream == null) {
                    throw new Refused(2, "no stream runs");
                }
                byte[] picture = stream.next();
                if (picture == null) {
                    throw new Refused(1, "no frame yet");
                }
                frames++;
                return picture;
            }
            case "STREAM" -> {
                return text("rtsp://camera/H264?W=320&H=240&BR=500000&FPS=10");
            }
            case "STATE" -> {
                return text((recording ? 1 : 0) + " 0 0");
            }
            case "RECORD" -> {
                return record(w[1].equals("1"));
            }
            case "FREE" -> {
                return text(cardPresent ? CARD_CAPACITY - card.size() : 0);
            }
            case "CARD" -> {
                return text(cardPresent ? 1 : 0);
            }
            case "VERSION" -> {
                return text(version + " 20240101");
            }
            case "LIST" -> {
                StringBuilder list = new StringBuilder();
                for (CardFile f : card.values()) {
                    list.append(f.line()).append('\n');
                }
                return text(list);
            }
            case "GET", "THUMB", "DELETE" -> {
                CardFile f = card.get(rest);
                if (f == null) {
                    throw new Refused(9, "no file " + rest);
                }
                if (w[0].equals("DELETE")) {
                    card.remove(rest);
                    return new byte[0];
                }
                return w[0].equals("GET") ? f.data() : jpeg(160, 90, rest.hashCode());
            }
            case "PUT" -> {
                int size = Integer.parseInt(w[1]);
                String path = line.substring(line.indexOf(' ', 4) + 1);
                byte[] body = in.readNBytes(size);
                card.put(path, new CardFile(path.toUpperCase().endsWith(".MP4") ? 2 : 1, path, body, 0, now()));
                String text = new String(body, StandardCharsets.ISO_8859_1);
                if (path.toUpperCase().endsWith(".BRN") && text.indexOf('@') > text.indexOf(' ')) {
                    // A firmware image: the camera updates from it and reports the end (event 97).
                    version = text.substring(text.indexOf(' ') + 1, text.indexOf('@'));
                    events.add("97\t0");
                    log("firmware " + path + " received, " + size + " bytes: now version " + version);
                }
                return new byte[0];
            }
            case "FORMAT" -> {
                card.clear();
                return new byte[0];
            }
            case "PROP" -> {
                return prop(w);
            }
            case "EVENT" -> {
                String e = events.poll();
                return text(e == null ? "" : e);
            }
            default -> throw new Refused(10, "unknown request " + w[0]);
        }
    }

    private byte[] prop(String[] w) throws Refused {
        int code = Integer.parseInt(w[2]);
        if (code == 55218 && w[1].equals("GET")) {
            return text(takePhoto());
        }
        if (!properties.containsKey(code)) {
            throw new Refused(4, "unknown property " + code);
        }
        switch (w[1]) {
            case "GET" -> {
                return text(properties.get(code));
            }
            case "VALUES" -> {
                StringBuilder list = new StringBuilder();
                for (int v : values.get(code)) {
                    list.append(v).append('\n');
                }
                return text(list);
            }
            case "SET" -> {
                int value = Integer.parseInt(w[3]);
                if (!values.get(code).contains(value)) {
                    throw new Refused(5, "value " + value + " not accepted for " + code);
                }
                properties.put(code, value);
                return new byte[0];
            }
            default -> throw new Refused(10, "unknown PROP request " + w[1]);
        }
    }

    /** 1 saved, 0 no card or no room, 2 refused while recording. */
    private int takePhoto() {
        if (recording) {
            return 2;
        }
        if (!cardPresent || card.size() >= CARD_CAPACITY) {
            return 0;
        }
        addFile(1, "/DCIM/100MEDIA/IMG_" + stamp() + ".JPG", jpeg(640, 360, card.size()), 0);
        return 1;
    }

    private byte[] record(boolean on) throws Refused {
        if (on) {
            if (recording) {
                throw new Refused(7, "already recording");
            }
            if (!cardPresent || card.size() >= CARD_CAPACITY) {
                throw new Refused(6, "no card or no room");
            }
            recording = true;
            recordStart = System.currentTimeMillis();
        } else {
            if (!recording) {
                throw new Refused(8, "not recording");
            }
            recording = false;
            int duration = (int) (System.currentTimeMillis() - recordStart);
            addFile(2, "/DCIM/100MEDIA/VID_" + stamp() + ".MP4", new H264(320, 240).picture(card.size()), duration);
        }
        return new byte[0];
    }

    private void addFile(int type, String path, byte[] data, int durationMs) {
        CardFile f = new CardFile(type, path, data, durationMs, now());
        card.put(path, f);
        events.add("1\t1\t" + f.line());
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date());
    }

    private String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + card.size();
    }

    /** A JPEG of the gradient, shifted by phase. */
    private static byte[] jpeg(int width, int height, int phase) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int x = 0; x < width; x++) {
            g.setColor(new Color(Color.HSBtoRGB(((x + phase * 7) % width) / (float) width, 0.6f, 0.9f)));
            g.drawLine(x, 0, x, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ the preview stream

    /** The running stream: its size and pace. */
    private static final class Stream {
        final H264 encoder;
        final int fps;
        final long started = System.nanoTime();
        int sent;

        Stream(int width, int height, int fps) {
            encoder = new H264(Math.max(16, width / 16 * 16), Math.max(16, height / 16 * 16));
            this.fps = Math.max(1, fps);
        }

        /** The next picture once its time has come, else null. */
        byte[] next() {
            long due = started + sent * 1_000_000_000L / fps;
            if (System.nanoTime() < due) {
                return null;
            }
            return encoder.picture(sent++);
        }

        /** The format as ICatchVideoFormat.toString writes it. */
        String format() {
            return "{\"streamNo\":0,\"streamType\":1,\"mineType\":\"video/avc\",\"codec\":41,\"videoW\":"
                    + encoder.width + ",\"videoH\":" + encoder.height + ",\"bitrate\":0,\"frameRate\":" + fps
                    + ",\"durationUs\":0,\"maxInputSize\":" + encoder.size() + "}";
        }
    }

    /**
     * An H.264 (baseline) writer of uncompressed pictures: each picture is an SPS, a PPS and one
     * IDR slice whose macroblocks are all I_PCM, the samples written as they are.
     */
    static final class H264 {
        final int width;
        final int height;

        H264(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** Bytes of one picture, about 384 per macroblock. */
        int size() {
            return width * height * 3 / 2 + 64;
        }

        /** Picture n: a gradient moving with n. */
        byte[] picture(int n) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(size());
            Bits sps = new Bits();
            sps.u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                    .ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing();
            nal(out, 0x67, sps.bytes());
            Bits pps = new Bits();
            pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0)
                    .u(1, 0).u(1, 0).u(1, 0).trailing();
            nal(out, 0x68, pps.bytes());
            Bits slice = new Bits();
            slice.ue(0).ue(7).ue(0).u(4, 0).ue(n & 1).u(1, 0).u(1, 0).se(0);
            for (int my = 0; my < height / 16; my++) {
                for (int mx = 0; mx < width / 16; mx++) {
                    slice.ue(25).align();
                    for (int y = 0; y < 16; y++) {
                        for (int x = 0; x < 16; x++) {
                            slice.u(8, 16 + ((mx * 16 + x + n * 4) % width) * 219 / width);
                        }
                    }
                    for (int c = 0; c < 128; c++) {
                        slice.u(8, c < 64 ? 16 + my * 224 / Math.max(1, height / 16) : 128);
                    }
                }
            }
            slice.trailing();
            nal(out, 0x65, slice.bytes());
            return out.toByteArray();
        }

        /** A start code, the NAL header and the payload with emulation prevention bytes. */
        private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
            out.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
            int zeros = 0;
            for (byte b : rbsp) {
                if (zeros >= 2 && (b & 0xFF) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
        }
    }

    /** A bit writer for H.264 syntax elements. */
    static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        /** Unsigned Exp-Golomb. */
        Bits ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            return u(len, v);
        }

        /** Signed Exp-Golomb. */
        Bits se(int value) {
            return ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        Bits align() {
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }

        Bits trailing() {
            u(1, 1);
            return align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
