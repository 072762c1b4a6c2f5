/*
 * Polls for retrieve tasks and hands accepted ones to an observer. After init, and only in the
 * main process with push-triggered mode off, fetchRetrieveTask loads the stored last task id,
 * create time and polling interval, then posts a one-off task and a repeating task to the IO
 * queue, and both call tryFetchRetrieveTask. That method allows one request at a time on the
 * NETWORK queue; on an "ok" reply with a data object, parseRetrieveTask runs back on the IO queue.
 * parseRetrieveTask applies any new interval, rejects repeated, stale, expired or inverted tasks,
 * saves the accepted id and create time, and either notifies the observer or parks the task while
 * setHasInflightRetrieveTask(true) is in effect, delivering it once the flag is cleared. Resume
 * and suspend callbacks re-post or remove the scheduled tasks.
 */
package com.bytedance.frameworks.baselib.cls.retrive;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.ClsLog;
import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.config.SharedPreferencesUtils;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpResponse;
import com.bytedance.frameworks.baselib.cls.httpservice.HttpServiceManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAppMonitor;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.IAppMonitorObserver;
import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClsRetrieveTaskManager implements IAppMonitorObserver {
    private static final String TAG = ClsRetrieveTaskManager.class.getSimpleName();
    /**
     * Offset passed as the first ClsAsyncTask argument of the one-off fetch, and added to the
     * interval for the first polling task.
     */
    private static final int RETRIEVE_INIT_DELAY_TIME = 3;
    /**
     * Volatile so the double-checked locking in inst() never hands out a partly built instance.
     */
    private volatile static ClsRetrieveTaskManager sClsRetrieveTaskManager = null;

    private volatile Context mContext;
    private volatile ClsAsyncTask mInitialRetrieveTask;
    private volatile ClsAsyncTask mFetchRetrieveLoopTask;
    /**
     * Polling interval: 60 unless a stored value or a positive retrieve_interval from the server
     * replaces it, and persisted under RETRIEVE_INTERVAL_KEY.
     */
    private int mUpdateInterval = 60;
    private IRetrieveTaskObserver mRetrieveTaskObserver;

    private final String RETRIEVE_TASK_ID_KEY = "cls_retrieve_task_id";
    private final String RETRIEVE_TASK_CREATE_TIME_KEY = "cls_retrieve_task_create_time";
    private final String RETRIEVE_INTERVAL_KEY = "cls_retrieve_interval";

    /**
     * While true, parseRetrieveTask parks new tasks in mPendingRetrieveTask instead of notifying
     * the observer.
     */
    private final AtomicBoolean mHasInflightRetrieveTask = new AtomicBoolean(false);
    /**
     * True from posting a network fetch until that fetch returns, so polling ticks that overlap a
     * slow request are skipped rather than queued.
     */
    private final AtomicBoolean mHasInflightRetrieveRequestTask = new AtomicBoolean(false);

    /**
     * Id and create time of the last accepted task, read from and saved to local config; both
     * start at 0, so with nothing stored a task whose create_time is missing (read as 0) is
     * rejected.
     */
    private long mLastRetrieveTaskId = 0;
    private long mLastRetrieveTaskCreateTime = 0;
    /**
     * Single slot: a newer task overwrites it, and onReportingRetrieveTaskCompleted delivers and
     * clears it.
     */
    private RetrieveTask mPendingRetrieveTask;

    public static ClsRetrieveTaskManager inst() {
        if (sClsRetrieveTaskManager == null) {
            synchronized (ClsRetrieveTaskManager.class) {
                if (sClsRetrieveTaskManager == null) {
                    sClsRetrieveTaskManager = new ClsRetrieveTaskManager();
                }
            }
        }
        return sClsRetrieveTaskManager;
    }

    /**
     * Registering here means resume and suspend callbacks can arrive before init sets mContext,
     * which is why those callbacks check for null.
     */
    private ClsRetrieveTaskManager() {
        ClsAppMonitor.inst().registerAppMonitorObserver(this);
    }

    /**
     * Must run before the other methods do useful work: parseRetrieveTask, onResume and onSuspend
     * return early while mContext is null.
     */
    void init(Context appContext, IRetrieveTaskObserver observer) {
        mContext = appContext;
        mRetrieveTaskObserver = observer;
        fetchRetrieveTask();
    }

    private void fetchRetrieveTask() {
        // The do/while(false) lets each guard break to the end without nesting.
        do {
            if (!ProcessUtils.isMainProcess(mContext)) {
                break;
            }

            if (ClsLog.isCLSFrontierPushMessageEnable()) {
                // 改为仅由推送触发
                break;
            }

            // Values are parsed in order; one that fails to parse skips the rest, which keep their
            // defaults, and scheduling still goes ahead.
            try {
                // 读取本地存储的 Retrieve 任务配置
                String lastRetrieveTaskIdStr = SharedPreferencesUtils.loadLocalConfig(mContext, RETRIEVE_TASK_ID_KEY);
                if (!TextUtils.isEmpty(lastRetrieveTaskIdStr)) {
                    mLastRetrieveTaskId = Long.parseLong(lastRetrieveTaskIdStr);
                }
                String lastRetrieveTaskCreateTimeStr = SharedPreferencesUtils.loadLocalConfig(mContext, RETRIEVE_TASK_CREATE_TIME_KEY);
                if (!TextUtils.isEmpty(lastRetrieveTaskCreateTimeStr)) {
                    mLastRetrieveTaskCreateTime = Long.parseLong(lastRetrieveTaskCreateTimeStr);
                }
                String updateIntervalStr = SharedPreferencesUtils.loadLocalConfig(mContext, RETRIEVE_INTERVAL_KEY);
                if (!TextUtils.isEmpty(updateIntervalStr)) {
                    mUpdateInterval = Integer.parseInt(updateIntervalStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 启动延迟查询任务
            mInitialRetrieveTask = new ClsAsyncTask(RETRIEVE_INIT_DELAY_TIME, 0) {
                @Override
                public void run() {
                    tryFetchRetrieveTask();
                }
            };
            ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mInitialRetrieveTask);

            // 启动轮询查询任务
            mFetchRetrieveLoopTask = new ClsAsyncTask(mUpdateInterval + RETRIEVE_INIT_DELAY_TIME, mUpdateInterval) {
                @Override
                public void run() {
                    tryFetchRetrieveTask();
                }
            };
            // The loop task's first argument adds RETRIEVE_INIT_DELAY_TIME to the interval (63
            // with the default of 60), while its second argument is the bare interval.
            ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mFetchRetrieveLoopTask);
        } while (false);
    }

    /**
     * Shared by both scheduled tasks: runs on the IO queue and moves the actual request to the
     * NETWORK queue.
     */
    private void tryFetchRetrieveTask() {
        if (ClsLog.isCLSFrontierPushMessageEnable()) {
            // 改为仅由推送触发
            // 删除轮询任务
            if (mInitialRetrieveTask != null) {
                // If push mode was turned on after scheduling, the next tick removes both tasks so
                // polling stops, and onResume does not re-post them while the mode stays on.
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mInitialRetrieveTask);
            }
            if (mFetchRetrieveLoopTask != null) {
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mFetchRetrieveLoopTask);
            }
            return;
        }
        if (mHasInflightRetrieveRequestTask.get()) {
            return;
        }
        if (!ClsConfigManager.inst().enableCLsSdk()) {
            return;
        }
        // Cleared inside the network task once the request and its handling finish, so a later
        // tick can fetch again.
        mHasInflightRetrieveRequestTask.set(true);
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.NETWORK).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                tryFetchRetrieveTaskInternal();
                mHasInflightRetrieveRequestTask.set(false);
            }
        });
    }

    /**
     * A reply counts only if it is HTTP 200 with a non-empty body, msg "ok" and a data object; any
     * other outcome ends quietly and waits for the next tick.
     */
    private void tryFetchRetrieveTaskInternal() {
        Logger.d(TAG, "tryFetchRetrieveTaskInternal");
        // only the first configured host is queried
        Iterator<String> hostIterator = ClsConfigManager.inst().getServerConfigHosts().iterator();
        if (hostIterator.hasNext()) {
            String host = hostIterator.next();
            HttpResponse response = null;
            try {
                String url = buildFetchUrl(host);
                response = HttpServiceManager.getHttpService().doGet(url, null);
            } catch (Throwable throwable) {
            }
            if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK &&
                    !TextUtils.isEmpty(response.getResponseBody())) {
                try {
                    final JSONObject jsonData = new JSONObject(response.getResponseBody());
                    String msg = jsonData.optString("msg");
                    if (!"ok".equals(msg)) {
                        // request failed
                    } else {
                        JSONObject retDataJSONObject = jsonData.optJSONObject("data");
                        if (retDataJSONObject == null) {
                            // request failed
                        } else {
                            // Parsing goes back to the IO queue, so parseRetrieveTask and the
                            // rescheduling it may do run there rather than on the network queue.
                            ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
                                @Override
                                public void run() {
                                    parseRetrieveTask(retDataJSONObject, RetrieveTaskMode.POLLING);
                                }
                            });
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the last accepted task id as task_id (0 before any task was accepted); only the device
     * model is URL-encoded, while the other values are appended exactly as returned.
     */
    private String buildFetchUrl(String host) {
        StringBuilder fetchUrl = new StringBuilder("https://");
        fetchUrl.append(host);
        fetchUrl.append("/cls/retrieve");
        fetchUrl.append("?task_id=");
        fetchUrl.append(mLastRetrieveTaskId);

        fetchUrl.append("&aid=");
        fetchUrl.append(Cls.getClsDepend().getAid());
        fetchUrl.append("&uid=");
        fetchUrl.append(Cls.getClsDepend().getUserId());
        fetchUrl.append("&device_id=");
        fetchUrl.append(Cls.getClsDepend().getDeviceId());
        fetchUrl.append("&device_platform=android");
        fetchUrl.append("&version_code=");
        fetchUrl.append(Cls.getClsDepend().getAppVersion());
        fetchUrl.append("&update_version_code=");
        fetchUrl.append(Cls.getClsDepend().getUpdateVersionCode());
        fetchUrl.append("&cls_sdk_version=");
        fetchUrl.append("1.0.6-fat");
        fetchUrl.append("&os_version=");
        fetchUrl.append(Build.VERSION.RELEASE);
        fetchUrl.append("&device_model=");
        fetchUrl.append(URLEncoder.encode(Build.BRAND + " " + Build.MODEL));
        fetchUrl.append("&channel=");
        fetchUrl.append(Cls.getClsDepend().getAppChannel());
        return fetchUrl.toString();
    }

    /**
     * The mode passes unchanged to the observer or to the pending task. A new interval is applied
     * even when the task part is missing or rejected.
     */
    public void parseRetrieveTask(JSONObject dataJSONObject, RetrieveTaskMode retrieveTaskMode) {
        Logger.d(TAG, "parseRetrieveTask " + dataJSONObject + ", " + retrieveTaskMode.getValue());
        if (mContext == null) {
            return;
        }
        if (dataJSONObject == null) {
            return;
        }

        // retrieve interval
        int retrieveInterval = dataJSONObject.optInt("retrieve_interval", -1);
        // A missing retrieve_interval reads as -1 and, like any non-positive value, is ignored.
        if (retrieveInterval > 0 && retrieveInterval != mUpdateInterval) {
            mUpdateInterval = retrieveInterval;
            // 存储本地配置
            SharedPreferencesUtils.saveData(mContext, RETRIEVE_INTERVAL_KEY, String.valueOf(mUpdateInterval), false);
            // 删除旧的轮询任务，重新创建轮询任务
            if (mFetchRetrieveLoopTask != null) {
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mFetchRetrieveLoopTask);
                // The replacement loop uses the new interval for both arguments, without the
                // initial delay; it is rebuilt only if a loop task exists, so otherwise only the
                // stored value changes.
                mFetchRetrieveLoopTask = new ClsAsyncTask(mUpdateInterval, mUpdateInterval) {
                    @Override
                    public void run() {
                        tryFetchRetrieveTask();
                    }
                };
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mFetchRetrieveLoopTask);
            }
        }

        // check retrieve task
        JSONObject retrieveTaskJSONObject = dataJSONObject.optJSONObject("retrieve_task");
        if (retrieveTaskJSONObject == null) {
            return;
        }
        final long taskId = retrieveTaskJSONObject.optLong("task_id");
        long createTime = retrieveTaskJSONObject.optLong("create_time");
        // Rejects a repeated id or any create_time not newer than the last accepted one; for
        // example, with last 5000 and incoming 5000 the task is dropped even with a new id.
        if (taskId == mLastRetrieveTaskId || createTime <= mLastRetrieveTaskCreateTime) {
            Logger.d(TAG, "illegal taskid or createtime");
            // 任务重复或已过期，直接返回
            return;
        }
        int timeout = retrieveTaskJSONObject.optInt("timeout");
        // create_time is in milliseconds and timeout in seconds: create_time 1,000,000 with
        // timeout 30 expires at 1,030,000; a missing timeout reads 0, so the task is already
        // expired.
        if (System.currentTimeMillis() >= createTime + timeout * 1000L) {
            // 任务过时，直接返回
            Logger.d(TAG, "retrieve task timeout");
            return;
        }
        final long startTime = retrieveTaskJSONObject.optLong("start_time");
        final long endTime = retrieveTaskJSONObject.optLong("end_time");
        // Equal start and end, including both missing and read as 0, pass.
        if (startTime > endTime) {
            // 任务时间范围有问题
            Logger.d(TAG, "invalid retrieve task");
            return;
        }

        // store retrieve task
        mLastRetrieveTaskId = taskId;
        // The task is recorded as seen before delivery, so a later poll returning the same id is
        // rejected even if this task ends up parked.
        mLastRetrieveTaskCreateTime = createTime;
        SharedPreferencesUtils.saveData(mContext, RETRIEVE_TASK_ID_KEY, String.valueOf(mLastRetrieveTaskId), false);
        SharedPreferencesUtils.saveData(mContext, RETRIEVE_TASK_CREATE_TIME_KEY, String.valueOf(mLastRetrieveTaskCreateTime), false);

        // ok, task is safe, we can notify observer
        if (mHasInflightRetrieveTask.get()) {
            if (this.mPendingRetrieveTask != null) {
                // A parked task stays if the incoming one has the same id or is not newer;
                // otherwise the incoming task overwrites it and the older one is dropped.
                if (this.mPendingRetrieveTask.mTaskId == taskId || createTime <= this.mPendingRetrieveTask.mCreateTime) {
                    // already exist or has newer request
                    return;
                }
            }
            Logger.d(TAG, "inflight request");
            this.mPendingRetrieveTask = new RetrieveTask(taskId, createTime, timeout, startTime, endTime, retrieveTaskMode);
            return;
        }

        // Delivery is posted rather than called inline, so the observer runs on the IO queue after
        // this method returns.
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                if (mRetrieveTaskObserver != null) {
                    // start_time and end_time arrive in seconds and reach the observer in
                    // milliseconds, e.g. 1700 becomes 1,700,000.
                    mRetrieveTaskObserver.onReceivedRetrieveTask(startTime * 1000, endTime * 1000, taskId, retrieveTaskMode);
                }
            }
        });
    }

    /**
     * Re-posts the scheduled tasks that onSuspend removed; containsTask prevents posting the same
     * task twice, and nothing is posted unless fetchRetrieveTask created the tasks.
     */
    @Override
    public void onResume() {
        do {
            if (mContext == null) {
                break;
            }
            if (!ProcessUtils.isMainProcess(mContext)) {
                break;
            }

            if (ClsLog.isCLSFrontierPushMessageEnable()) {
                // 改为仅由推送触发
                break;
            }

            // 添加 Retrieve 轮询定时任务
            if (mInitialRetrieveTask != null
                    && !ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).containsTask(mInitialRetrieveTask)) {
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mInitialRetrieveTask);
            }

            if (mFetchRetrieveLoopTask != null
                    && !ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).containsTask(mFetchRetrieveLoopTask)) {
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(mFetchRetrieveLoopTask);
            }
        } while (false);
    }

    /**
     * Removes the scheduled tasks while the app is suspended; a network request already posted
     * still runs.
     */
    @Override
    public void onSuspend() {
        do {
            if (mContext == null) {
                break;
            }
            if (!ProcessUtils.isMainProcess(mContext)) {
                break;
            }
            if (!ClsConfigManager.inst().enableCLsSdk()) {
                break;
            }

            // 取消 Retrieve 轮询定时任务
            if (mInitialRetrieveTask != null) {
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mInitialRetrieveTask);
            }
            if (mFetchRetrieveLoopTask != null) {
                ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).removeTask(mFetchRetrieveLoopTask);
            }
        } while (false);
    }

    /**
     * Setting true makes parseRetrieveTask park new tasks; setting false posts
     * onReportingRetrieveTaskCompleted to the IO queue to deliver any parked task.
     */
    void setHasInflightRetrieveTask(boolean hasInflightRetrieveTask) {
        mHasInflightRetrieveTask.set(hasInflightRetrieveTask);
        if (hasInflightRetrieveTask) {
            return;
        }

        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                onReportingRetrieveTaskCompleted();
            }
        });
    }

    /**
     * Runs on the IO queue and calls the observer directly; an expired parked task, or any parked
     * task when there is no observer, is not delivered.
     */
    private void onReportingRetrieveTaskCompleted() {
        do {
            if (this.mPendingRetrieveTask == null) {
                break;
            }
            // Same expiry rule as parseRetrieveTask: create time in milliseconds plus timeout
            // seconds times 1000.
            if (System.currentTimeMillis() > this.mPendingRetrieveTask.mCreateTime + this.mPendingRetrieveTask.mTimeout * 1000L) {
                Logger.d(TAG, "pending request timeout " + this.mPendingRetrieveTask.mTaskId);
                break;
            }
            if (this.mRetrieveTaskObserver == null) {
                break;
            }
            Logger.d(TAG, "retrieve task completed, execute pending task " + this.mPendingRetrieveTask.mTaskId);
            this.mRetrieveTaskObserver.onReceivedRetrieveTask(this.mPendingRetrieveTask.mStartTime * 1000L, this.mPendingRetrieveTask.mEndTime * 1000L, this.mPendingRetrieveTask.mTaskId, this.mPendingRetrieveTask.mRetrieveTaskMode);
            // Cleared only after delivery, which frees the slot for the next parked task.
            this.mPendingRetrieveTask = null;
        } while (false);
    }
}
