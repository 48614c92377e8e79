// Stand-in for the host platform's interface of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.platform.core.support.service;

import com.jxdinfo.hussar.platform.core.support.service.dto.UserDetails;

/**
 * 获取当前登录用户
 */
public interface GetLoginUserService {

    UserDetails getCurrentUserDetail();
}
