/*
 * Parses one sampling rule from JSON and decides whether an API request record satisfies it. The
 * constructor reads an optional name, a set of URL match lists, and three numeric conditions
 * (network error, HTTP code, duration); each condition becomes an OperationValueRule, or null when
 * it is absent or malformed. matchSampleRule then requires the URL match and every present numeric
 * condition to hold. A rule with nothing usable matches nothing. Inside the URL match, the host
 * must fit one host pattern, and then any single path or full-URL entry is enough.
 */
package com.bytedance.frameworks.baselib.cls.config.sample;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.ApiFilter;
import com.bytedance.frameworks.baselib.cls.utils.DataProcessUtils;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSampleRuleAction {
    private final static String TAG = "ApiSampleRuleAction";
    private String mRuleName = "";

    private final List<String> mHostGroup = new ArrayList<>();

    private final List<String> mPathEqual = new ArrayList<>();
    private final List<String> mPathPrefix = new ArrayList<>();
    private final List<String> mPathContain = new ArrayList<>();
    /**
     * Set to false whenever a url_match object exists, even one with no entries. Such an empty
     * object matches no URL: the empty host group passes, but no path or URL entry can return
     * true. An absent url_match matches every URL.
     */
    boolean mUrlMatchIsEmpty = true;
    private final List<String> mPathPattern = new ArrayList<>();
    private final List<String> mFullUrlRegex = new ArrayList<>();
    /**
     * Null means the condition was absent or rejected by parseOperationValueRule; matching skips
     * null conditions.
     */
    private OperationValueRule mNetErrorRule;
    private OperationValueRule mHttpCodeRule;
    private OperationValueRule mDurationRule;

    /**
     * A null rule leaves every list empty and every condition null, so matchSampleRule always
     * returns false for it.
     */
    public ApiSampleRuleAction(final JSONObject rule) {
        if (rule == null) {
            return;
        }

        // 解析 name
        final String ruleName = rule.optString("name");
        if (!TextUtils.isEmpty(ruleName)) {
            mRuleName = ruleName;
        }

        // 解析 url_match
        final JSONObject urlMatch = rule.optJSONObject("url_match");
        if (urlMatch != null) {
            mUrlMatchIsEmpty = false;
            parseParamList(urlMatch, "host_group", mHostGroup);
            parseParamList(urlMatch, "path_equal", mPathEqual);
            parseParamList(urlMatch, "path_prefix", mPathPrefix);
            parseParamList(urlMatch, "path_contain", mPathContain);
            parseParamList(urlMatch, "path_pattern", mPathPattern);
            parseParamList(urlMatch, "url_regex", mFullUrlRegex);
        }

        // 解析 net_error
        mNetErrorRule = parseOperationValueRule(rule, "net_error");
        // 解析 http_code
        mHttpCodeRule = parseOperationValueRule(rule, "http_code");
        // 解析 duration
        mDurationRule = parseOperationValueRule(rule, "duration");
    }

    /**
     * A missing array leaves the container untouched, while a present array replaces its contents.
     * Empty strings are dropped, so ["", "/a"] keeps only "/a".
     */
    private void parseParamList(final JSONObject rule, final String tag, List<String> container) {
        final JSONArray jsonArray = rule.optJSONArray(tag);
        if (jsonArray == null) {
            return;
        }
        container.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            String param = jsonArray.optString(i);
            if (!TextUtils.isEmpty(param)) {
                container.add(param);
            }
        }
    }

    /**
     * Validation, traced: an operation outside 0..6 is rejected. EQUAL through LESS_EQUAL need
     * exactly one value. GREATER_AND_LESS needs two values in ascending order, so [200, 299] is
     * kept and [299, 200] is rejected. IN and NOT_IN accept any non-empty list. Non-numeric
     * entries become 0 through optInt.
     */
    private OperationValueRule parseOperationValueRule(final JSONObject rule, String name) {
        final JSONObject subRule = rule.optJSONObject(name);
        if (subRule == null) {
            return null;
        }
        // A missing operation defaults to -1, which is below EQUAL and so rejects the condition.
        int operation = subRule.optInt("operation", -1);
        if (operation < OperationValueRule.Operation.EQUAL.getValue()
                || operation > OperationValueRule.Operation.NOT_IN.getValue()) {
            return null;
        }
        final JSONArray valueArray = subRule.optJSONArray("value");
        if (valueArray == null || valueArray.length() < 1) {
            return null;
        }
        List<Integer> valueList = new ArrayList<>();
        for (int i = 0; i < valueArray.length(); i++) {
            valueList.add(valueArray.optInt(i));
        }
        if (operation <= OperationValueRule.Operation.LESS_EQUAL.getValue()
                && valueList.size() != 1) {
            return null;
        }
        if (operation == OperationValueRule.Operation.GREATER_AND_LESS.getValue()
                && (valueList.size() != 2 || valueList.get(1) < valueList.get(0))){
            return null;
        }
        return new OperationValueRule(operation, valueList);
    }

    /**
     * 判断当前请求实例是否可以命中当前 Rule
     *
     * @param filter 本次 api 事件过滤需要用到的所有数据
     * @return `true`：可以，`false`：无法命中
     */
    public boolean matchSampleRule(final ApiFilter filter) {
        // Checks run in a fixed order (URL, net error, HTTP code, duration) and stop at the first
        // failure. The debug log names the part that failed.
        Logger.d(TAG, "start match rule : " + this.mRuleName);
        if (filter == null) {
            return false;
        }
        // Without this guard, a rule with no URL match and no numeric condition would pass every
        // check and match everything.
        if (mUrlMatchIsEmpty && mNetErrorRule == null && mHttpCodeRule == null && mDurationRule == null) {
            Logger.d(TAG, "all rules invalid");
            return false;
        }

        // 判断 urlMatch
        if (!matchUrlMatch(filter.getUrl())) {
            Logger.d(TAG, "urlmatch false");
            return false;
        }
        // 判断 net error
        if (mNetErrorRule != null && !mNetErrorRule.matchRule(filter.getNetError())) {
            Logger.d(TAG, "netError match false");
            return false;
        }
        // 判断 http code
        if (mHttpCodeRule != null && !mHttpCodeRule.matchRule(filter.getHttpCode())) {
            Logger.d(TAG, "httpcode match false");
            return false;
        }
        // 判断耗时
        if (mDurationRule != null && !mDurationRule.matchRule(filter.getDuration())) {
            Logger.d(TAG, "duration match false");
            return false;
        }
        Logger.d(TAG, "rule match : " + this.mRuleName);
        return true;
    }

    /**
     * Example: for path "/api/feed", path_prefix ["/api"] matches, while path_equal ["/api"] does
     * not. The first hit in the order equal, prefix, contain, pattern, full URL returns true.
     */
    private boolean matchUrlMatch(final URI url) {
        if (mUrlMatchIsEmpty) {
            return true;
        }
        if (url == null) {
            return false;
        }

        // 判断 host
        boolean host_match = false;
        // An empty host group accepts any host, so only the path and URL lists decide.
        if (mHostGroup.isEmpty()) {
            host_match = true;
        } else {
            for (final String hostPattern : mHostGroup) {
                if (DataProcessUtils.matchPattern(url.getHost(), hostPattern)) {
                    host_match = true;
                    break;
                }
            }
        }
        if (!host_match) {
            return false;
        }

        final String path = url.getPath();
        // URI.getPath returns null for opaque URIs such as "mailto:x". In that case only the
        // full-URL regexes can match.
        if (path != null) {
            for (final String pathEqual : mPathEqual) {
                if (path.equals(pathEqual)) {
                    return true;
                }
            }

            for (final String pathPrefix : mPathPrefix) {
                if (path.startsWith(pathPrefix)) {
                    return true;
                }
            }

            for (final String pathContain : mPathContain) {
                if (path.contains(pathContain)) {
                    return true;
                }
            }

            for (final String pathPattern : mPathPattern) {
                // String.matches must match the whole path, so "/api" does not match the pattern
                // "api". An invalid pattern throws PatternSyntaxException here at match time, not
                // during parsing.
                if (path.matches(pathPattern)) {
                    return true;
                }
            }
        }

        // The whole string form of the URI must match. A pattern such as ".*feed.*" is needed to
        // find a fragment anywhere in it.
        for (final String urlPattern : mFullUrlRegex) {
            if (url.toString().matches(urlPattern)) {
                return true;
            }
        }

        return false;
    }
}
