/*
 * Persistent buffer for retrieve logs. Its header holds a magic number, the first-entry start
 * time, the latest end time, the entry count and the byte total at fixed offsets, and a 64 KB
 * maximum data size is passed to the base buffer. Header accessors use absolute indexes, so they
 * never move the position used for appending. flushRetrieveBuffer writes the buffer out only when
 * its time span touches a requested window, then resets the header. Static getters expose the
 * layout constants so other code can size files and read headers.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper;
import com.bytedance.frameworks.baselib.cls.data.IFlushFileObserver;

import java.nio.Buffer;

public class ClsRetrievePersistentBuffer extends ClsPersistentBuffer {

    /**
     * 2 + 8 + 8 + 4 + 4 = 26 bytes. The fields start at offsets 0, 2, 10, 18 and 22, matching the
     * index constants below.
     */
    private static final int HEADER_SIZE =
            Short.BYTES     // 2 字节 magic number
            + Long.BYTES    // 8 字节 start time
            + Long.BYTES    // 8 字节 end time
            + Integer.BYTES // count 数量
            + Integer.BYTES;// bytes 字节总长度
    private static final int MAX_RETRIEVE_DATA_SIZE = 1024 * 64;
    private static final short RETRIEVE_MAGIC_NUMBER = 2086;
    private static final int START_TIME_BEGIN_INDEX = 2;
    private static final int END_TIME_BEGIN_INDEX = START_TIME_BEGIN_INDEX + Long.BYTES;
    private static final int TOTAL_COUNT_BEGIN_INDEX = END_TIME_BEGIN_INDEX + Long.BYTES;
    private static final int TOTAL_BYTES_BEGIN_INDEX = TOTAL_COUNT_BEGIN_INDEX + Integer.BYTES;

    public ClsRetrievePersistentBuffer(ClsDataType clsDataType,
                                       DiskStorageHelper diskStorageHelper,
                                       IFlushFileObserver flushFileObserver) {
        super(clsDataType, diskStorageHelper, flushFileObserver,
                HEADER_SIZE, MAX_RETRIEVE_DATA_SIZE, RETRIEVE_MAGIC_NUMBER);
    }

    @Override
    protected synchronized boolean resetByteBuffer() {
        ((Buffer) mByteBuffer).clear();
        mByteBuffer.putShort(mMagicNumber);// 2个字节用于mmap间快速确定文件类型
        mByteBuffer.putLong(0L);
        mByteBuffer.putLong(0L);
        mByteBuffer.putInt(0);
        mByteBuffer.putInt(0);
        return (mByteBuffer.position() == HEADER_SIZE);
    }

    @Override
    public void flushRetrieveBuffer(long leftTime, long rightTime) {
        long bufferStartTime = getStartTime();
        // The buffer's end is taken as the current time, not the stored end time.
        long bufferEndTime = System.currentTimeMillis();
        // bufferStart或者bufferEnd落在[leftTime, rightTime]，就需要flush内存内容
        if (!((bufferStartTime >= leftTime && bufferStartTime <= rightTime)
                || (bufferEndTime >= leftTime && bufferEndTime <= rightTime))) {
            return;
        }
        try {
            // Any failure during flush is swallowed so that the header reset below still runs.
            flush(FlushReason.RETRIEVE_TASK);
        } catch (Throwable throwable) {
        }
        // Resetting zeroes the count and byte total, which lets the next setStartTime record a
        // fresh start for the following entries.
        if (!resetByteBuffer()) {
            reallocateByteBuffer(DiskStorageHelper.DeleteFileReason.MMAP_RESET_FAIL);
        }
    }

    // start time在有写入原日志的情况下不能修改
    @Override
    protected void setStartTime(long startTime) {
        // The start time is written only while both count and bytes are zero, meaning for the
        // first entry after a reset. Later entries keep the original start.
        long oldCnt = getTotalCount();
        long oldSize = getTotalBytes();
        if (oldCnt == 0 && oldSize == 0) {
            // 当oldCnt=0，oldSize=0时候在mByteBuffer里记录该值
            mByteBuffer.putLong(START_TIME_BEGIN_INDEX, startTime);
        }
    }

    @Override
    protected long getStartTime() {
        return mByteBuffer.getLong(START_TIME_BEGIN_INDEX);
    }

    @Override
    protected void setEndTime(long endTime) {
        // Overwritten on every call, so it holds the most recent end time passed in.
        mByteBuffer.putLong(END_TIME_BEGIN_INDEX, endTime);
    }

    @Override
    protected int getTotalCount() {
        return mByteBuffer.getInt(TOTAL_COUNT_BEGIN_INDEX);
    }

    @Override
    protected void setTotalCount(int totalCount) {
        mByteBuffer.putInt(TOTAL_COUNT_BEGIN_INDEX, totalCount);
    }

    @Override
    protected int getTotalBytes() {
        return mByteBuffer.getInt(TOTAL_BYTES_BEGIN_INDEX);
    }

    @Override
    protected void setTotalBytes(int totalBytes) {
        mByteBuffer.putInt(TOTAL_BYTES_BEGIN_INDEX, totalBytes);
    }

    /**
     * Used by the processor to turn the directory size budget into a maximum file count.
     */
    public static int getMaxRetrieveDataSize() {
        return MAX_RETRIEVE_DATA_SIZE;
    }

    public static int getRetrieveHeaderSize() {
        return HEADER_SIZE;
    }

    public static short getRetrieveMagicNumber() {
        return RETRIEVE_MAGIC_NUMBER;
    }

    public static int getRetrieveTotalBytesBeginIndex() {
        return TOTAL_BYTES_BEGIN_INDEX;
    }

    public static int getRetrieveTotalCountBeginIndex() {
        return TOTAL_COUNT_BEGIN_INDEX;
    }

}
