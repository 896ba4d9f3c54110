/*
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
 *     time is the file's last change (yyyyMMddHHmmss, this machine's zone); a JPEG beside a video
 *     with its base name is taken as the video's cover and left out of the list.
 * GET /mnt/spiflash/res/dev_desc.txt    the device description text (setDeviceDesc)
 * Every answered request's path is kept (requests()), so a test can tell what the app fetched.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class DeviceHttpServer {
    public static final String MEDIA_LIST = "DCIM/front/media_list.json";
    public static final String MEDIA_LIST_REAR = "DCIM/rear/media_list.json";
    public static final String DEV_DESC = "mnt/spiflash/res/dev_desc.txt";
    public static final int THUMB_WIDTH = 160;
    private static final String[] VIDEO_EXTENSIONS = {".mov", ".mp4", ".avi"};

    private final File root;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String deviceDesc = "{\"product\":\"stand-in\",\"camera\":\"front\",\"card\":\"1\"}";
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
        return deviceDesc;
    }

    public void setDeviceDesc(String text) {
        deviceDesc = text;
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
            return deviceDesc.getBytes(StandardCharsets.UTF_8);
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

    private String mediaList(boolean rear) {
        List<File> files = new ArrayList<>();
        collect(root, files);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        StringBuilder json = new StringBuilder("{\"files\":[");
        String rootPath = root.getAbsolutePath();
        for (File f : files) {
            String path = f.getAbsolutePath().substring(rootPath.length() + 1).replace(File.separatorChar, '/');
            if (path.startsWith("DCIM/rear/") != rear || path.endsWith("media_list.json") || coverOf(f) != null) {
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
                    .append("\",\"thumb\":\"/thumb/").append(escape(path)).append("\"}");
        }
        return json.append("]}").toString();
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

    private static boolean isVideo(File f) {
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
