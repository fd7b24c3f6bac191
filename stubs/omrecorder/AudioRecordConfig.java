// Replacement for OmRecorder (not served by any registry): how android.media.AudioRecord is set up.
package omrecorder;

public interface AudioRecordConfig {
    int audioSource();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    class Default implements AudioRecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        public int audioSource() {
            return audioSource;
        }

        public int audioEncoding() {
            return audioEncoding;
        }

        public int channelPositionMask() {
            return channelPositionMask;
        }

        public int frequency() {
            return frequency;
        }
    }
}
