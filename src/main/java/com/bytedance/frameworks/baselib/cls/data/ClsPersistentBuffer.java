/*
 * Keeps log records in a fixed-size ByteBuffer and writes them out as flush files. The buffer is a
 * memory-mapped persistent file when mapping works, and a heap buffer otherwise. push appends
 * length-prefixed records after a header whose layout the subclass owns through the abstract
 * count, bytes and time accessors and resetByteBuffer. When a record would not fit, flush writes
 * the header plus the used data to a temp file, renames it to a log file, tells the observer the
 * outcome and resets the buffer. On the main process, construction also queues a delayed IO task
 * that moves other processes' leftover persistent files into the flush directory.
 */
package com.bytedance.frameworks.baselib.cls.data;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.data.DiskStorageHelper.DeleteFileReason;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrievePersistentBuffer;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.UUID;

public abstract class ClsPersistentBuffer {

    private final static String TAG = ClsPersistentBuffer.class.getSimpleName();
    
    /**
     * Flush files are written under the temp suffix and renamed to this one only after the whole
     * write, so a file with this suffix holds a finished flush.
     */
    private static final String FLUSH_FILE_SUFFIX = ".log";
    private static final String FLUSH_FILE_TMP_SUFFIX = ".tmp";
    /**
     * The magic number is read as a short at this absolute offset, so every subclass header must
     * start with it.
     */
    private static final int MAGIC_NUMBER_BEGIN_INDEX = 0;
    /**
     * Passed as the first argument of the ClsAsyncTask that sweeps other processes' persistent
     * files.
     */
    private static final int DEFAULT_FLUSH_INACTIVE_MMAP_DELAY = 5;

    /**
     * FILE means the mapping succeeded and MEMORY means the heap fallback was used;
     * reallocateByteBuffer only recreates the persistent file when the type is FILE.
     */
    public enum ByteBufferType {
        UNKNOWN(-1),
        MEMORY(0),
        FILE(1),
        ;

        private ByteBufferType(int value) {
            this.mValue = value;
        }

        public final int mValue;
    };

    /**
     * flush 完成后，在 Cls 中分别触发的不同操作
     */
    public enum FlushReason {
        MMAP_INIT(0),   // 仅仅用于表明 mmap 文件打开后的 flush
        MMAP_FULL(1),   // mmap buffer 满了的 flush
        MMAP_REALLOCATE(2), // mmap 分配错误，重分配时的 flush
        REPORT_TIMER(3),
        RETRIEVE_TASK(4),
        INACTIVE_OTHER_PROCESS_MMAP(5),
        MOVE_TO_RETRY(6)
        ;

        private FlushReason(int value) {
            this.mValue = value;
        }

        /**
         * This value goes into flush file names through getFileAndProcessTag.
         */
        public final int mValue;
    };

    /**
     * 具体使用的 ByteBuffer 对象（mmap 映射或内存分配）
     */
    protected ByteBuffer mByteBuffer;

    /**
     * Buffer 对象的分配类型
     */
    protected ByteBufferType mByteBufferType;

    /**
     * 具体执行文件操作的工具类
     */
    protected final DiskStorageHelper mDiskStorageHelper;
    
    /**
     * Called after every flush that has valid data: onFlushSucceed with the reason, or
     * onFlushFailed with the buffer flipped to span header plus records.
     */
    private final IFlushFileObserver mFlushFileObserver;

    /**
     * Resolved once in the constructor; flush creates it on demand if it is missing.
     */
    private final File mFlushDir;
    
    protected final ClsDataType mClsDataType;
    
    /**
     * flush treats a buffer whose first short differs from this as holding no valid data and only
     * resets it.
     */
    protected final short mMagicNumber;
    
    private final int mHeaderSize;
    private final int mMaxDataSize;
    /**
     * Header plus record capacity; for example a COMMON report buffer is 10 + 262144 = 262154
     * bytes.
     */
    protected final int mByteBufferSize;

