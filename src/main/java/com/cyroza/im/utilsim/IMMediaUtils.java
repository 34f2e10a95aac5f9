/*
 * Copies a local video to a target path on a background executor thread, then writes a PNG cover
 * from the video's first frame. The result is reported through the callback on that same thread.
 * Any exception thrown by the copy, the frame extraction or the PNG write ends in copy_failed.
 */
package com.cyroza.im.utilsim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cyroza.im.manager.thread.XExecutorFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IMMediaUtils
{

    /**
     * Receives the result of copyVideoInThread; exactly one of its two methods is called per run.
     */
    public interface CopyVideoInThreadCallback {
        /**
         *
         * @param video_filePath 视频文件地址
         * @param video_thumbPath 视频封面图片地址
         * @param attachId 视频附件ID
         */
        void copy_success(String video_filePath, String video_thumbPath, String attachId);

        void copy_failed();
    }

    /**
     * video copy thread 视频拷贝并生成封面图
     */
    public static void copyVideoInThread(final String localVideoPath, final String videoAttachId, final String videoPath, final String videoThumbPath, final CopyVideoInThreadCallback callback){

        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    File file = new File(localVideoPath);
                    // A missing source skips the copy. Frame extraction then reads whatever
                    // already exists at videoPath, and a failure there goes to copy_failed.
                    if (file.exists()) {
                        InputStream inStream = new FileInputStream(localVideoPath);
                        FileOutputStream fs = new FileOutputStream(videoPath);

                        int byteread; //读取的字节数
                        byte[] buffer = new byte[1444];
                        while ( (byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.close();
                        inStream.close();
                    }

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);

                    // Takes the sync frame closest to time 0, which is usually the first key
                    // frame.
                    Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                    FileOutputStream out = null;
                    File thumbFile = new File(videoThumbPath);
                    try {
                        thumbFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out = new FileOutputStream(videoThumbPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // On success the callback receives the source path localVideoPath, not the
                    // copied videoPath.
                    callback.copy_success(localVideoPath, videoThumbPath, videoAttachId);
                }
                catch (Exception e)
                {
                    callback.copy_failed();
                    e.printStackTrace();
                }
            }
        });

    }


}
