/*
 * Part of the stand-in for the IM back end (not reachable here): its media file server over HTTP, as the
 * client's HttpUtil.toUpLoadAttach and downloadMain use it. Upload: POST /im-upload/<Kind>UploadServlet.do,
 * multipart/form-data with the text parts uid, currentTime, appId, key = md5(appId + uid + currentTime),
 * traceId and the file part "file"; the answer {"code","message","data"} names the stored file (an image is
 * kept as sent, with a "_Middle" and a "_Small" copy scaled down; its "imgSmallName" is the message's
 * attach url). Download: GET /v1/img/<name>. Files live under the build directory (store()).
 */
package server.im;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

class ImMedia implements HttpHandler {
    static final String UPLOAD = "/im-upload/";
    static final String DOWNLOAD = "/v1/img/";
    /** The client's thumbnail box (FillImageMsgUtils): short side 480, long side 720. */
    private static final int SMALL_SHORT = 480;
    private static final int SMALL_LONG = 720;
    private static final int MIDDLE_SHORT = 720;
    private static final int MIDDLE_LONG = 1080;

    private final ImServer im;

    ImMedia(ImServer im) {
        this.im = im;
    }

    /** Where the stand-in keeps what clients upload: <build dir>/im-files (ssl.dir's parent, else ./target). */
    static File store() {
        String ssl = System.getProperty("ssl.dir");
        File build = ssl != null ? new File(ssl).getAbsoluteFile().getParentFile()
                : new File(System.getProperty("user.dir"), "target");
        return new File(build, "im-files");
    }

    static File mediaDir() {
        return new File(store(), "media");
    }

    /** No media files any more. */
    static void clear() {
        File[] files = mediaDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(DOWNLOAD) && "GET".equals(ex.getRequestMethod())) {
                File f = new File(mediaDir(), new File(path.substring(DOWNLOAD.length())).getName());
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else if (path.startsWith(UPLOAD) && "POST".equals(ex.getRequestMethod())) {
                upload(ex, path.substring(UPLOAD.length()));
            } else {
                send(ex, 404, "text/plain", ("not served: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, "服务器内部错误: " + e, "");
        }
    }

    private void upload(HttpExchange ex, String servlet) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            json(ex, 1, "不是文件上传", "");
            return;
        }
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        parseMultipart(readAll(ex.getRequestBody()), type.substring(b + "boundary=".length()).trim(), parts, fileNames);
        String uid = text(parts.get("uid"));
        String appId = text(parts.get("appId"));
        String time = text(parts.get("currentTime"));
        long id;
        try {
            id = Long.parseLong(uid);
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (im.token(id) == null || !ImServer.md5(appId + uid + time).equals(text(parts.get("key")))) {
            json(ex, 2, "签名错误", "");
            return;
        }
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            json(ex, 3, "没有文件", "");
            return;
        }
        String original = fileNames.get("file");
        int dot = original == null ? -1 : original.lastIndexOf('.');
        String ext = dot < 0 ? "" : original.substring(dot);
        String base = UUID.randomUUID().toString().replace("-", "");
        File dir = mediaDir();
        dir.mkdirs();
        Map<String, Object> data = new LinkedHashMap<>();
        switch (servlet) {
            case "ImageUploadServlet.do": {
                Files.write(new File(dir, base + ext).toPath(), file);
                BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(file));
                BufferedImage small = image == null ? null : scaled(image, SMALL_SHORT, SMALL_LONG);
                copyOrScaled(file, image == null ? null : scaled(image, MIDDLE_SHORT, MIDDLE_LONG), ext,
                        new File(dir, base + "_Middle" + ext));
                copyOrScaled(file, small, ext, new File(dir, base + "_Small" + ext));
                data.put("imgSmallName", base + "_Small" + ext);
                data.put("width", small == null ? 0 : small.getWidth());
                data.put("height", small == null ? 0 : small.getHeight());
                break;
            }
            case "VoiceUploadServlet.do":
                Files.write(new File(dir, base + ext).toPath(), file);
                data.put("voiceName", base + ext);
                break;
            default:
                json(ex, 4, "不支持的上传: " + servlet, "");
                return;
        }
        data.put("uploadTime", System.currentTimeMillis());
        json(ex, 0, "成功", data);
    }

    /** The image scaled down to fit the box (short, long side), or the image itself when it fits. */
    private static BufferedImage scaled(BufferedImage image, int maxShort, int maxLong) {
        int w = image.getWidth();
        int h = image.getHeight();
        double scale = Math.min(1.0, Math.min((double) maxShort / Math.min(w, h), (double) maxLong / Math.max(w, h)));
        if (scale >= 1.0) {
            return image;
        }
        int sw = Math.max(1, (int) Math.round(w * scale));
        int sh = Math.max(1, (int) Math.round(h * scale));
        BufferedImage out = new BufferedImage(sw, sh, image.getColorModel().hasAlpha()
                ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, sw, sh, null);
        g.dispose();
        return out;
    }

    /** Writes the scaled image in the upload's format, or the uploaded bytes when that cannot be done. */
    private static void copyOrScaled(byte[] file, BufferedImage image, String ext, File to) throws IOException {
        String format = ext.isEmpty() ? "" : ext.substring(1).toLowerCase();
        if (format.equals("jpeg")) {
            format = "jpg";
        }
        if (image != null && !format.equals("gif") && ImageIO.write(image, format, to)) {
            return;
        }
        Files.write(to.toPath(), file);
    }

    /** Splits a multipart/form-data body into its parts (name -> bytes) and the file names given. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + marker.length());
        return end < 0 ? null : headers.substring(i + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8).trim();
    }

    private static void json(HttpExchange ex, int code, String message, Object data) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
