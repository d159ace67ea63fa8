package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.UUID;
import org.junit.Test;
import velsatia.repost.downloderforinsagram.utils.FileUtil;

/** Rule: FileUtil.getFileNameByUrl, the saved file's name every download screen uses. */
public class FileUtilTest {

    /** Last segment; query cut off; empty/null gives null; '?' before the last '/' gives a random name. */
    @Test
    public void fileNameByUrl() {
        assertEquals("post_3004.mp4", FileUtil.getFileNameByUrl("http://127.0.0.1/media/post_3004.mp4"));
        assertEquals("post_3003.png", FileUtil.getFileNameByUrl("http://127.0.0.1/media/post_3003.png?w=320"));
        assertNull(FileUtil.getFileNameByUrl(""));
        assertNull(FileUtil.getFileNameByUrl(null));
        String odd = "http://127.0.0.1/media?next=/a/b";
        String name = FileUtil.getFileNameByUrl(odd);
        assertEquals(name, UUID.fromString(name).toString());
        assertNotEquals(name, FileUtil.getFileNameByUrl(odd));
    }
}
