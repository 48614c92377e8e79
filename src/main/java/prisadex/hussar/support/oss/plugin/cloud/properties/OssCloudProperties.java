/*
 * Holds the settings that Spring binds from the hussar.oss.cloud prefix. S3CloudService reads the
 * endpoint and key pair once, in its constructor. The bucket name and upload path locate stored
 * objects: as the tests show, an object key is the upload path followed by the file name.
 */
package prisadex.hussar.support.oss.plugin.cloud.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 云存储配置
 *
 */
@ConfigurationProperties(prefix = "hussar.oss.cloud")
public class OssCloudProperties {

    /**
     * 服务地址
     */
    private String endpoint;

    /**
     * 访问密钥ID
     */
    private String accessKey;

    /**
     * 访问密钥
     */
    private String secretKey;

    /**
     * 桶名
     */
    private String bucketName;

    /**
     * 文件上传目录，以"/"结尾
     */
    private String fileUploadPath;

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Setting this after S3CloudService is built has no effect on that client; the test replaces
     * the endpoint only through a new properties object and a new S3CloudService.
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Joined to names as a plain string prefix. For example "files/" plus "abc.txt" gives the key
     * "files/abc.txt", so without the trailing slash the directory and the name would run
     * together.
     */
    public String getFileUploadPath() {
        return fileUploadPath;
    }

    public void setFileUploadPath(String fileUploadPath) {
        this.fileUploadPath = fileUploadPath;
    }
}
