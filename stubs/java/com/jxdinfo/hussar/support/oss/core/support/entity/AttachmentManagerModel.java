// Stand-in for the host platform's entity of the same name: the attachment row.
package com.jxdinfo.hussar.support.oss.core.support.entity;

import java.time.LocalDateTime;

/**
 * 附件表
 */
public class AttachmentManagerModel {

    /**
     * 主键，新增时生成
     */
    private Long id;

    private Long businessId;

    private String attachmentName;

    private String attachmentType;

    private Long attachmentSize;

    private Long uploadPer;

    private String attachmentDir;

    private LocalDateTime uploadDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public Long getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(Long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public Long getUploadPer() {
        return uploadPer;
    }

    public void setUploadPer(Long uploadPer) {
        this.uploadPer = uploadPer;
    }

    public String getAttachmentDir() {
        return attachmentDir;
    }

    public void setAttachmentDir(String attachmentDir) {
        this.attachmentDir = attachmentDir;
    }

    public LocalDateTime getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(LocalDateTime uploadDate) {
        this.uploadDate = uploadDate;
    }
}
