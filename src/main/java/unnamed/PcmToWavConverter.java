/*
 * Wraps a headerless PCM recording in a WAV container so that players can read it. The constructor
 * stores the format and asks AudioRecord for its minimum buffer size. That size serves both as the
 * copy buffer and as a check that the settings are valid. copyToWav measures the source, writes
 * the 44-byte header through writeWavHeader, and then streams the samples through unchanged.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Converts a raw PCM file into a WAV file by writing a 44-byte header and then copying the samples
 * unchanged.
 */
public class PcmToWavConverter {
    /**
     * 音频采样率
     */
    public int sampleRate = 8000;
    /**
     * 输入的音频通道
     */
    public int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * 输出的音频通道
     */
    public int channels = 2;
    /**
     * 音频编码
     */
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 缓冲区大小
     */
    public int bufferSize;

    /**
     * bufferSize comes from AudioRecord.getMinBufferSize. For an unsupported rate, channel or
     * encoding combination it is a negative error code, and copyToWav then converts nothing.
     */
    public PcmToWavConverter(int sampleRate, int channelConfig, int channels, int audioFormat) {
        // Every argument overwrites its field's initializer, so the defaults declared above reach
        // no instance through this constructor.
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.channels = channels;
        this.audioFormat = audioFormat;
        // channelConfig must be an input channel mask such as CHANNEL_IN_STEREO, while channels is
        // the count written into the header. Nothing here checks that the two agree.
        this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    /**
     * Returns true once the whole WAV is written; false when the recorder's settings are
     * unsupported or a file cannot be opened, read or written.
     */
    public boolean copyToWav(String src, String target) {
        // Only channels and sampleRate reach the header; channelConfig and audioFormat affect
        // nothing except bufferSize.
        int channels = this.channels;
        int sampleRate = this.sampleRate;
        int bitPerSample = 16;
        // The header always declares 16 bits per sample, whatever audioFormat holds. For example,
        // 16 * 8000 * 2 / 8 = 32000 bytes per second.
        long byteRate = bitPerSample * sampleRate * channels / 8;
        // Zero is rejected as well as the negative error codes, because reading into an empty
        // array returns 0 rather than -1 and the copy loop would never end.
        if (this.bufferSize <= 0) {
            return false;
        }
        // The buffer size only sets how many bytes move per read; it does not change the output.
        byte[] data = new byte[this.bufferSize];
        // Both streams are closed however the copy ends.
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(target)) {
            // The header lengths come from the source size measured before copying, so the source
            // must not grow during the copy.
            long totalAudioLen = in.getChannel().size();
            // RIFF块大小不包括开头的RIFF标识和长度字段共8字节
            long totalDataLen = totalAudioLen + 36;
            // For example, 64000 bytes of audio give a RIFF size of 64036 and a data size of
            // 64000, so the finished file is 64044 bytes.
            writeWavHeader(out, totalAudioLen, totalDataLen, sampleRate, channels, byteRate);
            int len;
            // read returns -1 only at end of file. Only the len bytes actually read are written,
            // so a short last read adds no padding.
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
        } catch (IOException e) {
            // Any failure to open, read or write ends here. The target may already exist and be
            // partly written, and it is left on disk.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 任何一种文件在头部添加相应的头文件才能够确定的表示这种文件的格式
     * wave是RIFF文件结构，每一部分为一个chunk，其中有RIFF WAVE chunk
     * FMT Chunk，Fact chunk，data chunk
     * 播放的时候重点就得到 采样率，对应的是这里的第N个字节，就是24,25,26,27
     *
     * @param out         已经存在内容的文件
     * @param totalAllLen 音频数据的大小
     * @param totalDatalen 音频数据的大小 + 36
     * @param sampleRate  采样率
     * @param channels    输出WAV的通道数
     * @param byteRate    每秒字节数
     * @throws IOException
     */
    public final void writeWavHeader(FileOutputStream out, long totalAllLen, long totalDatalen,
                                long sampleRate, int channels, long byteRate) throws IOException {
        // Every multi-byte field is little-endian, built by shifting and masking one byte at a
        // time.
        byte[] header = new byte[44];
        // RIFF/WAVE header
        header[0] = 'R';
        // Each chunk ID is four ASCII characters stored one per byte.
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        /*
         文件大小（不包括之前的8字节）
         小端模式数据高字节在高地址，低字节在低地址，所以最低字节是最左边的
         */
        header[4] = (byte) (totalDatalen & 0xff);
        /*
         1101 0110 1000 1101 >> 8 -> 0000 0000 1101 0110
         0000 0000 1101 0110 & 1111 1111 -> 1101 0110 0xd6
         */
        header[5] = (byte) ((totalDatalen >> 8) & 0xff);
        // Only the low 32 bits are kept, so sizes of 4 GiB or more wrap around.
        header[6] = (byte) ((totalDatalen >> 16) & 0xff);
        header[7] = (byte) ((totalDatalen >> 24) & 0xff);
        // 下面这里表示WAV
        header[8] = 'W';
        // The form type WAVE sits at offset 8, right after the 4-byte RIFF size.
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // 'fmt ' chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 4 bytes: size of 'fmt ' chunk
        header[16] = 16;
        // 16 is the length of the PCM fmt body that follows, bytes 20 to 35.
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // format = 1
        header[20] = 1;
        // Format code 1 in the WAV standard means uncompressed integer PCM.
        header[21] = 0;
        /**
         * 通道数量
         */
        header[22] = (byte) channels;
        // Only the low byte of channels is written; its high byte is always 0, which holds for
        // counts up to 255.
        header[23] = 0;
        /**
         * 表示采样率
         */
        header[24] = (byte) (sampleRate & 0xff);
        // For example, 8000 = 0x1F40 is written as 0x40, 0x1F, 0x00, 0x00.
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        /** 位速 */
        header[28] = (byte) (byteRate & 0xff);
        // For example, 32000 = 0x7D00 is written as 0x00, 0x7D, 0x00, 0x00.
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        /**
         * 块数据
         */
        header[32] = (byte) (channels * 16 / 8);
        // Block align is channels * 16 bits / 8, e.g. 2 bytes for mono and 4 for stereo.
        header[33] = 0;
        // Bits pre sample = 16
        header[34] = 16;
        header[35] = 0;
        /**
         * 此WAV的大小
         */
        // ‘data’ chunk
        header[36] = 'd';
        // Bytes 36 to 43 open the data chunk, so the samples that copyToWav writes begin at byte
        // 44.
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data chunk size is the raw audio length only, with no header bytes.
        header[40] = (byte) (totalAllLen & 0xff);
        header[41] = (byte) ((totalAllLen >> 8) & 0xff);
        header[42] = (byte) ((totalAllLen >> 16) & 0xff);
        // The header goes at the stream's current position, so it must be written before any audio
        // bytes.
        header[43] = (byte) ((totalAllLen >> 24) & 0xff);
        // write header
        out.write(header, 0, 44);
    }
}