    /**
     * 工厂函数
     * 
     * 只能调用该函数获取 ClsPersistentBuffer 操作对象
     * 
     * @param clsDataType 数据类型
     * 
     * @return 返回对应数据类型的 ClsPersistentBuffer 对象 或 null
     */
    public synchronized static ClsPersistentBuffer Factory(ClsDataType clsDataType, DiskStorageHelper diskStorageHelper, final IFlushFileObserver flushFileObserver) {
        // COMMON and REALTIME share the report layout and RETRIEVE gets its own; any other type
        // falls through to null.
        switch (clsDataType) {
            case COMMON:
            case REALTIME:
                return new ClsReportPersistentBuffer(clsDataType, diskStorageHelper, flushFileObserver);
            case RETRIEVE:
                return new ClsRetrievePersistentBuffer(clsDataType, diskStorageHelper, flushFileObserver);
        }
        return null;
    }


    /**
     * 构造函数
     * 
     * 只能通过 Factory 函数获取
     * 
     * @param clsDataType 数据类型
     */
    protected ClsPersistentBuffer(ClsDataType clsDataType,  DiskStorageHelper diskStorageHelper, final IFlushFileObserver flushFileObserver,
            int headerSize, int maxDataSize, short magicNumber) {
        this.mClsDataType = clsDataType;
        this.mHeaderSize = headerSize;
        this.mMaxDataSize = maxDataSize;
        this.mMagicNumber = magicNumber;

        mFlushFileObserver = flushFileObserver;
        mDiskStorageHelper = diskStorageHelper;
        mFlushDir =  mDiskStorageHelper.getFlushDir(Cls.getClsDepend().getContext());

        mByteBufferSize = maxDataSize + headerSize;
        FileChannel channel = null;
        FileLock fileLock = null;
        try {
            // Maps the persistent file read-write for the full buffer size, which grows a shorter
            // file to that size.
            final File file = diskStorageHelper.getPersistentFile(Cls.getClsDepend().getContext());
            channel = new RandomAccessFile(file, "rw").getChannel();
            fileLock = channel.tryLock();
            mByteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, mByteBufferSize);
            mByteBufferType = ByteBufferType.FILE;

            // Flushing right after mapping writes out records left in the file by an earlier run
            // if its magic number, count and bytes are valid; otherwise flush only resets the
            // header.
            flush(FlushReason.MMAP_INIT);
        } catch (final Throwable tr1) {
            try {
                if (fileLock != null) {
                    fileLock.release();
                }
                closeFileChannel(channel);
                mDiskStorageHelper.deletePersistentFile(DeleteFileReason.MMAP_INIT_FAIL, mClsDataType);

            } catch (final Throwable tr2) {
                tr2.printStackTrace();
            }
        }

        if (mByteBuffer == null) {
            Logger.e(TAG, "mmap buffer allocated failed");
            // 如果映射失败，则分配内存空间的 ByteBuffer
            mByteBuffer = ByteBuffer.allocate(mByteBufferSize);
            mByteBufferType = ByteBufferType.MEMORY;
        }

        // A reset that does not end exactly at the header size leaves the buffer unusable, so it
        // is rebuilt.
        if (!resetByteBuffer()) {
            reallocateByteBuffer(DeleteFileReason.MMAP_INIT_RESET_FAIL);
        }

        // Only the main process sweeps other processes' persistent files, so secondary processes
        // never touch them.
        if (!ProcessUtils.isMainProcess(Cls.getClsDepend().getContext())) {
            return;
        }

