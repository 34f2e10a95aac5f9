/*
 * Part of the stand-in for the IM back end (not reachable here): the file side of a second IM client
 * without the app's SDK (FrameClient's user, e.g. the agent): uploads pictures and fetches media over HTTP, and
 * uploads (in chunks, resuming where the server stopped) and downloads (by offset) large files over the
 * large-file socket, with the frames of FileServer.
 */
package server.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.filetransmit.realtransmit.pb.FileProtocol;
import com.cyroza.im.filetransmit.realtransmit.pb.FileUpload;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FileClient implements Closeable {
    private final long uid;
    private final String token;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private int traceId;

    /** Connects to the large-file socket as uid, with the IM token the gateway issued. */
    public FileClient(long uid, String token) throws IOException {
        this.uid = uid;
        this.token = token;
        socket = new Socket(ImServer.address(), FileServer.PORT);
        socket.setSoTimeout(10_000);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** A media file (picture, voice) as the load-file server hands it out: GET /v1/img/<attachUrl>. */
    public static byte[] media(String attachUrl) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + ImServer.HOST + ImMedia.DOWNLOAD + attachUrl).openConnection();
        if (c.getResponseCode() != 200) {
            throw new IOException("HTTP " + c.getResponseCode() + " for " + attachUrl);
        }
        try (InputStream body = c.getInputStream()) {
            return readAll(body);
        }
    }

    /**
     * Uploads a picture to the media server as the app's SDK does (multipart, signed with appId, uid and
     * time); returns the answer's data: imgSmallName (the attach url), width, height, uploadTime.
     */
    public static JSONObject uploadPicture(long uid, int appId, String fileName, byte[] content) throws IOException {
        String boundary = "----stand-in-" + System.nanoTime();
        long now = System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"uid", String.valueOf(uid)}, {"currentTime", String.valueOf(now)},
                {"appId", String.valueOf(appId)}, {"key", ImServer.md5("" + appId + uid + now)}, {"traceId", "1"}};
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + ImServer.HOST + ImMedia.UPLOAD
                + "ImageUploadServlet.do").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        JSONObject answer;
        try (InputStream in = c.getInputStream()) {
            answer = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        if (answer.getIntValue("code") != 0) {
            throw new IOException("upload refused: " + answer);
        }
        return answer.getJSONObject("data");
    }

    /** Uploads the bytes under their MD5 (from where the server stopped, in chunks); returns the hash. */
    public String upload(String fileName, byte[] content) throws IOException {
        String hash = md5(content);
        FileProtocol answer = request(FileServer.UPLOAD_QUERY, FileUpload.UploadQuery.newBuilder().setUid(uid).setToken(token)
                .setHashValue(hash).setFileName(fileName).setFileSize(content.length).setExtra("").build());
        long uploaded = FileUpload.UploadQueryResult.parseFrom(answer.body).getUploaded();
        while (uploaded < content.length) {
            int n = (int) Math.min(FileServer.CHUNK, content.length - uploaded);
            answer = request(FileServer.UPLOAD_FILE, FileUpload.UploadFile.newBuilder().setUid(uid).setToken(token)
                    .setHashValue(hash).setContentLength(n)
                    .setContent(ByteString.copyFrom(content, (int) uploaded, n)).setExtra("").build());
            uploaded = FileUpload.UploadFileResult.parseFrom(answer.body).getUploaded();
        }
        return hash;
    }

    /** Downloads the file with this hash, chunk by chunk by offset. */
    public byte[] download(String hash) throws IOException {
        FileProtocol answer = request(FileServer.DOWNLOAD_QUERY, FileUpload.DownloadQuery.newBuilder().setUid(uid)
                .setToken(token).setHashValue(hash).setExtra("").build());
        long size = FileUpload.DownloadQueryResult.parseFrom(answer.body).getFileSize();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        while (file.size() < size) {
            answer = request(FileServer.DOWNLOAD_FILE, FileUpload.DownloadFile.newBuilder().setUid(uid).setToken(token)
                    .setHashValue(hash).setOffset(file.size()).setLimit(FileServer.CHUNK).setExtra("").build());
            FileUpload.DownloadFileResult chunk = FileUpload.DownloadFileResult.parseFrom(answer.body);
            if (chunk.getContentLength() == 0) {
                throw new IOException("no progress at " + file.size());
            }
            chunk.getContent().writeTo(file);
        }
        return file.toByteArray();
    }

    /** Sends a request and reads its answer; an IOException when the server refuses it. */
    private FileProtocol request(int command, MessageLite body) throws IOException {
        FileProtocol p = new FileProtocol();
        p.command = (short) command;
        p.uid = uid;
        p.traceId = ++traceId;
        p.time = System.currentTimeMillis();
        p.body = body.toByteArray();
        FileServer.write(out, p);
        FileProtocol answer = FileServer.read(in);
        if (answer.traceId != p.traceId || answer.command != command + 1 || answer.result != FileServer.RESULT_OK) {
            throw new IOException("request " + command + " refused: " + answer);
        }
        return answer;
    }

    static String md5(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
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

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
