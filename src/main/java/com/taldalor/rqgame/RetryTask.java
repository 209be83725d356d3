/*
 * On its own thread, waits GameApi.retryIntervalMs and then reposts the saved URL and body with
 * the original callback. If the wait is interrupted, the exception is printed and the repost
 * happens at once.
 */
package com.taldalor.rqgame;

public class RetryTask implements Runnable {
    private final RetryCallback retryCallback;

    public RetryTask(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(GameApi.instance.retryIntervalMs);  // 等待指定时间
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 重新发送请求
        HttpHelper.post(retryCallback.url, retryCallback.body, retryCallback.callback);
    }
}
