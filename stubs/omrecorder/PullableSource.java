// Replacement for OmRecorder (not served by any registry): the microphone as an
// android.media.AudioRecord, optionally with the device's noise suppressor and automatic gain
// control attached where the device has them.
package omrecorder;

import android.media.AudioRecord;

/**
 * Builds AudioRecords from an AudioRecordConfig with the minimum buffer size as pull size;
 * wrappers delegate config and pull size, and once the wrapped source builds a record they enable
 * noise suppression or gain control on its session where available.
 */
public interface PullableSource {
    AudioRecord preparedToBePulled();

    AudioRecordConfig config();

    int pullSizeInBytes();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int pullSizeInBytes;

        public Default(AudioRecordConfig config) {
            this.config = config;
            this.pullSizeInBytes = AudioRecord.getMinBufferSize(config.frequency(),
                    config.channelPositionMask(), config.audioEncoding());
        }

        public AudioRecord preparedToBePulled() {
            return new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelPositionMask(), config.audioEncoding(), pullSizeInBytes);
        }

        public AudioRecordConfig config() {
            return config;
        }

        public int pullSizeInBytes() {
            return pullSizeInBytes;
        }
    }

    abstract class Wrapper implements PullableSource {
        private final PullableSource source;

        Wrapper(PullableSource source) {
            this.source = source;
        }

        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = source.preparedToBePulled();
            attach(audioRecord.getAudioSessionId());
            return audioRecord;
        }

        abstract void attach(int audioSessionId);

        public AudioRecordConfig config() {
            return source.config();
        }

        public int pullSizeInBytes() {
            return source.pullSizeInBytes();
        }
    }

    class NoiseSuppressor extends Wrapper {
        public NoiseSuppressor(PullableSource source) {
            super(source);
        }

        void attach(int audioSessionId) {
            if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
                android.media.audiofx.NoiseSuppressor.create(audioSessionId).setEnabled(true);
            }
        }
    }

    class AutomaticGainControl extends Wrapper {
        public AutomaticGainControl(PullableSource source) {
            super(source);
        }

        void attach(int audioSessionId) {
            if (android.media.audiofx.AutomaticGainControl.isAvailable()) {
                android.media.audiofx.AutomaticGainControl.create(audioSessionId).setEnabled(true);
            }
        }
    }
}
