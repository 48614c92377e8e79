/*
 * Stores uploaded files as objects in one cloud bucket and keeps one database row per attachment,
 * then serves, lists, checks and deletes files through that row. Every method that reads a stored
 * attachment rebuilds the object key as directory plus numeric row id plus the suffix of the
 * original name. So the row must exist before the upload, and its directory, id and name must not
 * change afterwards. Upload paths check the file type, insert the row through saveFileManager to
 * get the id, create the folder if it is missing, then push the bytes through CloudService. Cloud
 * failures are logged or printed and rethrown as HussarException carrying an OssExceptionEnum
 * code.
 */
package prisadex.hussar.support.oss.plugin.cloud.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.jxdinfo.hussar.platform.core.base.apiresult.ApiResponse;
import com.jxdinfo.hussar.platform.core.support.service.GetLoginUserService;
import com.jxdinfo.hussar.platform.core.support.service.dto.UserDetails;
import com.jxdinfo.hussar.platform.core.utils.BeanUtil;
import com.jxdinfo.hussar.platform.core.utils.HussarUtils;
import com.jxdinfo.hussar.support.datasource.annotations.HussarDs;
import com.jxdinfo.hussar.support.exception.HussarException;
import com.jxdinfo.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.jxdinfo.hussar.support.oss.core.properties.OssProperties;
import com.jxdinfo.hussar.support.oss.core.support.dao.AttachmentManagerMapper;
import com.jxdinfo.hussar.support.oss.core.support.dto.AttachInfoDto;
import com.jxdinfo.hussar.support.oss.core.support.dto.FileInfoDto;
import com.jxdinfo.hussar.support.oss.core.support.entity.AttachmentManagerModel;
import com.jxdinfo.hussar.support.oss.core.support.enums.OssExceptionEnum;
import com.jxdinfo.hussar.support.oss.core.support.service.AttachmentManagerService;
import com.jxdinfo.hussar.support.oss.core.support.util.CheckUploadFileUtils;
import com.jxdinfo.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;
import com.jxdinfo.hussar.support.oss.core.support.vo.RangeDownloadVO;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * OSS服务端接口
 *
 */
@HussarDs("master")
public class CloudAttachmentManagerServiceImpl extends HussarServiceImpl<AttachmentManagerMapper, AttachmentManagerModel> implements AttachmentManagerService {

    /**
     * 云存储配置
     */
    private final OssCloudProperties ossCloudProperties;

    /**
     * 获取当前登录用户
     */
    private final GetLoginUserService getLoginUserService;

    /**
     * 云服务
     */
    private final CloudService cloudServerService;


    /**
     * 桶名
     */
    private final String bucketName;


    /**
     * Injected into the field after the constructor has run, so the upload type checks can use it
     * but the constructor cannot.
     */
    @Resource
    private OssProperties ossProperties;

    /**
     * Static logger used by the constructor and by most catch blocks to record a cloud failure
     * before it is replaced by a HussarException.
     */
    private static Logger logger = LogManager.getLogger(CloudAttachmentManagerServiceImpl.class);

    /**
     * 默认构造函数
     *
     * @param ossCloudProperties oss云配置类
     * @param getLoginUserService 获取当前登录用户
     * @param cloudServerService 云服务端实现
     */
    public CloudAttachmentManagerServiceImpl(OssCloudProperties ossCloudProperties, GetLoginUserService getLoginUserService,
                                             CloudService cloudServerService) {
        this.ossCloudProperties = ossCloudProperties;
        this.getLoginUserService = getLoginUserService;
        this.cloudServerService = cloudServerService;
        try {
            // Read once from configuration; every cloud call in this class targets this single
            // bucket.
            this.bucketName = ossCloudProperties.getBucketName();
            // 不存在桶则先创建一个
            if (!cloudServerService.doesBucketExist(bucketName)) {
                // Because the bucket is ensured here, upload methods later check only for the
                // folder inside it.
                cloudServerService.createBucket(bucketName);
            }
        } catch (Exception e) {
            // A failure in reading the name, checking the bucket or creating it aborts
            // construction with CLOUD_CHECK_BUCKET_EXCEPTION, so no instance exists without a
            // usable bucket.
            logger.error("errorMsg:{}", e.getMessage());
            throw new HussarException(OssExceptionEnum.CLOUD_CHECK_BUCKET_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_CHECK_BUCKET_EXCEPTION.getMessage());
        }
    }


