package app.ads;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Base of the protocol messages in {@link PolicyProto}. Serializing goes through the inherited
 * {@code MessageNano.toByteArray}.
 */
public abstract class ProtoMessage extends MessageNano {

    protected ProtoMessage() {
        cachedSize = -1;
    }

    /**
     * Parses the first len bytes of data into msg and returns msg.
     */
    public static <T extends ProtoMessage> T mergeFrom(T msg, byte[] data, int len) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(msg, data, 0, len);
    }
}
