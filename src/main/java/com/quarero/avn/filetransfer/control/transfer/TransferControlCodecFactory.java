/*
 * Supplies MINA's codec filter with the encoder and decoder built once per factory, returning the
 * same pair for every session.
 */
package com.quarero.avn.filetransfer.control.transfer;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class TransferControlCodecFactory implements ProtocolCodecFactory {
    private TransferControlEncoder encoder;
    private TransferControlDecoder decoder;

    public TransferControlCodecFactory() {
        super();
        encoder = new TransferControlEncoder();
        decoder = new TransferControlDecoder();
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        // One decoder serves all sessions; CumulativeProtocolDecoder keeps leftover bytes per
        // session, so sessions' streams do not mix.
        return decoder;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }
}
