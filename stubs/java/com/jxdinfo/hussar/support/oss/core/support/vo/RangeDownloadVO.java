// Stand-in for the host platform's class of the same name: what a range download answers.
package com.jxdinfo.hussar.support.oss.core.support.vo;

/**
 * 范围下载结果
 */
public class RangeDownloadVO {

    /**
     * 范围内的字节
     */
    private final byte[] data;

    /**
     * 文件总长度
     */
    private final long totalLength;

    public RangeDownloadVO(byte[] data, long totalLength) {
        this.data = data;
        this.totalLength = totalLength;
    }

    public byte[] getData() {
        return data;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
