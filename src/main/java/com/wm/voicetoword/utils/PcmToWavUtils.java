package com.wm.voicetoword.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds a 44-byte PCM WAV header with little-endian numbers. The format fields come from the
 * public fields below.
 */
public class PcmToWavUtils {

    public final char fileID[] = {'R', 'I', 'F', 'F'};  // File header ID
    public int fileLength = 0;  // Total Length( Fixed 4 bytes, add Subsequent Data length )
    public char wavTag[] = {'W', 'A', 'V', 'E'};  // WAVE Flag
    public char FmtHdrID[] = {'f', 'm', 't', 32};  // FMT Block flag, Bin map : 20,6d,74,66
    public int FmtHdrLeth = 16;  // FMT Blocks length
    public short FormatTag = 0x0001;  // Encode method 方式(0x0001 means PCM)
    public short Channels = 1;  // Numbers of channels, 1 : single, 2 : two
    public int SamplesPerSec = 16000;  // Sample Rate
    public int AvgBytesPerSec = 88200;  // Bytes per second
    public short BlockAlign = 16;  // BlockAlign
    public short BitsPerSample = 16;  // Numbers of bits per Sample

    public char DataHdrID[] = {'d', 'a', 't', 'a'};  // The ID of data

    public int DataHdrLeth;  // Data length (volume of data) , Be subject to Acturally length


    /**
     * get Header
     */
    public byte[] getHeader(int totalAudioLen) throws IOException {

        byte[] header;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        WriteChar(o, fileID);
        // totalAudioLen is the whole file length including the 44-byte header. The RIFF size
        // excludes the first 8 bytes, so 32044 gives 32036 here and 32000 for the data size below.
        WriteInt(o, totalAudioLen - 8);
        WriteChar(o, wavTag);
        WriteChar(o, FmtHdrID);
        WriteInt(o, FmtHdrLeth);
        WriteShort(o, FormatTag);
        WriteShort(o, Channels);
        WriteInt(o, SamplesPerSec);
        WriteInt(o, Channels * BitsPerSample / 8 * SamplesPerSec);
        WriteShort(o, (Channels * BitsPerSample / 8));
        WriteShort(o, BitsPerSample);
        WriteChar(o, DataHdrID);
        WriteInt(o, totalAudioLen - 44);

        o.flush();
        header = o.toByteArray();
        o.close();
        return header;

    }

    /**
     * 输出整数
     */
    private void WriteShort(ByteArrayOutputStream stream, int s) throws IOException {
        byte[] b = new byte[2];
        // Low byte first. (s << 24) >> 24 keeps bits 0-7, so 16 is written as 0x10 0x00.
        b[1] = (byte) ((s << 16) >> 24);
        b[0] = (byte) ((s << 24) >> 24);
        stream.write(b);
    }

    /**
     * 输出长整数
     */
    private void WriteInt(ByteArrayOutputStream stream, int n) throws IOException {
        byte[] buf = new byte[4];
        // Little-endian, so 16000 (0x3E80) is written as 80 3E 00 00.
        buf[3] = (byte) (n >> 24);
        buf[2] = (byte) ((n << 8) >> 24);
        buf[1] = (byte) ((n << 16) >> 24);
        buf[0] = (byte) ((n << 24) >> 24);
        stream.write(buf);
    }

    /**
     * 输出字符
     */
    private void WriteChar(ByteArrayOutputStream stream, char[] id) {
        for (int i = 0; i < id.length; i++) {
            char c = id[i];
            // write keeps only the low 8 bits of each char, which covers the ASCII IDs. The 32 in
            // FmtHdrID is a space.
            stream.write(c);
        }
    }


    /**
     * getWavDuration
     * 获取音频时长
     */
    public int getWavDuration(int totalAudioLen) {
        // Gives whole seconds, truncated. For example, (32044 - 44) * 8 / (16 * 16000 * 1) = 1.
        // The product stays within int only while the data is under 2^28 bytes.
        return (totalAudioLen - 44) * 8 / (BitsPerSample * SamplesPerSec * Channels);
    }

}
