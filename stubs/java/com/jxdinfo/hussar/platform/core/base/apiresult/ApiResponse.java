// Stand-in for the host platform's class of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.platform.core.base.apiresult;

/**
 * 接口返回结果
 */
public class ApiResponse<T> {

    private final T data;

    private ApiResponse(T data) {
        this.data = data;
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(data);
    }

    public T getData() {
        return data;
    }
}
