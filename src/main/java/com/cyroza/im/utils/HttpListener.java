package com.cyroza.im.utils;

/**
 * listener上传下载状态，要实现这个接口的相关方法才知道文件传输的状态
 *
 */
public interface HttpListener {

  /**
   * 传输成功
   * @param responseCode
   * @param message
   * @param result
   */
  void transferFinished(int responseCode, String message, String result);

  /**
   * 传输中
   * @param completed
   * @param total
   */
  void transferred(long completed, long total);

  /**
   * 传输失败
   * @param responseCode
   * @param message
   */
  void transferFailed(int responseCode, String message);
}
