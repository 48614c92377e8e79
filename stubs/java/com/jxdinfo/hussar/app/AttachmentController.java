// Stand-in for the host platform's attachment endpoints: one plain call of the service each.
package com.jxdinfo.hussar.app;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.jxdinfo.hussar.platform.core.base.apiresult.ApiResponse;
import com.jxdinfo.hussar.support.oss.core.support.dto.AttachInfoDto;
import com.jxdinfo.hussar.support.oss.core.support.entity.AttachmentManagerModel;
import com.jxdinfo.hussar.support.oss.core.support.service.AttachmentManagerService;
import com.jxdinfo.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;
import com.jxdinfo.hussar.support.oss.core.support.vo.RangeDownloadVO;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 附件接口
 */
@RestController
@RequestMapping("/attachment")
public class AttachmentController {

    private final AttachmentManagerService service;

    public AttachmentController(AttachmentManagerService service) {
        this.service = service;
    }

    @PostMapping("/upload")
    public ApiResponse<String> upload(MultipartFile file) {
        return service.upload(file);
    }

    @PostMapping("/uploadFile")
    public ApiResponse<AttachmentManagerModelVo> uploadFile(MultipartFile file, Long businessId) throws Exception {
        return service.uploadFileWithDrag(file, businessId);
    }

    @PostMapping("/uploadWithDrag")
    public ApiResponse<AttachmentManagerModelVo> uploadWithDrag(MultipartHttpServletRequest request, Long businessId) throws Exception {
        return service.uploadFileWithDrag(request, businessId);
    }

    @PostMapping("/uploadMultiple")
    public List<AttachmentManagerModelVo> uploadMultiple(MultipartHttpServletRequest request, Long businessId) throws Exception {
        return service.uploadMultipleFile(request, businessId);
    }

    @PostMapping("/backgroundUpload")
    public ApiResponse<Long> backgroundUpload(MultipartFile file) {
        return service.backgroundUpload(file);
    }

    @PostMapping("/save")
    public Long save(@RequestBody AttachmentManagerModel model) {
        return service.saveAttachment(model);
    }

    @GetMapping("/dir")
    public String dir(Long id) {
        return service.findDirById(id);
    }

    @GetMapping("/info")
    public AttachmentManagerModelVo info(Long fileId) {
        return service.getByFileId(fileId);
    }

    @GetMapping("/infos")
    public List<AttachmentManagerModelVo> infos(String[] fileIds) {
        return service.getByFileIds(fileIds);
    }

    @GetMapping("/download")
    public void download(HttpServletResponse response, Long fileId) {
        service.fileDownload(response, fileId);
    }

    @GetMapping("/range")
    public ResponseEntity<byte[]> range(Long fileId, Long start, Long end) {
        RangeDownloadVO range = service.rangeDownload(service.getByFileId(fileId), start, end);
        return ResponseEntity.status(HttpStatus.PARTIAL_CONTENT)
                .header(HttpHeaders.CONTENT_RANGE, "bytes " + start + "-" + end + "/" + range.getTotalLength())
                .body(range.getData());
    }

    @GetMapping("/batchDownload")
    public void batchDownload(String ids, HttpServletResponse response) throws Exception {
        service.batchDownload(ids, response);
    }

    @GetMapping("/showImage")
    public void showImage(HttpServletResponse response, Long id) {
        service.showImage(response, id);
    }

    @GetMapping("/backgroundDownload")
    public ApiResponse<byte[]> backgroundDownload(Long id) {
        return service.backgroundDownload(id);
    }

    @GetMapping("/isExist")
    public ApiResponse<Boolean> isExist(Long id) {
        return service.isExist(id);
    }

    @PostMapping("/delete")
    public ApiResponse<Object> delete(Long fileId) {
        return service.deleteFile(fileId);
    }

    @GetMapping("/list")
    public Page<AttachmentManagerModel> list(Page<AttachmentManagerModel> page, AttachInfoDto info) {
        return service.getAttachmentList(page, info);
    }
}
