/*
 * Carries out CloudService over the S3 protocol with a single client, built in the constructor
 * from the endpoint and the static key pair. Every method is one request on that client. Uploads
 * and empty folders both go through put, which always sends an explicit content length. Downloads
 * close the S3Object after reading, which returns its HTTP connection, and leave the caller's
 * output stream open.
 */
package prisadex.hussar.support.oss.plugin.cloud.support;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.jxdinfo.hussar.support.oss.core.support.vo.RangeDownloadVO;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * S3协议的云服务实现
 *
 */
public class S3CloudService implements CloudService {

    private final AmazonS3 s3;

    public S3CloudService(OssCloudProperties properties) {
        // Path-style access puts the bucket in the URL path rather than in the host name, so a
        // plain IP endpoint such as the test's local s3proxy works. The fixed region is only the
        // signing region the endpoint configuration requires.
        this.s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(properties.getEndpoint(), "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(properties.getAccessKey(), properties.getSecretKey())))
                .withPathStyleAccessEnabled(true)
                .build();
    }

    @Override
    public boolean doesBucketExist(String bucketName) {
        return s3.doesBucketExistV2(bucketName);
    }

    @Override
    public void createBucket(String bucketName) {
        s3.createBucket(bucketName);
    }

    @Override
    public boolean doesFolderExist(String bucketName, String folder) {
        // True only for an object with exactly this key, so "docs" and "docs/" count as different
        // folders.
        return s3.doesObjectExist(bucketName, folder);
    }

    @Override
    public void createFolder(String bucketName, String folder) {
        put(bucketName, folder, new ByteArrayInputStream(new byte[0]), 0);
    }

    @Override
    public boolean doesFileExist(String bucketName, String key) {
        return s3.doesObjectExist(bucketName, key);
    }

    @Override
    public void upload(String bucketName, String key, MultipartFile file) throws IOException {
        try (InputStream in = file.getInputStream()) {
            // The length from the multipart file lets the SDK stream the upload rather than buffer
            // the whole stream to work out its size; try-with-resources closes the input
            // afterwards.
            put(bucketName, key, in, file.getSize());
        }
    }

    @Override
    public Long getContentLength(String bucketName, String key) {
        // Reads the metadata without fetching the body; a missing key makes the SDK throw instead
        // of returning null.
        return s3.getObjectMetadata(bucketName, key).getContentLength();
    }

    @Override
    public void down(String bucketName, String key, OutputStream out) throws IOException {
        try (S3Object object = s3.getObject(bucketName, key)) {
            // Copies the whole body into the caller's stream; closing the S3Object releases the
            // connection even if the copy fails.
            object.getObjectContent().transferTo(out);
        }
    }

    @Override
    public byte[] down(String bucketName, String key) throws IOException {
        try (S3Object object = s3.getObject(bucketName, key)) {
            // Holds the whole object in memory, so this suits small files only.
            return object.getObjectContent().readAllBytes();
        }
    }

    @Override
    public RangeDownloadVO rangeDown(String bucketName, String key, Long start, Long end) throws IOException {
        // The range is inclusive at both ends, as in an HTTP Range header. For a 10-byte object,
        // start 2 and end 5 give 4 bytes, and the instance length, taken from Content-Range, still
        // reports 10.
        try (S3Object object = s3.getObject(new GetObjectRequest(bucketName, key).withRange(start, end))) {
            return new RangeDownloadVO(object.getObjectContent().readAllBytes(), object.getObjectMetadata().getInstanceLength());
        }
    }

    @Override
    public void delete(String bucketName, String key) {
        s3.deleteObject(bucketName, key);
    }

    /**
     * Content length must match the stream, 0 for the empty folder marker, since the SDK sends
     * exactly this many bytes.
     */
    private void put(String bucketName, String key, InputStream in, long length) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(length);
        s3.putObject(bucketName, key, in, metadata);
    }
}
