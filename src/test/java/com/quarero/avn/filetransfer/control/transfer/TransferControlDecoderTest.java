/*
 * Checks that TransferControlDecoder splits one buffer holding two encoded messages into two
 * CommunicationData objects, in their original order. The encoder writes into a MINA
 * ProtocolCodecSession, and its output parts are joined into one auto-expanding buffer. That
 * buffer arrives as a single read.
 */
package com.quarero.avn.filetransfer.control.transfer;

import static org.junit.Assert.assertEquals;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferControlDecoderTest {

    @Test
    public void twoMessagesReadTogetherComeOutAsTwo() throws Exception {
        ProtocolCodecSession session = new ProtocolCodecSession();
        TransferControlEncoder encoder = new TransferControlEncoder();
        encoder.encode(session, new CommunicationData("Percentage", "{\"index\":1}"), session.getEncoderOutput());
        encoder.encode(session, new CommunicationData("Percentage", "{\"index\":2}"), session.getEncoderOutput());
        IoBuffer both = IoBuffer.allocate(64).setAutoExpand(true);
        for (Object part : session.getEncoderOutputQueue()) both.put((IoBuffer) part);
        // flip sets the limit to the bytes written and the position to 0, so decode reads both
        // frames from the start.
        both.flip();

        new TransferControlDecoder().decode(session, both, session.getDecoderOutput());
        assertEquals("{\"index\":1}", ((CommunicationData) session.getDecoderOutputQueue().poll()).content);
        assertEquals("{\"index\":2}", ((CommunicationData) session.getDecoderOutputQueue().poll()).content);
    }
}
