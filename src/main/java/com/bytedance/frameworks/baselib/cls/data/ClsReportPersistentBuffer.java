/*
 * Gives the COMMON and REALTIME report buffers their fixed header layout and implements the base
 * header accessors as absolute reads and writes at fixed offsets. The type chosen at construction
 * picks both the record capacity (256K or 64K) and the magic number, so the base flush check
 * rejects a buffer written under the other type's magic. This layout stores no start or end time,
 * so those hooks do nothing.
 */
package com.bytedance.frameworks.baselib.cls.data;

/**
 * mmap 文件存储格式
 * Header: (magicNumber)+(totalCount)+(totalBytes) 10 字节
 * Data Section: (dataSize)(data)(dataSize)(data)+.....
 */
public class ClsReportPersistentBuffer extends ClsPersistentBuffer {
    
    private final static String TAG = ClsReportPersistentBuffer.class.getSimpleName();

    private static final int MAX_COMMON_DATA_SIZE = 262144; // Common 类型最大的本地存储 256K
    private static final int MAX_REALTIME_DATA_SIZE = 65536; // Realtime 类型的最大本地存储 64K

    private static final short COMMON_MAGIC_NUMBER = 2084; 
    private static final short REALTIME_MAGIC_NUMBER = 2085; 
    
    /**
     * The magic short takes bytes 0–1, the count int bytes 2–5 and the bytes int bytes 6–9, which
     * together give the 10-byte header.
     */
    private static final int TOTAL_COUNT_BEGIN_INDEX = 2; // totalCount 开始的位置
    private static final int TOTAL_BYTES_BEGIN_INDEX = 6; // totalByte 开始的位置

    private static final int HEADER_SIZE = 10;

    /**
     * The total buffer is 262154 bytes for COMMON and 65546 for REALTIME.
     */
    ClsReportPersistentBuffer(ClsDataType clsDataType, DiskStorageHelper diskStorageHelper, final IFlushFileObserver flushFileObserver) {
        super(clsDataType, diskStorageHelper, flushFileObserver, HEADER_SIZE, clsDataType == ClsDataType.COMMON ? MAX_COMMON_DATA_SIZE : MAX_REALTIME_DATA_SIZE,
                clsDataType == ClsDataType.COMMON ? COMMON_MAGIC_NUMBER : REALTIME_MAGIC_NUMBER);
    }
    
    /**
     * 重置 buffer 作为默认的首次存储格式：(magicNumber)+(totalCount)+(totalBytes)
     */
    @Override
    public synchronized boolean resetByteBuffer() {
        // clear sets the position to 0 and the limit to capacity without erasing old record bytes;
        // only the zeroed counters mark the data as empty.
        mByteBuffer.clear();
        mByteBuffer.putShort(mMagicNumber);
        mByteBuffer.putInt(0);
        mByteBuffer.putInt(0);

        // True when the three puts advanced exactly 10 bytes; false makes the base class
        // reallocate.
        return mByteBuffer.position() == HEADER_SIZE;
    }

    /**
     * Absolute reads and writes leave the position alone, so push can update the counters between
     * appends.
     */
    @Override
    protected synchronized int getTotalCount() {
        return mByteBuffer.getInt(TOTAL_COUNT_BEGIN_INDEX);
    }

    @Override
    protected synchronized void setTotalCount(int totalCount) {
        mByteBuffer.putInt(TOTAL_COUNT_BEGIN_INDEX, totalCount);
    }


    @Override
    protected synchronized int getTotalBytes() {
        return mByteBuffer.getInt(TOTAL_BYTES_BEGIN_INDEX);
    }

    @Override
    protected synchronized void setTotalBytes(int totalBytes) {
        mByteBuffer.putInt(TOTAL_BYTES_BEGIN_INDEX, totalBytes);
    }

    @Override
    protected long getStartTime() {
        return 0;
    }
    @Override
    protected void setStartTime(long startTime) {

    }
    @Override
    protected void setEndTime(long endTime) {

    }

    @Override
    public void flushRetrieveBuffer(long startTime, long endTime) {
        // ignore
    }

    /**
     * Every type other than COMMON gets the REALTIME magic; the base magicNumber helper sends
     * RETRIEVE elsewhere before reaching this.
     */
    public static short getReportMagicNumber(ClsDataType clsDataType) {
        return clsDataType == ClsDataType.COMMON ? COMMON_MAGIC_NUMBER : REALTIME_MAGIC_NUMBER;
    }

    public static int getReportHeaderSize() {
        return HEADER_SIZE;
    }

    public static int getReportTotalBytesBeginIndex() {
        return TOTAL_BYTES_BEGIN_INDEX;
    }

    public static int getReportTotalCountBeginIndex() {
        return TOTAL_COUNT_BEGIN_INDEX;
    }

}
