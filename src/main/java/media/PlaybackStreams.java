package media;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Streams that playback reads from.
 */
public final class PlaybackStreams {

    /**
     * Reads a file that may still be growing (a download in progress) from any position; available
     * is what has been written so far beyond the read position.
     */
    public static final class SeekableStream implements Closeable {
        private final RandomAccessFile file;

        public SeekableStream(File file) throws FileNotFoundException {
            this.file = new RandomAccessFile(file, "r");
        }

        public void seek(long position) throws IOException {
            file.seek(position);
        }

        public int available() throws IOException {
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, file.length() - file.getFilePointer()));
        }

        public int read(byte[] buffer, int offset, int length) throws IOException {
            return file.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }
}
