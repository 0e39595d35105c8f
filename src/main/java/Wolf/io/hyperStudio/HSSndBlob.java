/*
 * Reads a sound blob, derives channels, sample rate, bits per sample and data length from its
 * fixed fields, and writes the samples into the cache as a WAV file with a standard 44-byte PCM
 * header. `getName` returns the path of that file, or null when nothing was written. On normal
 * completion the constructor seeks to the end of the blob, measured with `next` from `readHeader`,
 * whatever it read.
 */
package Wolf.io.hyperStudio;

import Wolf.WolfBase;
import Wolf.io.FileNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HSSndBlob extends HSBlob {
    private String fileName;
    public HSSndBlob(HSInputStream stream) throws IOException {
        readHeader(stream);
        long blob_data_start_pos = stream.getFilePointer();
        // The fixed fields are read only when the blob is at least 50 bytes long; otherwise only
        // the final seek runs.
        if (50 <= next) {
            int format = stream.readMacInt();
            stream.readMacInt();
            stream.readMacInt();
            stream.readMacLong();
            stream.readMacInt();
            stream.readMacInt();
            stream.readMacInt();
            stream.readMacLong();
            stream.readMacInt();
            stream.readMacInt();
            stream.readMacLong();
            stream.readMacLong();
            int numChannels = stream.readMacLong();
            int sampleRate = stream.readMacInt();
            stream.readMacLong();
            stream.readMacLong();
            stream.readMacInt();
            stream.readMacInt();
            int numFrames = 1;
            int bitsPerSample = 8;
            int dataLength = 0;
            // For format 1 with a channel count other than 1 or 2, and for format 256, the value
            // read as the channel count is used as the data length and the sound is treated as
            // 8-bit mono. An unknown format keeps `dataLength` 0, which still produces a
            // header-only file.
            if (format == 1) {
                if (numChannels != 1 && numChannels != 2) {
                    dataLength = numChannels;
                    numChannels = 1;
                }
                else {
                    numFrames = stream.readMacLong();
                    stream.skip(10);
                    stream.readMacLong();
                    stream.skip(8);
                    stream.readMacLong();
                    stream.readMacLong();
                    stream.readMacInt();
                    stream.readMacInt();
                    stream.readMacInt();
                    bitsPerSample = stream.readMacInt();
                    // A zero sample width is taken as 16 bits. For example, 1000 frames, 2
                    // channels and 16 bits give 1000*2*16/8 = 4000 data bytes.
                    if (bitsPerSample == 0) {
                        bitsPerSample = 16;
                    }
                    dataLength = (numFrames*numChannels*bitsPerSample)/8;
                }
            }
            else if (format == 256) {
                dataLength = numChannels;
                numChannels = 1;
            }
            else {
                if (WolfBase.getDebug()) {
                    System.out.println("Unknown sound format; format = " + format);
                }
            }
            int bytesPerSample = bitsPerSample/8;
            if (50 + numChannels <= next) {
                int headerLength = 44;
                byte[] header = new byte[headerLength];
                header[0] = 'R';
                header[1] = 'I';
                header[2] = 'F';
                header[3] = 'F';
                // Multi-byte WAV fields are little-endian, hence the low byte first. The RIFF size
                // is the file length minus 8; for 4000 data bytes it is 4036.
                header[4] = (byte)((dataLength+headerLength-8)&0xFF);
                header[5] = (byte)(((dataLength+headerLength-8)>>8)&0xFF);
                header[6] = (byte)(((dataLength+headerLength-8)>>16)&0xFF);
                header[7] = (byte)(((dataLength+headerLength-8)>>24)&0xFF);
                header[8] = 'W';
                header[9] = 'A';
                header[10] = 'V';
                header[11] = 'E';
                header[12] = 'f';
                header[13] = 'm';
                header[14] = 't';
                header[15] = ' ';
                header[16] = 16;
                header[17] = 0;
                header[18] = 0;
                header[19] = 0;
                // Audio format 1 (PCM), followed by the channel count, sample rate, byte rate
                // (bytes per sample × channels × rate), block align and bits per sample.
                header[20] = 1;
                header[21] = 0;
                header[22] = (byte)(numChannels);
                header[23] = 0;
                header[24] = (byte)(sampleRate&0xFF);
                header[25] = (byte)((sampleRate>>8)&0xFF);
                header[26] = (byte)((sampleRate>>16)&0xFF);
                header[27] = (byte)((sampleRate>>24)&0xFF);
                header[28] = (byte)((bytesPerSample*numChannels*sampleRate)&0xFF);
                header[29] = (byte)(((bytesPerSample*numChannels*sampleRate)>>8)&0xFF);
                header[30] = (byte)(((bytesPerSample*numChannels*sampleRate)>>16)&0xFF);
                header[31] = (byte)(((bytesPerSample*numChannels*sampleRate)>>24)&0xFF);
                header[32] = (byte)(bytesPerSample*numChannels);
                header[33] = 0;
                header[34] = (byte)(bitsPerSample);
                header[35] = 0;
                header[36] = 'd';
                header[37] = 'a';
                header[38] = 't';
                header[39] = 'a';
                header[40] = (byte)(dataLength&0xFF);
                header[41] = (byte)((dataLength>>8)&0xFF);
                header[42] = (byte)((dataLength>>16)&0xFF);
                header[43] = (byte)((dataLength>>24)&0xFF);
                // Rejects a length that is negative or larger than the blob before allocating the
                // buffer or writing anything.
                if (dataLength < 0 || dataLength > next) {
                    throw new IOException("Invalid sound data length " +
                        dataLength);
                }
                byte[] blob_data = new byte[dataLength];
                stream.readBytes(blob_data);
                // Reverse byte order if sound is 16-bit
                if (bytesPerSample == 2) {
                    // WAV stores 16-bit samples little-endian. Masking off the low bit keeps an
                    // odd trailing byte from indexing past the array.
                    for (int i = 0; i < (dataLength & 0xFFFFFFFE); i += 2) {
                        byte b = blob_data[i];
                        blob_data[i] = blob_data[i+1];
                        blob_data[i+1] = b;
                    }
                }
                // Replaces the blob's type extension with ".wav" and stores the file under the
                // cache name derived from it.
                name = FileNames.stripTypeExtension(name) + ".wav";
                fileName = WolfBase.getCache().getCacheName(name);
                File f = new File(fileName);
                FileOutputStream s = new FileOutputStream(f);
                s.write(header, 0, header.length);
                s.write(blob_data, 0, blob_data.length);
                s.close();
            }
            else if (WolfBase.getDebug()) {
                System.out.println("Sound was too short 1.");
            }
        }
        else if (WolfBase.getDebug()) {
            System.out.println("Sound was too short 2.");
        }
        stream.seek(blob_data_start_pos + next);
    }
    public String getName() {
        return fileName;
    }
}
