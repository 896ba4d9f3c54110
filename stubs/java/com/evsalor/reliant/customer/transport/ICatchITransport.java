/* Stand-in for the camera SDK's transport (the link to a camera over Wi-Fi): one TCP connection
 * to the camera's address and port, carrying the request/reply protocol that
 * com.evsalor.pancam.customer.ICatchPancamSession documents: card files, camera properties and
 * events. */
package com.evsalor.reliant.customer.transport;

import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchEvent;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ICatchITransport {
    private static final int TIMEOUT_MS = 5000;

    private final String host;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    /**
     * @param host the camera's address, from the app's connection settings
     * @param port the camera's TCP port
     */
    public ICatchITransport(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Opens the connection; does nothing when it is already open. */
    public synchronized void connect() throws IchTransportException {
        if (socket != null) {
            return;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            s.setTcpNoDelay(true);
            in = new BufferedInputStream(s.getInputStream());
            out = s.getOutputStream();
            socket = s;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            throw new IchTransportException("connect " + host + ":" + port + ": " + e.getMessage());
        }
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            in = null;
            out = null;
        }
    }

    /** Sends one request line and returns the payload of the OK reply. */
    public byte[] request(String command) throws IchTransportException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        request(command, payload);
        return payload.toByteArray();
    }

    /**
     * Sends one request line and copies the payload of the OK reply into sink. An ERR reply throws
     * IchTransportException carrying its code and leaves the connection open; an I/O or protocol
     * failure closes the connection.
     *
     * @return the payload length
     */
    public long request(String command, OutputStream sink) throws IchTransportException {
        return exchange(command, null, 0, sink);
    }

    /**
     * As request, with bodyLength bytes of body sent right after the request line (PUT). A body
     * shorter than bodyLength is a failure and closes the connection.
     */
    private synchronized long exchange(String command, InputStream body, long bodyLength, OutputStream sink)
            throws IchTransportException {
        if (socket == null) {
            throw new IchTransportException("not connected");
        }
        String status;
        try {
            out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            byte[] chunk = new byte[64 * 1024];
            for (long left = bodyLength; left > 0; ) {
                int n = body.read(chunk, 0, (int) Math.min(chunk.length, left));
                if (n < 0) {
                    throw new IOException("body ended " + left + " bytes early");
                }
                out.write(chunk, 0, n);
                left -= n;
            }
            out.flush();
            status = readLine();
            if (status.startsWith("OK ")) {
                long length = Long.parseLong(status.substring(3).trim());
                for (long left = length; left > 0; ) {
                    int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
                    if (n < 0) {
                        throw new IOException("connection closed in a payload");
                    }
                    sink.write(chunk, 0, n);
                    left -= n;
                }
                return length;
            }
            if (!status.startsWith("ERR ")) {
                throw new IOException("unexpected reply: " + status);
            }
        } catch (IOException | NumberFormatException e) {
            close();
            throw new IchTransportException(command + ": " + e);
        }
        String[] parts = status.split(" ", 3);
        int code;
        try {
            code = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            code = -1;
        }
        throw new IchTransportException(code, parts.length > 2 ? parts[2] : status);
    }

    /** The payload of the OK reply as UTF-8 text without surrounding white space. */
    private String text(String command) throws IchTransportException {
        return new String(request(command), StandardCharsets.UTF_8).trim();
    }

    /** The payload of the OK reply as one decimal number. */
    private int number(String command) throws IchTransportException {
        String text = text(command);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IchTransportException(command + ": not a number: " + text);
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    /** The files on the camera's card (LIST); malformed lines are skipped. */
    public List<ICatchFile> listFiles() throws IchTransportException {
        List<ICatchFile> files = new ArrayList<>();
        for (String line : new String(request("LIST"), StandardCharsets.UTF_8).split("\n")) {
            ICatchFile file = parseFile(line.split("\t", 5), 0);
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    /** The file that fields from..from+4 describe in the LIST line form, null when malformed. */
    private static ICatchFile parseFile(String[] f, int from) {
        if (f.length < from + 5) {
            return null;
        }
        try {
            return new ICatchFile(Integer.parseInt(f[from]), f[from + 4], Long.parseLong(f[from + 1]),
                    f[from + 3], Integer.parseInt(f[from + 2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Copies a card file to localPath (GET); on failure the partial file is deleted. */
    public boolean downloadFile(ICatchFile file, String localPath) {
        File target = new File(localPath);
        try (OutputStream os = new FileOutputStream(target)) {
            request("GET " + file.getFilePath(), os);
            return true;
        } catch (IOException | IchTransportException e) {
            target.delete();
            return false;
        }
    }

    /** The camera's JPEG thumbnail of a card file (THUMB). */
    public byte[] getThumbnail(ICatchFile file) throws IchTransportException {
        return request("THUMB " + file.getFilePath());
    }

    /** Deletes a card file (DELETE); false when the camera refuses or cannot be reached. */
    public boolean deleteFile(ICatchFile file) {
        try {
            request("DELETE " + file.getFilePath());
            return true;
        } catch (IchTransportException e) {
            return false;
        }
    }

    /** Current value of a camera property (PROP GET). */
    public int getProperty(int code) throws IchTransportException {
        return number("PROP GET " + code);
    }

    /** Sets a camera property (PROP SET); the camera answers ERR when it refuses the value. */
    public void setProperty(int code, int value) throws IchTransportException {
        request("PROP SET " + code + " " + value);
    }

    /** The values the camera accepts for a property (PROP VALUES), in its order; may be empty. */
    public List<Integer> getSupportedValues(int code) throws IchTransportException {
        String command = "PROP VALUES " + code;
        List<Integer> values = new ArrayList<>();
        for (String line : text(command).split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                values.add(Integer.parseInt(line.trim()));
            } catch (NumberFormatException e) {
                throw new IchTransportException(command + ": not a number: " + line);
            }
        }
        return values;
    }

    /** Whether a card is in the camera (CARD). */
    public boolean isCardPresent() throws IchTransportException {
        return number("CARD") != 0;
    }

    /** The camera's version text (VERSION): the version, a space, then build details. */
    public String getFirmwareVersion() throws IchTransportException {
        return text("VERSION");
    }

    /** Copies a local file to cardPath on the camera's card (PUT). */
    public void uploadFile(String localPath, String cardPath) throws IchTransportException {
        File file = new File(localPath);
        try (InputStream body = new FileInputStream(file)) {
            exchange("PUT " + file.length() + " " + cardPath, body, file.length(), new ByteArrayOutputStream());
        } catch (IOException e) {
            throw new IchTransportException("PUT " + localPath + ": " + e.getMessage());
        }
    }

    /** Erases the camera's card (FORMAT). */
    public void formatCard() throws IchTransportException {
        request("FORMAT");
    }

    /** The preview stream the camera offers, as its URL (STREAM). */
    public String getStreamUrl() throws IchTransportException {
        return text("STREAM");
    }

    /** Sets the camera's preview mode, 1 to 4 (MODE). */
    public void setPreviewMode(int mode) throws IchTransportException {
        request("MODE " + mode);
    }

    /** Whether the camera records a video, a time-lapse video or time-lapse stills (STATE). */
    public boolean[] getCameraState() throws IchTransportException {
        String[] f = text("STATE").split(" ");
        boolean[] state = new boolean[3];
        for (int i = 0; i < state.length && i < f.length; i++) {
            state[i] = "1".equals(f[i]);
        }
        return state;
    }

    /** Starts or stops recording a video to the card (RECORD); ERR when the camera refuses. */
    public void setRecording(boolean on) throws IchTransportException {
        request("RECORD " + (on ? 1 : 0));
    }

    /** How many more photos the card holds (FREE). */
    public int getFreePhotoCount() throws IchTransportException {
        return number("FREE");
    }

    /** The oldest event the camera queued, removing it from the queue (EVENT); null when none is. */
    public ICatchEvent pollEvent() throws IchTransportException {
        String text = text("EVENT");
        if (text.isEmpty()) {
            return null;
        }
        String[] f = text.split("\t", 7);
        try {
            return new ICatchEvent(Integer.parseInt(f[0]), f.length > 1 ? Integer.parseInt(f[1]) : 0,
                    parseFile(f, 2));
        } catch (NumberFormatException e) {
            throw new IchTransportException("EVENT: malformed: " + text);
        }
    }
}
