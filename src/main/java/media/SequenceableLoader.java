package media;

/** A loader of media: buffered and read positions in microseconds. */
public interface SequenceableLoader {
    long getBufferedPositionUs();

    boolean continueLoading(long positionUs);

    boolean isLoading();

    long getReadPositionUs();

    void reevaluateBuffer(long positionUs);
}
