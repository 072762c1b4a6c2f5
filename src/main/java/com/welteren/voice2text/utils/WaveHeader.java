/*
 * getHeader writes the fields in their fixed order between the RIFF, "WAVEfmt " and data tags;
 * callers fill every field first, since nothing is derived here. Example for 16 kHz mono 16-bit
 * PCM: FmtHdrLength 16, FormatTag 1, Channels 1, BlockAlign 2, AvgBytesPerSec 32000, and for 64000
 * data bytes DataHdrLength 64000 and fileLength 64036.
 */
package com.welteren.voice2text.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * WAV文件头: the 44-byte RIFF/WAVE header of a PCM file, every number little-endian.
 */
public class WaveHeader {
    // bytes after the RIFF size field: 36 + data length
    public int fileLength;
    public int FmtHdrLength;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    // bytes of PCM data after the header
    public int DataHdrLength;

    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(bos, fileLength);
        bos.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(bos, FmtHdrLength);
        writeShort(bos, FormatTag);
        writeShort(bos, Channels);
        writeInt(bos, SamplesPerSec);
        writeInt(bos, AvgBytesPerSec);
        writeShort(bos, BlockAlign);
        writeShort(bos, BitsPerSample);
        bos.write("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(bos, DataHdrLength);
        return bos.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream bos, int s) {
        // Low byte first, then the next byte: 0x1234 is written as 0x34, 0x12.
        bos.write(s & 0xFF);
        bos.write((s >> 8) & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream bos, int n) {
        // Low half, then high half, so 64036 (0x0000FA24) is written as 24 FA 00 00.
        writeShort(bos, n);
        writeShort(bos, n >> 16);
    }
}
