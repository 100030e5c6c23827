/*
 * Build helper run by exec-maven-plugin in generate-sources (single-file Java program, see shared BUILD recipe).
 * It puts the classes of every aar on the class path (target/classes, test-only aars in target/test-classes),
 * stages the app's and the libraries' res/ for Debian's aapt v1, runs aapt once to make R for the app and each
 * library package plus the resource apk, and writes Robolectric's test_config.properties.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * All inputs and outputs resolve against the "base" system property, which defaults to the
     * working directory, so the program can run from a folder other than the project.
     */
    static final Path BASE = Paths.get(System.getProperty("base", "."));
    static final Path TARGET = BASE.resolve("target");

    public static void main(String[] args) throws Exception {
        // Both lists are split on the platform path separator. The loop below walks only the test
        // list, and an aar counts as test-only when it is missing from the compile list.
        List<String> compile = split(System.getProperty("aar.path", ""));
        List<String> test = split(System.getProperty("aar.test.path", ""));
        Path staged = TARGET.resolve("res-staged");
        List<Path> libraryRes = new ArrayList<>();
        // A sorted set drops duplicate package names and keeps the --extra-packages argument in
        // the same order from run to run.
        Set<String> packages = new TreeSet<>();
        for (String aar : test) {
            boolean testOnly = !compile.contains(aar);
            // The file name without ".aar" names both the staging folder and the marker file that
            // unpackAar checks; for example "core-1.2.aar" becomes "core-1.2".
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path res = staged.resolve(name).resolve("res");
            String pkg = unpackAar(Paths.get(aar), TARGET.resolve(testOnly ? "test-classes" : "classes"), res);
            // Test-only aars contribute only classes. A compile aar adds its res/ and its R
            // package only when it has a res folder and its manifest gave a package.
            if (!testOnly && Files.isDirectory(res) && pkg != null) {
                libraryRes.add(res);
                packages.add(pkg);
            }
        }
        Path appRes = staged.resolve("app").resolve("res");
        // The app's staged res is wiped on each run, so a resource deleted from src/main/res does
        // not survive in the staging copy.
        deleteTree(appRes);
        Path src = BASE.resolve("src/main/res");
        if (Files.isDirectory(src)) stage(src, appRes, true);
        else Files.createDirectories(appRes);

        // r-tmp is cleared so that the comparison below sees only R files produced by this aapt
        // run.
        Path gen = TARGET.resolve("r-tmp");
        deleteTree(gen);
        Files.createDirectories(gen);
        // The "framework" property has no default and must be set, since List.of rejects a null
        // element. -m writes R.java under package folders inside -J. The app's res is the first -S
        // folder, which aapt treats as taking precedence over the library folders that follow.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", BASE.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", System.getProperty("framework"), "-F", TARGET.resolve("resources.ap_").toString(),
                "-S", appRes.toString()));
        for (Path r : libraryRes) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = BASE.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // aapt writes one R class per listed package, all carrying the ids of the merged
        // resources, so library code compiled against its own R finds them.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.add("-J"); cmd.add(gen.toString());
        // inheritIO sends aapt's messages to the build log. A non-zero exit stops the build before
        // any R file or test config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Copy only the R.java files whose content changed, so that an unchanged build skips javac.
        Path out = TARGET.resolve("generated-sources/r");
        try (var walk = Files.walk(gen)) {
            for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                Path dest = out.resolve(gen.relativize(f).toString());
                byte[] bytes = Files.readAllBytes(f);
                if (!Files.exists(dest) || !Arrays.equals(bytes, Files.readAllBytes(dest))) {
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, bytes);
                }
            }
        }
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths let the test runner read the manifest and the resource apk whatever its
        // working directory. The custom package names the app's R class.
        Files.writeString(config, "android_merged_manifest=" + BASE.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + TARGET.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_custom_package=app.norvilia.com.comptable\n");
    }

    /**
     * Blank pieces are dropped, so an unset property ("") gives an empty list and a trailing
     * separator adds nothing.
     */
    static List<String> split(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split(File.pathSeparator)) if (!s.isBlank()) list.add(s);
        return list;
    }

    /** Unzips the aar's classes.jar and libs/*.jar into classes (once), its res/ into res; returns its package. */
    static String unpackAar(Path aar, Path classes, Path res) throws IOException {
        String pkg = null;
        Path done = res.getParent().resolve(".done");
        // Extraction is skipped only when both markers exist: the .done file in the staging folder
        // and the per-aar file under the classes folder. Cleaning target/classes alone removes the
        // second marker and forces a fresh unpack. The zip is still opened either way so the
        // package can be read.
        boolean unpacked = Files.exists(done) && Files.exists(classes.resolve(".aars").resolve(res.getParent().getFileName().toString()));
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("AndroidManifest.xml")) {
                    // The package comes from the first package="..." attribute in the manifest
                    // text. Without one, pkg stays null and the aar's res is left out of aapt.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                    if (m.find()) pkg = m.group(1);
                }
                if (unpacked || e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            // Each jar carries its own META-INF/MANIFEST.MF, and these would
                            // overwrite one another in the shared folder. Module descriptors are
                            // skipped as well.
                            if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")) continue;
                            Path dest = classes.resolve(cn);
                            Files.createDirectories(dest.getParent());
                            Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.startsWith("res/")) {
                    // substring(4) drops "res/"; for example "res/values/values.xml" is written to
                    // <res>/values/values.xml after rewrite.
                    Path dest = res.resolve(n.substring(4));
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, rewrite(n.substring(4), zip.getInputStream(e).readAllBytes()));
                }
            }
        }
        // Markers are written only after the whole zip has been read. An exception before this
        // point leaves no marker, so the next run unpacks again.
        if (!unpacked) {
            // The staging folder may not exist yet when the aar has no res/ entries, but .done
            // must still be written there.
            Files.createDirectories(res.getParent());
            Files.writeString(done, "");
            Path mark = classes.resolve(".aars").resolve(res.getParent().getFileName().toString());
            Files.createDirectories(mark.getParent());
            Files.writeString(mark, "");
        }
        return pkg;
    }

    static void stage(Path from, Path to, boolean app) throws IOException {
        try (var walk = Files.walk(from)) {
            for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                // Separators are turned into '/' so that the prefix checks here and in rewrite
                // also work on Windows.
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                // aapt v1 has no navigation resource type, so app graphs move to xml/; for example
                // navigation/main.xml becomes xml/main.xml. rewrite then turns @navigation/
                // references into @xml/.
                if (app && rel.startsWith("navigation/")) rel = "xml/" + rel.substring("navigation/".length());
                Path dest = to.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.write(dest, rewrite(rel, Files.readAllBytes(f)));
            }
        }
    }

    /** What aapt v1 rejects and aapt2 accepts, rewritten. */
    static byte[] rewrite(String rel, byte[] bytes) throws IOException {
        // Only XML is rewritten as text; images and other files pass through byte for byte.
        if (!rel.endsWith(".xml")) return bytes;
        String s = new String(bytes, "UTF-8");
        if (rel.startsWith("values")) {
            // Both the self-closing form and the empty-element form of <id name="x"> become <item
            // type="id" name="x"/>.
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // A redeclared android: attribute loses its format, whichever order name and format
            // appear in.
            s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
        } else {
            // Every "@id/x" becomes "@+id/x", so aapt creates an id that is only referenced and
            // never declared.
            s = s.replace("\"@id/", "\"@+id/").replace("@navigation/", "@xml/");
        }
        return s.getBytes("UTF-8");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var walk = Files.walk(p)) {
            // Reverse path order deletes each file before its parent folder. Failures of delete
            // are not reported.
            walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
