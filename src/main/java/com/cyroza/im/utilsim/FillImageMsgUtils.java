/*
 * Prepares the local files for an outgoing image message and records their path, size and
 * dimensions on the message. fillImageFileData picks the attachment id and attach type, then
 * realSetImageData chooses one of four routes. Type 5 messages get only a compressed thumbnail,
 * which doubles as the upload file. Original-image messages get a byte copy plus a thumbnail, and
 * GIFs are copied unchanged twice. All other images are decoded at a reduced size and recompressed
 * to a size budget, and over-long images get a narrower short side and a larger budget. Every file
 * lands in the group's folder, named from the attach id.
 */
package com.cyroza.im.utilsim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.Utils;
import com.cyroza.im.utilslib.file.FileUtils;
import com.cyroza.im.utilslib.guva.Preconditions;
import com.cyroza.im.utilslib.image.ImageUtils;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 发送图片消息 文件相关填充 工具类
 */
public class FillImageMsgUtils {

    /*缩略图长边像素值*/
    private static final int SMALL_COMPRESS_IMAGE_LONG_SIDE_TARGET_PIXEL = 720;
    /*缩略图短边像素值*/
    private static final int SMALL_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL = 480;
    /*缩略图压缩的目标文件大小 80kb*/
    private static final int SMALL_COMPRESS_IMAGE_FILE_TARGET_SIZE = 80;
    /*大图压缩的目标文件大小 600kb*/
    private static final int BIG_COMPRESS_IMAGE_FILE_TARGET_SIZE = 600;
    /**
     * 超长图压缩目标大小
     */
    private static final int OVER_LENGTH_BIG_COMPRESS_IMAGE_FILE_TARGET_SIZE = BIG_COMPRESS_IMAGE_FILE_TARGET_SIZE * 3;
    /*大图压缩后长边或宽边像素值*/
    private static final int BIG_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL = 1080;
    /*缩率图文件的后缀*/
    public static final String SMALL_IMAGE_FILE_NAME_POSTFIX = "_Small";
    /*中图文件后缀*/
    public static final String MIDDLE_IMAGE_FILE_NAME_POSTFIX = "_Middle";
    /**
     * 超长图压缩后的尺寸
     */
    private static final int OVER_LENGTH_BIG_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL = 720;

    /**
     * 填充相关图片文件压缩数据
     *
     * @param baseMsg
     * @return
     */
    public static boolean fillImageFileData(BaseMsg baseMsg) {
        boolean isCopySuccess;
        String attachId;
        Preconditions.checkNotNull(baseMsg);
        // For type 5 the id comes from the original file name, so "/a/b/abc.jpg" gives "abc".
        // String.replace drops every ".jpg" occurrence in the name, not just a trailing one. Every
        // other type gets a fresh uuid.
        if (baseMsg.getMsgType() == 5) {
            String originalPath = baseMsg.getOriginalPath();
            attachId = originalPath.substring(originalPath.lastIndexOf("/") + 1).replace(".jpg", "");
        } else {
            attachId = Utils.uuid();
        }
        baseMsg.setAttachId(attachId);

        // Only type 3 also sets the attach name. Type 5 keeps whatever name it already had, and
        // other types leave attach type and name untouched.
        switch (baseMsg.getMsgType()) {
            case 3:/** 图片 */
                baseMsg.setAttachType(3);
                baseMsg.setAttachName(attachId);
                break;
            case 5:
                baseMsg.setAttachType(5);
                break;
            default:
                break;
        }
        // realSetImageData fills attachUrl and attachSize. The file is checked on disk again here,
        // so the upload time is stamped only when a non-empty file is really present.
        isCopySuccess = realSetImageData(baseMsg);
        String attachUrl = baseMsg.getAttachUrl();
        if (isCopySuccess && FileUtils.isFileExists(attachUrl)
                && baseMsg.getAttachSize() > 0) {
            baseMsg.setAttachUploadTime(System.currentTimeMillis());
        } else {
            Logger.e("图片文件压缩填充赋值异常 msgId=" + baseMsg.getMsgId());
            return false;
        }
        return true;
    }

