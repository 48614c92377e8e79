// Stand-in for the host platform's class of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.support.oss.core.support.util;

import com.jxdinfo.hussar.support.exception.HussarException;
import com.jxdinfo.hussar.support.oss.core.properties.OssProperties;
import com.jxdinfo.hussar.support.oss.core.support.enums.OssExceptionEnum;

import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 上传文件类型校验
 */
public final class CheckUploadFileUtils {

    private CheckUploadFileUtils() {
    }

    /**
     * 文件后缀不在允许列表中时抛出异常
     */
    public static void checkFileType(MultipartFile file, OssProperties ossProperties) {
        String suffix = StringUtils.getFilenameExtension(file.getOriginalFilename());
        if (suffix == null || !ossProperties.getAllowFileTypes().contains(suffix.toLowerCase())) {
            throw new HussarException(OssExceptionEnum.FILE_TYPE_NOT_ALLOWED.getExceptionCode(), OssExceptionEnum.FILE_TYPE_NOT_ALLOWED.getMessage());
        }
    }
}
