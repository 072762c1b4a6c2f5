/*
 * Defines an immutable protobuf message for the Wire runtime that carries 22 optional report
 * fields: device, OS, app and user identifiers, sampling and task settings, client and server
 * timestamps, and flags. Callers fill a mutable Builder and call build(), which creates a Header
 * holding those values plus any unknown-field bytes. The private adapter writes each non-null
 * field under its tag and then appends the unknown bytes; decode reads tags back into a Builder
 * and builds a new Header. A null field means absent: it is skipped when sizing, encoding, hashing
 * and printing. The hash is computed once and then cached in a field inherited from Message.
 */
package com.bytedance.frameworks.baselib.cls.proto;

import java.io.IOException;

import mnet.cls.com.squareup.wire.FieldEncoding;
import mnet.cls.com.squareup.wire.Message;
import mnet.cls.com.squareup.wire.ProtoAdapter;
import mnet.cls.com.squareup.wire.ProtoReader;
import mnet.cls.com.squareup.wire.ProtoWriter;
import mnet.cls.com.squareup.wire.WireField;
import mnet.cls.com.squareup.wire.internal.Internal;
import mnet.cls.okio.ByteString;

public final class Header extends Message<Header, Header.Builder> {
    /**
     * The one codec instance for this type. Every constructor passes it to Message, so the
     * inherited encode and serialization helpers all go through ProtoAdapter_Header.
     */
    public static final ProtoAdapter<Header> ADAPTER = new ProtoAdapter_Header();

    /**
     * A fixed serial ID keeps the Java-serialized form compatible when members are added or
     * reordered.
     */
    private static final long serialVersionUID = 0L;

    /**
     * These public defaults are for callers only; neither the constructor nor the Builder puts
     * them in place of null, so an unset field stays null and is left off the wire.
     */
    public static final Long DEFAULT_AID = 0L;

    public static final String DEFAULT_HEAD_OS = "";

    public static final String DEFAULT_OS_VERSION = "";

    public static final String DEFAULT_HEAD_CHANNEL = "";

    public static final String DEFAULT_HEADER_DEVICE_MODEL = "";

    public static final String DEFAULT_DEVICE_ID = "";

    public static final String DEFAULT_HEAD_APP_VERSION = "";

    public static final String DEFAULT_BUILD_VERSION = "";

    public static final String DEFAULT_USER_ID = "";

    /**
     * The Long defaults chain back to DEFAULT_AID, so retrieve task id, sdk id and all the time
     * defaults refer to the same boxed 0L.
     */
    public static final Long DEFAULT_RETRIEVE_TASK_ID = DEFAULT_AID;

    public static final Integer DEFAULT_BASE_SAMPLE = 0;

    /**
     * This aliases DEFAULT_BASE_SAMPLE, so both Integer defaults are the same boxed 0.
     */
    public static final Integer DEFAULT_RETRIEVE_TASK_MODE = DEFAULT_BASE_SAMPLE;

    public static final Long DEFAULT_SDK_ID = DEFAULT_RETRIEVE_TASK_ID;

    public static final Long DEFAULT_SEND_TIME = DEFAULT_SDK_ID;

    public static final Long DEFAULT_APP_START_TIME = DEFAULT_SEND_TIME;

    public static final Boolean DEFAULT_IS_RETRY = false;

    public static final String DEFAULT_CALLER = "";

    public static final Long DEFAULT_RESUME_TIME = DEFAULT_APP_START_TIME;

    /**
     * This aliases DEFAULT_IS_RETRY, so both Boolean defaults are false.
     */
    public static final Boolean DEFAULT_IS_BACKGROUND = DEFAULT_IS_RETRY;

    public static final String DEFAULT_CLIENT_IP = "";

    public static final Long DEFAULT_RECEIVE_TIME = DEFAULT_RESUME_TIME;

    public static final String DEFAULT_SERVER_UUID = "";

