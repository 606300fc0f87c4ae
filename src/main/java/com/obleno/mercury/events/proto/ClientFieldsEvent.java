package com.obleno.mercury.events.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The client fields that go with each Mercury event, in protobuf wire form: volume (1, float),
 * client timestamp (2, int64), client time zone (3, string) and background (4, bool). Fields of
 * other numbers that the host app sends are kept as they came.
 */
public final class ClientFieldsEvent {
    private final float volume;
    private final long clientTimestamp;
    private final String clientTimezone;
    private final boolean background;
    private final ByteString unknownFields;

    private ClientFieldsEvent(Builder builder) {
        volume = builder.volume;
        clientTimestamp = builder.clientTimestamp;
        clientTimezone = builder.clientTimezone;
        background = builder.background;
        unknownFields = builder.unknownFields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.volume = volume;
        builder.clientTimestamp = clientTimestamp;
        builder.clientTimezone = clientTimezone;
        builder.background = background;
        builder.unknownFields = unknownFields;
        return builder;
    }

    public static ClientFieldsEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        Builder builder = new Builder();
        ByteString.Output unknown = ByteString.newOutput();
        CodedOutputStream unknownOutput = CodedOutputStream.newInstance(unknown);
        try {
            CodedInputStream input = CodedInputStream.newInstance(data);
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                if (tag == (1 << 3 | WireFormat.WIRETYPE_FIXED32)) {
                    builder.volume = input.readFloat();
                } else if (tag == (2 << 3 | WireFormat.WIRETYPE_VARINT)) {
                    builder.clientTimestamp = input.readInt64();
                } else if (tag == (3 << 3 | WireFormat.WIRETYPE_LENGTH_DELIMITED)) {
                    builder.clientTimezone = input.readStringRequireUtf8();
                } else if (tag == (4 << 3 | WireFormat.WIRETYPE_VARINT)) {
                    builder.background = input.readBool();
                } else if (!input.skipField(tag, unknownOutput)) {
                    break;
                }
            }
            unknownOutput.flush();
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
        builder.unknownFields = unknown.toByteString();
        return builder.build();
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream output = CodedOutputStream.newInstance(bytes);
            if (volume != 0f) output.writeFloat(1, volume);
            if (clientTimestamp != 0L) output.writeInt64(2, clientTimestamp);
            if (!clientTimezone.isEmpty()) output.writeString(3, clientTimezone);
            if (background) output.writeBool(4, true);
            output.flush();
            unknownFields.writeTo(bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private float volume;
        private long clientTimestamp;
        private String clientTimezone = "";
        private boolean background;
        private ByteString unknownFields = ByteString.EMPTY;

        private Builder() {
        }

        public Builder setVolume(float value) {
            volume = value;
            return this;
        }

        public Builder setClientTimestamp(long value) {
            clientTimestamp = value;
            return this;
        }

        public Builder setClientTimezone(String value) {
            clientTimezone = value;
            return this;
        }

        public Builder setBackground(boolean value) {
            background = value;
            return this;
        }

        public ClientFieldsEvent build() {
            return new ClientFieldsEvent(this);
        }
    }
}
