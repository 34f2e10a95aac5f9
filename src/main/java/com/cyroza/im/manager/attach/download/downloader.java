/*
 * Downloads one URL into a local file using HTTP range requests split across several threads, so
 * an interrupted download can resume. getDownloaderInfors must run first: it either probes the
 * file and creates new per-thread segments, or reloads the saved ones, filling infos. download()
 * then starts one thread per segment. Each thread writes its byte range and periodically stores
 * its completed count. The shared state and a running-thread counter decide, when the last thread
 * ends, whether the handler gets the what=2 completion message.
 */
package com.cyroza.im.manager.attach.download;

import android.os.Handler;
import android.os.Message;

import com.cyroza.im.db.dao.XDownLoadInfoDao;
import com.cyroza.im.model.XDownLoadInfo;
import com.cyroza.im.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 可断点续传的 HTTP 下载器：文件按线程数分段，每段进度保存在 XDownLoadInfoDao（url + threadId）。
 * 全部分段完成后向 handler 发 what=2（obj 为 {url, localfile}）；出错时停止，进度留待下次续传。
 */
public class downloader {
    private static final int INIT = 1;// 定义三种下载的状态：初始化状态，正在下载状态，暂停状态
    private static final int DOWNLOADING = 2;
    private static final int PAUSE = 3;
    /**
     * Used as both connect and read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 30000;

    private final String urlstr;// 下载的地址
    private final String localfile;// 保存路径
    private final int threadcount;// 线程数
    private final Handler mHandler;// 消息处理器
    private List<XDownLoadInfo> infos;// 存放下载信息类的集合
    /**
     * Volatile because isdownloading() and reset() touch it without the lock that download() and
     * onThreadFinished hold.
     */
    private volatile int state = INIT;
    /**
     * Kept as int, so sizes are limited to what getContentLength can report as an int; a length
     * that does not fit comes back as -1 and init rejects it.
     */
    private int fileSize;
    /**
     * Counts threads started by download() that have not yet reported back; guarded by the object
     * lock.
     */
    private int runningThreads;

    public downloader(String urlstr, String localfile, int threadcount, Handler mHandler) {
        this.urlstr = urlstr;
        this.localfile = localfile;
        // A thread count below 1 is raised to 1, which keeps the division in getDownloaderInfors
        // from hitting zero.
        this.threadcount = threadcount < 1 ? 1 : threadcount;
        this.mHandler = mHandler;
    }

    /**
     * 判断是否正在下载
     */
    public boolean isdownloading() {
        return state == DOWNLOADING;
    }

    /**
     * 得到下载信息：第一次下载时取文件大小、建本地文件并分段保存；否则读取保存的分段进度。
     * 网络或文件出错时返回 null。
     */
    public loadInfo getDownloaderInfors() {
        if (isFirst(urlstr)) {
            if (!init()) {
                return null;
            }
            // Integer division; the last segment absorbs the remainder. With fileSize 10 and 3
            // threads, range is 3 and the segments are 0-2, 3-5 and 6-9.
            int range = fileSize / threadcount;
            // 丢弃旧的分段记录（本地文件已不在）
            XDownLoadInfoDao.delete(urlstr);
            infos = new ArrayList<XDownLoadInfo>();
            for (int i = 0; i < threadcount; i++) {
                int start = i * range;
                // If fileSize is smaller than the thread count, range is 0 and the earlier
                // segments become 0..-1. For example, a 2-byte file with 3 threads gives 0..-1,
                // 0..-1 and 0..1. The empty segments finish at once in MyThread because start plus
                // completed exceeds end.
                int end = (i == threadcount - 1) ? fileSize - 1 : (i + 1) * range - 1;
                XDownLoadInfo info = new XDownLoadInfo();
                info.setThreadId(i);
                info.setStartPos(start);
                info.setEndPos(end);
                info.setCompeleteSize(0);
                info.setUrl(urlstr);
                infos.add(info);
            }
            XDownLoadInfoDao.saveOrUpdate(infos);
            return new loadInfo(fileSize, 0);
        } else {
            // In the resume branch, fileSize is rebuilt as the sum of segment lengths and
            // completed bytes are summed from the saved records; no network request is made.
            infos = XDownLoadInfoDao.getList(urlstr);
            if (infos == null || infos.isEmpty()) {
                return null;
            }
            int size = 0;
            int compeleteSize = 0;
            for (XDownLoadInfo info : infos) {
                compeleteSize += info.getCompeleteSize();
                size += info.getEndPos() - info.getStartPos() + 1;
            }
            fileSize = size;
            return new loadInfo(size, compeleteSize);
        }
    }

