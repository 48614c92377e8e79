// Stand-in for the host platform's application: it loads the plug-in and gives each job an endpoint (AttachmentController).
package com.jxdinfo.hussar.app;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.jxdinfo.hussar.platform.core.support.service.GetLoginUserService;
import com.jxdinfo.hussar.platform.core.support.service.dto.UserDetails;
import com.jxdinfo.hussar.support.oss.core.properties.OssProperties;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * 宿主应用
 */
@SpringBootApplication
@MapperScan("com.jxdinfo.hussar.support.oss.core.support.dao")
@EnableConfigurationProperties(OssProperties.class)
public class HussarApplication {

    public static void main(String[] args) {
        SpringApplication.run(HussarApplication.class, args);
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.H2));
        return interceptor;
    }

    /**
     * 登录不在此重建：当前用户固定为id为1的用户
     */
    @Bean
    public GetLoginUserService getLoginUserService() {
        UserDetails user = new UserDetails();
        user.setUserId(1L);
        return () -> user;
    }
}
