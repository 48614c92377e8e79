/*
 * Wires the cloud storage plug-in into Spring. It binds the hussar.oss.cloud settings and builds
 * one S3-protocol CloudService from them. The attachment manager then gets that same service, the
 * settings and the host's login-user service.
 */
package prisadex.hussar.support.oss.plugin.cloud.config;

import com.jxdinfo.hussar.platform.core.support.service.GetLoginUserService;
import com.jxdinfo.hussar.support.oss.core.support.service.AttachmentManagerService;

import prisadex.hussar.support.oss.plugin.cloud.impl.CloudAttachmentManagerServiceImpl;
import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;
import prisadex.hussar.support.oss.plugin.cloud.support.S3CloudService;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 云存储插件配置
 *
 */
@Configuration
@EnableConfigurationProperties(OssCloudProperties.class)
public class OssCloudAutoConfiguration {

    @Bean
    public CloudService cloudService(OssCloudProperties ossCloudProperties) {
        // The client is built from the settings once, when the bean is created, so later changes
        // to the endpoint or keys are not picked up without a new bean.
        return new S3CloudService(ossCloudProperties);
    }

    @Bean
    public AttachmentManagerService attachmentManagerService(OssCloudProperties ossCloudProperties, GetLoginUserService getLoginUserService,
                                                             CloudService cloudService) {
        // Spring passes in the CloudService bean from the context, so a test that wraps that bean
        // in a spy also changes what the attachment service calls.
        return new CloudAttachmentManagerServiceImpl(ossCloudProperties, getLoginUserService, cloudService);
    }
}
