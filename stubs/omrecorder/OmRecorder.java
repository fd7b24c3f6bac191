// Replacement for OmRecorder (not served by any registry): records the transport's PCM on its own
// thread into a WAV file, whose header gets its sizes when the recording stops.
package omrecorder;

import android.media.AudioFormat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OmRecorder {
    private OmRecorder() {
    }

    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }

    private static final class Wav implements Recorder {
        private static final int HEADER_SIZE = 44;
        private final PullTransport transport;
        private final File file;
        private Thread thread;
        private IOException failure;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        public void startRecording() {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        out.write(new byte[HEADER_SIZE]);
                        transport.start(out);
                    } catch (IOException e) {
                        Log.e("OmRecorder", "recording failed", e);
                        failure = e;
                    }
                }
            });
            thread.start();
        }

        public void stopRecording() throws IOException {
            transport.stop();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            if (failure != null) {
                throw failure;
            }
            writeHeader();
        }

        public void pauseRecording() {
            transport.pause();
        }

        public void resumeRecording() {
            transport.resume();
        }

        private void writeHeader() throws IOException {
            AudioRecordConfig config = transport.pullableSource().config();
            int channels = config.channelPositionMask() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            int bits = config.audioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
            int rate = config.frequency();
            try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
                int dataSize = (int) (wav.length() - HEADER_SIZE);
                ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
                header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels);
                header.putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8));
                header.putShort((short) bits).put("data".getBytes("US-ASCII")).putInt(dataSize);
                wav.seek(0);
                wav.write(header.array());
            }
        }
    }
}
