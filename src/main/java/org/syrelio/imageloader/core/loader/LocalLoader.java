/*
 * Produces a bitmap for a local file URI. Still images go straight to BitmapFactory. AVI files are
 * scanned by hand for a duration and an embedded JPEG thumbnail. MOV files go through
 * MediaMetadataRetriever, with a platform video thumbnail as fallback. Both video paths write the
 * duration they find into the request's UriInfo, which callers read after loading.
 */
package org.syrelio.imageloader.core.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.syrelio.imageloader.core.LoadingInfo;
import org.syrelio.imageloader.core.model.UriInfo;
import org.syrelio.imageloader.util.FileUtil;
import org.syrelio.imageloader.util.Llog;

public final class LocalLoader implements ILoader<Bitmap, LoadingInfo> {
    private String tag = LocalLoader.class.getSimpleName();

    /**
     * Created on demand and released and nulled after each use, so every MOV request builds a new
     * retriever. That makes one instance unsafe for concurrent MOV loads.
     */
    private MediaMetadataRetriever mediaMetadataRetriever = null;

    /**
     * Folds up to 8 bytes into a long. reverse reads little-endian, so {0x10,0,0,0} gives 16,
     * while forward order gives 0x10000000.
     */
    private static long getLong(final byte[] buf, final boolean reverse) {
        long value = 0;
        if (buf == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (buf.length > 8) {
            throw new IllegalArgumentException("byte array size > 8 !");
        }
        if (reverse) {
            for (int i = buf.length - 1; i >= 0; i--) {
                value = value << 8 | buf[i] & 0xFF;
            }
        } else {
            int j = buf.length;
            for (int i = 0; i < j; i++) {
                value = value << 8 | buf[i] & 0xFF;
            }
        }
        return value;
    }

    // Reads the AVI header for the duration and the embedded JPEG thumbnail of the "00dc" chunk.
    private Bitmap retrieveAviThumb(UriInfo uriInfo, final String inPath) {
        InputStream inPathFile;

        byte[] headerBuffer = new byte[1024];
        // 300 KB, the same as maxhdrlBufSize, so the arraycopy guard keeps writes in bounds.
        byte[] hdrlBuffer = new byte[300 * 1024];
        byte[] scaleByte = new byte[4];
        byte[] rateByte = new byte[4];
        byte[] widthByte = new byte[4];
        byte[] heightByte = new byte[4];
        byte[] coverFcc = new byte[4];

        try {
            inPathFile = new FileInputStream(inPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            inPathFile = null;
        }

        // A missing file yields a null bitmap rather than an exception.
        if (inPathFile == null) {
            return null;
        }
        int hdrlOffset = -1;
        int retHeaderBufferLen = 0;
        int bufferSize = 0;
        long thumbNailsSize = 0;
        Bitmap originBitmap = null;
        while (true) {
            try {
                retHeaderBufferLen = inPathFile.read(headerBuffer);
                if (retHeaderBufferLen == -1) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            int maxhdrlBufSize = 307200;
            // A chunk is copied only if it fits. bufferSize still grows, so overflowing data is
            // dropped but counted.
            if (bufferSize + retHeaderBufferLen <= maxhdrlBufSize) {
                System.arraycopy(headerBuffer, 0, hdrlBuffer, bufferSize, retHeaderBufferLen);
            }

            bufferSize += retHeaderBufferLen;
            // Parsing happens only below 306176 bytes. Past that, the loop just keeps reading to
            // end of file.
            if (bufferSize < maxhdrlBufSize - 1024) {
                // Wait until at least 30 KB is buffered before reading header fields.
                if (bufferSize < 30 * 1024) {
                    continue;
                }

                // A nonzero thumbNailsSize marks the header as parsed, so this block runs at most
                // once.
                if (thumbNailsSize == 0) {
                    // Four little-endian 4-byte fields are read from fixed offsets in the buffered
                    // header.
                    System.arraycopy(hdrlBuffer, 32, scaleByte, 0, 4);
                    System.arraycopy(hdrlBuffer, 48, rateByte, 0, 4);
                    System.arraycopy(hdrlBuffer, 64, widthByte, 0, 4);
                    System.arraycopy(hdrlBuffer, 68, heightByte, 0, 4);
                    long rate = getLong(rateByte, true);
                    long scale = getLong(scaleByte, true);
                    long w = getLong(widthByte, true);
                    long h = getLong(heightByte, true);

                    if (scale > 0) {
                        // Example: rate 40000 and scale 1000 give 1000000/1000 = 1000, then
                        // 40000/1000 = 40. A zero scale skips this to avoid dividing by zero.
                        int duration = (int) (long) Math.floor(rate / (1000L * 1000L / (float) scale));
                        uriInfo.setDuration(duration);
                    }

                    // Scans for the ASCII bytes "00dc". hdrlOffset then points just past the
                    // marker, at a 4-byte little-endian size.
                    for (int i = 3; i < maxhdrlBufSize; i++) {
                        if (hdrlBuffer[i - 3] == '0' && hdrlBuffer[i - 2] == '0' && hdrlBuffer[i - 1] == 'd' &&
                                hdrlBuffer[i] == 'c') {
                            hdrlOffset = i + 1;
                            break;
                        }
                    }

                    if (-1 != hdrlOffset) {
                        System.arraycopy(hdrlBuffer, hdrlOffset, coverFcc, 0, 4);
                        thumbNailsSize = getLong(coverFcc, true);
                    }

                    // A missing marker, a zero size or non-positive dimensions end the search with
                    // a null bitmap.
                    if (thumbNailsSize == 0 || w <= 0 || h <= 0) {
                        Llog.e(tag, "thumbnail size:" + thumbNailsSize + ", w:" + w + ", h:" + h + ",\ninPath:" + inPath);
                        break;
                    }
                }

                if (thumbNailsSize <= 0) {
                    continue;
                }
                // Keep reading until the buffer covers the thumbnail plus 1024 bytes of slack.
                if (bufferSize < hdrlOffset + thumbNailsSize + 1024) {
                    continue;
                }
                byte[] jpgBuffer = new byte[(int) thumbNailsSize];
                // The JPEG bytes start 4 bytes after hdrlOffset, past the size field, and must lie
                // wholly inside the buffer.
                if (hdrlOffset + 4 + thumbNailsSize <= 307200) {
                    System.arraycopy(hdrlBuffer, hdrlOffset + 4, jpgBuffer, 0, (int) thumbNailsSize);
                    InputStream byteArrayInputStream = new ByteArrayInputStream(jpgBuffer);
                    // decodeStream returns null for bytes it cannot decode, and that null is
                    // returned.
                    originBitmap = BitmapFactory.decodeStream(byteArrayInputStream);

                    try {
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    Llog.e(tag, "thumbnail data is not enough.");
                    break;
                }
            } else {
                continue;
            }
        }

        // Reached on every exit from the loop, so the file is always closed here.
        try {
            inPathFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return originBitmap;
    }

    private Bitmap retrieveMovThumb(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private Bitmap retrieveVideoFrameFromVideo(UriInfo uriInfo, String inUri) throws IOException {
        Bitmap b = null;
        if (mediaMetadataRetriever == null) {
            mediaMetadataRetriever = new MediaMetadataRetriever();
        }

        try {
            mediaMetadataRetriever.setDataSource(inUri);
            // The time is in microseconds, so this asks for the frame nearest the very start.
            b = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (b == null) {
            // If the retriever gives no frame, fall back to the platform's MINI_KIND thumbnail.
            b = retrieveMovThumb(inUri);
        }

        try {
            String metaData = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in milliseconds and is stored as whole seconds: "125400" becomes
            // 125.
            if (!TextUtils.isEmpty(metaData) && TextUtils.isDigitsOnly(metaData)) {
                int duration = Integer.parseInt(metaData);
                duration /= 1000;
                uriInfo.setDuration(duration);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Runs even when parsing fails, so the retriever's native resources are always freed.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
                mediaMetadataRetriever = null;
            }
        }

        return b;
    }

    @Override
    public Bitmap loadImage(LoadingInfo loadingInfo) throws IOException {
        Uri uri = Uri.parse(loadingInfo.uriInfo.getUrl());
        Bitmap bitmap = null;
        String path = uri.getPath();

        if (!TextUtils.isEmpty(path) && FileUtil.isVideoFile(path)) {
            if (FileUtil.isAviFile(path)) {
                return retrieveAviThumb(loadingInfo.uriInfo, path);
            } else if (FileUtil.isMovFile(path)) {
                return retrieveVideoFrameFromVideo(loadingInfo.uriInfo, path);
            }

            // Videos that are neither AVI nor MOV are logged and then fall through to the plain
            // image decode below.
            Llog.e(tag, "Not support yet: " + path);
        }

        // A null path produces a null bitmap, not an error.
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path, loadingInfo.displayOption.getBitmapOptions());
        }
        return bitmap;
    }
}