    /**
     * 真正设置图片数据的方法
     *
     * @param baseMsg
     * @return
     */
    public static boolean realSetImageData(BaseMsg baseMsg) {
        if (baseMsg == null) {
            return false;
        }
        String originalPath = baseMsg.getOriginalPath();
        boolean isCreateSmallImageFileSuccess = false;
        boolean isCreateUploadFileSuccess = false;
        // The empty check comes before the type check, so an empty path is logged as empty rather
        // than as an unsupported type.
        if (TextUtils.isEmpty(baseMsg.getOriginalPath())) {
            Logger.e("the original path of image file to send is empty please check your code");
            return false;
        } else if (!isSupportImageType(originalPath)) {
            Logger.e("the type of image file to send is not support by IM-SDK,support type include jpg、jpeg、gif、png、bmp、tif、webp ");
            return false;
        }
        File uploadImageFile;
        File smallImageFile;
        // Here the compressed thumbnail is the upload file, so the thumbnail flag is simply set to
        // true. Width and height come from the thumbnail bitmap.
        if (5 == baseMsg.getMsgType()) {
            uploadImageFile = FillImageMsgUtils.createSmallImage(baseMsg);
            isCreateUploadFileSuccess = setUploadImageFile(baseMsg, uploadImageFile);
            isCreateSmallImageFileSuccess = true;
        } else if (baseMsg.getAttachOrigiImg()) {
            //待发送的图片走原图发送的流程
            uploadImageFile = FillImageMsgUtils.copyOriginalImage(baseMsg);
            // Even when the original is sent unchanged, the stored width and height are those of
            // the scaled thumbnail bitmap, because createSmallImage sets them.
            smallImageFile = FillImageMsgUtils.createSmallImage(baseMsg);
            isCreateSmallImageFileSuccess = smallImageFile != null;
            isCreateUploadFileSuccess = setUploadImageFile(baseMsg, uploadImageFile);
        } else if (FileUtils.isGifFileByFileType(baseMsg.getOriginalPath())
                || FileUtils.isGifFileByFile(baseMsg.getOriginalPath())) {
            //如果是gif图片，大小为原图大小,并且也不替换名称后缀
            uploadImageFile = FillImageMsgUtils.copyOriginalImage(baseMsg);
            /**
             * gif缩略图是原图大小 ,并且也不替换名称后缀
             */
            isCreateSmallImageFileSuccess = FillImageMsgUtils.setSmallGifImage(baseMsg);
            // In the GIF route the upload file and the _Small file are both byte copies of the
            // source, and the dimensions come from the source itself.
            isCreateUploadFileSuccess = setUploadImageFile(baseMsg, uploadImageFile);
        } else {
            //带发送的图片走压缩图发送流程
            smallImageFile = FillImageMsgUtils.createSmallImage(baseMsg);
            isCreateSmallImageFileSuccess = smallImageFile != null;
            // Over-long images are decoded with a 720 short side and a larger byte budget; all
            // others use a 1080 short side and 600.
            uploadImageFile = ImageUtils.isOverLengthImage(originalPath)
                    ? FillImageMsgUtils.createOverLengthImage(baseMsg)
                    : FillImageMsgUtils.createBigImage(baseMsg);
            isCreateUploadFileSuccess = setUploadImageFile(baseMsg, uploadImageFile);
        }
        // Both files must succeed. A failure in either makes fillImageFileData log the error and
        // return false.
        return isCreateUploadFileSuccess && isCreateSmallImageFileSuccess;
    }

