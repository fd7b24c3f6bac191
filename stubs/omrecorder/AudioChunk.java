// Replacement for OmRecorder (not served by any registry): one block of PCM bytes read from the
// microphone.
package omrecorder;

public interface AudioChunk {
    byte[] toBytes();
}
