/*
 * Wire protobuf message with tags 1 to 4 and 6 to 8: a nested Header, a log type string, a uint64
 * event time, a content byte string, a log id string, a settings version string and a nested
 * ClientConfig. Tag 5 has no field, so a tag 5 on the wire is kept among the unknown bytes.
 * ADAPTER writes only non-null fields in ascending tag order, then the unknown bytes. It encodes
 * and sizes the two nested messages through their own adapters and decodes them through those
 * adapters too. equals and hashCode cover every field plus the unknown bytes.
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

public final class EncryptData extends Message<EncryptData, EncryptData.Builder> {
    public static final ProtoAdapter<EncryptData> ADAPTER = new ProtoAdapter_EncryptData();

    private static final long serialVersionUID = 0L;

    /**
     * The DEFAULT_ constants are not applied anywhere in this class; an absent field stays null
     * after construction or decoding.
     */
    public static final Long DEFAULT_EVENT_TIME = 0L;

    public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;

    public static final String DEFAULT_CLS_LOG_ID = "";

    public static final String DEFAULT_SETTINGS_VERSION = "";

    public static final String DEFAULT_LOG_TYPE = "";

    /**
     * Encoded as a length-delimited sub-message through Header.ADAPTER; a null header writes no
     * tag 1 at all.
     */
    @WireField(
            tag = 1,
            adapter = ".Header#ADAPTER"
    )
    public final Header header;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String log_type;

    /**
     * Declared Long but sent as UINT64, so values are written as unsigned 64-bit varints.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long event_time;

    /**
     * Raw payload bytes, sent as a length-delimited field.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString content;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String cls_log_id;

    /**
     * A separate field from ClientConfig.settings_version at tag 2 of the nested message; the two
     * are set and compared independently.
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String settings_version;

    /**
     * Nested message; equals and hashCode reach into it through ClientConfig's own equals and
     * hashCode.
     */
    @WireField(
            tag = 8,
            adapter = ".ClientConfig#ADAPTER"
    )
    public final ClientConfig client_config;

    /**
     * Shorthand for a message with no unknown fields.
     */
    public EncryptData(Header header, String log_type, Long event_time, ByteString content, String cls_log_id, String settings_version, ClientConfig client_config) {
        this(header, log_type, event_time, content, cls_log_id, settings_version, client_config, ByteString.EMPTY);
    }

    public EncryptData(Header header, String log_type, Long event_time, ByteString content, String cls_log_id, String settings_version, ClientConfig client_config, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.header = header;
        this.log_type = log_type;
        this.event_time = event_time;
        this.content = content;
        this.cls_log_id = cls_log_id;
        this.settings_version = settings_version;
        this.client_config = client_config;
    }

    /**
     * Copies all seven fields and the unknown bytes, so nested messages are shared by reference
     * with the new builder.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.header = header;
        builder.log_type = log_type;
        builder.event_time = event_time;
        builder.content = content;
        builder.cls_log_id = cls_log_id;
        builder.settings_version = settings_version;
        builder.client_config = client_config;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof EncryptData)) return false;
        EncryptData o = (EncryptData) other;
        // Unknown bytes are compared first; any difference there makes messages with identical
        // fields unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(header, o.header)
                && Internal.equals(log_type, o.log_type)
                && Internal.equals(event_time, o.event_time)
                && Internal.equals(content, o.content)
                && Internal.equals(cls_log_id, o.cls_log_id)
                && Internal.equals(settings_version, o.settings_version)
                && Internal.equals(client_config, o.client_config);
    }

    @Override
    public int hashCode() {
        // Cached after the first call; 0 means not yet computed. Each field folds in as result *
        // 37 plus its hash, with null counting as 0. For example, only log_type set gives that
        // string's hash scaled by 37 to the fifth power after the header step.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (header != null ? header.hashCode() : 0);
            result = result * 37 + (log_type != null ? log_type.hashCode() : 0);
            result = result * 37 + (event_time != null ? event_time.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (cls_log_id != null ? cls_log_id.hashCode() : 0);
            result = result * 37 + (settings_version != null ? settings_version.hashCode() : 0);
            result = result * 37 + (client_config != null ? client_config.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (header != null) builder.append(", header=").append(header);
        if (log_type != null) builder.append(", log_type=").append(log_type);
        if (event_time != null) builder.append(", event_time=").append(event_time);
        if (content != null) builder.append(", content=").append(content);
        if (cls_log_id != null) builder.append(", cls_log_id=").append(cls_log_id);
        if (settings_version != null) builder.append(", settings_version=").append(settings_version);
        if (client_config != null) builder.append(", client_config=").append(client_config);
        // Example: only log_type "a" and event_time 9 set gives "EncryptData{log_type=a,
        // event_time=9}"; nested messages print through their own toString.
        return builder.replace(0, 2, "EncryptData{").append('}').toString();
    }

    /**
     * Setters overwrite and return the builder for chaining; no field is required before build().
     */
    public static final class Builder extends Message.Builder<EncryptData, Builder> {
        public Header header;

        public String log_type;

        public Long event_time;

        public ByteString content;

        public String cls_log_id;

        public String settings_version;

        public ClientConfig client_config;

        public Builder() {
        }

        public Builder header(Header header) {
            this.header = header;
            return this;
        }

        public Builder log_type(String log_type) {
            this.log_type = log_type;
            return this;
        }

        public Builder event_time(Long event_time) {
            this.event_time = event_time;
            return this;
        }

        public Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        public Builder cls_log_id(String cls_log_id) {
            this.cls_log_id = cls_log_id;
            return this;
        }

        public Builder settings_version(String settings_version) {
            this.settings_version = settings_version;
            return this;
        }

        public Builder client_config(ClientConfig client_config) {
            this.client_config = client_config;
            return this;
        }

        @Override
        public EncryptData build() {
            // Unknown bytes gathered by addUnknownField during decode, or copied by newBuilder,
            // become part of the built message.
            return new EncryptData(header, log_type, event_time, content, cls_log_id, settings_version, client_config, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_EncryptData extends ProtoAdapter<EncryptData> {
        ProtoAdapter_EncryptData() {
            // LENGTH_DELIMITED lets this message be embedded as a sub-message in other messages.
            super(FieldEncoding.LENGTH_DELIMITED, EncryptData.class);
        }

        @Override
        public int encodedSize(EncryptData value) {
            // Must equal the byte count encode writes. Each non-null field adds its tag, length
            // and payload; nested messages add their full encoded size through their adapters;
            // unknown bytes add their raw length.
            return (value.header != null ? Header.ADAPTER.encodedSizeWithTag(1, value.header) : 0)
                    + (value.log_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.log_type) : 0)
                    + (value.event_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.event_time) : 0)
                    + (value.content != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.content) : 0)
                    + (value.cls_log_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.cls_log_id) : 0)
                    + (value.settings_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.settings_version) : 0)
                    + (value.client_config != null ? ClientConfig.ADAPTER.encodedSizeWithTag(8, value.client_config) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, EncryptData value) throws IOException {
            // Writing in ascending tag order keeps output byte-identical for equal messages;
            // unknown fields always come last.
            if (value.header != null) Header.ADAPTER.encodeWithTag(writer, 1, value.header);
            if (value.log_type != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.log_type);
            if (value.event_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.event_time);
            if (value.content != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.content);
            if (value.cls_log_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.cls_log_id);
            if (value.settings_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.settings_version);
            if (value.client_config != null) ClientConfig.ADAPTER.encodeWithTag(writer, 8, value.client_config);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public EncryptData decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads tags until -1 marks the end of this message; a repeated tag replaces the
            // earlier value, including a nested message seen twice.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.header(Header.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.log_type(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        // A varint above Long.MAX_VALUE as unsigned comes back as a negative Long,
                        // since Java has no unsigned long.
                        builder.event_time(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        builder.content(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 6:
                        builder.cls_log_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.settings_version(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 8:
                        builder.client_config(ClientConfig.ADAPTER.decode(reader));
                        break;
                    // Tag 5 and any tag above 8 land here and are kept with their wire encoding,
                    // so re-encoding preserves them.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Must pair with beginMessage above; it checks that reading stopped at this message's
            // end.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public EncryptData redact(EncryptData value) {
            Builder builder = value.newBuilder();
            // Nested messages are passed through their own redact; ClientConfig's version keeps
            // its fields and drops only its unknown bytes.
            if (builder.header != null) builder.header = Header.ADAPTER.redact(builder.header);
            if (builder.client_config != null) builder.client_config = ClientConfig.ADAPTER.redact(builder.client_config);
            // Only the unknown bytes are removed at this level; every declared field, content
            // included, is kept as is.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
