// Stand-in for the host platform's enum of the same name: the codes that the plug-in throws.
package com.jxdinfo.hussar.support.oss.core.support.enums;

/**
 * 文件服务异常
 */
public enum OssExceptionEnum {

    CLOUD_CHECK_BUCKET_EXCEPTION(10001, "检查或创建存储桶失败"),
    FILE_ID_NOT_EMPTY(10002, "文件id不能为空"),
    FILE_NOT_EMPTY(10003, "文件不能为空"),
    CLOUD_UPLOAD_EXCEPTION(10004, "上传文件失败"),
    CLOUD_DOWN_EXCEPTION(10005, "下载文件失败"),
    CLOUD_DELETE_EXCEPTION(10006, "删除文件失败"),
    FILE_NOT_IMG(10007, "文件不是图片"),
    PAGEINFO_NOT_EMPTY(10008, "分页信息不能为空"),
    FILE_NOT_FOUND(10009, "文件不存在"),
    FILE_TYPE_NOT_ALLOWED(10010, "不允许上传该类型的文件");

    private final Integer exceptionCode;

    private final String message;

    OssExceptionEnum(Integer exceptionCode, String message) {
        this.exceptionCode = exceptionCode;
        this.message = message;
    }

    public Integer getExceptionCode() {
        return exceptionCode;
    }

    public String getMessage() {
        return message;
    }
}
