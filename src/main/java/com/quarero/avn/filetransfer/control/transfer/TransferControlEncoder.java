/*
 * Writes each CommunicationData as one frame: head bytes, total data length, type length, type
 * bytes, then content bytes, the layout TransferControlDecoder reads back. Other message objects
 * produce no output.
 */
package com.quarero.avn.filetransfer.control.transfer;

import android.util.Log;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;
import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationProtocol;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class TransferControlEncoder extends ProtocolEncoderAdapter {
    private static final String TAG = "TransferControl";

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        if (message instanceof CommunicationData) {
            Log.d(TAG, "encode message: " + message.toString());

            CommunicationData data = (CommunicationData) message;
            // A message with a null type yields a null buffer from toBuffer.
            IoBuffer buffer = toBuffer(data);
            out.write(buffer);
        }
    }

    private IoBuffer toBuffer(CommunicationData message) {
        if (message.type == null) {
            return null;
        }
        int headSize = CommunicationProtocol.COMMUNICATION_HEAD.length;
        int typeSize = message.type.getBytes().length;
        // A null content counts as zero bytes, so it decodes back as an empty string.
        int contentSize = 0;
        if (message.content != null) {
            contentSize = message.content.getBytes().length;
        }
        int dataSize = typeSize + contentSize;
        // Example: type FileList (8 bytes) with 20 content bytes gives dataSize 28 and size
        // headSize + 28 + 8, the 8 being the two length ints.
        int size = headSize + dataSize + 8;

        IoBuffer buffer = IoBuffer.allocate(size);
        buffer.setAutoExpand(true);
        buffer.put(CommunicationProtocol.COMMUNICATION_HEAD);
        buffer.putInt(dataSize);
        buffer.putInt(typeSize);
        buffer.put(message.type.getBytes());
        if (message.content != null) {
            buffer.put(message.content.getBytes());
        }
        // flip sets the limit to the bytes written and the position to 0, so the whole frame is
        // sent.
        buffer.flip();
        return buffer;
    }
}
