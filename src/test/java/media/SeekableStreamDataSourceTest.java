package media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeekableStreamDataSourceTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] bytes(int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (from + i);
        return b;
    }

    private File download(byte[] content) throws Exception {
        File file = folder.newFile();
        append(file, content);
        return file;
    }

    private static void append(File file, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(content);
        }
    }

    @Test
    public void readsInOrderSeeksBackAndStopsAtWhatIsAvailable() throws Exception {
        SeekableStreamDataSource source = new SeekableStreamDataSource(new PlaybackStreams.SeekableStream(download(bytes(0, 100))));
        byte[] buffer = new byte[20];

        assertEquals(10, source.readAt(0, buffer, 0, 10));
        assertArrayEquals(bytes(0, 10), Arrays.copyOf(buffer, 10));
        assertEquals(10, source.readAt(10, buffer, 5, 10));
        assertArrayEquals(bytes(10, 20), Arrays.copyOfRange(buffer, 5, 15));
        assertEquals(20, source.position);

        assertEquals(4, source.readAt(3, buffer, 0, 4));
        assertArrayEquals(bytes(3, 7), Arrays.copyOf(buffer, 4));

        // only 5 bytes are left after 95: the read is cut to them
        assertEquals(5, source.readAt(95, buffer, 0, 20));
        assertArrayEquals(bytes(95, 100), Arrays.copyOf(buffer, 5));
        assertEquals(100, source.position);
    }

    @Test
    public void refusesPositionsBeyondTheDownloadUntilItGrows() throws Exception {
        File file = download(bytes(0, 50));
        SeekableStreamDataSource source = new SeekableStreamDataSource(new PlaybackStreams.SeekableStream(file));
        byte[] buffer = new byte[10];

        assertEquals(10, source.readAt(0, buffer, 0, 10));
        assertEquals(-1, source.readAt(60, buffer, 0, 10));
        // a refused seek leaves the position where it was
        assertEquals(10, source.position);
        assertEquals(0, source.readAt(5, buffer, 0, 0));
        assertEquals(-1, source.readAt(-1, buffer, 0, 10));

        append(file, bytes(50, 80));
        assertEquals(10, source.readAt(60, buffer, 0, 10));
        assertArrayEquals(bytes(60, 70), buffer);
        assertEquals(-1L, source.getSize());
    }
}
