package app.ads;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Messages of the /navi api policy protocol: the client sends a PolicyRequest and gets back a
 * PolicyResponse whose data is a signed, serialized ApiGroupList naming the url of each api.
 * Empty strings and zero numbers are not written, as in proto3.
 */
public final class PolicyProto {

    private static void writeString(CodedOutputByteBufferNano output, int field, String value) throws IOException {
        // An empty string is skipped as proto3 does, and the reader keeps its "" default. A null
        // is also skipped, so it reads back as "".
        if (value != null && !value.equals("")) {
            output.writeString(field, value);
        }
    }

    private static int stringSize(int field, String value) {
        // This must skip exactly what writeString skips, or the computed size will not match the
        // bytes written.
        return value != null && !value.equals("") ? CodedOutputByteBufferNano.computeStringSize(field, value) : 0;
    }

    /**
     * The client's request for the api policy.
     */
    public static final class PolicyRequest extends ProtoMessage {
        public ClientInfo clientInfo;
        public DeviceInfo deviceInfo;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (clientInfo != null) output.writeMessage(1, clientInfo);
            if (deviceInfo != null) output.writeMessage(2, deviceInfo);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (clientInfo != null) size += CodedOutputByteBufferNano.computeMessageSize(1, clientInfo);
            if (deviceInfo != null) size += CodedOutputByteBufferNano.computeMessageSize(2, deviceInfo);
            return size;
        }

