/*
 * Reads a scrambled stream. readHeader decodes a 2-byte chunk size and an 8-byte total length, and
 * decodeTo unscrambles the remaining bytes into an output stream. Every byte, header included, is
 * XORed with the next value of one key sequence seeded by the constructor. Because of that,
 * readHeader must run before decodeTo, and bytes must pass through in stream order.
 */
package com.welrovo.scramble;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ScrambleReader {
    private InputStream  input;
    private long         keyState = 0;
    private ScrambleDataInfo header;
    
    public ScrambleReader(InputStream src, int key) {
        assert src != null;
        input     = src;
        keyState  = key;
    }

    
    private byte[] scrambleBytes(byte[] src) {
        assert src != null;
        assert src.length > 0;
        // Works in place: the returned array is the one passed in, so the caller's buffer is
        // changed.
        byte[] data = src;
        for (int i = 0;i < data.length;i++) {
            // Advances the state, keeping bits 16 to 31 of the product sum. The XOR below uses
            // only the low 8 bits of that value, since the compound assignment narrows to byte.
            // Running the same sequence over the result again undoes the XOR.
            keyState = (214013*keyState + 2531011) >> 16 & 0xffff;
            data[i] ^= keyState;
        }
        return data;
    }

    
    public final ScrambleDataInfo readHeader() throws IOException {
        assert input != null;
        assert header == null;
        header = new ScrambleDataInfo();
        
        // ヘッダを読み取る（2バイト）
        byte[] chunkSizeBuffer = new byte[2];
        // The header bytes advance the key sequence too, chunk size first, so they fix the state
        // that decodeTo starts from.
        new DataInputStream(input).readFully(chunkSizeBuffer, 0, 2);
        header.chunkSize = ByteConverter.toInt(scrambleBytes(chunkSizeBuffer));

        // データの総長さを読み込む（8バイト）
        byte[] totalLengthBuffer = new byte[8];
        new DataInputStream(input).readFully(totalLengthBuffer, 0, 8);
        header.totalLength = ByteConverter.toLong(scrambleBytes(totalLengthBuffer));
        
        return header;
    }
    
    
    public final void decodeTo(OutputStream dest, byte[] buffer, long totalWrite) throws IOException {    	
        assert dest  != null;
        assert header  != null;
        long totalSize = 0;

        while (true) {
            int result = input.read(buffer);
            if (result < 0)
                break;
            // Only the bytes read pass through, so the key state stays in step with the stream.
            dest.write(scrambleBytes(Arrays.copyOf(buffer, result)), 0, result);
            totalSize += result;
            if (totalSize >= totalWrite)
                break;
        }
        
    }
}
