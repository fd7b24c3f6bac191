// Replacement for OmRecorder (not served by any registry): a recording that can be paused,
// resumed and stopped.
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void stopRecording() throws IOException;

    void pauseRecording();

    void resumeRecording();
}
