// Stand-in for the host platform's class of the same name: the row with what the plug-in adds to it.
package com.jxdinfo.hussar.support.oss.core.support.vo;

import com.jxdinfo.hussar.support.oss.core.support.entity.AttachmentManagerModel;

/**
 * 附件信息
 */
public class AttachmentManagerModelVo extends AttachmentManagerModel {

    private String fileName;

    private String path;

    private String bytes;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBytes() {
        return bytes;
    }

    public void setBytes(String bytes) {
        this.bytes = bytes;
    }
}
