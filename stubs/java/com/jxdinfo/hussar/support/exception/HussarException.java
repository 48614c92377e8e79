// Stand-in for the host platform's class of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.support.exception;

/**
 * 业务异常
 */
public class HussarException extends RuntimeException {

    private final Integer code;

    public HussarException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
