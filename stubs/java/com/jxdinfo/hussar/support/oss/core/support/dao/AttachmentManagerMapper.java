// Stand-in for the host platform's mapper of the same name.
package com.jxdinfo.hussar.support.oss.core.support.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jxdinfo.hussar.support.oss.core.support.entity.AttachmentManagerModel;

/**
 * 附件表Mapper
 */
public interface AttachmentManagerMapper extends BaseMapper<AttachmentManagerModel> {
}
