// Replacement for OmRecorder (not served by any registry): pulls PCM from the source on the
// calling thread and writes it out until stopped; while paused, what it reads is not written.
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public interface PullTransport {
    void start(OutputStream outputStream) throws IOException;

    void pause();

    void resume();

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private volatile boolean pull;
        private volatile boolean paused;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = source.preparedToBePulled();
            byte[] buffer = new byte[source.pullSizeInBytes()];
            pull = true;
            audioRecord.startRecording();
            try {
                while (pull) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        throw new IOException("AudioRecord.read failed: " + read);
                    }
                    if (read > 0 && !paused) {
                        outputStream.write(buffer, 0, read);
                        if (listener != null) {
                            final byte[] bytes = Arrays.copyOf(buffer, read);
                            listener.onAudioChunkPulled(new AudioChunk() {
                                public byte[] toBytes() {
                                    return bytes;
                                }
                            });
                        }
                    }
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        public void stop() {
            pull = false;
        }

        public PullableSource pullableSource() {
            return source;
        }
    }
}
