/*
 * Zips every entry of a log directory into one archive under Logger.hiddenPath on a background
 * executor, deletes the originals only after the zip succeeds, and reports the archive path
 * through the callback.
 */
package com.cyroza.im.utils;

import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.thread.XExecutorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogUploadUtil {

    /**
     * Returns at once, and the callback runs on the background thread. A missing directory, an
     * empty one or an exception outside the zip step ends without any callback.
     */
    public static void compressLogFile(final String logPath, final IMCallBack callBack) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File logDir = new File(logPath);
                    if (logDir.exists()) {
                        //压缩的文件名
                        String compressFileName = "";
                        List<File> files = new ArrayList<File>();
                        File[] listFiles = logDir.listFiles();
                        for (File f : listFiles) {
                            // Reassigned for each entry, so the archive is named after the last
                            // entry listed; entries a.log then b.log give b.log.zip.
                            compressFileName = Logger.hiddenPath + File.separator + f.getName() + ".zip";
                            files.add(f);
                        }
                        if (!files.isEmpty()) {
                            try {
                                ZipUtils.zipFiles(files, new File(compressFileName));
                            } catch (Exception e) {
                                // A zip failure reports Error(-1) and keeps the log files.
                                e.printStackTrace();
                                if (callBack != null) {
                                    callBack.Error(-1, "zip files error");
                                }
                                return;
                            }

                            for (File f : listFiles) {
                                if (f.exists()) {
                                    f.delete();
                                }
                            }
                            if (callBack != null) {
                                callBack.Complete(0, compressFileName);
                            }
                        }
                    } else {
                        Logger.d("compressLogFile dir path is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
