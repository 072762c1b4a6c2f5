/*
 * Turns a persisted log buffer, read from a file or handed over in memory, into a list of raw log
 * entries plus the header's count and byte total. The layout read is a short magic number, then
 * two longs of start and end time for RETRIEVE data only, an int entry count, an int byte total,
 * and then for each entry an int length followed by that many bytes. deserializeFile and
 * deserializeMemory both go through deserializeInternal. The deserializeStartEndTime,
 * deserializeTotalBytes and deserializeTotalCount helpers read just the header, so they answer
 * without parsing any entries. When a check fails, each parser returns null or -1 rather than a
 * partial result.
 */
package com.bytedance.frameworks.baselib.cls.report;

import com.bytedance.frameworks.baselib.cls.data.ClsDataType;
import com.bytedance.frameworks.baselib.cls.data.ClsPersistentBuffer;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrievePersistentBuffer;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ClsReportItem {

    /**
     * Start and end times read from a retrieve file header; deserializeStartEndTime builds one
     * only when both are nonzero and start is not after end.
     */
    public static class RetrieveScopeTime {
        RetrieveScopeTime(long startTime, long endTime){
            mStartTime = startTime;
            mEndTime = endTime;
        }
        public long mStartTime;
        public long mEndTime;
    }

    private static final String TAG = "ClsReportItem";
    private final int mTotalCount;
    /**
     * Header total, which counts each entry's 4-byte length prefix as well as its payload.
     */
    private final int mTotalBytes;
    private final List<byte[]> mLogItemList;
    /**
     * Null when the item came from deserializeMemory.
     */
    private final File mSourceFile;

    private ClsReportItem(int totalCount, int totalBytes, List<byte[]> logItemList, File sourceFile) {
        mTotalCount = totalCount;
        mTotalBytes = totalBytes;
        mLogItemList = logItemList;
        mSourceFile = sourceFile;
    }

    public int getTotalBytes() {
        return mTotalBytes;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public List<byte[]> getLogItemList() {
        return mLogItemList;
    }

    public File getSourceFile() {
        return mSourceFile;
    }

    public static ClsReportItem deserializeFile(File sourceFile, ClsDataType clsDataType) {
        // A null or missing file yields null without reading anything.
        if (sourceFile != null && sourceFile.exists()) {
            int fileSize = (int) sourceFile.length();
            ByteBuffer byteBuffer = readBytesFromFile(sourceFile, fileSize);
            return deserializeInternal(byteBuffer, sourceFile, clsDataType);
        } else {
            return null;
        }
    }

    /**
     * Wraps size bytes read from the start of the file; returns null if opening or reading throws
     * an IOException, which includes FileNotFoundException for a missing file.
     */
    private static ByteBuffer readBytesFromFile(File file, int size) {
        byte[] bytes = new byte[size];
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            bufferedInputStream.read(bytes, 0, size);
            return ByteBuffer.wrap(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static ClsReportItem deserializeMemory(ByteBuffer memBuf, ClsDataType clsDataType) {
        return deserializeInternal(memBuf, null, clsDataType);
    }

    private static ClsReportItem deserializeInternal(ByteBuffer byteBuffer, File sourceFile, ClsDataType clsDataType) {
        // readBytesFromFile gives null on an I/O error, so that case lands here too.
        if (byteBuffer == null) {
            return null;
        }

        short fileMagicNumber = byteBuffer.getShort();
        // Compared against the value ClsPersistentBuffer gives for the requested type; a mismatch
        // means the buffer is not of that kind and yields null.
        if (fileMagicNumber != ClsPersistentBuffer.magicNumber(clsDataType)) {
            return null;
        }

        //跳过提交文件的startTime/EndTime
        if (clsDataType == ClsDataType.RETRIEVE) {
            byteBuffer.getLong();
            byteBuffer.getLong();
        }

        // Both totals come straight after the magic number, or after the two skipped time fields
        // for RETRIEVE data.
        int totalCount = byteBuffer.getInt();
        int totalBytes = byteBuffer.getInt();

        // A zero or negative count or total gives null rather than an item with no entries.
        if (totalCount > 0 && totalBytes > 0) {
            List<byte[]> itemList = new ArrayList<>();
            int tmpBytesCount = 0;
            for (int i = 0; i < totalCount; i++) {
                // Fewer than 4 bytes left means the length itself is missing, so -1 is used to
                // trip the check below.
                int logLenth = byteBuffer.remaining() >= Integer.BYTES ? byteBuffer.getInt() : -1;
                tmpBytesCount += logLenth;
                // Stops before get() would run past the buffer or past the declared total, so a
                // corrupt or missing length gives null instead of an exception.
                if (logLenth < 0 || tmpBytesCount > totalBytes || logLenth > byteBuffer.remaining()) {
                    Logger.e(TAG, "parse bytebuffer failed");
                    return null;
                }
                byte[] currentLog = new byte[logLenth];
                byteBuffer.get(currentLog);
                itemList.add(currentLog);
            }

            // Example: two entries of 10 and 6 bytes sum to 16, and their two 4-byte prefixes add
            // 8, so the header total must be exactly 24.
            if (tmpBytesCount + totalCount * Integer.BYTES != totalBytes) {//单条日志需要添加4个字节的长度。
                Logger.e(TAG, "parse bytebuffer failed, unequal size");
                return null;
            }

            return new ClsReportItem(totalCount, totalBytes, itemList, sourceFile);
        } else {
            Logger.d(TAG, "totalBytes is 0, maybe a empty file");
            return null;
        }
    }

    public static RetrieveScopeTime deserializeStartEndTime(File sourceFile) {
        int headerSize = ClsRetrievePersistentBuffer.getRetrieveHeaderSize();
        ByteBuffer byteBuffer = readBytesFromFile(sourceFile, headerSize);
        if (byteBuffer == null) {
            return null;
        }

        short retrieveMagicNumber = byteBuffer.getShort();
        if (retrieveMagicNumber != ClsRetrievePersistentBuffer.getRetrieveMagicNumber()) {
            return null;
        }

        long startTime = byteBuffer.getLong();
        long endTime = byteBuffer.getLong();
        // Rejects a zero in either field and a start later than the end.
        if (startTime == 0 || endTime == 0 || startTime > endTime) {
            return null;
        }

        return new RetrieveScopeTime(startTime, endTime);
    }

    public static int deserializeTotalBytes(File sourceFile, ClsDataType clsDataType) {
        ByteBuffer byteBuffer = readBytesFromFile(sourceFile, ClsPersistentBuffer.getHeaderSize(clsDataType));
        if (byteBuffer == null) {
            return -1;
        }

        if (byteBuffer.getShort() != ClsPersistentBuffer.magicNumber(clsDataType)) {
            return -1;
        }

        // Absolute read at the offset ClsPersistentBuffer gives for this type, so it does not
        // depend on the position left by getShort.
        return byteBuffer.getInt(ClsPersistentBuffer.getTotalBytesBeginIndex(clsDataType));
    }

    public static int deserializeTotalCount(File sourceFile, ClsDataType clsDataType) {
        ByteBuffer byteBuffer = readBytesFromFile(sourceFile, ClsPersistentBuffer.getHeaderSize(clsDataType));
        if (byteBuffer == null) {
            return -1;
        }

        if (byteBuffer.getShort() != ClsPersistentBuffer.magicNumber(clsDataType)) {
            return -1;
        }

        // Same as deserializeTotalBytes but at the entry count offset; -1 means unreadable or the
        // wrong type.
        return byteBuffer.getInt(ClsPersistentBuffer.getTotalCountBeginIndex(clsDataType));
    }

}
