/*
 * Turns received bytes into CommunicationData, one frame per doDecode call: head bytes, a data
 * length int, a type length int, then type bytes followed by content bytes. Returning false tells
 * the cumulative base class to wait for more bytes.
 */
package com.quarero.avn.filetransfer.control.transfer;

import android.util.Log;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;
import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationProtocol;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class TransferControlDecoder extends CumulativeProtocolDecoder {
    private static final String TAG = "TransferControl";

    @Override
    protected boolean doDecode(IoSession session, IoBuffer iobuf, ProtocolDecoderOutput out) throws Exception {
        CommunicationData message = new CommunicationData();
        //获取当前位置
        int curPos = iobuf.position();
        // 12 bytes cover the head and both 4-byte lengths; fewer means the header has not fully
        // arrived.
        if (iobuf.remaining() < 12) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            // Each of the four head bytes must match the protocol head.
            if (iobuf.get() != CommunicationProtocol.COMMUNICATION_HEAD[i]) {
                return false;
            }
        }

        int dataLength = iobuf.getInt();
        int typeLength = iobuf.getInt();
        // A negative length, or a type longer than the whole data, cannot form a frame, so the
        // decoder throws instead of waiting.
        if (dataLength < 0 || typeLength < 0 || typeLength > dataLength) {
            Log.d(TAG, "doDecode invalid length: dataLength = " + dataLength + ", typeLength = " + typeLength);
            throw new ProtocolDecoderException("invalid length: dataLength = " + dataLength + ", typeLength = " + typeLength);
        }
        // Example: dataLength 14 and typeLength 9 leave 5 content bytes.
        int contentLength = dataLength - typeLength;
        if (iobuf.remaining() < dataLength) {
            Log.d(TAG, "doDecode data length exception.");
            // Rewinds to the frame start so the header is read again once the rest of the frame
            // arrives.
            iobuf.position(curPos);
            return false;
        }

        byte[] typeBuf = new byte[typeLength];
        iobuf.get(typeBuf, 0, typeLength);
        // Strings use the platform default charset, matching getBytes() in the encoder.
        message.type = new String(typeBuf);

        byte[] contentBuf = new byte[contentLength];
        iobuf.get(contentBuf, 0, contentLength);
        message.content = new String(contentBuf);

        Log.d(TAG, "doDecode data: " + message);
        out.write(message);
        return true;
    }
}
