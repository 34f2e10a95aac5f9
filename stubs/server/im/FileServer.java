/*
 * Part of the stand-in for the IM back end (not reachable here): its large-file server, the socket the
 * address lookup names as largeFileUrl (on the address im.example resolves to, PORT). It speaks the frames
 * of the client's MessageFileEncoder/MessageFileDecoder (FileProtocol) with FileUpload bodies: a file is
 * known by its hash (the MD5 of its bytes); an upload query answers how many bytes are already held, so an
 * interrupted upload resumes there; chunks are appended in order; when all bytes are in and their MD5 is
 * the hash the file is complete and can be downloaded by offset and limit (at most CHUNK bytes a reply).
 * Every request carries the user's IM token. Files live under ImMedia.store()/large.
 */
package server.im;

import com.cyroza.im.filetransmit.realtransmit.pb.FileProtocol;
import com.cyroza.im.filetransmit.realtransmit.pb.FileUpload;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileServer {
    public static final int PORT = 9101;
    /** The most a download reply carries (the client copies it into a 30 KB buffer). */
    static final int CHUNK = 30 * 1024;
    /** frame bytes besides the body: start, length, 93 header bytes, end */
    static final int EMPTY_FRAME = 98;

    static final int UPLOAD_QUERY = 4096;
    static final int UPLOAD_FILE = 4098;
    static final int DOWNLOAD_QUERY = 4100;
    static final int DOWNLOAD_FILE = 4102;

    static final int RESULT_OK = 0;
    static final int RESULT_BAD_TOKEN = -2;
    static final int RESULT_FAILED = -1;

    private final ImServer im;
    private final ServerSocket server;
    /** hash -> name and size the uploader announced */
    private final Map<String, String[]> announced = new ConcurrentHashMap<>();

    FileServer(ImServer im) throws IOException {
        this.im = im;
        this.server = new ServerSocket(PORT, 50, ImServer.address());
        Thread accept = new Thread(this::accept, "im-file-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    static File dir() {
        return new File(ImMedia.store(), "large");
    }

    /** No files any more. */
    void reset() {
        announced.clear();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                Thread t = new Thread(() -> serve(socket), "im-file-stand-in-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                System.out.println("[im-file] accept: " + e);
            }
        }
    }

    /** One connection: requests are answered in order. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                FileProtocol request = read(in);
                write(out, handle(request));
            }
        } catch (IOException e) {
            // the client closed the connection or broke the frame layout
        }
    }

    private FileProtocol handle(FileProtocol f) throws IOException {
        switch (f.command) {
            case UPLOAD_QUERY: {
                FileUpload.UploadQuery q = FileUpload.UploadQuery.parseFrom(f.body);
                FileUpload.UploadQueryResult.Builder r = FileUpload.UploadQueryResult.newBuilder()
                        .setUid(q.getUid()).setHashValue(q.getHashValue()).setExtra(q.getExtra());
                if (!allowed(q.getUid(), q.getToken()) || !validHash(q.getHashValue())) {
                    return reply(f, q.getUid(), RESULT_BAD_TOKEN, r.build());
                }
                announced.put(q.getHashValue(), new String[]{q.getFileName(), String.valueOf(q.getFileSize())});
                File done = new File(dir(), q.getHashValue());
                File part = new File(dir(), q.getHashValue() + ".part");
                return reply(f, q.getUid(), RESULT_OK, r.setUploaded(done.isFile() ? done.length() : part.length()).build());
            }
            case UPLOAD_FILE: {
                FileUpload.UploadFile q = FileUpload.UploadFile.parseFrom(f.body);
                FileUpload.UploadFileResult.Builder r = FileUpload.UploadFileResult.newBuilder()
                        .setUid(q.getUid()).setHashValue(q.getHashValue()).setExtra(q.getExtra());
                String[] file = announced.get(q.getHashValue());
                if (!allowed(q.getUid(), q.getToken()) || file == null
                        || q.getContentLength() != q.getContent().size()) {
                    return reply(f, q.getUid(), RESULT_FAILED, r.build());
                }
                return upload(f, q, r, Long.parseLong(file[1]));
            }
            case DOWNLOAD_QUERY: {
                FileUpload.DownloadQuery q = FileUpload.DownloadQuery.parseFrom(f.body);
                FileUpload.DownloadQueryResult.Builder r = FileUpload.DownloadQueryResult.newBuilder()
                        .setUid(q.getUid()).setHashValue(q.getHashValue()).setExtra(q.getExtra());
                File done = validHash(q.getHashValue()) ? new File(dir(), q.getHashValue()) : null;
                if (!allowed(q.getUid(), q.getToken()) || done == null || !done.isFile()) {
                    return reply(f, q.getUid(), RESULT_FAILED, r.build());
                }
                String[] file = announced.get(q.getHashValue());
                return reply(f, q.getUid(), RESULT_OK, r.setFileName(file == null ? q.getHashValue() : file[0])
                        .setFileSize(done.length()).build());
            }
            case DOWNLOAD_FILE: {
                FileUpload.DownloadFile q = FileUpload.DownloadFile.parseFrom(f.body);
                FileUpload.DownloadFileResult.Builder r = FileUpload.DownloadFileResult.newBuilder()
                        .setUid(q.getUid()).setHashValue(q.getHashValue()).setExtra(q.getExtra());
                File done = validHash(q.getHashValue()) ? new File(dir(), q.getHashValue()) : null;
                if (!allowed(q.getUid(), q.getToken()) || done == null || !done.isFile()
                        || q.getOffset() < 0 || q.getOffset() > done.length() || q.getLimit() <= 0) {
                    return reply(f, q.getUid(), RESULT_FAILED, r.build());
                }
                byte[] content = new byte[(int) Math.min(Math.min(q.getLimit(), CHUNK), done.length() - q.getOffset())];
                try (RandomAccessFile raf = new RandomAccessFile(done, "r")) {
                    raf.seek(q.getOffset());
                    raf.readFully(content);
                }
                return reply(f, q.getUid(), RESULT_OK, r.setContent(ByteString.copyFrom(content))
                        .setContentLength(content.length).build());
            }
            default:
                return reply(f, f.uid, RESULT_FAILED, null);
        }
    }

    /** Appends a chunk; the last one completes the file if the bytes match the hash (else it starts over). */
    private synchronized FileProtocol upload(FileProtocol f, FileUpload.UploadFile q, FileUpload.UploadFileResult.Builder r,
                                             long size) throws IOException {
        File done = new File(dir(), q.getHashValue());
        if (done.isFile()) {
            return reply(f, q.getUid(), RESULT_OK, r.setUploaded(done.length()).build());
        }
        dir().mkdirs();
        File part = new File(dir(), q.getHashValue() + ".part");
        if (part.length() + q.getContentLength() > size) {
            return reply(f, q.getUid(), RESULT_FAILED, r.setUploaded(part.length()).build());
        }
        try (FileOutputStream out = new FileOutputStream(part, true)) {
            q.getContent().writeTo(out);
        }
        if (part.length() == size) {
            if (!md5(part).equals(q.getHashValue().toLowerCase())) {
                part.delete();
                return reply(f, q.getUid(), RESULT_FAILED, r.setUploaded(0).build());
            }
            Files.move(part.toPath(), done.toPath());
            return reply(f, q.getUid(), RESULT_OK, r.setUploaded(done.length()).build());
        }
        return reply(f, q.getUid(), RESULT_OK, r.setUploaded(part.length()).build());
    }

    private boolean allowed(long uid, String token) {
        String expected = im.token(uid);
        return expected != null && expected.equals(token);
    }

    /** A hash names a file here: 32 hex digits, nothing that could reach another directory. */
    private static boolean validHash(String hash) {
        return hash != null && hash.matches("[0-9a-fA-F]{32}");
    }

    static String md5(File file) throws IOException {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static FileProtocol reply(FileProtocol request, long uid, int result, MessageLite body) {
        FileProtocol p = new FileProtocol();
        p.command = (short) (request.command + 1);
        p.uid = uid;
        p.result = (byte) result;
        p.time = System.currentTimeMillis();
        p.traceId = request.traceId;
        p.app = request.app;
        p.body = body == null ? new byte[0] : body.toByteArray();
        return p;
    }

    static FileProtocol read(DataInputStream in) throws IOException {
        FileProtocol p = new FileProtocol();
        p.start = in.readByte();
        if (p.start != FileProtocol.START_TAG) {
            throw new IOException("bad start tag " + p.start);
        }
        int length = in.readUnsignedShort();
        if (length < EMPTY_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        p.length = (short) length;
        p.command = in.readShort();
        p.uid = in.readLong();
        p.clientId = in.readByte();
        p.version = in.readByte();
        p.clientType = in.readByte();
        p.result = in.readByte();
        p.time = in.readLong();
        p.receiveId = in.readLong();
        p.ip = in.readLong();
        p.port = in.readInt();
        p.traceId = in.readInt();
        p.ack = in.readByte();
        in.readFully(p.app);
        in.readFully(p.supply);
        p.body = new byte[length - EMPTY_FRAME];
        in.readFully(p.body);
        p.bodyLength = p.body.length;
        p.end = in.readByte();
        if (p.end != FileProtocol.END_TAG) {
            throw new IOException("bad end tag " + p.end);
        }
        return p;
    }

    static void write(DataOutputStream out, FileProtocol p) throws IOException {
        out.writeByte(FileProtocol.START_TAG);
        out.writeShort(p.body.length + EMPTY_FRAME);
        out.writeShort(p.command);
        out.writeLong(p.uid);
        out.writeByte(p.clientId);
        out.writeByte(p.version);
        out.writeByte(p.clientType);
        out.writeByte(p.result);
        out.writeLong(p.time);
        out.writeLong(p.receiveId);
        out.writeLong(p.ip);
        out.writeInt(p.port);
        out.writeInt(p.traceId);
        out.writeByte(p.ack);
        out.write(p.app.length == 32 ? p.app : new byte[32]);
        out.write(new byte[15]);
        out.write(p.body);
        out.writeByte(FileProtocol.END_TAG);
        out.flush();
    }
}
