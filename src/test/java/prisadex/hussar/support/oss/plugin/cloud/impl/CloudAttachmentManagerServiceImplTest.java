/*
 * Runs the attachment manager end to end against a real S3 endpoint. It starts an s3proxy child
 * process on a free loopback port and points hussar.oss.cloud.endpoint at it before the host
 * application's Spring context starts. All tests share that one context, store and database, so
 * each test filters by its own business id or file name rather than counting everything. The cloud
 * service bean is a spy: calls go through to S3 unless a test stubs them, which lets
 * failedUploadLeavesNoRow simulate a store failure. After all tests have run, the process is
 * destroyed.
 */
package prisadex.hussar.support.oss.plugin.cloud.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.jxdinfo.hussar.app.HussarApplication;
import com.jxdinfo.hussar.support.exception.HussarException;
import com.jxdinfo.hussar.support.oss.core.support.dao.AttachmentManagerMapper;
import com.jxdinfo.hussar.support.oss.core.support.dto.AttachInfoDto;
import com.jxdinfo.hussar.support.oss.core.support.entity.AttachmentManagerModel;
import com.jxdinfo.hussar.support.oss.core.support.enums.OssExceptionEnum;
import com.jxdinfo.hussar.support.oss.core.support.service.AttachmentManagerService;
import com.jxdinfo.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;
import com.jxdinfo.hussar.support.oss.core.support.vo.RangeDownloadVO;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;
import prisadex.hussar.support.oss.plugin.cloud.support.S3CloudService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;

/**
 * 每个作业经宿主应用装配的服务、S3云服务与s3proxy运行一次
 */
@SpringBootTest(classes = HussarApplication.class)
class CloudAttachmentManagerServiceImplTest {

    /**
     * Static because startStore and stopStore are static lifecycle hooks; the same process serves
     * every test.
     */
    private static Process s3proxy;

    @Autowired
    private AttachmentManagerService service;

    @SpyBean
    private CloudService cloudService;

    @Autowired
    private AttachmentManagerMapper mapper;

    @Autowired
    private OssCloudProperties properties;

