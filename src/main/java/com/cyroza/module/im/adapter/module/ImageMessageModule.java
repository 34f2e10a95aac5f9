/*
 * Shows an image chat message in a MessageHolder and opens a full-screen viewer of the group's
 * images on tap. The picture is taken from a local path, tried at levels 3, 2 and then 1; if no
 * file exists at that path, the server path is tried at the same levels. On tap, every image
 * message of the group is rebuilt into a path list. The same local-then-server choice is used to
 * find which entry matches the tapped picture, and that position is passed to PhotoViewActivity as
 * the start index. One lazily created instance serves all holders, so the index field is shared.
 */
package com.cyroza.module.im.adapter.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.cyroza.baseapp.imageloader.ImageLoader;
import com.cyroza.baseapp.view.PhotoViewActivity;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.model.XMessage;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.module.im.utils.FileUtils;
import com.cyroza.module.im.viewholder.MessageHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageModule {
    private static ImageMessageModule mImModule;

    /**
     * Written by getPicUrlList and read right after it in the same onClick, so it only has meaning
     * during that call.
     */
    private int index;

    public static ImageMessageModule getInstance() {
        if (mImModule == null) {
            synchronized (ImageMessageModule.class) {
                if (mImModule == null) {
                    mImModule = new ImageMessageModule();
                }
            }
        }
        return mImModule;
    }

    public void init(final Activity mContext, final MessageHolder mHolder, final XMessage xMessage) {
        mHolder.ivMsgPic.setVisibility(View.VISIBLE);
        // Prefer the local copy, from highest to lowest quality
        String imgUrl = IMWorkManager.getInstance().getLocalImagePath(xMessage, 3);
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = IMWorkManager.getInstance().getLocalImagePath(xMessage, 2);
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = IMWorkManager.getInstance().getLocalImagePath(xMessage, 1);
            }
        }
        // The file check, not the path being non-empty, decides between the local copy and the
        // server paths.
        File file = new File(imgUrl);
        if (file.exists()) {
            ImageLoader.loadImageAsIMMessage(mContext, file.getPath(), mHolder.ivMsgPic, 5);
        } else {
            imgUrl = IMWorkManager.getInstance().getServerImagePath(xMessage, 3);
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = IMWorkManager.getInstance().getServerImagePath(xMessage, 2);
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = IMWorkManager.getInstance().getServerImagePath(xMessage, 1);
                }
            }
            // With no server path at any level, nothing is loaded into ivMsgPic.
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.loadImageAsIMMessage(mContext, imgUrl, mHolder.ivMsgPic, 5);
            }
        }

        // imgUrl is reassigned above, so a final copy is needed for the click listener to capture
        // it. It holds whichever local or server path was chosen and is later used to locate this
        // message in the list.
        final String finalImgUrl = imgUrl;
        mHolder.rlMsgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before each rebuild so a tap with no matching entry opens the viewer at
                // the first picture.
                index = 0;
                List<XMessage> xMessageList = IMWorkManager.getInstance().getAllImageXMessage(xMessage.getGroupId());
                PhotoViewActivity.startInstance(mContext, mHolder.rlMsgContent, getPicUrlList(mHolder, xMessageList, finalImgUrl), index);
            }
        });

    }
    /**
     * For each message, two paths are worked out. The match path follows the same rules as init
     * and only sets index. The returned path is level 1: the server path for other users' messages
     * (left out when empty), and for the user's own messages the local file when it exists and has
     * a non-empty name without suffix, otherwise the server path.
     */
    private ArrayList<String> getPicUrlList(MessageHolder mHolder, List<XMessage> xMessages, String imgUrl) {
        ArrayList<String> pictures = new ArrayList<>();
        int pos = 0;
        for (XMessage xMessage : xMessages) {
            String mPicUrl = IMWorkManager.getInstance().getLocalImagePath(xMessage, 3);
            if (TextUtils.isEmpty(mPicUrl)) {
                mPicUrl = IMWorkManager.getInstance().getLocalImagePath(xMessage, 2);
                if (TextUtils.isEmpty(mPicUrl)) {
                    mPicUrl = IMWorkManager.getInstance().getLocalImagePath(xMessage, 1);
                }
            }
            File file = new File(mPicUrl);
            if (!file.exists()) {
                mPicUrl = IMWorkManager.getInstance().getServerImagePath(xMessage, 3);
                if (TextUtils.isEmpty(mPicUrl)) {
                    mPicUrl = IMWorkManager.getInstance().getServerImagePath(xMessage, 2);
                    if (TextUtils.isEmpty(mPicUrl)) {
                        mPicUrl = IMWorkManager.getInstance().getServerImagePath(xMessage, 1);
                    }
                }
            }


            // If several entries match, the last one wins. For example, with three messages where
            // only the second matches, index ends at 1.
            if (mPicUrl.equals(imgUrl)) {
                index = pos;
            }
            if (!xMessage.isSelf(IMManager.getManager().getIMUid())) {
                String serverImagePath = IMWorkManager.getInstance().getServerImagePath(xMessage, 1);
                if(!TextUtils.isEmpty(serverImagePath)) {
                    pictures.add(serverImagePath);
                }
            } else {
                String localImagePath = IMWorkManager.getInstance().getLocalImagePath(xMessage, 1);
                File file1 = new File(localImagePath);
                if (file1.exists() && !TextUtils.isEmpty(FileUtils.getFileNameWithoutSuffix(file1))) {
                    pictures.add(localImagePath);
                } else {
                    pictures.add(IMWorkManager.getInstance().getServerImagePath(xMessage, 1));
                }

            }
            // pos counts every message in xMessages, whether or not a path was added to pictures.
            pos++;
        }
        return pictures;
    }
}