    /**
     * Tag 1 is written as an unsigned 64-bit varint. A negative Long still round-trips, but it
     * takes the full 10 bytes plus the 1-byte key.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 1
    )
    public final Long aid;

    /**
     * 操作系统
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 2
    )
    public final String head_os;

    /**
     * 操作系统版本
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 3
    )
    public final String os_version;

    /**
     * 渠道
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 4
    )
    public final String head_channel;

    /**
     * 手机型号
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 5
    )
    public final String header_device_model;

    /**
     * 设备id
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 6
    )
    public final String device_id;

    /**
     * app 版本
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 7
    )
    public final String head_app_version;

    /**
     * 内部版本号
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 8
    )
    public final String build_version;

    /**
     * 用户标识
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 9
    )
    public final String user_id;

    /**
     * 任务id（远程召回）
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 10
    )
    public final Long retrieve_task_id;

    /**
     * 采样率
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 11
    )
    public final Integer base_sample;

    /**
     * Tag 12 is a signed 32-bit varint. Values 0 to 127 take one byte, but a negative value is
     * sign-extended and always costs 10 bytes.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 12
    )
    public final Integer retrieve_task_mode;

    /**
     * Tag 13 is an unsigned 64-bit varint with the same size rules as aid.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 13
    )
    public final Long sdk_id;

    /**
     * 发送时间戳
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 14
    )
    public final Long send_time;

    /**
     * APP启动时间
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 15
    )
    public final Long app_start_time;

    /**
     * 是否是重试(第一次为false，重试为true)
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            tag = 16
    )
    public final Boolean is_retry;

    /**
     * Tag 18. No field here uses tag 17, so a tag-17 field seen by decode goes to the unknown
     * fields and is written back out unchanged.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 18
    )
    public final String caller;

    /**
     * 恢复前台的时间
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 19
    )
    public final Long resume_time;

    /**
     * 是否后台上报
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            tag = 20
    )
    public final Boolean is_background;

    /**
     * 客户端ip地址
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 101
    )
    public final String client_ip;

    /**
     * 服务端接受时间
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 102
    )
    public final Long receive_time;

    /**
     * Tag 103. Like the other tags above 15, its key varint is two bytes long: (103 << 3) | 2 =
     * 826, which is more than 127.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 103
    )
    public final String server_uuid;

    /**
     * Use this form for a new message with no carried-over unknown data. It passes
     * ByteString.EMPTY, so encode appends nothing after the declared fields.
     */
    public Header(Long aid, String head_os, String os_version, String head_channel, String header_device_model, String device_id, String head_app_version, String build_version, String user_id, Long retrieve_task_id, Integer base_sample, Integer retrieve_task_mode, Long sdk_id, Long send_time, Long app_start_time, Boolean is_retry, String caller, Long resume_time, Boolean is_background, String client_ip, Long receive_time, String server_uuid) {
        this(aid, head_os, os_version, head_channel, header_device_model, device_id, head_app_version, build_version, user_id, retrieve_task_id, base_sample, retrieve_task_mode, sdk_id, send_time, app_start_time, is_retry, caller, resume_time, is_background, client_ip, receive_time, server_uuid, ByteString.EMPTY);
    }

    /**
     * Values are stored exactly as given, nulls included. Nothing here validates ranges or
     * substitutes defaults.
     */
    public Header(Long aid, String head_os, String os_version, String head_channel, String header_device_model, String device_id, String head_app_version, String build_version, String user_id, Long retrieve_task_id, Integer base_sample, Integer retrieve_task_mode, Long sdk_id, Long send_time, Long app_start_time, Boolean is_retry, String caller, Long resume_time, Boolean is_background, String client_ip, Long receive_time, String server_uuid, ByteString unknownFields) {
        // Must run first: Message keeps the adapter and the unknown-field bytes, which
        // encodedSize, encode, equals and hashCode read later.
        super(ADAPTER, unknownFields);
        this.aid = aid;
        this.head_os = head_os;
        this.os_version = os_version;
        this.head_channel = head_channel;
        this.header_device_model = header_device_model;
        this.device_id = device_id;
        this.head_app_version = head_app_version;
        this.build_version = build_version;
        this.user_id = user_id;
        this.retrieve_task_id = retrieve_task_id;
        this.base_sample = base_sample;
        this.retrieve_task_mode = retrieve_task_mode;
        this.sdk_id = sdk_id;
        this.send_time = send_time;
        this.app_start_time = app_start_time;
        this.is_retry = is_retry;
        this.caller = caller;
        this.resume_time = resume_time;
        this.is_background = is_background;
        this.client_ip = client_ip;
        this.receive_time = receive_time;
        this.server_uuid = server_uuid;
    }

