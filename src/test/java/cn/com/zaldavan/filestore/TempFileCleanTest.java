/*
 * Checks that TempFileClean deletes a file in the temp directory only after it is more than six
 * hours old, and that its thread ends when interrupted. The file and assertCleaned helpers are
 * also used by StartTest.
 */
package cn.com.zaldavan.filestore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.zaldavan.filestore.config.FileServerConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TempFileCleanTest {

    static File file(String dir, String name, long ageHours) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1});
        // Backdates the modification time by ageHours, so 7 gives a file seven hours old.
        file.setLastModified(System.currentTimeMillis() - ageHours * 3600 * 1000L);
        return file;
    }

    static void assertCleaned(File file) throws Exception {
        // Polls every 100 ms for at most 50 rounds, about five seconds, since the cleaner runs on
        // its own thread.
        for (int i = 0; i < 50 && file.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse("the temp cleaner runs", file.exists());
    }

    @Test
    public void deletesOnlyFilesOlderThanSixHoursAndEndsWhenInterrupted() throws Exception {
        String dir = StubSupport.tempDir();
        File old = file(dir, "old", 7);
        // Five hours is under the limit and seven over it, so the six-hour line falls between the
        // two files.
        File young = file(dir, "young", 5);
        FileServerConfig.setTempDirPath(dir);

        Thread cleaner = new Thread(new TempFileClean());
        cleaner.start();
        assertCleaned(old);
        assertTrue(young.exists());

        cleaner.interrupt();
        cleaner.join(5000);
        assertFalse(cleaner.isAlive());
    }
}
