/*
 * Checks that the greenDAO model generator still writes the committed model classes. The test
 * starts the generator in a separate JVM whose working directory is a temporary folder, so the
 * output lands there and the real sources stay untouched. `code` reduces each file to its bare
 * code before the files are compared.
 */
package com.peltelin.scorekeeper.daogenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

/**
 * Runs the generator as its README command does, in a folder of its own, and compares what it
 * writes with the committed model.
 */
public class ScorekeeperDaoGeneratorTest {
    private static final String MODELS = "com/peltelin/scorekeeper/models/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The code alone: no comments, imports, keep-section contents or layout. */
    private static String code(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Keep sections go first because their markers are line comments; the backreference \1
        // makes "// KEEP FIELDS - …" end only at "// KEEP FIELDS END". Afterwards block comments,
        // line comments and imports are stripped, and all whitespace is removed.
        return text.replaceAll("(?s)// KEEP (\\w+) - .*?// KEEP \\1 END", "")
                .replaceAll("(?s)/\\*.*?\\*/", "")
                .replaceAll("//[^\\n]*", "")
                .replaceAll("import [^;]*;", "")
                .replace("java.util.Date", "Date")
                .replaceAll("\\s+", "");
    }

    @Test
    public void writesTheCommittedModel() throws Exception {
        // Creates app/src/main/java under the temporary root for the generator to write into.
        File out = folder.newFolder("app", "src", "main", "java");
        Process generator = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                ScorekeeperDaoGenerator.class.getName())
                .directory(folder.getRoot()).inheritIO().start();
        assertEquals(0, generator.waitFor());

        String[] generated = new File(out, MODELS).list();
        // Exactly twelve generated files are expected.
        assertEquals(12, generated.length);
        for (String name : generated) {
            // The committed files are read relative to the test's working directory; a failed
            // comparison is labelled with the file name.
            assertEquals(name, code(Paths.get("src/main/java", MODELS, name)), code(out.toPath().resolve(MODELS + name)));
        }
    }
}