    /**
     * Copies every field and the unknown bytes into a fresh Builder. Calling build() on it without
     * changes gives a Header that equals this one, so edits to the builder never touch this
     * instance.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.aid = aid;
        builder.head_os = head_os;
        builder.os_version = os_version;
        builder.head_channel = head_channel;
        builder.header_device_model = header_device_model;
        builder.device_id = device_id;
        builder.head_app_version = head_app_version;
        builder.build_version = build_version;
        builder.user_id = user_id;
        builder.retrieve_task_id = retrieve_task_id;
        builder.base_sample = base_sample;
        builder.retrieve_task_mode = retrieve_task_mode;
        builder.sdk_id = sdk_id;
        builder.send_time = send_time;
        builder.app_start_time = app_start_time;
        builder.is_retry = is_retry;
        builder.caller = caller;
        builder.resume_time = resume_time;
        builder.is_background = is_background;
        builder.client_ip = client_ip;
        builder.receive_time = receive_time;
        builder.server_uuid = server_uuid;
        // Without this line, round-tripping through a builder would silently drop fields this
        // class does not declare.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two Headers are equal only if all 22 fields and the raw unknown bytes match. A field that is
     * null on one side and set on the other makes them unequal, even when the set value equals a
     * declared default.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Header)) return false;
        Header o = (Header) other;
        // Unknown fields are compared first as a whole ByteString. Internal.equals then treats two
        // nulls as equal and null versus non-null as unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(aid, o.aid)
                && Internal.equals(head_os, o.head_os)
                && Internal.equals(os_version, o.os_version)
                && Internal.equals(head_channel, o.head_channel)
                && Internal.equals(header_device_model, o.header_device_model)
                && Internal.equals(device_id, o.device_id)
                && Internal.equals(head_app_version, o.head_app_version)
                && Internal.equals(build_version, o.build_version)
                && Internal.equals(user_id, o.user_id)
                && Internal.equals(retrieve_task_id, o.retrieve_task_id)
                && Internal.equals(base_sample, o.base_sample)
                && Internal.equals(retrieve_task_mode, o.retrieve_task_mode)
                && Internal.equals(sdk_id, o.sdk_id)
                && Internal.equals(send_time, o.send_time)
                && Internal.equals(app_start_time, o.app_start_time)
                && Internal.equals(is_retry, o.is_retry)
                && Internal.equals(caller, o.caller)
                && Internal.equals(resume_time, o.resume_time)
                && Internal.equals(is_background, o.is_background)
                && Internal.equals(client_ip, o.client_ip)
                && Internal.equals(receive_time, o.receive_time)
                && Internal.equals(server_uuid, o.server_uuid);
    }

    /**
     * The formula must use the same fields that equals compares, so equal messages hash alike.
     */
    @Override
    public int hashCode() {
        // The cache is the hashCode field inherited from Message, and 0 means "not computed yet".
        // A message whose real hash works out to 0 is recomputed on every call, which is correct
        // but not cached.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step is result * 37 + fieldHash, with 0 for null. For example, if the unknown
            // bytes hash to h and aid is 5, the running value after aid is h * 37 + 5. Overflow
            // just wraps, as int arithmetic does.
            result = result * 37 + (aid != null ? aid.hashCode() : 0);
            result = result * 37 + (head_os != null ? head_os.hashCode() : 0);
            result = result * 37 + (os_version != null ? os_version.hashCode() : 0);
            result = result * 37 + (head_channel != null ? head_channel.hashCode() : 0);
            result = result * 37 + (header_device_model != null ? header_device_model.hashCode() : 0);
            result = result * 37 + (device_id != null ? device_id.hashCode() : 0);
            result = result * 37 + (head_app_version != null ? head_app_version.hashCode() : 0);
            result = result * 37 + (build_version != null ? build_version.hashCode() : 0);
            result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
            result = result * 37 + (retrieve_task_id != null ? retrieve_task_id.hashCode() : 0);
            result = result * 37 + (base_sample != null ? base_sample.hashCode() : 0);
            result = result * 37 + (retrieve_task_mode != null ? retrieve_task_mode.hashCode() : 0);
            result = result * 37 + (sdk_id != null ? sdk_id.hashCode() : 0);
            result = result * 37 + (send_time != null ? send_time.hashCode() : 0);
            result = result * 37 + (app_start_time != null ? app_start_time.hashCode() : 0);
            result = result * 37 + (is_retry != null ? is_retry.hashCode() : 0);
            result = result * 37 + (caller != null ? caller.hashCode() : 0);
            result = result * 37 + (resume_time != null ? resume_time.hashCode() : 0);
            result = result * 37 + (is_background != null ? is_background.hashCode() : 0);
            result = result * 37 + (client_ip != null ? client_ip.hashCode() : 0);
            result = result * 37 + (receive_time != null ? receive_time.hashCode() : 0);
            result = result * 37 + (server_uuid != null ? server_uuid.hashCode() : 0);
            // This is written without synchronization. Two threads racing here compute the same
            // value from immutable fields, so either write is fine.
            hashCode = result;
        }
        return result;
    }

    /**
     * Lists only the non-null fields, in tag order. Unknown fields are not printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each present field adds a ", name=value" part. The leading ", " of the first part is
        // replaced at the end.
        if (aid != null) builder.append(", aid=").append(aid);
        if (head_os != null) builder.append(", head_os=").append(head_os);
        if (os_version != null) builder.append(", os_version=").append(os_version);
        if (head_channel != null) builder.append(", head_channel=").append(head_channel);
        if (header_device_model != null) builder.append(", header_device_model=").append(header_device_model);
        if (device_id != null) builder.append(", device_id=").append(device_id);
        if (head_app_version != null) builder.append(", head_app_version=").append(head_app_version);
        if (build_version != null) builder.append(", build_version=").append(build_version);
        if (user_id != null) builder.append(", user_id=").append(user_id);
        if (retrieve_task_id != null) builder.append(", retrieve_task_id=").append(retrieve_task_id);
        if (base_sample != null) builder.append(", base_sample=").append(base_sample);
        if (retrieve_task_mode != null) builder.append(", retrieve_task_mode=").append(retrieve_task_mode);
        if (sdk_id != null) builder.append(", sdk_id=").append(sdk_id);
        if (send_time != null) builder.append(", send_time=").append(send_time);
        if (app_start_time != null) builder.append(", app_start_time=").append(app_start_time);
        if (is_retry != null) builder.append(", is_retry=").append(is_retry);
        if (caller != null) builder.append(", caller=").append(caller);
        if (resume_time != null) builder.append(", resume_time=").append(resume_time);
        if (is_background != null) builder.append(", is_background=").append(is_background);
        if (client_ip != null) builder.append(", client_ip=").append(client_ip);
        if (receive_time != null) builder.append(", receive_time=").append(receive_time);
        if (server_uuid != null) builder.append(", server_uuid=").append(server_uuid);
        // The first two characters are replaced with the class prefix. With only aid = 5 set, ",
        // aid=5" becomes "Header{aid=5}". With every field null the buffer is empty; replace
        // clamps the end index to the length 0 and inserts the prefix, giving "Header{}".
        return builder.replace(0, 2, "Header{").append('}').toString();
    }

    /**
     * A mutable staging area with public fields and chained setters. It is not thread-safe, and
     * each build() makes a new Header from the current values, so one builder can produce several
     * messages.
     */
    public static final class Builder extends Message.Builder<Header, Builder> {
        public Long aid;

        public String head_os;

        public String os_version;

        public String head_channel;

        public String header_device_model;

        public String device_id;

        public String head_app_version;

        public String build_version;

        public String user_id;

        public Long retrieve_task_id;

        public Integer base_sample;

        public Integer retrieve_task_mode;

        public Long sdk_id;

        public Long send_time;

        public Long app_start_time;

        public Boolean is_retry;

        public String caller;

        public Long resume_time;

        public Boolean is_background;

        public String client_ip;

        public Long receive_time;

        public String server_uuid;

        /**
         * Every field starts out null, so a freshly built Header encodes only its unknown bytes,
         * which are empty here.
         */
        public Builder() {
        }

        /**
         * Like every setter below, this stores the value as is (null clears the field) and returns
         * this for chaining. During decode, a tag that repeats simply overwrites the earlier
         * value, so the last one wins.
         */
        public Builder aid(Long aid) {
            this.aid = aid;
            return this;
        }

        /**
         * 操作系统
         */
        public Builder head_os(String head_os) {
            this.head_os = head_os;
            return this;
        }

        /**
         * 操作系统版本
         */
        public Builder os_version(String os_version) {
            this.os_version = os_version;
            return this;
        }

        /**
         * 渠道
         */
        public Builder head_channel(String head_channel) {
            this.head_channel = head_channel;
            return this;
        }

        /**
         * 手机型号
         */
        public Builder header_device_model(String header_device_model) {
            this.header_device_model = header_device_model;
            return this;
        }

        /**
         * 设备id
         */
        public Builder device_id(String device_id) {
            this.device_id = device_id;
            return this;
        }

        /**
         * app 版本
         */
        public Builder head_app_version(String head_app_version) {
            this.head_app_version = head_app_version;
            return this;
        }

        /**
         * 内部版本号
         */
        public Builder build_version(String build_version) {
            this.build_version = build_version;
            return this;
        }

        /**
         * 用户标识
         */
        public Builder user_id(String user_id) {
            this.user_id = user_id;
            return this;
        }

        /**
         * 任务id（远程召回）
         */
        public Builder retrieve_task_id(Long retrieve_task_id) {
            this.retrieve_task_id = retrieve_task_id;
            return this;
        }

        /**
         * 采样率
         */
        public Builder base_sample(Integer base_sample) {
            this.base_sample = base_sample;
            return this;
        }

        /**
         * Accepts any Integer, including negatives. The wire size grows as noted on the matching
         * field.
         */
        public Builder retrieve_task_mode(Integer retrieve_task_mode) {
            this.retrieve_task_mode = retrieve_task_mode;
            return this;
        }

        /**
         * Same unsigned 64-bit handling as aid.
         */
        public Builder sdk_id(Long sdk_id) {
            this.sdk_id = sdk_id;
            return this;
        }

        /**
         * 发送时间戳
         */
        public Builder send_time(Long send_time) {
            this.send_time = send_time;
            return this;
        }

        /**
         * APP启动时间
         */
        public Builder app_start_time(Long app_start_time) {
            this.app_start_time = app_start_time;
            return this;
        }

        /**
         * 是否是重试(第一次为false，重试为true)
         */
        public Builder is_retry(Boolean is_retry) {
            this.is_retry = is_retry;
            return this;
        }

        /**
         * Fills tag 18. Null leaves it out of the encoded output.
         */
        public Builder caller(String caller) {
            this.caller = caller;
            return this;
        }

        /**
         * 恢复前台的时间
         */
        public Builder resume_time(Long resume_time) {
            this.resume_time = resume_time;
            return this;
        }

        /**
         * 是否后台上报
         */
        public Builder is_background(Boolean is_background) {
            this.is_background = is_background;
            return this;
        }

        /**
         * 客户端ip地址
         */
        public Builder client_ip(String client_ip) {
            this.client_ip = client_ip;
            return this;
        }

        /**
         * 服务端接受时间
         */
        public Builder receive_time(Long receive_time) {
            this.receive_time = receive_time;
            return this;
        }

        /**
         * Fills tag 103, whose key uses two bytes on the wire.
         */
        public Builder server_uuid(String server_uuid) {
            this.server_uuid = server_uuid;
            return this;
        }

        /**
         * Pairs the current field values with the unknown fields gathered by addUnknownField or
         * addUnknownFields, through buildUnknownFields.
         */
        @Override
        public Header build() {
            return new Header(aid, head_os, os_version, head_channel, header_device_model, device_id, head_app_version, build_version, user_id, retrieve_task_id, base_sample, retrieve_task_mode, sdk_id, send_time, app_start_time, is_retry, caller, resume_time, is_background, client_ip, receive_time, server_uuid, super.buildUnknownFields());
        }
    }

    /**
     * Implements the wire format for Header. The tag numbers and scalar adapters in encodedSize,
     * encode and decode must agree with each other and with the WireField annotations, or bytes
     * written by one path will be misread by another.
     */
    private static final class ProtoAdapter_Header extends ProtoAdapter<Header> {
        ProtoAdapter_Header() {
            // Declares Header as length-delimited, so when it is nested inside another message it
            // is written as a length prefix followed by these bytes.
            super(FieldEncoding.LENGTH_DELIMITED, Header.class);
        }

        /**
         * Gives the exact byte count that encode will produce, which lets a parent message write
         * the length prefix before the body. Any change to encode must be mirrored here.
         */
        @Override
        public int encodedSize(Header value) {
            // Each present field adds key bytes plus its value bytes. For example, aid = 5 costs 1
            // key byte and 1 varint byte, so 2 bytes. The client_ip value "abc" costs 2 key bytes,
            // 1 length byte and 3 content bytes, so 6 bytes. Null fields add 0.
            return (value.aid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.aid) : 0)
                    + (value.head_os != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.head_os) : 0)
                    + (value.os_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.os_version) : 0)
                    + (value.head_channel != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.head_channel) : 0)
                    + (value.header_device_model != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.header_device_model) : 0)
                    + (value.device_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.device_id) : 0)
                    + (value.head_app_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.head_app_version) : 0)
                    + (value.build_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.build_version) : 0)
                    + (value.user_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.user_id) : 0)
                    + (value.retrieve_task_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(10, value.retrieve_task_id) : 0)
                    + (value.base_sample != null ? ProtoAdapter.INT32.encodedSizeWithTag(11, value.base_sample) : 0)
                    + (value.retrieve_task_mode != null ? ProtoAdapter.INT32.encodedSizeWithTag(12, value.retrieve_task_mode) : 0)
                    + (value.sdk_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(13, value.sdk_id) : 0)
                    + (value.send_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(14, value.send_time) : 0)
                    + (value.app_start_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(15, value.app_start_time) : 0)
                    + (value.is_retry != null ? ProtoAdapter.BOOL.encodedSizeWithTag(16, value.is_retry) : 0)
                    + (value.caller != null ? ProtoAdapter.STRING.encodedSizeWithTag(18, value.caller) : 0)
                    + (value.resume_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(19, value.resume_time) : 0)
                    + (value.is_background != null ? ProtoAdapter.BOOL.encodedSizeWithTag(20, value.is_background) : 0)
                    + (value.client_ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(101, value.client_ip) : 0)
                    + (value.receive_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(102, value.receive_time) : 0)
                    + (value.server_uuid != null ? ProtoAdapter.STRING.encodedSizeWithTag(103, value.server_uuid) : 0)
                    + value.unknownFields().size();
        }

        /**
         * Writes present fields in ascending tag order and then the raw unknown bytes. The byte
         * count matches encodedSize for the same value.
         */
        @Override
        public void encode(ProtoWriter writer, Header value) throws IOException {
            // Each field is guarded by a null check, so an unset field produces no bytes at all. A
            // field set to its zero value, such as aid = 0, is still written explicitly.
            if (value.aid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.aid);
            if (value.head_os != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.head_os);
            if (value.os_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.os_version);
            if (value.head_channel != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.head_channel);
            if (value.header_device_model != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.header_device_model);
            if (value.device_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.device_id);
            if (value.head_app_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.head_app_version);
            if (value.build_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.build_version);
            if (value.user_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.user_id);
            if (value.retrieve_task_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 10, value.retrieve_task_id);
            if (value.base_sample != null) ProtoAdapter.INT32.encodeWithTag(writer, 11, value.base_sample);
            if (value.retrieve_task_mode != null) ProtoAdapter.INT32.encodeWithTag(writer, 12, value.retrieve_task_mode);
            if (value.sdk_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 13, value.sdk_id);
            if (value.send_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 14, value.send_time);
            if (value.app_start_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 15, value.app_start_time);
            if (value.is_retry != null) ProtoAdapter.BOOL.encodeWithTag(writer, 16, value.is_retry);
            if (value.caller != null) ProtoAdapter.STRING.encodeWithTag(writer, 18, value.caller);
            if (value.resume_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 19, value.resume_time);
            if (value.is_background != null) ProtoAdapter.BOOL.encodeWithTag(writer, 20, value.is_background);
            if (value.client_ip != null) ProtoAdapter.STRING.encodeWithTag(writer, 101, value.client_ip);
            if (value.receive_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 102, value.receive_time);
            if (value.server_uuid != null) ProtoAdapter.STRING.encodeWithTag(writer, 103, value.server_uuid);
            // Re-emits tags this class does not declare, exactly as they were decoded, so passing
            // data through this class does not lose it.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Builds a Header from one message's bytes. Tags are taken in whatever order they appear,
         * and malformed input fails with the IOException thrown by the reader.
         */
        @Override
        public Header decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token marks where this message's bytes end. It must be handed back to endMessage
            // so the reader returns to the enclosing scope after the loop.
            long token = reader.beginMessage();
            // nextTag returns -1 once the bytes for this message have all been read, which ends
            // the loop.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.aid(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.head_os(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.os_version(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.head_channel(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.header_device_model(ProtoAdapter.STRING.decode(reader)); break;
                    case 6: builder.device_id(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.head_app_version(ProtoAdapter.STRING.decode(reader)); break;
                    case 8: builder.build_version(ProtoAdapter.STRING.decode(reader)); break;
                    case 9: builder.user_id(ProtoAdapter.STRING.decode(reader)); break;
                    case 10: builder.retrieve_task_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 11: builder.base_sample(ProtoAdapter.INT32.decode(reader)); break;
                    case 12: builder.retrieve_task_mode(ProtoAdapter.INT32.decode(reader)); break;
                    case 13: builder.sdk_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 14: builder.send_time(ProtoAdapter.UINT64.decode(reader)); break;
                    case 15: builder.app_start_time(ProtoAdapter.UINT64.decode(reader)); break;
                    case 16: builder.is_retry(ProtoAdapter.BOOL.decode(reader)); break;
                    case 18: builder.caller(ProtoAdapter.STRING.decode(reader)); break;
                    case 19: builder.resume_time(ProtoAdapter.UINT64.decode(reader)); break;
                    case 20: builder.is_background(ProtoAdapter.BOOL.decode(reader)); break;
                    case 101: builder.client_ip(ProtoAdapter.STRING.decode(reader)); break;
                    case 102: builder.receive_time(ProtoAdapter.UINT64.decode(reader)); break;
                    case 103: builder.server_uuid(ProtoAdapter.STRING.decode(reader)); break;
                    // Any tag without a case is decoded with the raw adapter for its wire encoding
                    // and stored as an unknown field. This keeps newer or undeclared fields, such
                    // as tag 17, intact for re-encoding.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            // Checks that the reader ended at this message's boundary and restores the outer
            // limit. Skipping it would leave the reader positioned wrongly for the caller.
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * No field here is marked redacted, so every declared value is kept, sensitive ones such
         * as user_id and client_ip included. Only the unknown fields are removed.
         */
        @Override
        public Header redact(Header value) {
            Builder builder = value.newBuilder();
            // Drops the undeclared bytes, since their content cannot be checked for sensitive
            // data.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
