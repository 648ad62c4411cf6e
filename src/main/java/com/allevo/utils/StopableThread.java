/*
 * requestStop sets a volatile flag, which the running thread sees without locking, and interrupts
 * it so a blocking sleep or wait returns early; a subclass's run() must poll stopFlag to actually
 * end.
 */
package com.allevo.utils;

/**
 * <p>可以请求停止的线程</p>
 */
public class StopableThread extends Thread {
    /** 是否请求关闭线程 */
    protected volatile boolean stopFlag = false;
    
    public void requestStop() {
        stopFlag = true;
        interrupt();
    }
    
    /** 线程结束时的异常 */
    public static class StopException extends Exception {
        /**
         * Checked, so code throwing it must declare it.
         */
        private static final long serialVersionUID = -2788176828189262724L;
        public StopException() {
            super();
        }
        public StopException(String detailMsg) {
            super(detailMsg);
        }
    }
    
}
