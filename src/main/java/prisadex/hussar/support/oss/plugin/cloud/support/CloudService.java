/*
 * Storage operations on a bucket and object keys, with no knowledge of attachment rows. Folders
 * are only objects whose key is the folder name, so every existence check comes down to one exact
 * key.
 */
package prisadex.hussar.support.oss.plugin.cloud.support;

import com.jxdinfo.hussar.support.oss.core.support.vo.RangeDownloadVO;

import java.io.OutputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * 云服务
 *
 */
public interface CloudService {

    boolean doesBucketExist(String bucketName) throws Exception;

    void createBucket(String bucketName) throws Exception;

    boolean doesFolderExist(String bucketName, String folder) throws Exception;

    /**
     * 创建目录，即以目录名为键的空对象
     */
    void createFolder(String bucketName, String folder) throws Exception;

    boolean doesFileExist(String bucketName, String key) throws Exception;

    void upload(String bucketName, String key, MultipartFile file) throws Exception;

    /**
     * Size in bytes read from the stored object's metadata, not from any database row.
     */
    Long getContentLength(String bucketName, String key) throws Exception;

    /**
     * 下载文件写入输出流，不关闭输出流
     */
    void down(String bucketName, String key, OutputStream out) throws Exception;

    byte[] down(String bucketName, String key) throws Exception;

    /**
     * 下载从start到end（含）的字节
     */
    RangeDownloadVO rangeDown(String bucketName, String key, Long start, Long end) throws Exception;

    /**
     * Removes the object only; any row that points to it is left to the caller.
     */
    void delete(String bucketName, String key) throws Exception;
}