    /**
     * 添加文件管理数据
     */
    @Override
    public Long saveAttachment(AttachmentManagerModel attachmentManagerModel) {
        // save fills the generated id into the entity on insert, which is why the id is read back
        // from the same object.
        this.save(attachmentManagerModel);
        return attachmentManagerModel.getId();
    }
    @Override
    public String findDirById(Long id) {
        AttachmentManagerModel attachmentManagerModel = this.getById(id);
        // A missing row yields an empty string rather than null, so callers cannot tell a missing
        // row from an empty directory.
        if (HussarUtils.isEmpty(attachmentManagerModel)) {return "";}
        return attachmentManagerModel.getAttachmentDir();
    }


    /**
     * 根据文件id获取文件数据
     */
    @Override
    public AttachmentManagerModelVo getByFileId(Long fileId) {
        // Only a null id is rejected here; an id with no row makes getAttachmentVoById return
        // null, which is passed through.
        if (HussarUtils.isEmpty(fileId)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        return this.getAttachmentVoById(fileId);
    }


    /**
     * 批量获取文件数据，根据fileId数组
     */
    @Override
    public List<AttachmentManagerModelVo> getByFileIds(String[] fileIds) {
        List<AttachmentManagerModelVo> attachmentManagerModelVos = new ArrayList<>();
        if (HussarUtils.isEmpty(fileIds)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        // Blank entries are skipped, an id with no row adds a null element, and a non-numeric
        // entry makes Long.parseLong throw NumberFormatException; e.g. {"7", "", "9"} yields two
        // elements.
        for (String fileId : fileIds) {
            if (HussarUtils.isNotEmpty(fileId)) {
                attachmentManagerModelVos.add(this.getAttachmentVoById(Long.parseLong(fileId)));
            }
        }
        return attachmentManagerModelVos;
    }


    /**
     * 文件上传
     *
     * @param file 上传文件
     */
    @Override
    public ApiResponse<String> upload(MultipartFile file) {
        // Unlike the other uploads, this one writes no database row, so the returned name is the
        // only handle to the stored object.
        if (HussarUtils.isEmpty(file) || HussarUtils.isEmpty(file.getOriginalFilename())) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_NOT_EMPTY.getMessage());
        }
        CheckUploadFileUtils.checkFileType(file, ossProperties);
        String fileName = file.getOriginalFilename();
        String suffix = getSuffix(fileName);
        // The key is a random 32-character id plus the original suffix, e.g. "photo.PNG" becomes
        // <uuid>.PNG under the upload path, so two uploads with the same name do not overwrite
        // each other.
        String fName = IdWorker.get32UUID() + suffix;
        try {
            cloudServerService.upload(this.bucketName, this.ossCloudProperties.getFileUploadPath() + fName, file);
        } catch (Exception e) {
            // The cloud error is printed to standard error instead of being logged, then replaced
            // by CLOUD_UPLOAD_EXCEPTION.
            e.printStackTrace();
            throw new HussarException(OssExceptionEnum.CLOUD_UPLOAD_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_UPLOAD_EXCEPTION.getMessage());
        }
        return ApiResponse.success(fName);
    }


