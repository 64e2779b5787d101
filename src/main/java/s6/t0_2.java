package s6;

/** A loader of media: buffered and read positions in microseconds. */
public interface t0_2 {
    long c();

    boolean H(long positionUs);

    boolean isLoading();

    long p();

    void v(long positionUs);
}
