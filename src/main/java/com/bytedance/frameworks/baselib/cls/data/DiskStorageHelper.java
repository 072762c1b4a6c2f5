/*
 * Keeps the on-disk layout for one data type under the app's files directory: a working folder per
 * type (cls/common, cls/realtime or cls/local), each holding persistent, other_process_persistent,
 * flush and retry subfolders. Each folder is created on first request and then cached in the
 * instance. Every process gets one persistent file named after the process; other processes also
 * put a start timestamp in front of the name, and getFileCreateTimeStamp later reads it back to
 * work out a file's lifetime. The listing methods filter folder contents by suffix, and deleteFile
 * removes any unexpected file. deleteFile also records how many logs were discarded and reports an
 * internal "cls_delete" event. The start timestamp, resume timestamp and background flag are
 * static, so every helper in the process shares them.
 */
package com.bytedance.frameworks.baselib.cls.data;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.report.ClsReportItem;
import com.bytedance.frameworks.baselib.cls.retrive.ClsRetrieveLogProcessor;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class DiskStorageHelper {

    private static final String TAG = "DiskStorageHelper";

    /**
     * cls 根文件夹名称
     */
    private static final String CLS_SDK_WORKING_DIR_NAME = "cls";

    /**
     * 公共日志存储文件夹
     */
    private static final String COMMON_DATA_WORKING_DIR_NAME = "cls/common";

    /**
     * 实时日志存储文件夹
     */
    private static final String REAL_TIME_WORKING_DIR_NAME = "cls/realtime";

    /**
     * 拉取日志存储文件夹
     */
    private static final String RETRIEVE_WORKING_DIR_NAME = "cls/local";

    /**
     * persistent文件夹名称
     */
    private static final String PERSISTENT_DIR_NAME = "persistent";

    /**
     * 主进程以外的进程的persistent文件夹名称
     */
    private static final String OTHER_PROCESS_PERSISTENT_DIR_NAME = "other_process_persistent";

    /**
     * flush文件夹
     */
    private static final String FLUSH_DIR_NAME = "flush";

    /**
     * 重试文件夹
     */
    private static final String RETRY_DIR_NAME = "retry";

    /**
     * 文件名后缀
     */
    private static final String FILE_NAME_SUFFIX = "_cls.bin";

    /**
     * 数据类型
     */
    private final ClsDataType mDataType;

    /**
     * 工作目录
     */
    private final String mWorkingDirName;
    /**
     * Cached type-specific root; null until getWorkingDirectory first runs. The persistent, flush
     * and retry getters all build on it.
     */
    private File mWorkingDirectory;

    /**
     * persistent文件夹
     */
    private File mPersistentDirectory;

    /**
     * 当前进程的persistent文件
     */
    private File mPersistentFile;

    /**
     * flush文件夹
     */
    private File mFlushDirectory;

    /**
     * 重试文件夹
     */
    private File mRetryDirectory;

    /**
     * sdk启动的时间戳，非主进程的persistent文件名以此为前缀
     */
    private static volatile long sInitTimeStamp;

    /**
     * 恢复时间戳
     */
    private static final AtomicLong sResumeTimeStamp = new AtomicLong(0);

    /**
     * 应用是否在后台
     */
    private static final AtomicBoolean sIsBackGround = new AtomicBoolean(false);

    /**
     * Maps the data type to a path relative to the files directory. An unlisted type only logs an
     * error and leaves the name null, so folder lookups for that instance have no usable path.
     */
    public DiskStorageHelper(ClsDataType dataType) {
        mDataType = dataType;
        switch (dataType) {
            case COMMON: {
                mWorkingDirName = COMMON_DATA_WORKING_DIR_NAME;
                break;
            }
            case REALTIME: {
                mWorkingDirName = REAL_TIME_WORKING_DIR_NAME;
                break;
            }
            case RETRIEVE: {
                mWorkingDirName = RETRIEVE_WORKING_DIR_NAME;
                break;
            }
            default: {
                mWorkingDirName = null;
                Logger.e(TAG, "fatal, unexpected data type");
                break;
            }
        }
    }

    /**
     * 获取工作目录。不存在时创建。
     */
    private synchronized File getWorkingDirectory(Context context) {
        // Methods are synchronized, so concurrent callers on one instance share a single cached
        // File. Once cached, the folder is not checked again even if something deletes it later.
        if (mWorkingDirectory != null) {
            return mWorkingDirectory;
        }

        // For example, COMMON resolves to <filesDir>/cls/common.
        mWorkingDirectory = new File(context.getFilesDir(), mWorkingDirName);

        if (!mWorkingDirectory.exists()) {
            mWorkingDirectory.mkdirs();
        }

        return mWorkingDirectory;
    }

    /**
     * 获取 persistent 文件夹。不存在时创建。
     */
    public synchronized File getPersistentDirectory(Context context) {
        if (mPersistentDirectory != null) {
            return mPersistentDirectory;
        }
        File newPersistentDir;
        // The main process writes into persistent. All other processes share
        // other_process_persistent, which getOtherProcessPersistentFileList scans separately.
        if (ProcessUtils.isMainProcess(context)) {
            newPersistentDir = new File(getWorkingDirectory(context), PERSISTENT_DIR_NAME);
        } else {
            newPersistentDir = new File(getWorkingDirectory(context), OTHER_PROCESS_PERSISTENT_DIR_NAME);
        }
        if (!newPersistentDir.exists()) {
            newPersistentDir.mkdirs();
        }
        mPersistentDirectory = newPersistentDir;
        return mPersistentDirectory;
    }

    /**
     * 获取 persistent 文件。不存在时创建。
     */
    public synchronized File getPersistentFile(Context context) {
        // 创建持久化文件
        if (mPersistentFile != null) {
            return mPersistentFile;
        }
        try {
            String fileName = ProcessUtils.getCurProcessName(context);
            // A process named "a.b:push" yields "a_b-push_cls.bin", so dots and colons never
            // appear in the stored name.
            fileName = fileName.replace(".", "_").replace(":", "-") + FILE_NAME_SUFFIX;
            // The start timestamp is set only once, on the first request from a non-main process.
            // Because it is static, every helper in that process then uses the same prefix.
            if (!ProcessUtils.isMainProcess(context) && DiskStorageHelper.getInitTimeStamp() <= 0) {
                DiskStorageHelper.setInitTimeStamp();
            }
            if (!ProcessUtils.isMainProcess(context)) {
                // For example, "1700000000000_a_b-push_cls.bin". Main-process names carry no
                // numeric prefix, so getFileCreateTimeStamp returns -1 for them.
                fileName = DiskStorageHelper.getInitTimeStamp() + "_" + fileName;
            }
            File newPersistentFile = new File(getPersistentDirectory(context), fileName);
            if (!newPersistentFile.exists()) {
                newPersistentFile.createNewFile();
            }
            // The file is cached only after creation succeeds. If an exception is thrown, the
            // field stays null and null is returned, so the next call tries again.
            mPersistentFile = newPersistentFile;
            if (Logger.debug()) {
                Logger.d(TAG, "prepare PersistentFile success. fileName = " + mPersistentFile);
            }
        } catch (Exception e) {
            Logger.e(TAG, "prepare PersistentFile fail.", e);
        }

        return mPersistentFile;
    }

    /**
     * 删除持久化文件。
     */
    public synchronized void deletePersistentFile(DeleteFileReason reason, ClsDataType clsDataType) {
        if (null == mPersistentFile) {
            return;
        }

        // Always reported as a non-retry deletion. Clearing the field makes the next
        // getPersistentFile call create a fresh file.
        deleteFile(mPersistentFile, clsDataType, reason, false);
        mPersistentFile = null;
    }

    /**
     * 获取 flush 文件夹
     */
    public synchronized File getFlushDir(Context context) {
        if (mFlushDirectory != null) {
            return mFlushDirectory;
        }

        File flushDir = new File(getWorkingDirectory(context), FLUSH_DIR_NAME);
        if (!flushDir.exists()) {
            flushDir.mkdirs();
        }

        mFlushDirectory = flushDir;
        return mFlushDirectory;
    }

    /**
     * 获取 retry 文件夹
     */
    public synchronized File getRetryDir(Context context) {
        if (mRetryDirectory != null) {
            return mRetryDirectory;
        }

        File retryDir = new File(getWorkingDirectory(context), RETRY_DIR_NAME);
        if (!retryDir.exists()) {
            retryDir.mkdirs();
        }

        mRetryDirectory = retryDir;
        return mRetryDirectory;
    }

    /**
     * 获取 flush 里的所有持久化文件，非预期文件会被删除。
     */
    public synchronized File[] getFlushFileList() {
        File dir = getFlushDir(Cls.getClsDepend().getContext());
        final ClsDataType dataType = this.mDataType;
        // Files ending in the flush suffix are returned. Files ending in the temporary suffix are
        // left on disk but not returned. Anything else, including nameless entries, is deleted as
        // UNEXPECTED_FILE. Because the flush suffix is checked first, a name matching both
        // suffixes is accepted.
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                final String fileName = pathname.getName();
                if (TextUtils.isEmpty(fileName)) {
                    deleteFile(pathname, dataType, DeleteFileReason.UNEXPECTED_FILE, false);
                    return false;
                }
                if (fileName.endsWith(ClsPersistentBuffer.getFlushFileSuffix())) {
                    return true;
                }
                if (fileName.endsWith(ClsPersistentBuffer.getFlushFileTmpSuffix())) {
                    return false;
                }
                deleteFile(pathname, dataType, DeleteFileReason.UNEXPECTED_FILE, false);
                return false;
            }
        });
    }

    /**
     * 获取 retry 里的所有持久化文件，非预期文件会被删除。
     */
    public synchronized File[] getRetryFileList() {
        File dir = getRetryDir(Cls.getClsDepend().getContext());
        final ClsDataType dataType = this.mDataType;
        // Uses the same suffix rules as the flush listing, but passes isRetry true, so discard
        // counts and the delete report are attributed to retry.
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                final String fileName = pathname.getName();
                if (TextUtils.isEmpty(fileName)) {
                    deleteFile(pathname, dataType, DeleteFileReason.UNEXPECTED_FILE, true);
                    return false;
                }
                if (fileName.endsWith(ClsPersistentBuffer.getFlushFileSuffix())) {
                    return true;
                }
                if (fileName.endsWith(ClsPersistentBuffer.getFlushFileTmpSuffix())) {
                    return false;
                }
                deleteFile(pathname, dataType, DeleteFileReason.UNEXPECTED_FILE, true);
                return false;
            }
        });
    }

    /**
     * 获取其他进程产生的持久化文件列表。
     */
    public synchronized File[] getOtherProcessPersistentFileList() {
        // The path is built directly instead of through getPersistentDirectory, so a main process
        // can read other processes' files without creating or caching that folder. Returns null
        // when the folder does not exist.
        File dir = new File(getWorkingDirectory(Cls.getClsDepend().getContext()), OTHER_PROCESS_PERSISTENT_DIR_NAME);
        if (!dir.exists()) {
            return null;
        }

        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String fileName = pathname.getName();
                if (TextUtils.isEmpty(fileName)) {
                    return false;
                }
                if (fileName.endsWith(FILE_NAME_SUFFIX)) {
                    return true;
                }

                // Unlike the flush and retry listings, a file without the persistent suffix is
                // only logged and skipped, never deleted.
                Logger.e(TAG, "fatal, not persistent file");
                return false;
            }
        });
    }

    /**
     * 获取持久化文件的数量
     */
    public int getPersistentFileCount() {
        // Counts every entry in the main persistent folder with no suffix check, then adds the
        // suffix-filtered files from other processes.
        int persistentFileCount = 0;

        // 主进程持久文件
        File persistentDir = new File(getWorkingDirectory(Cls.getClsDepend().getContext()), PERSISTENT_DIR_NAME);
        if (persistentDir.exists()) {
            File[] files = persistentDir.listFiles();
            if (files != null) {
                persistentFileCount += files.length;
            }
        }

        // 其他进程持久文件
        File[] otherProcessPersistentFileList = getOtherProcessPersistentFileList();
        if (otherProcessPersistentFileList != null) {
            persistentFileCount += otherProcessPersistentFileList.length;
        }

        return persistentFileCount;
    }

    /**
     * 获取持久化文件所在目录的总体积
     */
    public int getPersistentFileSize() {
        // Sums the recursive sizes of both persistent folders. A missing folder contributes 0.
        int currentPersistentFileSize = 0;
        // 其他进程持久文件
        File otherProcessDir = new File(getWorkingDirectory(Cls.getClsDepend().getContext()), OTHER_PROCESS_PERSISTENT_DIR_NAME);
        currentPersistentFileSize += getDirectorySize(otherProcessDir, false);

        // 主进程持久文件
        File mainProcessPersistentDir = new File(getWorkingDirectory(Cls.getClsDepend().getContext()), PERSISTENT_DIR_NAME);
        currentPersistentFileSize += getDirectorySize(mainProcessPersistentDir, false);

        return currentPersistentFileSize;
    }


    /**
     * 记录sdk启动的时间戳
     */
    public static void setInitTimeStamp() {
        // Wall-clock milliseconds. The value becomes the name prefix used by
        // getFileCreateTimeStamp.
        DiskStorageHelper.sInitTimeStamp = System.currentTimeMillis();
    }

    /**
     * 获取sdk启动的时间戳
     */
    public static long getInitTimeStamp() {
        return DiskStorageHelper.sInitTimeStamp;
    }

    /**
     * 设置恢复时间戳
     */
    public static void setResumeTimeStamp(long timeStamp) {
        // Only stores the value. Atomic access lets other threads read it without locking.
        DiskStorageHelper.sResumeTimeStamp.set(timeStamp);
    }

    /**
     * 获取恢复时间戳
     */
    public static long getResumeTimeStamp() {
        return DiskStorageHelper.sResumeTimeStamp.get();
    }

    /**
     * 判断应用是否在后台
     */
    public static boolean getIsBackGround() {
        return DiskStorageHelper.sIsBackGround.get();
    }

    /**
     * 设置应用是否在后台
     */
    public static void setIsBackGround(boolean isBackGround) {
        // Stored atomically so readers on any thread see the latest value.
        DiskStorageHelper.sIsBackGround.set(isBackGround);
    }

    /**
     * Why a file was deleted. mValue is the integer sent as "reason" in the cls_delete report.
     */
    public enum DeleteFileReason {
        UNKNOWN(-1),
        // 文件过期
        EXPIRED(0),
        // 文件数量超限
        BEYOND_MAXCOUNT(1),
        // 文件重命名失败
        RENAME_PERSISTENT_FAIL(2),
        // 文件反序列化失败
        DESERIALIZE_FAIL(3),
        // 上报成功
        REPORT_SUCCESS(4),
        // 非预期文件
        UNEXPECTED_FILE(5),
        // 移动到重试文件夹失败
        MOVE_TO_RETRY_FAIL(6),
        // 重试次数已经超过阈值
        REACH_RETRY_THRESHOLD(7),
        // 没有重试记录
        NO_RETRY_RECORD(8),
        // flush 时内存映射失败
        FLUSH_MMAP_FAIL(9),
        // 本地日志文件已失效
        INVALID_LOCAL_FILE(10),
        // 空文件
        EMPTY_FILE(11),
        // 内存映射初始化失败
        MMAP_INIT_FAIL(12),
        // 内存映射重置失败
        MMAP_RESET_FAIL(13),
        // 内存映射初始化和重置均失败
        MMAP_INIT_RESET_FAIL(14),
        // 重新分配后初始化失败
        REALLOCATE_INIT_FAIL(15);

        final int mValue;

        DeleteFileReason(int value) {
            this.mValue = value;
        }
    }

    /**
     * Non-retry callers and callers without a count use this overload, which passes a retry count
     * of 0.
     */
    public static void deleteFile(File file, ClsDataType type, DeleteFileReason reason, boolean isRetry) {
        deleteFile(file, type, reason, isRetry, 0);
    }

    /**
     * A null or already-missing file returns before anything is counted or reported. Name, size,
     * timestamp and log count are read before the delete because they cannot be read once the file
     * is gone.
     */
    public static void deleteFile(File file, ClsDataType type, DeleteFileReason reason, boolean isRetry, int retryCount) {
        if (file == null || !file.exists()) {
            return;
        }

        long startTime = System.currentTimeMillis();
        long fileTimeStamp = DiskStorageHelper.getFileCreateTimeStamp(file);
        String fileName = file.getName();
        long fileSize = file.length();
        // Reads the number of log entries stored in the file, so the discard statistics count logs
        // rather than files.
        int totalCount = ClsReportItem.deserializeTotalCount(file, type);
        // An MMAP_RESET_FAIL deletion is reported but not added to the discarded-log count.
        // RETRIEVE data goes to the retrieve processor; every other type goes to ClsDataProcessor.
        if (reason != DeleteFileReason.MMAP_RESET_FAIL) {
            if (type == ClsDataType.RETRIEVE) {
                ClsRetrieveLogProcessor.inst().recordDiscardLogCount(totalCount, isRetry, type, reason);
            } else {
                ClsDataProcessor.inst().recordDiscardLogCount(totalCount, isRetry, type, reason);
            }
        }
        boolean deleteResult = false;
        try {
            // A failure or exception here is swallowed. The report still goes out, with result 0.
            deleteResult = file.delete();
        } catch (Throwable e) {
            // ignore
        }
        // 上报内部日志
        try {
            final JSONObject params = new JSONObject();
            params.put("settings_version", ClsConfigManager.inst().getConfigVersion());
            params.put("cls_version", "1.0.6-fat");
            params.put("reason", reason.mValue);
            params.put("data_type", type.getValue());
            params.put("is_retry", isRetry ? 1 : 0);
            if (isRetry) {
                // retry_count is sent only for retry deletions.
                params.put("retry_count", retryCount);
            }
            if (fileTimeStamp > 0) {
                // Present only when the name has a numeric prefix. For example, a file named
                // 1700000000000_x deleted at 1700000060000 gives life_time 60000.
                params.put("life_time", System.currentTimeMillis() - fileTimeStamp);
            }
            // Timing starts before the metadata is read, so cost_time includes log-count
            // deserialization as well as the delete.
            params.put("cost_time", System.currentTimeMillis() - startTime);
            params.put("result", deleteResult ? 1 : 0);
            params.put("size", fileSize);
            params.put("file_name", fileName);
            Logger.d(TAG, "report cls delete " + params.toString() + " " + fileName);
            ClsDataProcessor.inst().reportClsInternalLog(params, "cls_delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number before the first underscore in the name, or -1 when the file is null, the
     * name is empty or has no underscore, or the prefix is not a valid long.
     */
    public static long getFileCreateTimeStamp(File file) {
        if (file == null) {
            return -1;
        }
        String fileName = file.getName();

        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        // Only the first underscore counts: "12_34_x" parses as 12, while "a_b_cls.bin" fails to
        // parse and gives -1.
        int index = fileName.indexOf("_");
        if (index == -1) {
            return -1;
        }
        long createTimeStamp = -1;
        try {
            createTimeStamp = Long.parseLong(fileName.substring(0, index));
        } catch (Exception e) {
            createTimeStamp = -1;
        }
        return createTimeStamp;
    }

    /**
     * 清空 flush 和 retry 文件夹
     */
    public void clearFlushAndRetryDir(Context context) {
        // flush
        File[] flushFileList = getFlushFileList();
        if (flushFileList != null) {
            for (File file : flushFileList) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }

        // retry
        File[] retryFileList = getRetryFileList();
        if (retryFileList != null) {
            for (File file : retryFileList) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 所有cls_sdk场景下的日志文件的根目录
     */
    private static File sClsSdkWorkingDirectory;

    /**
     * 获取 working 目录。不存在时创建。
     */
    private static File getClsSdkWorkingDirectory(Context context) {
        // Static cache of <filesDir>/cls, the parent of every data type's working folder.
        if (sClsSdkWorkingDirectory != null) {
            return sClsSdkWorkingDirectory;
        }

        File directory = new File(context.getFilesDir(), CLS_SDK_WORKING_DIR_NAME);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        sClsSdkWorkingDirectory = directory;
        return sClsSdkWorkingDirectory;
    }

    /**
     * 获取日志文件所占空间大小
     */
    public static long getClsSdkDirectorySize(Context context) {
        // Measures all data types together, because it starts from the shared cls root.
        File pathFile = getClsSdkWorkingDirectory(context);
        if (pathFile == null) {
            return 0;
        }
        return getDirectorySize(pathFile, false);
    }

    /**
     * 获取目录大小，出错时返回已累计的大小
     */
    public static long getDirectorySize(File directory, boolean ignoreError) {
        // Recurses into subfolders and adds up plain file lengths; entries that are neither file
        // nor folder are skipped. Any Throwable stops the walk and returns the sum gathered so
        // far; a missing path returns 0.
        long totalSize = 0;
        try {
            if (directory.exists() || directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (File f : files) {
                    if (f.isDirectory()) {
                        totalSize += getDirectorySize(f, ignoreError);
                    } else if (f.isFile()) {
                        totalSize += f.length();
                    } else {
                        continue;
                    }
                }
            } else {
                return 0;
            }
        } catch (Throwable e) {
            // ignore
        }
        return totalSize;
    }
}
