/*
 * Loads, scales and compresses Android bitmaps. Loading reads only the bounds first, then picks a
 * power-of-two sample size that keeps the decoded short side at or above the target, then scales
 * exactly. Compression lowers JPEG or WEBP quality in steps of 10 until the bytes fit a budget,
 * with the format chosen from the target path's extension. The side-ratio helpers use the same
 * bounds-only decode to spot very tall or wide images. extractThumbnailRecycleInput recycles the
 * bitmap passed in whenever it returns a different one.
 */
package com.cyroza.im.utilslib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyroza.im.utilslib.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载、缩放和压缩
 */
public class ImageUtils {

    /**
     * 长边与短边之比不小于该值时为超长图
     */
    private static final float OVER_LENGTH_RATIO = 3f;

    /**
     * The loop stops once quality is no longer above this value, so the only qualities tried are
     * 100, 90, ... 10.
     */
    private static final int MIN_QUALITY = 10;

    /**
     * 压缩图片并保存，质量逐步降低直到不超过 targetKb（PNG 无损，只压一次）
     *
     * @return 保存的文件，失败返回 null
     */
    public static File compressAndSaveBitmapToFile(Bitmap bitmap, String path, int targetKb) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap.CompressFormat format = getBitmapCompressType(FileUtils.getFilePostfixString(path));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, baos);
        // The budget is targetKb * 1024 bytes, so targetKb 200 means 204800; if even quality 10 is
        // over budget, that last result is saved anyway.
        while (format != Bitmap.CompressFormat.PNG && baos.size() > targetKb * 1024 && quality > MIN_QUALITY) {
            quality -= 10;
            // reset keeps only the latest attempt's bytes in the buffer.
            baos.reset();
            bitmap.compress(format, quality, baos);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 缩放到短边不超过 shortSide、长边不超过 longSide；生成了新图时回收输入图
     */
    public static Bitmap extractThumbnailRecycleInput(Bitmap source, int shortSide, int longSide) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int srcShort = Math.min(width, height);
        int srcLong = Math.max(width, height);
        // Uses the tighter of the two limits, capped at 1 so images are never enlarged; 4000x1000
        // with limits 720 and 1280 gives min(0.72, 0.32) = 0.32, or 1280x320.
        float scale = Math.min(1f, Math.min((float) shortSide / srcShort, (float) longSide / srcLong));
        if (scale >= 1f) {
            return source;
        }
        // Math.max(1, ...) keeps a very thin side from rounding down to zero.
        int dstWidth = Math.max(1, Math.round(width * scale));
        int dstHeight = Math.max(1, Math.round(height * scale));
        Bitmap result = Bitmap.createScaledBitmap(source, dstWidth, dstHeight, true);
        // createScaledBitmap can return the same object, and recycling it then would hand back an
        // unusable bitmap.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * 按扩展名选择压缩格式：png、webp，其余 jpeg
     */
    public static Bitmap.CompressFormat getBitmapCompressType(String postfix) {
        // postfix is compared as given, so it must already be lowercase, as getFilePostfixString
        // returns it; null or unknown values fall to JPEG.
        if ("png".equals(postfix)) {
            return Bitmap.CompressFormat.PNG;
        } else if ("webp".equals(postfix)) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * 加载图片，短边缩放到不超过 shortSidePx
     */
    public static Bitmap getBitmapFromFile(String path, int shortSidePx) {
        BitmapFactory.Options options = getBitmapOptionsNotRealLoadImage(path);
        if (options == null) {
            return null;
        }
        int srcShort = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while half the sampled short side is still at least shortSidePx;
        // a short side of 3000 with target 720 gives 4, since 3000/8 = 375 stops the loop.
        while (srcShort / (sampleSize * 2) >= shortSidePx) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            return null;
        }
        // Sampling lands only within a factor of two, so exact scaling finishes the job: the 750
        // px short side above becomes 720.
        int bitmapShort = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (bitmapShort <= shortSidePx) {
            return bitmap;
        }
        float scale = (float) shortSidePx / bitmapShort;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // Only the bitmap decoded here is recycled, and nothing the caller holds is touched.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 只解码尺寸，不加载像素
     *
     * @return 读不出尺寸时返回 null
     */
    public static BitmapFactory.Options getBitmapOptionsNotRealLoadImage(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Files that cannot be decoded leave no positive size, so they are rejected here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return options;
    }

    /**
     * 超长图的压缩大小倍数：长短边之比除以超长图阈值（不小于 1）
     */
    public static float getOverLengthImageMultiplyingPower(String path) {
        float ratio = getSideRatio(path);
        // A 1000x4500 image has ratio 4.5 and gives 1.5; a ratio below 3, or an unreadable file,
        // gives 1.
        return Math.max(1f, ratio / OVER_LENGTH_RATIO);
    }

    /**
     * 长边与短边之比不小于 3 的为超长图
     */
    public static boolean isOverLengthImage(String path) {
        // An unreadable file gives ratio 0, so it is not over-length.
        return getSideRatio(path) >= OVER_LENGTH_RATIO;
    }

    private static float getSideRatio(String path) {
        BitmapFactory.Options options = getBitmapOptionsNotRealLoadImage(path);
        if (options == null) {
            return 0f;
        }
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // shortSide is positive because the bounds check rejected zero sizes, so this cannot
        // divide by zero.
        return (float) longSide / shortSide;
    }
}
