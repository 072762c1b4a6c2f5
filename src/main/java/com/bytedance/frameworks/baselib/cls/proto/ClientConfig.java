/*
 * Wire protobuf message with two optional fields: an int32 at tag 1 and a string at tag 2. Tags it
 * does not recognise are kept as raw bytes. Instances come from the constructors or Builder.
 * ADAPTER sizes, encodes and decodes them, writing only non-null fields in tag order followed by
 * the unknown bytes. Decoding fills a Builder, so unknown tags survive a decode and re-encode.
 * equals covers the unknown bytes as well as both fields, and hashCode is computed once and cached
 * in the inherited hashCode field.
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

public final class ClientConfig extends Message<ClientConfig, ClientConfig.Builder> {
    public static final ProtoAdapter<ClientConfig> ADAPTER = new ProtoAdapter_ClientConfig();

    private static final long serialVersionUID = 0L;

    /**
     * Default for base_sample; fields themselves stay null when absent, and nothing here
     * substitutes this value.
     */
    public static final Integer DEFAULT_BASE_SAMPLE = 0;

    public static final String DEFAULT_SETTINGS_VERSION = "";

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer base_sample;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String settings_version;

    /**
     * Shorthand for a message with no unknown fields.
     */
    public ClientConfig(Integer base_sample, String settings_version) {
        this(base_sample, settings_version, ByteString.EMPTY);
    }

    public ClientConfig(Integer base_sample, String settings_version, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.base_sample = base_sample;
        this.settings_version = settings_version;
    }

    /**
     * Copies both fields and the unknown bytes, so build() on an unchanged builder yields an equal
     * message.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.base_sample = base_sample;
        builder.settings_version = settings_version;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ClientConfig)) return false;
        ClientConfig o = (ClientConfig) other;
        // Two messages with the same fields but different unknown bytes compare unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(base_sample, o.base_sample)
                && Internal.equals(settings_version, o.settings_version);
    }

    @Override
    public int hashCode() {
        // 0 marks the hash as not yet computed; a message whose real hash is 0 recomputes it on
        // every call, with the same result.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (base_sample != null ? base_sample.hashCode() : 0);
            result = result * 37 + (settings_version != null ? settings_version.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (base_sample != null) builder.append(", base_sample=").append(base_sample);
        if (settings_version != null) builder.append(", settings_version=").append(settings_version);
        // Each present field adds a leading ", " that the replace turns into the prefix. Example:
        // base_sample 5 and settings_version null give "ClientConfig{base_sample=5}", and with
        // both null the empty builder gives "ClientConfig{}".
        return builder.replace(0, 2, "ClientConfig{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ClientConfig, Builder> {
        public Integer base_sample;

        public String settings_version;

        public Builder() {
        }

        public Builder base_sample(Integer base_sample) {
            this.base_sample = base_sample;
            return this;
        }

        public Builder settings_version(String settings_version) {
            this.settings_version = settings_version;
            return this;
        }

        @Override
        public ClientConfig build() {
            return new ClientConfig(base_sample, settings_version, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ClientConfig extends ProtoAdapter<ClientConfig> {
        ProtoAdapter_ClientConfig() {
            super(FieldEncoding.LENGTH_DELIMITED, ClientConfig.class);
        }

        @Override
        public int encodedSize(ClientConfig value) {
            // Must count exactly what encode writes: a null field adds 0 bytes, and unknown bytes
            // add their raw length.
            return (value.base_sample != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.base_sample) : 0)
                    + (value.settings_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.settings_version) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ClientConfig value) throws IOException {
            if (value.base_sample != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.base_sample);
            // A null field writes nothing, so decoding the output leaves that field null rather
            // than defaulted.
            if (value.settings_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.settings_version);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ClientConfig decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message. A repeated tag overwrites the earlier
            // value through the builder setter. Example: tag 1 twice, with 3 then 7, gives
            // base_sample 7.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.base_sample(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.settings_version(ProtoAdapter.STRING.decode(reader));
                        break;
                    // Any other tag is read with its wire encoding and stored, so a tag 9 from a
                    // newer sender is re-emitted by encode.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Closes the message opened by beginMessage; the token must be the one beginMessage
            // returned.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ClientConfig redact(ClientConfig value) {
            // Keeps both declared fields and drops only the unknown bytes.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
