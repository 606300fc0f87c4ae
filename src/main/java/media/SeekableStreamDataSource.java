/*
 * Adapts a seekable stream to the platform's MediaDataSource, tracking the stream's current offset
 * in position so that reads at that offset need no seek. Any I/O error sets position to -1, and
 * the next read then seeks without the forward-reach check.
 */
package media;

import android.media.MediaDataSource;

import java.io.IOException;

public final class SeekableStreamDataSource extends MediaDataSource {
    public final PlaybackStreams.SeekableStream stream;
    public long position = 0L;

    public SeekableStreamDataSource(PlaybackStreams.SeekableStream stream) {
        this.stream = stream;
    }


    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // An empty read returns 0 and a negative offset returns -1, both without touching the
        // stream.
        if (size == 0) return 0;
        if (position < 0) return -1;

        try {
            if (this.position != position) {
                // refuse seeks that reach past what is currently available ahead of the position
                if (this.position >= 0 && position >= this.position + stream.available()) {
                    return -1;
                }
                // otherwise move the stream to the requested position
                stream.seek(position);
                this.position = position;
            }

            // limit the read to the bytes currently available
            int bytesToRead = size;
            if (size > stream.available()) bytesToRead = stream.available();

            int read = stream.read(buffer, offset, bytesToRead);
            if (read >= 0) {
                this.position += read;
                return read;
            }
        } catch (IOException ignored) {

        }
        this.position = -1;
        return -1;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public long getSize() throws IOException {
        // -1 tells the media framework that the size is unknown.
        return -1L;
    }
}