    /**
     * 文件拖拽上传
     *
     * @param multipartRequest 上传文件map对象
     * @param businessId       上传附件关联的业务ID
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ApiResponse<AttachmentManagerModelVo> uploadFileWithDrag(MultipartHttpServletRequest multipartRequest, Long businessId) throws Exception {
        if (HussarUtils.isEmpty(multipartRequest)) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_NOT_EMPTY.getMessage());
        }
        multipartRequest.setCharacterEncoding("UTF-8");
        AttachmentManagerModelVo attachmentManagerModelVo = new AttachmentManagerModelVo();
        MultipartFile multipartFile = null;
        Map<String, MultipartFile> map = multipartRequest.getFileMap();
        // The loop keeps only the last file in the map; earlier files are neither checked nor
        // stored. With an empty map the caller gets a success that wraps an empty VO.
        for (MultipartFile value : map.values()) {
            multipartFile = value;
        }
        if (HussarUtils.isNotEmpty(multipartFile)) {
            CheckUploadFileUtils.checkFileType(multipartFile, ossProperties);
            attachmentManagerModelVo = this.packageAttachmentVo(multipartFile, businessId);
        }
        return ApiResponse.success(attachmentManagerModelVo);
    }


    /**
     * 上传单个文件
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ApiResponse<AttachmentManagerModelVo> uploadFileWithDrag(MultipartFile multipartFile, Long businessId) throws Exception {
        if (HussarUtils.isEmpty(multipartFile)) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_NOT_EMPTY.getMessage());
        }
        // Same steps as the request variant but for a single file; the row insert and the upload
        // run in one transaction that rolls back on any exception.
        CheckUploadFileUtils.checkFileType(multipartFile, ossProperties);
        return ApiResponse.success(this.packageAttachmentVo(multipartFile, businessId));
    }


    /**
     * 多文件上传
     *
     * @param multipartRequest 上传文件map对象
     * @param businessId       上传附件关联的业务ID
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<AttachmentManagerModelVo> uploadMultipleFile(MultipartHttpServletRequest multipartRequest, Long businessId) throws Exception {
        if (HussarUtils.isEmpty(multipartRequest)) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_NOT_EMPTY.getMessage());
        }
        List<AttachmentManagerModelVo> voList = new ArrayList<>();
        multipartRequest.setCharacterEncoding("UTF-8");
        Map<String, MultipartFile> map = multipartRequest.getFileMap();
        if (HussarUtils.isNotEmpty(map)) {
            // Every file is type-checked before any row is written or any object is uploaded, so
            // one rejected file stops the whole batch with nothing stored.
            map.values().forEach(uploadFile -> {
                CheckUploadFileUtils.checkFileType(uploadFile, ossProperties);
            });
        }
        // Each file gets its own row and object. If a later upload throws, the transaction rolls
        // back the rows inserted so far, but the rollback covers only the database and does not
        // remove objects already pushed.
        for (MultipartFile multipartFile : map.values()) {
            if (HussarUtils.isNotEmpty(multipartFile)) {
                AttachmentManagerModelVo attachmentManagerModelVo = this.packageAttachmentVo(multipartFile, businessId);
                voList.add(attachmentManagerModelVo);
            }
        }
        return voList;
    }


    /**
     * 文件下载。根据文件id
     */
    @Override
    public void fileDownload(HttpServletResponse response, Long fileId) {
        if (HussarUtils.isEmpty(response) || HussarUtils.isEmpty(fileId)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        AttachmentManagerModel attachmentModel = this.getById(fileId);
        // An unknown id ends quietly with an empty response rather than an error.
        if (HussarUtils.isEmpty(attachmentModel)) {
            return;
        }
        String fileName = attachmentModel.getAttachmentName();
        // Worked key: directory "files/", id 42 and name "a.b.txt" give "files/42.txt".
        String path = attachmentModel.getAttachmentDir() + attachmentModel.getId() + getSuffix(fileName);
        try (BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream())) {
            fileName = URLEncoder.encode(fileName, "UTF-8");
            // reset clears any headers and buffered content set earlier, so only the download
            // headers below are sent.
            response.reset();
            //以流的形式下载文件
            response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
            response.setContentType("multipart/form-data");
            // The length header is sent only when the cloud service reports a size; otherwise the
            // body is streamed without it.
            Long contentLength = cloudServerService.getContentLength(this.bucketName, path);
            if (HussarUtils.isNotEmpty(contentLength)) {
                response.setContentLengthLong(contentLength);
            }
            // 下载文件
            cloudServerService.down(this.bucketName, path, out);
        } catch (Exception e) {
            e.printStackTrace();
            // The content type is switched to JSON before the exception propagates; this takes
            // effect only if the response has not been committed yet.
            response.setContentType("application/json");
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }


    /**
     * 范围下载
     *
     * @param attachmentModel 附件对象
     * @param start           开始字节数
     * @param end             结束字节数
     */
    @Override
    public RangeDownloadVO rangeDownload(AttachmentManagerModel attachmentModel,
                                         Long start, Long end) {
        try {
            String fileName = attachmentModel.getAttachmentName();
            String path = attachmentModel.getAttachmentDir() + attachmentModel.getId() + getSuffix(fileName);
            // Both byte bounds go to CloudService unchanged; nothing here checks the row for null
            // or checks the order of start and end.
            return cloudServerService.rangeDown(this.bucketName, path, start, end);
        } catch (Exception e) {
            logger.error("范围下载文件失败", e);
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }


    /**
     * 批量下载
     *
     * @param ids      附件ID集合，逗号分割
     * @param response 响应流
     */
    @Override
    public void batchDownload(String ids, HttpServletResponse response) throws ServletException, IOException {
        if (HussarUtils.isEmpty(ids) || HussarUtils.isEmpty(response)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        OutputStream os = response.getOutputStream();
        List<Long> fileIdList = new ArrayList<>();
        // Splits on commas, trims each part and skips blank ones, e.g. "12, ,34 " gives [12, 34].
        // A non-numeric part throws NumberFormatException before any zip output is written.
        Arrays.stream(ids.split(",")).forEach(s -> {
            if (HussarUtils.isNotEmpty(s) && HussarUtils.isNotEmpty(s.trim())) {
                fileIdList.add(Long.parseLong(s.trim()));
            }
        });
        // Ids with no row are simply absent from the result, so the archive holds only attachments
        // that exist.
        List<AttachmentManagerModel> attachList = this.listByIds(fileIdList);
        // Closing the zip stream writes the archive trailer and also closes the response output
        // stream.
        try (ZipOutputStream zos = new ZipOutputStream(os)) {
            String zipFileName = "批量下载.zip";
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(zipFileName, "UTF-8"));
            int count = 0;
            for (AttachmentManagerModel attach : attachList) {
                count++;
                Long id = attach.getId();
                String fileName = attach.getAttachmentName();
                String path = attach.getAttachmentDir() + id + getSuffix(fileName);
                // A running counter prefixes each entry name, so two attachments both named
                // "a.txt" become "1-a.txt" and "2-a.txt" instead of clashing inside the archive.
                ZipEntry zipEntry = new ZipEntry(count + "-" + fileName);
                zos.putNextEntry(zipEntry);
                // Each object is streamed straight into the current entry; the next putNextEntry,
                // or closing the stream, ends that entry.
                cloudServerService.down(this.bucketName, path, zos);
            }
        } catch (Exception e) {
            logger.error("errorMessage:{}", e.getMessage(), e);
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }


    /**
     * 删除文件。根据文件id
     */
    @Override
    public ApiResponse<Object> deleteFile(Long fileId) {
        if (HussarUtils.isEmpty(fileId)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        AttachmentManagerModel attachmentManagerModel = this.getById(fileId);
        // A missing row is not treated as an error, and the method still reports success.
        if (HussarUtils.isNotEmpty(attachmentManagerModel)) {
            Long id = attachmentManagerModel.getId();
            String suffix = getSuffix(attachmentManagerModel.getAttachmentName());
            String fileSavePath = attachmentManagerModel.getAttachmentDir() + id + suffix;
            try {
                // The object is removed before the row. A cloud failure therefore throws and
                // leaves the row in place, and the row is deleted only after the object is gone.
                cloudServerService.delete(this.bucketName, fileSavePath);
            } catch (Exception e) {
                logger.error("errorMessage:{}", e.getMessage(), e);
                throw new HussarException(OssExceptionEnum.CLOUD_DELETE_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DELETE_EXCEPTION.getMessage());
            }
            this.removeById(id);
        }
        return ApiResponse.success("删除成功");
    }


    /**
     * 查看图片资源。根据文件id
     */
    @Override
    public void showImage(HttpServletResponse response, Long id) {
        if (HussarUtils.isEmpty(response) || HussarUtils.isEmpty(id)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        // Set first and replaced by an image type once the row passes both checks below.
        response.setContentType("text/html; charset=UTF-8");
        AttachmentManagerModel image = this.getById(id);
        if (HussarUtils.isEmpty(image)) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_NOT_EMPTY.getMessage());
        }
        // Only these five extensions are served, compared in lower case; e.g. stored type "PNG"
        // passes, and the content type below becomes "image/PNG" because the stored case is kept.
        if (!Arrays.asList("gif", "jpg", "jpeg", "bmp", "png").contains(image.getAttachmentType().toLowerCase())) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_IMG.getExceptionCode(), OssExceptionEnum.FILE_NOT_IMG.getMessage());
        }
        response.setContentType("image/" + image.getAttachmentType());
        String path = image.getAttachmentDir() + image.getId() + getSuffix(image.getAttachmentName());
        try (ServletOutputStream output = response.getOutputStream()) {
            // The image is sent with the URL-encoded original name, and with a length header only
            // when the cloud service returns a size.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(image.getAttachmentName(), "UTF-8"));
            response.setCharacterEncoding("UTF-8");
            Long contentLength = cloudServerService.getContentLength(this.bucketName, path);
            if (HussarUtils.isNotEmpty(contentLength)) {
                response.setContentLengthLong(contentLength);
            }
            cloudServerService.down(this.bucketName, path, output);
        } catch (Exception e) {
            logger.error("errorMessage:{}", e.getMessage(), e);
            response.setContentType("application/json");
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }


    /**
     * 分页查询附件列表
     *
     * @param page 分页信息
     * @param info 查询条件
     */
    @Override
    public Page<AttachmentManagerModel> getAttachmentList(Page<AttachmentManagerModel> page, AttachInfoDto info) {
        if (HussarUtils.isEmpty(page)) {
            throw new HussarException(OssExceptionEnum.PAGEINFO_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.PAGEINFO_NOT_EMPTY.getMessage());
        }
        // info is read without a null check, so callers must pass a condition object even when
        // they want no filters.
        String attachmentName = info.getAttachmentName();
        LocalDateTime startDate = info.getStartDate();
        LocalDateTime endDate = info.getEndDate();
        LambdaQueryWrapper<AttachmentManagerModel> queryWrapper = new LambdaQueryWrapper<>();
        // Each filter applies only when its value is present, and the filters are combined with
        // AND. The name matches as a substring, and both date bounds on the upload date are
        // inclusive.
        if (HussarUtils.isNotEmpty(attachmentName)) {
            queryWrapper.like(AttachmentManagerModel::getAttachmentName, attachmentName);
        }
        if (HussarUtils.isNotEmpty(startDate)) {
            queryWrapper.ge(AttachmentManagerModel::getUploadDate, startDate);
        }
        if (HussarUtils.isNotEmpty(endDate)) {
            queryWrapper.le(AttachmentManagerModel::getUploadDate, endDate);
        }
        return this.page(page, queryWrapper);
    }


    /**
     * 配图上传
     *
     * @param file 上传附件
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ApiResponse<Long> backgroundUpload(MultipartFile file) {
        // Follows the same save-then-upload order as packageAttachmentVo, but with no business id,
        // and returns only the new row id.
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_NOT_EMPTY.getMessage());
        }
        CheckUploadFileUtils.checkFileType(file, ossProperties);
        String fileName = file.getOriginalFilename();
        String suffix = getSuffix(fileName);
        String fileSavePath = ossCloudProperties.getFileUploadPath();
        //封装上传文件的信息
        FileInfoDto fileInfoDto = new FileInfoDto();
        fileInfoDto.setFileName(fileName);
        fileInfoDto.setFileSavePath(fileSavePath);
        fileInfoDto.setSuffix(suffix);
        fileInfoDto.setFileSize(file.getSize());
        // 保存附件信息
        AttachmentManagerModel attachmentManagerModel = this.saveFileManager(null, fileInfoDto);
        Long id = attachmentManagerModel.getId();
        String path = fileSavePath + id + suffix;
        try {
            // The folder is created only when it is missing, and always before the upload into it.
            if (!cloudServerService.doesFolderExist(this.bucketName, fileSavePath)) {
                cloudServerService.createFolder(this.bucketName, fileSavePath);
            }
            cloudServerService.upload(this.bucketName, path, file);
        } catch (Exception e) {
            logger.error("errorMessage:{}", e.getMessage(), e);
            throw new HussarException(OssExceptionEnum.CLOUD_UPLOAD_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_UPLOAD_EXCEPTION.getMessage());
        }
        return ApiResponse.success(id);
    }


    /**
     * 判断是否存在
     */
    @Override
    public ApiResponse<Boolean> isExist(Long id) {
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        AttachmentManagerModel file = this.getById(id);
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_FOUND.getExceptionCode(), OssExceptionEnum.FILE_NOT_FOUND.getMessage());
        }
        String path = file.getAttachmentDir() + file.getId() + getSuffix(file.getAttachmentName());
        boolean flag;
        try {
            // Any error from the cloud service is reported as false, so false covers both a
            // missing object and a store that cannot be reached. A missing row still throws
            // FILE_NOT_FOUND above.
            flag = cloudServerService.doesFileExist(this.bucketName, path);
        } catch (Exception e) {
            return ApiResponse.success(Boolean.FALSE);
        }
        return ApiResponse.success(flag);
    }


