package com.norvitix.android.cn.service;

/**
 * This service is used to provide methods to startup new thread.
 *
 */
public interface ThreadService {


    /**
     * Starts the image executor.
     */
    void startImageExecutor();

}
