// Stand-in for the host platform's class of the same name: only the upload settings that the plug-in reads.
package com.jxdinfo.hussar.support.oss.core.properties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 文件上传配置
 */
@ConfigurationProperties(prefix = "hussar.oss")
public class OssProperties {

    /**
     * 允许上传的文件后缀，不带点
     */
    private List<String> allowFileTypes = new ArrayList<>();

    public List<String> getAllowFileTypes() {
        return allowFileTypes;
    }

    public void setAllowFileTypes(List<String> allowFileTypes) {
        this.allowFileTypes = allowFileTypes;
    }
}