    /**
     * 在空闲的回环端口上启动s3proxy，等待其应答
     */
    @DynamicPropertySource
    static void startStore(DynamicPropertyRegistry registry) throws Exception {
        // Runs before the context is created, so the S3 client bean is built with this port.
        int port = freePort();
        // Starts s3proxy with the same JVM that runs the tests and sends all its output to
        // target/s3proxy.log for diagnosis.
        s3proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Ds3proxy.endpoint=http://127.0.0.1:" + port,
                "-jar", "target/s3proxy.jar", "--properties", "stubs/s3proxy.conf")
                .redirectErrorStream(true).redirectOutput(new File("target/s3proxy.log")).start();
        // Polls every 100 ms until a connection succeeds; the socket is closed at once, because
        // only acceptance matters. The check fails once 600 attempts (about 60 seconds) have been
        // refused, or sooner if the process has exited.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                assertTrue(i < 600 && s3proxy.isAlive(), "s3proxy did not start, see target/s3proxy.log");
                Thread.sleep(100);
            }
        }
        registry.add("hussar.oss.cloud.endpoint", () -> "http://127.0.0.1:" + port);
    }

    @AfterAll
    static void stopStore() {
        s3proxy.destroy();
    }

    @Test
    void startCreatesBucketAndFailsWithoutStore() throws Exception {
        assertTrue(cloudService.doesBucketExist(properties.getBucketName()));
        OssCloudProperties unreachable = new OssCloudProperties();
        BeanUtils.copyProperties(properties, unreachable);
        unreachable.setEndpoint("http://127.0.0.1:" + freePort());
        // The constructor is expected to throw the bucket-check error when nothing listens at the
        // endpoint, even with a null login-user service.
        assertRefused(OssExceptionEnum.CLOUD_CHECK_BUCKET_EXCEPTION,
                () -> new CloudAttachmentManagerServiceImpl(unreachable, null, new S3CloudService(unreachable)));
    }

    @Test
    void uploadStoresObjectWithoutRow() throws Exception {
        String name = service.upload(file("a.txt", "plain")).getData();
        assertTrue(name.matches("[0-9a-f]{32}\\.txt"));
        assertEquals("plain", object(properties.getFileUploadPath() + name));
        assertRefused(OssExceptionEnum.FILE_NOT_EMPTY, () -> service.upload(null));
        // A MockMultipartFile built from a name and bytes alone has an empty original file name,
        // and that counts as an empty file here even though it has content.
        assertRefused(OssExceptionEnum.FILE_NOT_EMPTY, () -> service.upload(new MockMultipartFile("file", "x".getBytes())));
        assertRefused(OssExceptionEnum.FILE_TYPE_NOT_ALLOWED, () -> service.upload(file("a.exe", "x")));
    }

    @Test
    void uploadFileWithDragStoresRowAndObject() throws Exception {
        AttachmentManagerModelVo vo = service.uploadFileWithDrag(file("one.txt", "12345"), 7L).getData();
        AttachmentManagerModel row = mapper.selectById(vo.getId());
        // Size 5 is the byte count of "12345". Uploader 1 is the fixed user the host application's
        // GetLoginUserService returns.
        assertEquals(List.of("one.txt", "txt", 5L, 1L, 7L, properties.getFileUploadPath()),
                List.of(row.getAttachmentName(), row.getAttachmentType(), row.getAttachmentSize(), row.getUploadPer(),
                        row.getBusinessId(), row.getAttachmentDir()));
        assertNotNull(row.getUploadDate());
        // The object key is the upload path plus the row id plus the extension, and the size comes
        // back as the string "5".
        assertEquals(List.of("one.txt", properties.getFileUploadPath() + vo.getId() + ".txt", "5"), List.of(vo.getFileName(), vo.getPath(), vo.getBytes()));
        assertEquals("12345", object(vo.getPath()));
        // The cast picks the overload that takes a file rather than a request.
        assertRefused(OssExceptionEnum.FILE_NOT_EMPTY, () -> service.uploadFileWithDrag((MockMultipartFile) null, 7L));
        assertRefused(OssExceptionEnum.FILE_TYPE_NOT_ALLOWED, () -> service.uploadFileWithDrag(file("a.exe", "x"), 7L));
    }

    @Test
    void uploadFileWithDragFromRequestStoresLastFile() throws Exception {
        // Of two files in one request, only the last one is expected to be stored.
        AttachmentManagerModelVo vo = service.uploadFileWithDrag(request(file("first.txt", "1"), file("last.png", "2")), 8L).getData();
        assertEquals("last.png", vo.getFileName());
        assertEquals(8L, mapper.selectById(vo.getId()).getBusinessId());
        assertEquals("2", object(vo.getPath()));
    }

    @Test
    void uploadMultipleFileChecksAllTypesFirst() throws Exception {
        List<AttachmentManagerModelVo> vos = service.uploadMultipleFile(request(file("m1.txt", "a"), file("m2.txt", "b")), 9L);
        assertEquals(List.of("a", "b"), List.of(object(vos.get(0).getPath()), object(vos.get(1).getPath())));
        // m3.txt precedes the refused m4.exe, yet business id 10 must end with no rows, so every
        // type is checked before anything is stored.
        assertRefused(OssExceptionEnum.FILE_TYPE_NOT_ALLOWED, () -> service.uploadMultipleFile(request(file("m3.txt", "a"), file("m4.exe", "b")), 10L));
        assertEquals(0, mapper.selectCount(new LambdaQueryWrapper<AttachmentManagerModel>().eq(AttachmentManagerModel::getBusinessId, 10L)));
    }

    @Test
    void failedUploadLeavesNoRow() throws Exception {
        // doThrow stubs the spy without calling the real upload during setup.
        doThrow(new IllegalStateException("store down")).when(cloudService).upload(any(), any(), any());
        assertRefused(OssExceptionEnum.CLOUD_UPLOAD_EXCEPTION, () -> service.uploadFileWithDrag(file("lost.txt", "x"), 11L));
        // The row count for business id 11 shows that no row is written when the cloud upload
        // fails.
        assertEquals(0, mapper.selectCount(new LambdaQueryWrapper<AttachmentManagerModel>().eq(AttachmentManagerModel::getBusinessId, 11L)));
    }

    @Test
    void backgroundUploadChecksTypeAndDownloads() throws Exception {
        Long id = service.backgroundUpload(file("bg.png", "picture")).getData();
        assertEquals("png", mapper.selectById(id).getAttachmentType());
        assertEquals("picture", new String(service.backgroundDownload(id).getData(), StandardCharsets.UTF_8));
        assertRefused(OssExceptionEnum.FILE_NOT_EMPTY, () -> service.backgroundUpload(null));
        assertRefused(OssExceptionEnum.FILE_TYPE_NOT_ALLOWED, () -> service.backgroundUpload(file("bg.exe", "x")));
        // Id 1 is used throughout as an id that no test row is expected to hold.
        assertRefused(OssExceptionEnum.FILE_NOT_FOUND, () -> service.backgroundDownload(1L));
    }

    @Test
    void saveAttachmentAndFindDir() {
        AttachmentManagerModel model = new AttachmentManagerModel();
        model.setAttachmentName("saved.txt");
        model.setAttachmentDir("saved/");
        Long id = service.saveAttachment(model);
        assertEquals("saved.txt", mapper.selectById(id).getAttachmentName());
        assertEquals("saved/", service.findDirById(id));
        // A missing id yields an empty string rather than null.
        assertEquals("", service.findDirById(1L));
    }

    @Test
    void getByFileIdsTakesSizeFromRowElseFromObject() throws Exception {
        AttachmentManagerModelVo uploaded = service.uploadFileWithDrag(file("info.txt", "abc"), null).getData();
        AttachmentManagerModel model = new AttachmentManagerModel();
        model.setAttachmentName("nosize.txt");
        model.setAttachmentDir(properties.getFileUploadPath());
        // This row is saved without a size, and its object is then put directly under the key the
        // service would derive, the upload path plus the id plus ".txt".
        Long id = service.saveAttachment(model);
        cloudService.upload(properties.getBucketName(), properties.getFileUploadPath() + id + ".txt", file("nosize.txt", "1234567"));
        List<AttachmentManagerModelVo> vos = service.getByFileIds(new String[] {uploaded.getId().toString(), id.toString()});
        // "3" comes from the first row's stored size, "7" from the length of the second object
        // ("1234567"). Results follow the order of the ids passed.
        assertEquals(List.of("3", "7"), List.of(vos.get(0).getBytes(), vos.get(1).getBytes()));
        assertEquals("info.txt", service.getByFileId(uploaded.getId()).getFileName());
        assertRefused(OssExceptionEnum.FILE_ID_NOT_EMPTY, () -> service.getByFileId(null));
        assertRefused(OssExceptionEnum.FILE_ID_NOT_EMPTY, () -> service.getByFileIds(new String[0]));
    }

    @Test
    void fileDownloadAndRangeDownload() throws Exception {
        AttachmentManagerModelVo vo = service.uploadFileWithDrag(file("报告.txt", "0123456789"), null).getData();
        MockHttpServletResponse response = new MockHttpServletResponse();
        service.fileDownload(response, vo.getId());
        assertEquals("0123456789", response.getContentAsString());
        // The non-ASCII file name is expected to appear percent-encoded in the Content-Disposition
        // header.
        assertEquals("attachment;filename=%E6%8A%A5%E5%91%8A.txt", response.getHeader("Content-Disposition"));
        assertEquals(10, response.getContentLengthLong());
        // Bytes 2 to 5 inclusive of "0123456789" give "2345", and the total stays 10.
        RangeDownloadVO range = service.rangeDownload(vo, 2L, 5L);
        assertEquals("2345", new String(range.getData(), StandardCharsets.UTF_8));
        assertEquals(10, range.getTotalLength());
        assertRefused(OssExceptionEnum.FILE_ID_NOT_EMPTY, () -> service.fileDownload(response, null));
    }

    @Test
    void batchDownloadZipsEachFile() throws Exception {
        Long first = service.uploadFileWithDrag(file("z1.txt", "one"), null).getData().getId();
        Long second = service.uploadFileWithDrag(file("z2.txt", "two"), null).getData().getId();
        MockHttpServletResponse response = new MockHttpServletResponse();
        service.batchDownload(first + "," + second, response);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            // Entries follow the order of the comma-separated ids, each named with a 1-based
            // position prefix before the file name.
            for (String expected : List.of("1-z1.txt:one", "2-z2.txt:two")) {
                ZipEntry entry = zip.getNextEntry();
                assertEquals(expected, entry.getName() + ":" + new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Exactly two entries are expected, none beyond the files asked for.
            assertNull(zip.getNextEntry());
        }
        assertRefused(OssExceptionEnum.FILE_ID_NOT_EMPTY, () -> service.batchDownload("", response));
    }

    @Test
    void showImageOnlyForPictures() throws Exception {
        Long image = service.uploadFileWithDrag(file("pic.png", "png-bytes"), null).getData().getId();
        Long text = service.uploadFileWithDrag(file("text.txt", "x"), null).getData().getId();
        MockHttpServletResponse response = new MockHttpServletResponse();
        service.showImage(response, image);
        // startsWith allows a charset or other parameters after the media type.
        assertTrue(response.getContentType().startsWith("image/png"));
        assertEquals("png-bytes", response.getContentAsString());
        assertRefused(OssExceptionEnum.FILE_NOT_IMG, () -> service.showImage(new MockHttpServletResponse(), text));
        // A missing id here gives FILE_NOT_EMPTY, not FILE_NOT_FOUND as in backgroundDownload and
        // isExist.
        assertRefused(OssExceptionEnum.FILE_NOT_EMPTY, () -> service.showImage(new MockHttpServletResponse(), 1L));
    }

    @Test
    void isExistFollowsTheObject() throws Exception {
        AttachmentManagerModelVo vo = service.uploadFileWithDrag(file("exists.txt", "x"), null).getData();
        assertTrue(service.isExist(vo.getId()).getData());
        cloudService.delete(properties.getBucketName(), vo.getPath());
        // The row still exists after its object is deleted, so the result reflects the object in
        // the store, not the row.
        assertFalse(service.isExist(vo.getId()).getData());
        assertRefused(OssExceptionEnum.FILE_NOT_FOUND, () -> service.isExist(1L));
    }

    @Test
    void deleteFileRemovesObjectAndRow() throws Exception {
        AttachmentManagerModelVo vo = service.uploadFileWithDrag(file("gone.txt", "x"), null).getData();
        assertEquals("删除成功", service.deleteFile(vo.getId()).getData());
        assertNull(mapper.selectById(vo.getId()));
        assertFalse(cloudService.doesFileExist(properties.getBucketName(), vo.getPath()));
        assertRefused(OssExceptionEnum.FILE_ID_NOT_EMPTY, () -> service.deleteFile(null));
    }

    @Test
    void getAttachmentListPagesAndFilters() throws Exception {
        // One second before the uploads, so both rows fall after this instant even with a coarse
        // clock.
        LocalDateTime before = LocalDateTime.now().minusSeconds(1);
        service.uploadFileWithDrag(file("listed-a.txt", "x"), null);
        service.uploadFileWithDrag(file("listed-b.txt", "x"), null);
        AttachInfoDto info = new AttachInfoDto();
        info.setAttachmentName("listed-");
        // "listed-" matches both names by part, and a page size of 1 still reports a total of 2.
        Page<AttachmentManagerModel> page = service.getAttachmentList(new Page<>(1, 1), info);
        assertEquals(2, page.getTotal());
        assertEquals(1, page.getRecords().size());
        info.setStartDate(before.plusDays(1));
        assertEquals(0, service.getAttachmentList(new Page<>(1, 10), info).getTotal());
        info.setStartDate(before);
        info.setEndDate(before);
        // A range that ends before the uploads excludes both rows.
        assertEquals(0, service.getAttachmentList(new Page<>(1, 10), info).getTotal());
        assertRefused(OssExceptionEnum.PAGEINFO_NOT_EMPTY, () -> service.getAttachmentList(null, info));
    }

    private String object(String key) throws Exception {
        // Goes through the spy to the real store and decodes the whole object as UTF-8.
        return new String(cloudService.down(properties.getBucketName(), key), StandardCharsets.UTF_8);
    }

    private static MockMultipartFile file(String name, String content) {
        // The name serves as both the form field name and the original file name; a null content
        // type leaves the service to judge by extension.
        return new MockMultipartFile(name, name, null, content.getBytes(StandardCharsets.UTF_8));
    }

    private static MockMultipartHttpServletRequest request(MockMultipartFile... files) {
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
        for (MockMultipartFile file : files) {
            request.addFile(file);
        }
        return request;
    }

    private static void assertRefused(OssExceptionEnum expected, Executable call) {
        // Any exception other than HussarException, or none at all, fails assertThrows; otherwise
        // only the error code is compared.
        assertEquals(expected.getExceptionCode(), assertThrows(HussarException.class, call).getCode());
    }

    private static int freePort() throws IOException {
        // Port 0 makes the operating system pick an unused port; the socket is closed before
        // returning, so the port is free when the caller binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