    /**
     * 取文件大小并在本地建同样大小的文件
     */
    private boolean init() {
        HttpURLConnection connection = null;
        RandomAccessFile accessFile = null;
        try {
            connection = (HttpURLConnection) new URL(urlstr).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // Both 200 and 206 are accepted, since a server may ignore or honor range semantics;
            // anything else aborts before touching the local file.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                Logger.e("downloader init response code " + code + " url:" + urlstr);
                return false;
            }
            fileSize = connection.getContentLength();
            if (fileSize <= 0) {
                Logger.e("downloader init unknown file size url:" + urlstr);
                return false;
            }
            File file = new File(localfile);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Sizing the file to the full length up front lets each thread seek to its own offset
            // and write independently.
            accessFile = new RandomAccessFile(file, "rwd");
            accessFile.setLength(fileSize);
            return true;
        } catch (Exception e) {
            Logger.e("downloader init failed url:" + urlstr, e);
            return false;
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 判断是否是第一次下载
     */
    private boolean isFirst(String urlstr) {
        // Saved segments are only trusted if the local file still exists; otherwise the download
        // starts over from zero.
        return !XDownLoadInfoDao.hasInfo(urlstr) || !new File(localfile).exists();
    }

    /**
     * 利用线程开始下载数据
     */
    public synchronized void download() {
        // The call does nothing before getDownloaderInfors has filled infos, or while a previous
        // round is active or has threads still winding down.
        if (infos == null || state == DOWNLOADING || runningThreads > 0) {
            return;
        }
        state = DOWNLOADING;
        // The counter is set before any thread starts, so a thread that finishes immediately
        // cannot drive it to zero too early.
        runningThreads = infos.size();
        for (XDownLoadInfo info : infos) {
            new MyThread(info.getThreadId(), info.getStartPos(), info.getEndPos(),
                    info.getCompeleteSize()).start();
        }
    }

    private synchronized void onThreadFinished(boolean success) {
        runningThreads--;
        // A single failed thread moves the state to PAUSE. The remaining threads still finish, but
        // the completion message is then never sent for this round.
        if (!success && state == DOWNLOADING) {
            // 出错后停止，保存的进度留待下次续传
            state = PAUSE;
        }
        // Only the last thread to finish, with no failure in between, resets to INIT and posts
        // what=2 carrying {url, localfile}.
        if (runningThreads == 0 && state == DOWNLOADING) {
            state = INIT;
            Message message = Message.obtain();
            message.what = 2;
            message.obj = new String[]{urlstr, localfile};
            mHandler.sendMessage(message);
        }
    }

    private class MyThread extends Thread {
        private final int threadId;
        private final int startPos;
        private final int endPos;
        private int compeleteSize;

        MyThread(int threadId, int startPos, int endPos, int compeleteSize) {
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.compeleteSize = compeleteSize;
        }

        @Override
        public void run() {
            boolean success = false;
            HttpURLConnection connection = null;
            RandomAccessFile randomAccessFile = null;
            InputStream is = null;
            try {
                // Resumes after the bytes already recorded for this segment. A segment that is
                // already full counts as success and still reaches onThreadFinished through the
                // finally block.
                int from = startPos + compeleteSize;
                if (from > endPos) {
                    success = true;
                    return;
                }
                connection = (HttpURLConnection) new URL(urlstr).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setRequestMethod("GET");
                // 设置范围，格式为Range：bytes x-y;
                connection.setRequestProperty("Range", "bytes=" + from + "-" + endPos);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    Logger.e("downloader response code " + code + " url:" + urlstr);
                    return;
                }
                is = connection.getInputStream();
                // On a 200 reply the stream starts at byte 0, so from bytes are discarded. When
                // skip makes no progress, one byte is read instead. End of stream there ends the
                // thread as a failure.
                if (code == HttpURLConnection.HTTP_OK) {
                    // 服务端不支持分段时返回整个文件，跳到本段的起点
                    long toSkip = from;
                    while (toSkip > 0) {
                        long skipped = is.skip(toSkip);
                        if (skipped <= 0) {
                            if (is.read() < 0) {
                                return;
                            }
                            skipped = 1;
                        }
                        toSkip -= skipped;
                    }
                }
                randomAccessFile = new RandomAccessFile(localfile, "rwd");
                randomAccessFile.seek(from);
                byte[] buffer = new byte[4096];
                int length;
                // Reads are capped at the bytes left in the segment, so a server sending more than
                // asked never writes into the next segment.
                int remaining = endPos - from + 1;
                int unsaved = 0;
                while (remaining > 0 && (length = is.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                    randomAccessFile.write(buffer, 0, length);
                    compeleteSize += length;
                    remaining -= length;
                    unsaved += length;
                    // Progress is persisted about every 64 KiB and at the segment's end, bounding
                    // how much is re-downloaded after a crash. For example, 16 reads of 4096 bytes
                    // trigger one save.
                    if (unsaved >= 64 * 1024 || remaining == 0) {
                        // 更新数据库中的下载信息
                        XDownLoadInfoDao.update(threadId, compeleteSize, urlstr);
                        unsaved = 0;
                    }
                }
                if (unsaved > 0) {
                    XDownLoadInfoDao.update(threadId, compeleteSize, urlstr);
                }
                // Success requires the whole range; a stream that ends early leaves remaining
                // above 0 and counts as a failure.
                success = remaining == 0;
            } catch (Exception e) {
                Logger.e("downloader thread " + threadId + " failed url:" + urlstr, e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // Reached on every exit path, including the early returns, so runningThreads
                // always gets decremented.
                onThreadFinished(success);
            }
        }
    }

    /**
     * 删除数据库中urlstr对应的下载器信息
     */
    public void delete(String urlstr) {
        // The parameter shadows the field, so this removes the records of whichever URL is passed
        // in.
        XDownLoadInfoDao.delete(urlstr);
    }

    /**
     * 重置下载状态
     */
    public void reset() {
        // Threads already running keep going, but because the state is no longer DOWNLOADING, the
        // last one to finish sends no completion message.
        state = INIT;
    }
}
