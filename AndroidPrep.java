/*
 * Android plumbing for a Maven-only build. Run by exec-maven-plugin at generate-sources as
 *   java AndroidPrep.java <projectDir> <buildDir> <appPackage> <framework-res.apk>
 * after maven-dependency-plugin:copy-dependencies put the AAR files into
 *   <buildDir>/aar-files/main (compile+runtime scope) and <buildDir>/aar-files/test (test scope).
 * It
 *  1. unzips every AAR into <buildDir>/aars/<scope>/<name>/
 *  2. puts the classes of classes.jar and libs/*.jar of main AARs into <buildDir>/classes,
 *     of test AARs (androidx.test:monitor ...) into <buildDir>/test-classes
 *  3. merges src/main/assets and every AAR's assets into <buildDir>/merged-assets
 *  4. runs aapt once over src/main/res + every AAR's res (first -S wins: the app's res, then AARs by file name):
 *     the app's R.java lands in <buildDir>/generated-sources/r, compiled resources + assets in <buildDir>/resources.ap_;
 *     then writes an R class for each AAR's package holding the symbols of the AAR's R.txt with the app's ids
 *  5. writes <buildDir>/test-classes/com/android/tools/test_config.properties for Robolectric.
 * Pure Java 17 + Debian's aapt; nothing else.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    /**
     * Takes four arguments in this order: project dir, build dir, app package and the framework
     * resource APK. Any failure throws, which stops the Maven build. The steps depend on their
     * order: unpackAll must run before anything reads the aars dirs, merged-assets must be
     * complete before aapt packs it with -A, and aapt's R.txt must exist before the library R
     * classes are written.
     */
    public static void main(String[] args) throws Exception {
        // Both dirs are made absolute, so the paths given to aapt and written into the properties
        // file hold whatever the working directory is.
        Path project = Paths.get(args[0]).toAbsolutePath();
        Path build = Paths.get(args[1]).toAbsolutePath();
        String appPackage = args[2];
        String frameworkRes = args[3];

        // Main AARs feed classes, assets, resources and R classes; test AARs feed only
        // test-classes.
        List<Path> mainAars = unpackAll(build.resolve("aar-files/main"), build.resolve("aars/main"));
        List<Path> testAars = unpackAll(build.resolve("aar-files/test"), build.resolve("aars/test"));
        for (Path aar : mainAars) extractClasses(aar, build.resolve("classes"));
        for (Path aar : testAars) extractClasses(aar, build.resolve("test-classes"));

        Path assets = build.resolve("merged-assets");
        // The dir is cleared first because copyTree never overwrites, so files left by an earlier
        // build would otherwise win over the current ones.
        deleteTree(assets);
        Files.createDirectories(assets);
        // The app's assets are copied before any AAR's, so on a name clash the app's file is kept;
        // among AARs, the first in sorted file-name order wins.
        copyTree(project.resolve("src/main/assets"), assets);
        for (Path aar : mainAars) copyTree(aar.resolve("assets"), assets);

        Path rDir = build.resolve("generated-sources/r");
        Path rTxtDir = build.resolve("r-txt");
        // Both dirs are rebuilt from scratch, so R classes of AARs no longer in the build do not
        // linger.
        deleteTree(rDir);
        deleteTree(rTxtDir);
        Files.createDirectories(rDir);
        Files.createDirectories(rTxtDir);
        Path apk = build.resolve("resources.ap_");
        // -f lets aapt overwrite an existing resources.ap_, -m writes R.java into package
        // directories under -J, and --auto-add-overlay adds resources that exist only in a later
        // -S dir instead of rejecting them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (Path aar : mainAars) {
            // An AAR without a res folder adds no -S pair.
            if (Files.isDirectory(aar.resolve("res"))) cmd.addAll(List.of("-S", aar.resolve("res").toString()));
        }
        cmd.addAll(List.of("-A", assets.toString(), "-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString(),
                "--output-text-symbols", rTxtDir.toString()));
        // inheritIO sends aapt's messages to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        // One R class per library package, holding only the symbols of that library's R.txt,
        // with the ids the app got (as the Android Gradle plugin does).
        Map<String, String> appSymbols = new HashMap<>();
        // R.txt lines look like "int string app_name 0x7f0e0001" or "int[] styleable Foo { ... }".
        // The key "type name", e.g. "string app_name", maps to the whole line so writeR can reuse
        // the app's id. Lines that split into fewer than four fields are skipped.
        for (String line : Files.readAllLines(rTxtDir.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) appSymbols.put(f[1] + " " + f[2], line);
        }
        Map<String, Set<String>> libSymbols = new TreeMap<>();
        // The package attribute is read with a regex rather than an XML parser; only the first
        // match counts.
        Pattern pkg = Pattern.compile("\\spackage\\s*=\\s*\"([^\"]+)\"");
        for (Path aar : mainAars) {
            Path manifest = aar.resolve("AndroidManifest.xml"), rTxt = aar.resolve("R.txt");
            if (!Files.exists(manifest) || !Files.exists(rTxt)) continue;
            Matcher m = pkg.matcher(Files.readString(manifest));
            // AARs with no package, or with the app's own package, are skipped, since aapt already
            // wrote the app's R.java.
            if (!m.find() || m.group(1).equals(appPackage)) continue;
            // AARs that declare the same package share one key set, so they yield a single R class
            // holding the union of their symbols; the TreeSet also drops duplicates and keeps keys
            // sorted.
            Set<String> keys = libSymbols.computeIfAbsent(m.group(1), k -> new TreeSet<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.split(" ", 4);
                if (f.length == 4) keys.add(f[1] + " " + f[2]);
            }
        }
        for (Map.Entry<String, Set<String>> lib : libSymbols.entrySet()) {
            // A library whose R.txt had no usable lines gets no R class.
            if (lib.getValue().isEmpty()) continue;
            writeR(rDir, lib.getKey(), lib.getValue(), appSymbols);
        }
        System.out.println("[AndroidPrep] " + mainAars.size() + " main AARs, " + testAars.size() + " test AARs, "
                + libSymbols.size() + " library R classes");

        // The file goes under test-classes, so it is on the test classpath at
        // com/android/tools/test_config.properties; each key points at a file this run read or
        // produced.
        Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /**
     * Builds one R.java for package pkg. Keys are "type name" pairs from the library's R.txt, and
     * each is looked up in the app's R.txt, so the constants carry the ids aapt assigned in the
     * merged build.
     */
    static void writeR(Path rDir, String pkg, Set<String> keys, Map<String, String> appSymbols) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : keys) {
            String line = appSymbols.get(key);
            if (line == null) continue; // not in the merged table (should not happen)
            String[] f = line.split(" ", 4); // int|int[] type name value
            // Splitting with a limit of four keeps the rest of the line in f[3], so a styleable
            // value "{ a, b }" stays whole and works as a Java array initializer. Lines are
            // grouped by type, so "string app_name" becomes a field of the nested class R.string.
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(f[3]).append(";\n");
        }
        // The TreeMap puts nested classes in sorted type order and the TreeSet delivers keys
        // sorted, so the same inputs always give the same file.
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            java.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        java.append("}\n");
        // The package becomes the directory path: for example, a.b.c is written to
        // rDir/a/b/c/R.java.
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java.toString());
    }

    /** Unzips each *.aar of {@code from} into {@code to/<file name without .aar>}; returns those dirs, sorted. */
    static List<Path> unpackAll(Path from, Path to) throws Exception {
        List<Path> out = new ArrayList<>();
        // A missing source dir yields an empty list and also skips the removal of stale dirs
        // below.
        if (!Files.isDirectory(from)) return out;
        List<Path> aars;
        try (Stream<Path> s = Files.list(from)) {
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // Example: lib-1.0.aar unpacks into to/lib-1.0.
            Path dir = to.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            Path stamp = dir.resolve(".unpacked");
            // An AAR is unpacked again only when its stamp is missing or older than the AAR file;
            // otherwise the existing dir is reused as it is.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                // The dir is emptied first, so files of a former unpack do not mix with the new
                // one.
                deleteTree(dir);
                unzip(Files.newInputStream(aar), dir, name -> true);
                // The fixups edit the unpacked copy in place before the stamp is written, so a
                // reused dir already holds fixed res.
                aapt1Fixups(dir.resolve("res"));
                // The stamp is written last, so an unpack that throws part way leaves no stamp and
                // is redone on the next run.
                Files.writeString(stamp, aar.toString());
            }
            out.add(dir);
        }
        // forget AARs of an earlier build (a changed version) and let copy-dependencies copy afresh next time
        if (Files.isDirectory(to)) {
            try (Stream<Path> s = Files.list(to)) {
                // Any dir under to that no current AAR produced is deleted; out holds paths
                // resolved from to, so they compare equal to the listed entries.
                for (Path old : (Iterable<Path>) s::iterator) if (!out.contains(old)) deleteTree(old);
            }
        }
        // The copied AAR files are removed once they are unpacked.
        for (Path aar : aars) Files.delete(aar);
        return out;
    }

    /**
     * AAR resources are written for aapt2; Debian's aapt is aapt1, which is stricter in three ways seen so far:
     * a format on an android: attr inside a declare-styleable is a redefinition (constraintlayout 2.1.4),
     * an "@id/x" reference must come after the "@+id/x" that creates it (exomedia 5.0.0 layouts), and
     * it knows no &lt;id name="x"/&gt; shorthand for &lt;item type="id" name="x"/&gt; (lifecycle 2.3+, savedstate 1.1+).
     */
    static void aapt1Fixups(Path res) throws IOException {
        // An AAR without resources is left alone.
        if (!Files.isDirectory(res)) return;
        // Matches an attr start tag that carries a format attribute: group 1 is the tag up to that
        // attribute, group 2 the rest through '>'.
        Pattern androidAttrFormat = Pattern.compile("(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*>)");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                String xml = Files.readString(f), fixed;
                // Only files in values folders, including qualified ones such as values-v21, get
                // the attr and id rewrites; all other XML gets the @id rewrite.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    Matcher m = androidAttrFormat.matcher(xml);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        // Example: <attr name="android:orientation" format="enum"/> becomes <attr
                        // name="android:orientation"/>, while <attr name="orientation"
                        // format="enum"/> is written back unchanged.
                        String repl = m.group(0).contains("name=\"android:") ? m.group(1) + m.group(2) : m.group(0);
                        // quoteReplacement keeps any '$' or '\' in the XML from being read as
                        // group references.
                        m.appendReplacement(sb, Matcher.quoteReplacement(repl));
                    }
                    m.appendTail(sb);
                    // Example: <id name="x"/> becomes <item type="id" name="x"/>.
                    fixed = sb.toString().replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                } else {
                    // Every "@id/x" becomes "@+id/x", so each reference may itself create the id
                    // and its place in the file no longer matters.
                    fixed = xml.replace("=\"@id/", "=\"@+id/");
                }
                // Files the rewrites did not change are not written.
                if (!fixed.equals(xml)) Files.writeString(f, fixed);
            }
        }
    }

    /**
     * Unzips classes.jar, then the libs jars in sorted order, into dest. Because unzip replaces
     * existing files, a later jar's class overwrites an earlier one with the same name.
     */
    static void extractClasses(Path aarDir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            // The jar manifest, signature files and module-info classes are left out, so these
            // per-jar files are not copied into the shared dir.
            unzip(Files.newInputStream(jar), dest, name -> !name.equals("META-INF/MANIFEST.MF")
                    && !name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") && !name.endsWith("module-info.class"));
        }
    }

    interface NameFilter { boolean accept(String name); }

    /**
     * Writes each accepted file entry under dest and creates parent dirs as needed, which is why
     * directory entries can be skipped; the stream is closed at the end.
     */
    static void unzip(InputStream in, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path target = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, such as "../x", throws instead of
                // being written.
                if (!target.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                Files.createDirectories(target.getParent());
                // Copies only the current entry's bytes, because ZipInputStream reads up to the
                // end of that entry.
                Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies {@code from} into {@code to}, keeping files that are already there (first one wins). */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.exists(target)) continue;
                Files.createDirectories(target.getParent());
                Files.copy(f, target);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing path is not an error.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order sorts each path after its children, so files go before the dirs that
            // hold them and every dir is empty when it is deleted.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
