// Stand-in for the host platform's class of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.support.oss.core.support.dto;

import java.time.LocalDateTime;

/**
 * 附件列表查询条件
 */
public class AttachInfoDto {

    private String attachmentName;

    private LocalDateTime startDate;

    private LocalDateTime endDate;

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }
}
