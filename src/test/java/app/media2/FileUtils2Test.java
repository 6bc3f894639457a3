/*
 * Checks copyDirectory without overwrite and the two text readers of FileUtils2, one given a
 * folder and a name and one given a File.
 */
package app.media2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileUtils2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCopyWithoutOverwriteFillsAnExistingSubfolderAndKeepsExistingFiles() throws Exception {
        File src = folder.newFolder("src"), dest = folder.newFolder("dest");
        new File(src, "sub").mkdir();
        new File(dest, "sub").mkdir();
        Files.write(new File(src, "sub/new.txt").toPath(), "new".getBytes());
        Files.write(new File(src, "kept.txt").toPath(), "new".getBytes());
        Files.write(new File(dest, "kept.txt").toPath(), "old".getBytes());
        // With overwrite false, new.txt still goes into the sub folder that already exists in
        // dest, while the existing kept.txt keeps its old content.
        assertTrue(FileUtils2.copyDirectory(src.getPath(), dest.getPath(), false));
        assertEquals("new", new String(Files.readAllBytes(new File(dest, "sub/new.txt").toPath())));
        assertEquals("old", new String(Files.readAllBytes(new File(dest, "kept.txt").toPath())));
    }

    @Test
    public void aTwoLineFileReadsBackWithItsNewline() throws Exception {
        File file = folder.newFile("two.txt");
        Files.write(file.toPath(), "a\nb\n".getBytes());
        // readTextFile drops the final newline of a two-line file, while readFile returns the text
        // exactly as written.
        assertEquals("a\nb", FileUtils2.readTextFile(folder.getRoot().getPath(), "two.txt"));
        assertEquals("a\nb\n", FileUtils2.readFile(file));
    }
}
