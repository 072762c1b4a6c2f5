/*
 * Defines a protobuf message, encoded with the Wire library, that holds an optional header in
 * field 1 and a repeated list of byte blobs in field 2. The nested adapter turns messages into
 * bytes and back, and the builder assembles new instances. Messages are immutable once built. Tags
 * the adapter does not recognise are kept as unknown fields, so decoding and then re-encoding
 * writes them back out.
 */
package com.bytedance.frameworks.baselib.cls.proto;

import java.io.IOException;
import java.util.List;

import mnet.cls.com.squareup.wire.FieldEncoding;
import mnet.cls.com.squareup.wire.Message;
import mnet.cls.com.squareup.wire.ProtoAdapter;
import mnet.cls.com.squareup.wire.ProtoReader;
import mnet.cls.com.squareup.wire.ProtoWriter;
import mnet.cls.com.squareup.wire.WireField;
import mnet.cls.com.squareup.wire.internal.Internal;
import mnet.cls.okio.ByteString;

public final class Request extends Message<Request, Request.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * Shared codec that every constructor hands to the superclass; callers use it to encode and
   * decode requests.
   */
  public static final ProtoAdapter<Request> ADAPTER = new ProtoAdapter_Request();

  /**
   * Header is null when absent, and the encoder then writes nothing for tag 1.
   */
  @WireField(
      tag = 1,
      adapter = ".Header#ADAPTER"
  )
  public final Header header;

  /**
   * Each element is written as its own length-delimited tag-2 record; an empty list writes no
   * bytes.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES",
      label = WireField.Label.REPEATED
  )
  public final List<ByteString> data;

  public Request(Header header, List<ByteString> data) {
    this(header, data, ByteString.EMPTY);
  }

  public Request(Header header, List<ByteString> data, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.header = header;
    // The list is copied into an unmodifiable list, so later changes to the caller's or builder's
    // list cannot alter this message.
    this.data = Internal.immutableCopyOf("data", data);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.header = header;
    // The builder gets a mutable copy, so edits through it never reach this immutable message.
    builder.data = Internal.copyOf("data", data);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Request)) return false;
    Request o = (Request) other;
    // Unknown fields count too, so two messages that differ only in unrecognised tags are not
    // equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(header, o.header)
        && data.equals(o.data);
  }

  @Override
  public int hashCode() {
    // The hash is cached lazily in the inherited field, where 0 means not yet computed; a real
    // hash of 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (header != null ? header.hashCode() : 0);
      result = result * 37 + data.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (header != null) builder.append(", header=").append(header);
    if (!data.isEmpty()) builder.append(", data=").append(data);
    // Each present field adds a leading ", ", and replace swaps the first one for the prefix, e.g.
    // ", header=H" becomes "Request{header=H}"; with no fields the result is "Request{}".
    return builder.replace(0, 2, "Request{").append('}').toString();
  }

  private static final class ProtoAdapter_Request extends ProtoAdapter<Request> {
    ProtoAdapter_Request() {
      super(FieldEncoding.LENGTH_DELIMITED, Request.class);
    }

    @Override
    public int encodedSize(Request value) {
      // The sum must match exactly the bytes that encode writes, because the length prefix is
      // written from this size.
      return (value.header != null ? Header.ADAPTER.encodedSizeWithTag(1, value.header) : 0)
          + ProtoAdapter.BYTES.asRepeated().encodedSizeWithTag(2, value.data)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Request value) throws IOException {
      if (value.header != null) Header.ADAPTER.encodeWithTag(writer, 1, value.header);
      ProtoAdapter.BYTES.asRepeated().encodeWithTag(writer, 2, value.data);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Request decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the bounds of this message, recorded by beginMessage, are used up.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.header(Header.ADAPTER.decode(reader)); break;
          // Each tag-2 record appends one element, which keeps the order of repeated entries as
          // they were on the wire.
          case 2: builder.data.add(ProtoAdapter.BYTES.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Request redact(Request value) {
      Builder builder = value.newBuilder();
      // Redaction recurses into the header, keeps the data bytes unchanged and drops all unknown
      // fields.
      if (builder.header != null) builder.header = Header.ADAPTER.redact(builder.header);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Request, Builder> {
    public Header header;

    public List<ByteString> data;

    public Builder() {
      data = Internal.newMutableList();
    }

    public Builder header(Header header) {
      this.header = header;
      return this;
    }

    public Builder data(List<ByteString> data) {
      // Null elements are rejected here, but the list is stored by reference and only copied when
      // build runs.
      Internal.checkElementsNotNull(data);
      this.data = data;
      return this;
    }

    @Override
    public Request build() {
      return new Request(header, data, super.buildUnknownFields());
    }
  }
}
