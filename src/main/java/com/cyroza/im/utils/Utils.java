/*
 * Provides stateless helpers: random ids, JSON serialization with null defaults, MD5 hex digests,
 * IPv4 conversion between string and long, recursive file deletion, and a main-process check.
 * deleteFileOrDirectory dispatches to deleteFile or deleteDirectory. deleteDirectory calls both on
 * its contents before removing the folder itself.
 */
package com.cyroza.im.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

public class Utils {
    /**
     * A single shared SecureRandom feeds getPBTraceId.
     */
    private static final SecureRandom sr = new SecureRandom();

    /**
     * Returns 32 hex characters: a random UUID with its four hyphens removed.
     */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static int getPBTraceId() {
        return Math.abs(sr.nextInt());
    }

    public static String toJSONString(Object object) {
        // Null input yields an empty string rather than the JSON literal null.
        if (object == null) {
            return "";
        }
        // Null fields are still written, with an empty string, an empty list, 0 or false in place
        // of null for those types.
        String result = JSON.toJSONString(object, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty,
                SerializerFeature.WriteNullListAsEmpty,
                SerializerFeature.WriteNullNumberAsZero,
                SerializerFeature.WriteNullBooleanAsFalse);
        return result;
    }

    public static String md5(String dataStr) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(dataStr.getBytes());
            byte s[] = m.digest();
            String result = "";
            for (int i = 0; i < s.length; i++) {
                // Bytes are signed, so adding 256 maps -1 to 255. Values under 16 get a leading 0,
                // so each byte becomes two hex digits and the result is 32 characters long.
                int temp = s[i];
                if (temp < 0) {
                    temp += 256;
                }
                if (temp < 16) {
                    result += "0";
                }
                result += Integer.toHexString(temp);
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string signals that MD5 is unavailable.
            return "";
        }
    }

    //把字符串形式的IP地址转换为long
    public static long ipToLong(String strIp) {
        int position1 = strIp.indexOf(".");
        int position2 = strIp.indexOf(".", position1 + 1);
        int position3 = strIp.indexOf(".", position2 + 1);
        long[] ip = new long[4];
        ip[0] = Long.parseLong(strIp.substring(0, position1));
        ip[1] = Long.parseLong(strIp.substring(position1 + 1, position2));
        ip[2] = Long.parseLong(strIp.substring(position2 + 1, position3));
        ip[3] = Long.parseLong(strIp.substring(position3 + 1));
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }

    //把IP地址转换为字符串
    public static String longToIP(long longIp) {
        StringBuffer sb = new StringBuffer("");
        // Reverses ipToLong. Each mask keeps the bits from one octet downward before the shift, so
        // 3232235786 yields 192.168.1.10.
        sb.append(String.valueOf((longIp >>> 24)));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x00FFFFFF) >>> 16));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x0000FFFF) >>> 8));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x000000FF)));
        return sb.toString();
    }

    //删除文件或文件夹
    public static boolean deleteFileOrDirectory(String FileName) {
        // Returns false without deleting when the path does not exist. The success message is
        // logged before deletion runs, so the return value is the real outcome.
        File file = new File(FileName);
        if (!file.exists()) {
            Logger.d("删除文件失败:" + FileName + "不存在！");
            return false;
        } else {
            Logger.d("删除文件成功:"+ FileName);
            if (file.isFile())
                return deleteFile(FileName);
            else
                return deleteDirectory(FileName);
        }
    }

    //删除单个文件
    public static boolean deleteFile(String FileName) {
        File file = new File(FileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Logger.d("删除单个文件" + FileName + "成功！");
                return true;
            } else {
                Logger.d("删除单个文件" + FileName + "失败！");
                return false;
            }
        } else {
            Logger.d("删除单个文件失败：" + FileName + "不存在！");
            return false;
        }
    }

    //删除目录及目录下的文件
    public static boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            Logger.d("删除目录失败：" + dir + "不存在！");
            return false;
        }
        boolean flag = true;
        //删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Stops at the first child that fails to delete and leaves the directory in place.
        // Children already removed stay removed.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            Logger.d("删除目录失败！");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            Logger.d("删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断当前进程是否为App主进程
     */
    public static boolean isAppProcess(Context context) {
        // True only when the running-process entry with this pid has exactly the package name as
        // its process name. A process with any other name, or a null or empty process list, gives
        // false.
        int pid = android.os.Process.myPid();
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null && runningProcesses.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (process.pid == pid) {
                    if (process.processName.equals(packageName)) {
                        return true;
                    }

                }

            }

        }
        return false;
    }
}