        @Override
        public PolicyRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag returns 0 at the end of the input. A tag is the field number shifted
                // left 3, OR-ed with the wire type: 10 is field 1 with length-delimited data.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // A second field 1 merges into the same object instead of replacing it.
                        if (clientInfo == null) clientInfo = new ClientInfo();
                        input.readMessage(clientInfo);
                        break;
                    case 18:
                        if (deviceInfo == null) deviceInfo = new DeviceInfo();
                        input.readMessage(deviceInfo);
                        break;
                    default:
                        // Unknown fields are skipped. parseUnknownField returns false on an
                        // end-group tag, which ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * The app asking: product, package, channel and version.
     */
    public static final class ClientInfo extends ProtoMessage {
        public String productCode = "";
        public String packageName = "";
        public String channel = "";
        public int versionCode;
        public String versionName = "";
        public String apkMd5 = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, productCode);
            writeString(output, 2, packageName);
            writeString(output, 3, channel);
            // Zero is the default and is not written. A negative version takes a 10-byte varint,
            // and computeInt32Size counts the same.
            if (versionCode != 0) output.writeInt32(4, versionCode);
            writeString(output, 5, versionName);
            writeString(output, 6, apkMd5);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += stringSize(1, productCode) + stringSize(2, packageName) + stringSize(3, channel);
            if (versionCode != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, versionCode);
            size += stringSize(5, versionName) + stringSize(6, apkMd5);
            return size;
        }

        @Override
        public ClientInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 10: productCode = input.readString(); break;
                    case 18: packageName = input.readString(); break;
                    case 26: channel = input.readString(); break;
                    // 32 is field 4 as a varint (4 << 3 | 0).
                    case 32: versionCode = input.readInt32(); break;
                    case 42: versionName = input.readString(); break;
                    case 50: apkMd5 = input.readString(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * The device asking: ids, country, locale, network and build.
     */
    public static final class DeviceInfo extends ProtoMessage {
        public String deviceId = "";
        public String countryCode = "";
        public String networkCountryIso = "";
        public String locale = "";
        public String networkOperatorName = "";
        public int networkType;
        public String manufacturer = "";
        public String model = "";
        public String fingerprint = "";
        public String product = "";
        public String language = "";
        public int sdkInt;
        public String androidId = "";
        public String extra = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, deviceId);
            writeString(output, 2, countryCode);
            writeString(output, 3, networkCountryIso);
            writeString(output, 4, locale);
            writeString(output, 5, networkOperatorName);
            if (networkType != 0) output.writeInt32(6, networkType);
            writeString(output, 7, manufacturer);
            writeString(output, 8, model);
            writeString(output, 9, fingerprint);
            writeString(output, 10, product);
            writeString(output, 11, language);
            if (sdkInt != 0) output.writeInt32(12, sdkInt);
            writeString(output, 13, androidId);
            writeString(output, 14, extra);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += stringSize(1, deviceId) + stringSize(2, countryCode) + stringSize(3, networkCountryIso)
                    + stringSize(4, locale) + stringSize(5, networkOperatorName);
            if (networkType != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, networkType);
            size += stringSize(7, manufacturer) + stringSize(8, model) + stringSize(9, fingerprint)
                    + stringSize(10, product) + stringSize(11, language);
            if (sdkInt != 0) size += CodedOutputByteBufferNano.computeInt32Size(12, sdkInt);
            size += stringSize(13, androidId) + stringSize(14, extra);
            return size;
        }

        @Override
        public DeviceInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 10: deviceId = input.readString(); break;
                    case 18: countryCode = input.readString(); break;
                    case 26: networkCountryIso = input.readString(); break;
                    case 34: locale = input.readString(); break;
                    case 42: networkOperatorName = input.readString(); break;
                    // 48 is field 6 as a varint (6 << 3 | 0).
                    case 48: networkType = input.readInt32(); break;
                    case 58: manufacturer = input.readString(); break;
                    case 66: model = input.readString(); break;
                    case 74: fingerprint = input.readString(); break;
                    case 82: product = input.readString(); break;
                    case 90: language = input.readString(); break;
                    // 96 is field 12 as a varint (12 << 3 | 0).
                    case 96: sdkInt = input.readInt32(); break;
                    // 106 is field 13, length-delimited (13 << 3 | 2).
                    case 106: androidId = input.readString(); break;
                    case 114: extra = input.readString(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * The server's answer: data (a serialized ApiGroupList) and, for signType 1, its SHA1withRSA
     * signature.
     */
    public static final class PolicyResponse extends ProtoMessage {
        public int signType;
        /**
         * data and signature must never be null: writeTo and computeSerializedSize read their
         * length.
         */
        public byte[] data = WireFormatNano.EMPTY_BYTES;
        public byte[] signature = WireFormatNano.EMPTY_BYTES;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (signType != 0) output.writeInt32(1, signType);
            if (data.length > 0) output.writeBytes(2, data);
            if (signature.length > 0) output.writeBytes(3, signature);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (signType != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, signType);
            if (data.length > 0) size += CodedOutputByteBufferNano.computeBytesSize(2, data);
            if (signature.length > 0) size += CodedOutputByteBufferNano.computeBytesSize(3, signature);
            return size;
        }

        @Override
        public PolicyResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    // 8 is field 1 as a varint (1 << 3 | 0).
                    case 8: signType = input.readInt32(); break;
                    case 18: data = input.readBytes(); break;
                    case 26: signature = input.readBytes(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * The api groups, tried in order.
     */
    public static final class ApiGroupList extends ProtoMessage {
        /**
         * Never null, since writeTo and computeSerializedSize iterate it. Null entries are skipped
         * in both, which keeps them in step.
         */
        public ApiGroup[] groups = new ApiGroup[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            for (ApiGroup group : groups) {
                if (group != null) output.writeMessage(1, group);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (ApiGroup group : groups) {
                if (group != null) size += CodedOutputByteBufferNano.computeMessageSize(1, group);
            }
            return size;
        }

        @Override
        public ApiGroupList mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Counts how many field 1 entries follow in a row, the one just read
                        // included, without moving the input. Example: with 2 groups held and 3 in
                        // a row, the new array has 5 slots.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = groups.length;
                        ApiGroup[] newArray = new ApiGroup[i + arrayLength];
                        // Earlier groups are kept, so field 1 entries split across the message are
                        // appended in order.
                        System.arraycopy(groups, 0, newArray, 0, i);
                        // Every entry but the last is followed by a readTag that consumes the next
                        // tag 10. The last one leaves the tag after it for the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ApiGroup();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ApiGroup();
                        input.readMessage(newArray[i]);
                        groups = newArray;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * One group of apis.
     */
    public static final class ApiGroup extends ProtoMessage {
        public Api[] apis = new Api[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            for (Api api : apis) {
                if (api != null) output.writeMessage(1, api);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (Api api : apis) {
                if (api != null) size += CodedOutputByteBufferNano.computeMessageSize(1, api);
            }
            return size;
        }

        @Override
        public ApiGroup mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Same counting as in ApiGroupList: e.g. 0 apis held and 2 in a row give
                        // an array of 2, read at indexes 0 and 1.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = apis.length;
                        Api[] newArray = new Api[i + arrayLength];
                        System.arraycopy(apis, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Api();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Api();
                        input.readMessage(newArray[i]);
                        apis = newArray;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * One api: its name and the url that serves it.
     */
    public static final class Api extends ProtoMessage {
        public String name = "";
        public String url = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, name);
            writeString(output, 2, url);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Fields are written in number order, name then url. An api whose name and url are
            // both empty is written with no bytes.
            return super.computeSerializedSize() + stringSize(1, name) + stringSize(2, url);
        }

        @Override
        public Api mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 10: name = input.readString(); break;
                    case 18: url = input.readString(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }
}
