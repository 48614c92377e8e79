// Stand-in for the host platform's class of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.platform.core.support.service.dto;

/**
 * 登录用户信息
 */
public class UserDetails {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
