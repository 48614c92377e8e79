// Stand-in for the host platform's class of the same name: the plain MyBatis-Plus service.
package com.jxdinfo.hussar.support.mp.base.service.impl;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

/**
 * 服务基类
 */
public class HussarServiceImpl<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> {
}