    /**
     * 拷贝创建缩略图
     *
     * @param baseMsg
     * @return
     */
    private static boolean setSmallGifImage(BaseMsg baseMsg) {
        // The thumbnail path is <group folder>/<attachId>_Small.<original extension>. If the
        // bounds options come back null, width and height stay unchanged but the method still
        // returns true.
        String smallFilePath = getImageSavePath(baseMsg, baseMsg.getAttachId(), SMALL_IMAGE_FILE_NAME_POSTFIX);
        try {
            FileUtils.copyFile(baseMsg.getOriginalPath(), smallFilePath, true);
            BitmapFactory.Options options = ImageUtils.getBitmapOptionsNotRealLoadImage(baseMsg.getOriginalPath());
            if (options != null) {
                baseMsg.setAttachWidth(options.outWidth);
                baseMsg.setAttachHeight(options.outHeight);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("拷贝文件 io异常:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 赋值图片消息的 上传文件数据 Url
     *
     * @param baseMsg
     * @param uploadImageFile
     * @return
     */
    private static boolean setUploadImageFile(BaseMsg baseMsg, File uploadImageFile) {
        boolean isSetSuccess = false;
        // This rejects a null result (a failed copy or compress), a missing file and an empty
        // file. The length is narrowed to int for attachSize.
        if (uploadImageFile != null && uploadImageFile.exists() && uploadImageFile.length() > 0) {
            baseMsg.setAttachUrl(uploadImageFile.getAbsolutePath());
            baseMsg.setAttachSize((int) uploadImageFile.length());
            isSetSuccess = true;
        }
        return isSetSuccess;
    }

    /**
     * 原图拷贝
     *
     * @param baseMsg 消息实体
     */
    private static File copyOriginalImage(BaseMsg baseMsg) {
        // With an empty postfix the copy goes to <group folder>/<attachId>.<ext>. That is the same
        // path getBigImageSavePath produces for createBigImage.
        String bigImageFileSavePath = FillImageMsgUtils.getImageSavePath(baseMsg, baseMsg.getAttachId(), "");
        try {
            FileUtils.copyFile(baseMsg.getOriginalPath(), bigImageFileSavePath, true);
            return new File(bigImageFileSavePath);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("拷贝文件 io异常:" + e.getMessage());
            return null;
        }
    }

    /**
     * 根据原图创建大图
     *
     * @param baseMsg 消息实体
     */
    private static File createBigImage(BaseMsg baseMsg) {
        if (baseMsg == null) {
            return null;
        }
        // The source is decoded toward a 1080 short side, then compressed toward a 600 target.
        Bitmap bitmap = FillImageMsgUtils.getBigBitmap(baseMsg.getOriginalPath());
        String bigImageFileSavePath = FillImageMsgUtils.getBigImageSavePath(baseMsg, baseMsg.getAttachId());
        return ImageUtils.compressAndSaveBitmapToFile(bitmap, bigImageFileSavePath, BIG_COMPRESS_IMAGE_FILE_TARGET_SIZE);
    }

    /**
     * 根据原图创建超长大图
     *
     * @param baseMsg 消息实体
     * @return
     */
    private static File createOverLengthImage(BaseMsg baseMsg) {
        if (baseMsg == null) {
            return null;
        }
        String originalPath = baseMsg.getOriginalPath();
        Bitmap bitmap = FillImageMsgUtils.getOverLengthBitmap(originalPath);
        String bigImageFileSavePath = FillImageMsgUtils.getBigImageSavePath(baseMsg, baseMsg.getAttachId());
        // The budget scales 600 by (720/1080)² ≈ 0.444, the area ratio of the two short sides, and
        // then by the image's multiplying power. A power of 3 gives 600 × 3 × 0.444 = 800. A power
        // of 7 gives about 1866, which is capped below to 1800, three times 600.
        int overLengthImageMultiplyingPower = (int) (ImageUtils.getOverLengthImageMultiplyingPower(originalPath) * BIG_COMPRESS_IMAGE_FILE_TARGET_SIZE
                * (float) Math.pow(((double) OVER_LENGTH_BIG_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL / (double) BIG_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL), 2));
        if (overLengthImageMultiplyingPower >= OVER_LENGTH_BIG_COMPRESS_IMAGE_FILE_TARGET_SIZE) {
            overLengthImageMultiplyingPower = OVER_LENGTH_BIG_COMPRESS_IMAGE_FILE_TARGET_SIZE;
        }
        return ImageUtils.compressAndSaveBitmapToFile(bitmap,
                bigImageFileSavePath,
                overLengthImageMultiplyingPower);
    }

    /**
     * 根据原图创建图片缩略图
     *
     * @param baseMsg
     */
    private static File createSmallImage(BaseMsg baseMsg) {
        // The attach id must already be set, and fillImageFileData sets it first. Calling
        // realSetImageData without it makes every thumbnail-based route fail.
        if (baseMsg == null || TextUtils.isEmpty(baseMsg.getAttachId())) {
            return null;
        }
        Bitmap bitmap = FillImageMsgUtils.getSmallBitmap(baseMsg.getOriginalPath());
        if (bitmap == null) {
            return null;
        }
        String smallFilePath = FillImageMsgUtils.getSmallImageSavePath(baseMsg, baseMsg.getAttachId());
        // The recorded dimensions are those of the scaled thumbnail bitmap, not of the original
        // image.
        baseMsg.setAttachWidth(bitmap.getWidth());
        baseMsg.setAttachHeight(bitmap.getHeight());
        return ImageUtils.compressAndSaveBitmapToFile(bitmap, smallFilePath, SMALL_COMPRESS_IMAGE_FILE_TARGET_SIZE);
    }

    /**
     * 从源图推断压缩存储图片的格式
     */
    private static Bitmap.CompressFormat getCompressFormat(String originalPath) {
        String postFix = FileUtils.getFilePostfixString(originalPath);
        return ImageUtils.getBitmapCompressType(postFix);
    }

    /**
     * 获取保存大图的文件的路径
     */
    private static String getBigImageSavePath(final BaseMsg baseMsg, final String fileName) {
        // This is the same as getImageSavePath(baseMsg, fileName, ""): there is no suffix, and the
        // extension is taken from the original.
        return getImageSavePath(baseMsg.getGroupId(), fileName, baseMsg.getOriginalPath(), "");
    }

    /**
     * 获取保存缩略图的文件路径
     *
     * @param baseMsg  消息
     * @param fileName 文件名称
     * @return 全路径（含文件名称）
     */
    private static String getSmallImageSavePath(final BaseMsg baseMsg, final String fileName) {
        return getImageSavePath(baseMsg, fileName, SMALL_IMAGE_FILE_NAME_POSTFIX);
    }

    /**
     * 获取保存图片的文件路径
     */
    private static String getImageSavePath(final BaseMsg baseMsg, String fileName, String postfixName) {
        return getImageSavePath(baseMsg.getGroupId(), fileName, baseMsg.getOriginalPath(), postfixName);
    }

    private static String getImageSavePath(String groupId, String fileName, String originalImagePath, String postfixName) {
        String savePath = ImFilePathUtils.getGroupFolderPath(groupId);
        // The extension follows the original path, with "jpeg" passed as the fallback. For
        // example, id "abc", source "/sd/p.png" and postfix "_Small" give <group
        // folder>/abc_Small.png.
        String postFix = FileUtils.getFilePostfixString(originalImagePath, "jpeg");
        // jpg 、png 、gif
        return savePath + File.separator + fileName + postfixName + "." + postFix;
    }

    /**
     * 加载 超长图原图
     */
    public static Bitmap getOverLengthBitmap(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        // Over-long images are decoded with a 720 short side, narrower than the 1080 used for
        // normal big images.
        return ImageUtils.getBitmapFromFile(imagePath, OVER_LENGTH_BIG_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL);
    }

    /**
     * 从原图加载图片 大图
     */
    public static Bitmap getBigBitmap(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        return ImageUtils.getBitmapFromFile(imagePath, BIG_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL);
    }

    /**
     * 从源图加载图片 缩略图
     */
    public static Bitmap getSmallBitmap(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        // The decode step targets the 480 short side only. The following call produces the final
        // thumbnail bounded by the 480 short and 720 long targets.
        Bitmap tempBitmap = ImageUtils.getBitmapFromFile(imagePath, SMALL_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL);
        if (tempBitmap == null) {
            Logger.e("error:bitmap get from file is null,please check the code before");
            return null;
        }
        return ImageUtils.extractThumbnailRecycleInput(tempBitmap, SMALL_COMPRESS_IMAGE_SHORT_SIDE_TARGET_PIXEL, SMALL_COMPRESS_IMAGE_LONG_SIDE_TARGET_PIXEL);
    }

    /**
     * 是否支持的图片类型
     *
     * @param filePath
     * @return
     */
    public static boolean isSupportImageType(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String postFix = FileUtils.getFilePostfixString(filePath);

        // The match is exact on the string returned by getFilePostfixString, so only these seven
        // spellings pass; "tiff", for example, is not among them.
        switch (postFix) {
            case "jpeg":
            case "gif":
            case "png":
            case "jpg":
            case "bmp":
            case "tif":
            case "webp":
                return true;
            default:
                return false;
        }
    }

}
