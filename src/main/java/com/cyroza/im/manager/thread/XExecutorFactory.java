/*
 * Lazily creates and shares one XExecutor named "CacheExecutor" with size -1, which selects a
 * cached pool.
 */
package com.cyroza.im.manager.thread;

/**
 * 通用线程池管理类，提供核心的无限线程池
 * 
 */
public class XExecutorFactory {

    private static XExecutor _CacheExecutor;

    /**
     * @return 获取缓存线程池对象，不存在或已关闭时重新创建
     */
    public static XExecutor getCacheExecutor() {
        if (_CacheExecutor == null || _CacheExecutor.isShutDown()) {
            synchronized (XExecutorFactory.class) {
                // Replaced only when null or terminated; an executor that is shut down but still
                // finishing tasks is returned as is.
                if (_CacheExecutor == null || _CacheExecutor.isTermainated()) {
                    _CacheExecutor = new XExecutor("CacheExecutor", -1);
                }
            }
        }
        return _CacheExecutor;
    }
}
