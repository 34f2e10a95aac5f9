/*
 * startDownload stores the callback and runs a DownloadTask. In the background, the task reuses or
 * creates the downloader for the URL. In onPostExecute it records the sizes in dwFileSizes and
 * starts the download. The downloader reports completion to mHandler with what 2 and the pair
 * [url, file]. The handler then renames the temporary file, sends SUCCESS to the stored callback,
 * and clears the URL from all three maps.
 */
package com.cyroza.im.manager.attach.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.manager.base.IProgressCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that tracks one downloader per URL and reports each finished download through the
 * callback supplied for its URL.
 */
public class downloadMain {

    private static downloadMain dwmain=null;
    private Map<String, downloader> downloaders = new HashMap<String, downloader>();
    private Map<String, IProgressCallBack> callBacks = new HashMap<String, IProgressCallBack>();
    private Map<String, dwInfo> dwFileSizes = new HashMap<String, dwInfo>();

    /**
     * The handler reacts only to what == 2; any other message is ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==2){
                String[] res = (String[])msg.obj;
                String url = res[0];
                String file = res[1];
                // Completion is handled only for URLs that onPostExecute has recorded, so a
                // message for any other URL leaves all state unchanged.
                if( dwFileSizes.get(url)!=null){
                    // strip the temporary suffix once the download is complete
                    File f = new File(file);
                    if(f.exists()){
                        // For example, "/sd/a.mp4.tmp" becomes "/sd/a.mp4".
                        File realFile = new File(file.replace(".tmp",""));
                        f.renameTo(realFile);
                    }
                    IProgressCallBack callBack = callBacks.remove(url);
                    if(callBack!=null)
                        callBack.progress(ProgressState.SUCCESS.ordinal(),100,url);
                    downloaders.get(url).delete(url);
                    downloaders.get(url).reset();
                    downloaders.remove(url);
                    dwFileSizes.remove(url);
                }
            }
        }
    };

    public static downloadMain getInstance() {
        if (dwmain == null) {
            synchronized (downloadMain.class) {
                if (dwmain == null) {
                    dwmain = new downloadMain();
                }
            }
        }
        return dwmain;
    }

    public void startDownload(String url, String filePath, IProgressCallBack callBack){
        // The callback is kept by URL, so a download started later does not take over the
        // callback of an earlier one still running.
        callBacks.put(url, callBack);
        String tmpfile = filePath+".tmp";
        DownloadTask task = new DownloadTask();
        // The third argument, "1", is parsed as the thread count, so each download uses one
        // thread.
        task.execute(url,tmpfile,"1");
    }

    class DownloadTask extends AsyncTask<String, Void, loadInfo>{
        String urlstr=null;
        downloader loader = null;
        @Override
        protected loadInfo doInBackground(String... params) {
            urlstr = params[0];
            String file = params[1];
            int threadCount = Integer.parseInt(params[2]);
            // A downloader already stored for this URL is reused, so a later start with a
            // different filePath keeps the first download's target file.
            loader = downloaders.get(urlstr);
            if (loader == null) {
                loader = new downloader(urlstr, file, threadCount, mHandler);

                downloaders.put(urlstr, loader);
            }

            // Returning null makes onPostExecute skip download(), so a running downloader is not
            // started a second time.
            if (loader.isdownloading())
                return null;

            return loader.getDownloaderInfors();
        }

        @Override
        protected void onPostExecute(loadInfo loadInfo) {
            // onPostExecute runs on the main thread, the same thread as the completion handling in
            // mHandler, so dwFileSizes is filled before the handler checks it.
            if (loadInfo != null) {
                dwInfo info = new dwInfo();
                info.fileSize = loadInfo.getFileSize();
                info.compSize = loadInfo.getComplete();

                dwFileSizes.put(urlstr, info);

                loader.download();
            }
        }
    }

    /**
     * Records the total and completed sizes that the downloader reported when the download
     * started.
     */
    class dwInfo{
        public int fileSize;
        public int compSize;
    }

}