        ClsAsyncTask task = new ClsAsyncTask(DEFAULT_FLUSH_INACTIVE_MMAP_DELAY, 0) {
            @Override
            public void run() {
                flushInactiveProcessPersistentBuffer();
            }
        };

        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(task);
    }

    /**
     * 将 ClsDataWrapper 数据放入 buffer 中
     * 
     * 如果后台数据发送延迟，那么 mmap 可能很容易就被耗尽内存空间，因此在 push 数据的时候如果
     * 剩余的空间不足，则先执行 flush 操作，然后先重置 mmap 文件操作
     * 
     * @param data 待 push 的 data 对象
     */
    public synchronized void push(ClsDataWrapper data) {
        // Null data or a null payload is dropped without changing the buffer.
        if (data == null || data.serializedData() == null) {
            return;
        }
        Logger.d(TAG, "mmap buffer push data logtype = " + data.logType() + " size = " + data.serializedData().length + "; totalcount = " +
                getTotalCount() + " totalBytes = " + getTotalBytes() + " remaining = " + mByteBuffer.remaining());

        // data 的数据（含4字节长度）如果大于单个 mmap 的最大值，则忽略
        if (data.serializedData().length > mMaxDataSize - Integer.SIZE / Byte.SIZE) {
            Logger.e(TAG, "log item too large, ignore");
            return;
        }

        int recordDataSize = Integer.SIZE / Byte.SIZE + data.serializedData().length;
        int remainingSize = mByteBuffer.remaining();

        // 如果剩余空间不足以存储一条记录，那么执行 flush 操作，并重置 buffer
        if (recordDataSize > remainingSize) {
            try {
                flush(FlushReason.MMAP_FULL);
            } catch (final Throwable throwable) {
                throwable.printStackTrace();
            }

            if (!resetByteBuffer()) {
                reallocateByteBuffer(DeleteFileReason.MMAP_RESET_FAIL);
            }
        }

        // Called for every record; the report subclass ignores it.
        setStartTime(data.eventTime());

        // Relative puts append at the current position, while the counters are updated with
        // absolute writes that leave the position alone.
        mByteBuffer.putInt(data.serializedData().length);
        mByteBuffer.put(data.serializedData());
        setTotalCount(getTotalCount() + 1);
        setTotalBytes(getTotalBytes() + recordDataSize);
    }

    /**
     * 将 mByteBuffer 中的所有数据写入文件中
     * 
     * @param flushReason flush 的原因，用于在 Flush 之后，决策 BufferFlush 之后如何处理，比如是否尝试上传等
     */
    public synchronized void flush(FlushReason flushReason) {

        if ((getMagicNumber() != mMagicNumber) || getTotalCount() <= 0 || getTotalBytes() <= 0) {
            resetByteBuffer();
            return; // 没有有效数据，重置 buffer 后直接返回
        }

        Logger.d(TAG, "flush mmap buffer " + flushReason);

        // The end time is stamped into the header before it is written out.
        setEndTime(System.currentTimeMillis());

        // The name is millis, then the reason value plus process flag, then a UUID. For example,
        // MMAP_FULL in the main process gives "<millis>_11_<uuid>".
        String fileName = System.currentTimeMillis() + "_" + getFileAndProcessTag(flushReason.mValue) + "_" + UUID.randomUUID().toString();
        FileChannel fileChannel = null;
        boolean success = false;
        try {
            // A failed mkdirs is ignored here; opening the temp file below then throws and the
            // failure path runs.
            if (!mFlushDir.exists()) {
                mFlushDir.mkdirs();
            }
        } catch (final Throwable ignored) {
        }

        File tmpFile = null;

        try {

            tmpFile = new File(mFlushDir, fileName + FLUSH_FILE_TMP_SUFFIX);
            // An existing temp file is only logged; opening the stream without append truncates
            // it.
            if (tmpFile.exists()) {
                 Logger.e(TAG, "file already exist " + fileName + FLUSH_FILE_TMP_SUFFIX);
            }

            fileChannel = new FileOutputStream(tmpFile, false).getChannel();
            // Moving the position to the end of the data and flipping makes the write cover header
            // plus records. For example, a 10-byte header and two 100-byte payloads give 10 + 2 ×
            // 104 = 218 bytes.
            mByteBuffer.position(mHeaderSize + getTotalBytes());
            mByteBuffer.flip();
            fileChannel.write(mByteBuffer);
            // success is true only if the write finished and the rename returned true.
            success = tmpFile.renameTo(new File(mFlushDir, fileName + FLUSH_FILE_SUFFIX));
        } catch (final Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            closeFileChannel(fileChannel); // 执行文件关闭操作
        }

        try {
            // The write advanced the position, so the buffer is flipped again to hand the observer
            // the same span; the partial temp file is then deleted.
            if (!success) {
                // 如果上述过程失败，通知观察者失败
                mByteBuffer.position(mHeaderSize + getTotalBytes());
                mByteBuffer.flip();
                mFlushFileObserver.onFlushFailed(mByteBuffer);
                DiskStorageHelper.deleteFile(tmpFile, mClsDataType, DeleteFileReason.FLUSH_MMAP_FAIL, false);
            } else {
                mFlushFileObserver.onFlushSucceed(flushReason);
            }
        } catch (final Throwable throwable) {
           throwable.printStackTrace();
        }

        // The buffer is reset whatever the outcome, so the same records are never flushed twice.
        // The observer must copy what it needs from onFlushFailed before returning.
        resetByteBuffer();

    }

    /**
     * 子类实现，重置 buffer 的空间，重置 mmap 映射文件的状态（比如总大小、总数量等），该函数
     * 被调用后，mmap 从文件的起始位置开始读写，并且初次 put 数据后，需要记录真实数据的存储格式，比如
     * ClsReportPersistentBuffer 的 粗存储格式为 (magicNumber)+(totalCount)+(totalBytes)
     * 
     * @return 重置是否成功
     */
    protected abstract boolean resetByteBuffer();
    
    /**
     * Absolute read, so the buffer position is not changed.
     */
    private short getMagicNumber() {
        return mByteBuffer.getShort(MAGIC_NUMBER_BEGIN_INDEX);
    }
    
    protected abstract int getTotalCount();


    protected abstract void setTotalCount(int totalCount);

    protected abstract int getTotalBytes();

    protected abstract void setTotalBytes(int totalBytes);
    
    protected abstract long getStartTime();

    protected abstract void setStartTime(long startTime);

    protected abstract void setEndTime(long endTime);

    public abstract void flushRetrieveBuffer(long startTime, long endTime);

    /**
     * Only files created before the init timestamp are taken, and only after this process gets
     * their lock. Missing or empty files are skipped. Each file is renamed as-is, not trimmed to
     * its data length, into the flush directory under the inactive-process reason. A name clash or
     * failed rename deletes the source file instead.
     */
    private void flushInactiveProcessPersistentBuffer() {
        final File[] inactivePersistentBufferFileList = mDiskStorageHelper.getOtherProcessPersistentFileList();
        if (inactivePersistentBufferFileList == null || inactivePersistentBufferFileList.length <= 0) {
            return;
        }

        final long initTimeStamp = DiskStorageHelper.getInitTimeStamp();
        for (final File inactivePersistentBufferFile : inactivePersistentBufferFileList) {
            if (inactivePersistentBufferFile == null || !inactivePersistentBufferFile.exists()
                    || inactivePersistentBufferFile.length() <= 0) {
                // 不符合条件
                continue;
            }
            if (DiskStorageHelper.getFileCreateTimeStamp(inactivePersistentBufferFile) < initTimeStamp) {
                FileChannel channel = null;
                FileLock fileLock = null;
                try {
                    channel = new RandomAccessFile(inactivePersistentBufferFile, "rw").getChannel();
                    fileLock = channel.tryLock();
                    // continue here still runs the finally block, so the channel is closed.
                    if (fileLock == null || !fileLock.isValid()) {
                        continue;
                    }
                    String fileName = System.currentTimeMillis() + "_" + getFileAndProcessTag(FlushReason.INACTIVE_OTHER_PROCESS_MMAP.mValue) + "_" + UUID.randomUUID().toString() + FLUSH_FILE_SUFFIX;
                    final File inactivePersistentBuffering2FlushFile = new File(mDiskStorageHelper.getFlushDir(Cls.getClsDepend().getContext()), fileName);
                    if (inactivePersistentBuffering2FlushFile.exists()) {
                        DiskStorageHelper.deleteFile(inactivePersistentBufferFile, mClsDataType, DeleteFileReason.UNEXPECTED_FILE, false);
                    } else {
                        Logger.d(TAG, "rename inactive mmap file " + inactivePersistentBufferFile.getName());
                        if (!inactivePersistentBufferFile.renameTo(inactivePersistentBuffering2FlushFile)) {
                            DiskStorageHelper.deleteFile(inactivePersistentBufferFile, mClsDataType,
                                    DeleteFileReason.RENAME_PERSISTENT_FAIL, false); // rename 失败正常删除
                        }
                    }
                    
                    fileLock.release();
                    
                } catch (final Throwable ignored) {
                } finally {
                    closeFileChannel(channel);
                    if (fileLock != null) {
                        try {
                            fileLock.release();
                        } catch (final Throwable ignored2) {
                        }
                    }
                }

            }
        }
    }

    /**
     * 重新分配 ByteBuffer 的内存空间，在 IO 异常或者重置 buffer 失败时使用
     */
    // 不需要保证调用之前有同步锁
    protected synchronized void reallocateByteBuffer(DeleteFileReason reason) {
        Logger.d(TAG, "reallocate , " + mByteBufferType + ", " + mClsDataType + ", " + reason);
        // 如果是 FILE，那么先删除持久化文件
        FileChannel channel = null;
        FileLock fileLock = null;
        // Clearing the reference first makes the heap fallback below apply whenever mapping fails.
        mByteBuffer = null;
        if (mByteBufferType == ByteBufferType.FILE) {
            try {
                mDiskStorageHelper.deletePersistentFile(reason, mClsDataType);
            } catch (final Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                channel = new RandomAccessFile(mDiskStorageHelper.getPersistentFile(Cls.getClsDepend().getContext()), "rw").getChannel();
                fileLock = channel.tryLock();
                mByteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, mByteBufferSize);

                mByteBufferType = ByteBufferType.FILE;

                flush(FlushReason.MMAP_REALLOCATE);

            } catch (final Throwable tr1) {
                try {
                    if(fileLock != null){
                        fileLock.release();
                    }
                    closeFileChannel(channel);
                    mDiskStorageHelper.deletePersistentFile(DeleteFileReason.REALLOCATE_INIT_FAIL, mClsDataType);

                } catch (final Throwable tr2) {
                    tr2.printStackTrace();
                }
            }
        }
        if (mByteBuffer == null) {
            // 如果映射失败，则分配内存空间的 ByteBuffer
            mByteBuffer = ByteBuffer.allocate(mByteBufferSize);
            mByteBufferType = ByteBufferType.MEMORY;
        }

        // The result is not checked here, so a failed reset does not trigger another reallocation.
        resetByteBuffer();
    }

    /**
     * These static helpers send RETRIEVE to the retrieve buffer and every other type to the report
     * constants, so callers can read the layout without an instance.
     */
    public static final short magicNumber(ClsDataType clsDataType) {
        if(clsDataType == ClsDataType.RETRIEVE){
            return ClsRetrievePersistentBuffer.getRetrieveMagicNumber();
        }
        return ClsReportPersistentBuffer.getReportMagicNumber(clsDataType);
    }

    public static final int getHeaderSize(ClsDataType clsDataType) {
        if(clsDataType == ClsDataType.RETRIEVE){
            return ClsRetrievePersistentBuffer.getRetrieveHeaderSize();
        }
        return ClsReportPersistentBuffer.getReportHeaderSize();
    }

    public static final int getTotalBytesBeginIndex(ClsDataType clsDataType) {
        if(clsDataType == ClsDataType.RETRIEVE){
            return ClsRetrievePersistentBuffer.getRetrieveTotalBytesBeginIndex();
        }
        return ClsReportPersistentBuffer.getReportTotalBytesBeginIndex();
    }

    public static final int getTotalCountBeginIndex(ClsDataType clsDataType) {
        if(clsDataType == ClsDataType.RETRIEVE){
            return ClsRetrievePersistentBuffer.getRetrieveTotalCountBeginIndex();
        }
        return ClsReportPersistentBuffer.getReportTotalCountBeginIndex();
    }

    /**
     * Close errors are swallowed.
     */
    private static void closeFileChannel(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (final Throwable ignored) {
            }
        }
    }


    /**
     * The tag is the reason value followed by "1" in the main process and "0" elsewhere. For
     * example, reason 5 in a secondary process gives "50".
     */
    public static String getFileAndProcessTag(int flushReason){
        return "" + flushReason + ((ProcessUtils.isMainProcess(Cls.getClsDepend().getContext())) ? "1" : "0");
    }

    public static String getFlushFileSuffix() {
        return FLUSH_FILE_SUFFIX;
    }

    public static String getFlushFileTmpSuffix() {
        return FLUSH_FILE_TMP_SUFFIX;
    }


}
