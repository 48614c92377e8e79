// Stand-in for the host platform's class of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.support.oss.core.support.dto;

/**
 * 上传文件信息
 */
public class FileInfoDto {

    private String fileName;

    private String fileSavePath;

    private String suffix;

    private Long fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
