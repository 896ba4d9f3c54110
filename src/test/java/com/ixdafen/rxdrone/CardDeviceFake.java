package com.ixdafen.rxdrone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.DeviceHttpServer;

/**
 * The device's control link for the gallery tests, until stubs/drone's DroneStandIn serves the
 * card from a folder: JSON lines on a free loopback port (the wire format of DeviceClient), with
 * the card in a folder that a DeviceHttpServer serves. APP_ACCESS is followed by SD_STATUS
 * online; MEDIA_FILES names the list; FILES_DELETE and FORMAT change the folder;
 * MULTI_COVER_FIGURE and THUMBNAILS send, on the thumbnail port (the app's fixed 2226), the
 * JPEG beside each video (same base name) as one frame packet each.
 */
final class CardDeviceFake {
    private final File card;
    private final ServerSocket server;

    CardDeviceFake(File card) throws Exception {
        this.card = card;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "CardDeviceFake");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() throws Exception {
        server.close();
    }

    private void serve() {
        try (Socket s = server.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject cmd = new JSONObject(line);
                String topic = cmd.getString("topic");
                JSONObject params = cmd.getJSONObject("params");
                StringBuilder reply = new StringBuilder();
                switch (topic) {
                    case "APP_ACCESS":
                        reply.append(line(topic, new JSONObject())).append(line("SD_STATUS", new JSONObject().put("online", "1")));
                        break;
                    case "MEDIA_FILES":
                        reply.append(line(topic, new JSONObject().put("path", "/" + DeviceHttpServer.MEDIA_LIST)));
                        break;
                    case "FILES_DELETE":
                        JSONArray paths = params.getJSONArray("path");
                        for (int i = 0; i < paths.length(); i++) {
                            new File(card, paths.getString(i)).delete();
                            reply.append(line(topic, new JSONObject().put("path", paths.getString(i))));
                        }
                        break;
                    case "MULTI_COVER_FIGURE":
                    case "THUMBNAILS":
                        JSONArray videos = params.optJSONArray("path");
                        serveThumbnails(videos != null ? videos : new JSONArray().put(params.getString("path")));
                        reply.append(line(topic, new JSONObject().put("status", "0")));
                        break;
                    case "FORMAT":
                        deleteAll(card);
                        reply.append(line(topic, new JSONObject()));
                        break;
                    default:
                        reply.append(line(topic, new JSONObject()));
                }
                out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
            // the link ends with the test
        }
    }

    /** Listens on the thumbnail port; the app's connection gets one packet a video, then the end. */
    private void serveThumbnails(JSONArray videos) throws Exception {
        ServerSocket thumbs = new ServerSocket(2226, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (ServerSocket ss = thumbs; Socket s = ss.accept(); OutputStream out = s.getOutputStream()) {
                for (int i = 0; i < videos.length(); i++) {
                    String path = videos.getString(i);
                    byte[] jpeg = Files.readAllBytes(new File(card, path.replaceFirst("\\.[^.]*$", ".JPG")).toPath());
                    byte[] meta = new JSONObject().put("path", path).put("w", 64).put("h", 48).toString().getBytes(StandardCharsets.UTF_8);
                    ByteBuffer packet = ByteBuffer.allocate(20 + 2 + meta.length + jpeg.length);
                    packet.put((byte) 2).put((byte) 0).putShort((short) 0).putInt(2 + meta.length + jpeg.length)
                            .putLong(0).putInt(i).putShort((short) meta.length).put(meta).put(jpeg);
                    out.write(packet.array());
                }
            } catch (Exception e) {
                // the transfer ends with the socket
            }
        }, "CardDeviceFake-thumbs");
        t.setDaemon(true);
        t.start();
    }

    private static String line(String topic, JSONObject params) throws Exception {
        return new JSONObject().put("topic", topic).put("op", "NOTIFY").put("errno", 0).put("params", params) + "\n";
    }

    private static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                deleteAll(f);
            } else {
                f.delete();
            }
        }
    }
}