    /**
     * 配图下载
     *
     * @param id 上传附件ID
     */
    @Override
    public ApiResponse<byte[]> backgroundDownload(Long id) {
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException(OssExceptionEnum.FILE_ID_NOT_EMPTY.getExceptionCode(), OssExceptionEnum.FILE_ID_NOT_EMPTY.getMessage());
        }
        AttachmentManagerModel file = this.getById(id);
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(OssExceptionEnum.FILE_NOT_FOUND.getExceptionCode(), OssExceptionEnum.FILE_NOT_FOUND.getMessage());
        }
        String path = file.getAttachmentDir() + file.getId() + getSuffix(file.getAttachmentName());
        try {
            // The whole object is returned as one byte array inside the response, so it is held in
            // memory in full.
            return ApiResponse.success(cloudServerService.down(this.bucketName, path));
        } catch (Exception e) {
            logger.error("errorMessage:{}", e.getMessage(), e);
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }


    /**
     * 保存附件信息
     */
    private AttachmentManagerModel saveFileManager(Long businessId, FileInfoDto fileInfoDto) {
        // Builds and inserts the row shared by every stored upload; later key rebuilds depend on
        // the directory and name saved here.
        AttachmentManagerModel attachment = new AttachmentManagerModel();
        attachment.setBusinessId(businessId);
        attachment.setAttachmentName(fileInfoDto.getFileName());
        // The type is the suffix with its dot removed: ".pdf" becomes "pdf", and a name without a
        // dot gives an empty type.
        attachment.setAttachmentType(fileInfoDto.getSuffix().replace(".", ""));
        attachment.setAttachmentSize(fileInfoDto.getFileSize());
        UserDetails user = this.getLoginUserService.getCurrentUserDetail();
        // The uploader is recorded only when a user is logged in; otherwise the field stays unset.
        if (user != null) {
            attachment.setUploadPer(user.getUserId());
        }
        attachment.setAttachmentDir(fileInfoDto.getFileSavePath());
        // The upload date is the server's local time at insert, and getAttachmentList filters on
        // this value.
        attachment.setUploadDate(LocalDateTime.now());
        // 新增一条附件数据
        this.save(attachment);
        return attachment;
    }


    /**
     * 根据id获取文件附件相关信息，封装为VO
     */
    private AttachmentManagerModelVo getAttachmentVoById(Long id) {
        // Returns null for an unknown id instead of throwing; getByFileId passes that null on and
        // getByFileIds adds it to its list.
        AttachmentManagerModel attachmentModel = this.getById(id);
        if (HussarUtils.isEmpty(attachmentModel)) {
            return null;
        }
        String fileName = attachmentModel.getAttachmentName();
        String path = attachmentModel.getAttachmentDir() + id + getSuffix(fileName);
        AttachmentManagerModelVo attachmentManagerModelVo = new AttachmentManagerModelVo();
        try {
            BeanUtil.copy(attachmentModel, attachmentManagerModelVo);
            attachmentManagerModelVo.setFileName(fileName);
            attachmentManagerModelVo.setPath(path);
            // The stored size is used when present; otherwise the cloud service is asked. A null
            // length there becomes the text "null", and an exception surfaces as
            // CLOUD_DOWN_EXCEPTION.
            if (HussarUtils.isNotEmpty(attachmentModel.getAttachmentSize())) {
                attachmentManagerModelVo.setBytes(String.valueOf(attachmentModel.getAttachmentSize()));
            } else {
                attachmentManagerModelVo.setBytes(String.valueOf(cloudServerService.getContentLength(this.bucketName, path)));
            }
            return attachmentManagerModelVo;
        } catch (Exception e) {
            logger.error("errorMessage:{}", e.getMessage(), e);
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }

    /**
     * 打包成vo对象
     */
    @Override
    public AttachmentManagerModelVo packageAttachmentVo(MultipartFile multipartFile, Long businessId) throws Exception {
        // Shared by the drag and multi-file uploads; it expects a non-null file whose type has
        // already been checked by the caller.
        String fileName = multipartFile.getOriginalFilename();
        AttachmentManagerModelVo attachmentManagerModelVo = new AttachmentManagerModelVo();
        String suffix = getSuffix(fileName);
        String fileSavePath = this.ossCloudProperties.getFileUploadPath();
        FileInfoDto fileInfoDto = new FileInfoDto();
        fileInfoDto.setFileName(fileName);
        fileInfoDto.setFileSavePath(fileSavePath);
        fileInfoDto.setSuffix(suffix);
        fileInfoDto.setFileSize(multipartFile.getSize());
        // The insert comes first so the generated id can name the object; the callers'
        // transactions roll the row back if the upload below throws.
        AttachmentManagerModel attachmentManagerModel = this.saveFileManager(businessId, fileInfoDto);
        String path = fileSavePath + attachmentManagerModel.getId() + suffix;
        try {
            if (!cloudServerService.doesFolderExist(this.bucketName, fileSavePath)) {
                cloudServerService.createFolder(this.bucketName, fileSavePath);
            }
            cloudServerService.upload(this.bucketName, path, multipartFile);
        } catch (Exception e) {
            logger.error("errorMessage:{}", e.getMessage(), e);
            throw new HussarException(OssExceptionEnum.CLOUD_UPLOAD_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_UPLOAD_EXCEPTION.getMessage());
        }
        // VO fields are copied from the saved row, then the name, the full object key and the byte
        // size are set. The size is taken from the uploaded file, not read back from the cloud.
        BeanUtil.copy(attachmentManagerModel, attachmentManagerModelVo);
        attachmentManagerModelVo.setFileName(fileName);
        attachmentManagerModelVo.setPath(path);
        attachmentManagerModelVo.setBytes(String.valueOf(multipartFile.getSize()));
        return attachmentManagerModelVo;
    }

    /**
     * 将InputStream转byte数组
     */
    private byte[] toByteArray(InputStream input) throws IOException {
        // Reads 4096-byte chunks until read returns -1 and appends exactly n bytes each time, so a
        // short final read adds no padding; the input stream is not closed here.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }


    /**
     * 获取文件后缀
     */
    private String getSuffix(String fileName) {
        String suffix = "";
        // Uses the last dot and keeps it in the result: "a.tar.gz" gives ".gz", "README" gives "",
        // and ".env" gives ".env".
        int index = fileName.lastIndexOf(".");
        if (index > -1) {
            suffix = fileName.substring(index);
        }
        return suffix;
    }


}
