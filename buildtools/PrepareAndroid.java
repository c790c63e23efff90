// Build step run by Maven (exec-maven-plugin, generate-sources) as a Java single-file program.
// It does for this Maven build what the Android Gradle plugin would do before javac:
//  1. unpacks every AAR and copies its classes.jar (and libs/*.jar) into target/classes
//     (test-only AARs into target/test-classes), rewriting references to the old Android support
//     library to AndroidX (as Jetifier does) with ASM (on the class path: the pom passes -cp);
//  2. copies each AAR's res/, rewriting what Debian's aapt (v1) rejects, and declares every
//     library id in one extra, lowest-precedence values folder;
//  3. runs aapt once: app res first, then each AAR's res in pom order (first -S wins);
//  4. writes the app's R.java and one R.java per library package (from the AAR's R.txt,
//     with the ids aapt gave the app);
//  5. writes com/android/tools/test_config.properties for Robolectric.
// It skips all work when none of its inputs changed since the last run.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class PrepareAndroid {

    /**
     * Option name to value, filled from the command line before anything reads it; a key given
     * twice keeps its last value.
     */
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int eq = a.indexOf('=');
            // Each argument is "--key=value": two leading characters are dropped and the split is
            // at the first '=', so "--gen=target/gen" gives key "gen" and value "target/gen", and
            // a value may itself contain '='. An argument without '=' makes indexOf return -1 and
            // substring throw.
            opt.put(a.substring(2, eq), a.substring(eq + 1));
        }
        Path manifest = Paths.get(opt.get("manifest"));
        Path appRes = Paths.get(opt.get("res"));
        Path appAssets = appRes.resolveSibling("assets");
        Path work = Paths.get(opt.get("work"));
        Path gen = Paths.get(opt.get("gen"));
        Path classes = Paths.get(opt.get("classes"));
        Path testClasses = Paths.get(opt.get("test-classes"));
        String appPackage = opt.get("package");

        List<Path> mainAars = readList(Paths.get(opt.get("aars-main")));
        List<Path> testAars = new ArrayList<>(readList(Paths.get(opt.get("aars-test"))));
        // An AAR on both lists stays only among the main ones, so its classes go to target/classes
        // once and are not copied to the test output too.
        testAars.removeAll(mainAars);

        if (!Files.isRegularFile(manifest)) {
            throw new IllegalStateException("missing " + manifest);
        }

        // Up-to-date check: every input's path, size and time, plus this program itself.
        StringBuilder inputs = new StringBuilder();
        for (Path p : mainAars) inputs.append("main ").append(fileStamp(p)).append('\n');
        for (Path p : testAars) inputs.append("test ").append(fileStamp(p)).append('\n');
        inputs.append(fileStamp(manifest)).append('\n');
        inputs.append(treeStamp(appRes)).append(treeStamp(appAssets));
        inputs.append(fileStamp(Paths.get(opt.get("framework")))).append('\n');
        inputs.append(treeStamp(Paths.get(opt.get("tools"))));
        // The raw arguments are hashed too, so changing any option, such as the package, forces a
        // full run even when no file changed.
        inputs.append(String.join(" ", args));
        String stamp = sha1(inputs.toString());
        Path stampFile = work.resolve("stamp.txt");
        Path classesMarker = classes.resolve(".android-aars");
        Path testConfig = testClasses.resolve("com/android/tools/test_config.properties");
        // Skipping needs a matching stamp and the outputs still present: a clean of target/classes
        // or of the generated sources removes the marker or R.java and forces a full run although
        // the stamp matches.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(classesMarker) && Files.exists(testConfig)
                && Files.exists(gen.resolve(appPackage.replace('.', '/') + "/R.java"))) {
            System.out.println("[PrepareAndroid] up to date");
            return;
        }
        long t0 = System.currentTimeMillis();
        // The stamp goes before any output is touched, so a run that fails part way leaves no
        // stamp and the next build redoes everything rather than trusting half-written outputs.
        Files.deleteIfExists(stampFile);

        // 1. unpack AARs, copy their classes
        Path unpacked = work.resolve("aars");
        // Cleared so folders of AARs dropped from the lists do not linger and feed later steps.
        deleteTree(unpacked);
        List<Path> mainDirs = new ArrayList<>();
        // Only main AARs' folders are kept: test-only AARs contribute classes, never res, ids or R
        // classes.
        for (Path aar : mainAars) mainDirs.add(unpack(aar, unpacked, classes));
        for (Path aar : testAars) unpack(aar, unpacked, testClasses);
        // A name referenced without a mapping is an error only when no copied jar defines it; this
        // runs after every jar is copied, so a class defined by a later AAR still counts.
        unmappedSupport.removeAll(definedSupport);
        if (!unmappedSupport.isEmpty()) {
            throw new IllegalStateException("no AndroidX name for " + unmappedSupport
                    + ": add it to SUPPORT_TO_ANDROIDX in buildtools/PrepareAndroid.java");
        }
        // Created here because the list of main AARs may be empty, leaving the folder absent when
        // the marker is written.
        Files.createDirectories(classes);
        Files.writeString(classesMarker, "classes of the AARs were copied here by buildtools/PrepareAndroid.java\n");

        // 2. library res, rewritten for aapt v1
        Path resOut = work.resolve("res");
        deleteTree(resOut);
        // Every library's macros are gathered before any folder is copied, so one library can use
        // a macro another defines.
        Map<String, String> macros = new HashMap<>();
        for (Path dir : mainDirs) collectMacros(dir.resolve("res"), macros);
        // A TreeSet sorts and de-duplicates the names, so ids.xml is the same for the same inputs
        // and each id is declared once even when many files use it.
        Set<String> ids = new TreeSet<>();
        List<Path> libRes = new ArrayList<>();
        for (Path dir : mainDirs) {
            Path res = dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path out = resOut.resolve(dir.getFileName());
            copyRes(res, out, macros, ids);
            // copyRes creates the folder only when res holds at least one regular file; an empty
            // tree is not handed to aapt.
            if (Files.isDirectory(out)) libRes.add(out);
        }
        // ids the app declares with @+id anywhere, so @id/x may come before the declaring file
        if (Files.isDirectory(appRes)) collectAppIds(appRes, ids);
        // Its names come from both the copied library files and the app's @+id uses; it is added
        // after all other -S folders below.
        Path idsRes = resOut.resolve("zz-ids");
        Files.createDirectories(idsRes.resolve("values"));
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Example: ids {a, b} give two lines of the form <item type="id" name="a"/>; names are
        // written as found, with no escaping.
        for (String id : ids) idsXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        idsXml.append("</resources>\n");
        Files.writeString(idsRes.resolve("values/ids.xml"), idsXml.toString());

        // 3. aapt
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = work.resolve("symbols");
        deleteTree(symbols);
        Files.createDirectories(symbols);
        // The resource package goes beside the work folder, so work needs a parent path; the
        // Robolectric config later points at this same file.
        Path apk = work.getParent().resolve("app.ap_");
        // -m creates package folders under -J for R.java, --auto-add-overlay lets later -S folders
        // add resources the earlier ones lack instead of only overriding them, and
        // --output-text-symbols writes R.txt into the symbols folder read in step 4.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", opt.get("framework"),
                "-J", gen.toString(), "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
        // Assets and app res are optional; when a folder is absent its flag is simply left out.
        if (Files.isDirectory(appAssets)) {
            cmd.add("-A");
            cmd.add(appAssets.toString());
        }
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        for (Path r : libRes) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.add("-S");
        cmd.add(idsRes.toString());
        // inheritIO sends aapt's messages to the build log; the exit code is the only failure
        // check.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed (exit " + p.exitValue() + "): " + String.join(" ", cmd));
        }

        // 4. library R classes from each AAR's R.txt, with the app's values
        Map<String, String> appValues = readSymbols(symbols.resolve("R.txt"));
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path dir : mainDirs) {
            Path rtxt = dir.resolve("R.txt");
            Path man = dir.resolve("AndroidManifest.xml");
            // Libraries without resources (no or empty R.txt) or without a manifest get no R
            // class.
            if (!Files.isRegularFile(rtxt) || !Files.isRegularFile(man) || Files.size(rtxt) == 0) continue;
            String pkg = manifestPackage(man);
            // A library sharing the app's package would get the same R.java path aapt already
            // wrote, so it is skipped and the app's R serves both.
            if (pkg == null || pkg.equals(appPackage)) continue;
            // Several AARs with one package merge their symbol keys into one R class; the TreeMap
            // gives a stable order of output.
            Set<String> keys = byPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            keys.addAll(readSymbols(rtxt).keySet());
        }
        int libCount = 0;
        int missing = 0;
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            // Each library symbol the app's R.txt lacks is left out of the class and counted for
            // the summary line.
            missing += writeLibraryR(gen, e.getKey(), e.getValue(), appValues);
            libCount++;
        }

        // 5. Robolectric's build-system file
        Files.createDirectories(testConfig.getParent());
        // Paths are absolute so they resolve whatever the tests' working folder is.
        Files.writeString(testConfig,
                "android_merged_manifest=" + prop(manifest) + "\n"
                + "android_resource_apk=" + prop(apk) + "\n"
                + "android_custom_package=" + appPackage + "\n");

        Files.createDirectories(work);
        // Written only after every step succeeded; the next run compares against it.
        Files.writeString(stampFile, stamp);
        System.out.printf("[PrepareAndroid] %d AARs (+%d test-only), app R + %d library R classes"
                + " (%d library symbols of other library versions left out), %d ms%n",
                mainAars.size(), testAars.size(), libCount, missing, System.currentTimeMillis() - t0);
    }

    /**
     * In a .properties file a backslash starts an escape, so each is doubled: C:\a is written as
     * C:\\a and loads back as C:\a.
     */
    static String prop(Path p) {
        return p.toAbsolutePath().toString().replace("\\", "\\\\");
    }

    /**
     * The file holds paths joined by the platform path separator (':' on Unix, ';' on Windows); a
     * missing or blank file means no AARs. Example: "x.aar:y.aar\n" gives two paths, and blank
     * pieces are dropped.
     */
    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return out;
        for (String part : s.split(File.pathSeparator)) {
            if (!part.isBlank()) out.add(Paths.get(part.trim()));
        }
        return out;
    }

    /**
     * A missing file stamps as "path -", so its appearing later changes the hash; otherwise size
     * and modification time stand in for content, so an edit keeping both is not noticed.
     */
    static String fileStamp(Path p) throws IOException {
        if (p.toString().isEmpty() || !Files.exists(p)) return p + " -";
        return p + " " + Files.size(p) + " " + Files.getLastModifiedTime(p).toMillis();
    }

    /**
     * The walk includes the folder itself and its subfolders, and sorting fixes the order, so the
     * same tree always gives the same text while adding, removing or touching any entry changes
     * it.
     */
    static String treeStamp(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return dir + " -\n";
        StringBuilder sb = new StringBuilder();
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted().collect(Collectors.toList())) {
                sb.append(fileStamp(p)).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Hex of the SHA-1 digest: 20 bytes give 40 lowercase characters, and %02x prints a negative
     * byte as its unsigned value, two digits each.
     */
    static String sha1(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * A missing folder is no error. Files are deleted on visit and each folder after its contents,
     * since only an empty folder can be deleted; a failed delete ends the walk with an exception.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        Files.walkFileTree(dir, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                Files.delete(f);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException {
                Files.delete(d);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /** Unpacks an AAR into unpacked/NAME and copies the classes of its jars into classesDir. */
    static Path unpack(Path aar, Path unpacked, Path classesDir) throws IOException {
        // Example: "lib-1.2.aar" unpacks to unpacked/lib-1.2; the returned folder is where later
        // steps look for res, R.txt and AndroidManifest.xml.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        extract(Files.newInputStream(aar), dir, n -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                // Jars in libs are copied after classes.jar in sorted order, so when entry names
                // clash the later jar's file replaces the earlier one.
                s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) copyClasses(jar, classesDir);
        return dir;
    }

    /**
     * Support-library names -> AndroidX names (Jetifier's mapping), for AARs built against the old
     * support library. A key ending in '/' maps a package; other keys map one class and its nested
     * classes. Only names listed here are rewritten: AndroidX itself still ships some android.support
     * classes (e.g. android.support.v4.os.ResultReceiver in core), which stay as they are.
     */
    static final Map<String, String> SUPPORT_TO_ANDROIDX = Map.ofEntries(
            Map.entry("android/support/annotation/", "androidx/annotation/"),
            Map.entry("android/support/v4/util/SparseArrayCompat", "androidx/collection/SparseArrayCompat"),
            Map.entry("android/support/v4/util/ArrayMap", "androidx/collection/ArrayMap"),
            Map.entry("android/support/v4/util/LruCache", "androidx/collection/LruCache"),
            Map.entry("android/support/v4/util/Pair", "androidx/core/util/Pair"),
            Map.entry("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
            Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
            Map.entry("android/support/v4/graphics/drawable/DrawableCompat",
                    "androidx/core/graphics/drawable/DrawableCompat"),
            Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
            Map.entry("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"),
            // material-calendarview's own ViewPager subclass, which lives in ViewPager's package
            Map.entry("android/support/v4/view/BetterViewPager", "androidx/viewpager/widget/BetterViewPager"),
            Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
            Map.entry("android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity"),
            Map.entry("android/support/v7/widget/AppCompatImageView", "androidx/appcompat/widget/AppCompatImageView"),
            Map.entry("android/support/v7/widget/AppCompatTextView", "androidx/appcompat/widget/AppCompatTextView"),
            Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"));

    /** android/support classes the copied jars define, and those referenced without a mapping. */
    static final Set<String> definedSupport = new TreeSet<>();
    /**
     * Both are filled by copyClasses and the Remapper across all jars; main removes the defined
     * names from the referenced ones before deciding to fail.
     */
    static final Set<String> unmappedSupport = new TreeSet<>();
    /**
     * Set by map whenever it returns a new name and reset by copyClasses just before each class is
     * rewritten, so afterwards it tells whether that class changed at all.
     */
    static boolean remapped;

    /**
     * ASM calls map for the class names it meets, the class's own name included. Example:
     * "android/support/v4/view/ViewPager$Inner" splits at '$' into outer ViewPager, which has a
     * key, giving "androidx/viewpager/widget/ViewPager$Inner";
     * "android/support/annotation/NonNull" has no class key and falls to the package key, giving
     * "androidx/annotation/NonNull".
     */
    static final Remapper TO_ANDROIDX = new Remapper() {
        @Override
        public String map(String name) {
            if (!name.startsWith("android/support/")) return name;
            // Only the first '$' matters: everything from it on is kept as written and appended to
            // the mapped outer name.
            int nested = name.indexOf('$');
            String outer = nested < 0 ? name : name.substring(0, nested);
            String to = SUPPORT_TO_ANDROIDX.get(outer);
            if (to != null) {
                to += name.substring(outer.length());
            } else {
                // Only keys ending in '/' take part here, and the rest of the name after the
                // prefix is kept, subpackages included.
                for (Map.Entry<String, String> e : SUPPORT_TO_ANDROIDX.entrySet()) {
                    if (e.getKey().endsWith("/") && name.startsWith(e.getKey())) {
                        to = e.getValue() + name.substring(e.getKey().length());
                    }
                }
            }
            // An unmatched support name is recorded and left as is; main fails later unless a
            // copied jar defines that class.
            if (to == null) {
                unmappedSupport.add(name);
                return name;
            }
            remapped = true;
            return to;
        }
    };

    /**
     * Class files store names in the constant pool as modified UTF-8, which for these ASCII
     * characters is the same bytes, so a raw search finds classes naming the support library and
     * the rest are copied without parsing.
     */
    static final byte[] SUPPORT = "android/support/".getBytes(StandardCharsets.ISO_8859_1);

    /** Copies the classes (and other files, not META-INF) of a jar into classesDir, mapped to AndroidX. */
    static void copyClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                // Directories are skipped because parents are created per file; META-INF and
                // module-info are kept out of the merged class folder.
                if (e.isDirectory() || n.contains("..") || n.startsWith("META-INF/")
                        || n.endsWith("module-info.class")) {
                    continue;
                }
                byte[] bytes = zin.readAllBytes();
                // Non-class files and classes with no support reference are written out unchanged.
                if (n.endsWith(".class") && indexOf(bytes, SUPPORT) >= 0) {
                    String name = n.substring(0, n.length() - ".class".length());
                    String mapped = TO_ANDROIDX.map(name);
                    // When the class's own name maps to itself yet starts with android/support/,
                    // the jar defines that support class, so references to it are not errors.
                    if (mapped.equals(name)) {
                        if (name.startsWith("android/support/")) definedSupport.add(name);
                    } else {
                        Files.deleteIfExists(classesDir.resolve(n)); // left by an older run
                    }
                    // ClassWriter with flags 0 recomputes neither frames nor maximums; renaming
                    // does not change stack sizes, and ClassRemapper renames types inside frames
                    // too.
                    remapped = false;
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(w, TO_ANDROIDX), 0);
                    // A class whose only support references lack a mapping keeps its original
                    // bytes and path; otherwise the rewritten bytes go under the mapped name, e.g.
                    // android/support/v4/view/ViewPager.class becomes
                    // androidx/viewpager/widget/ViewPager.class.
                    if (remapped) {
                        bytes = w.toByteArray();
                        n = mapped + ".class";
                    }
                }
                Path out = classesDir.resolve(n);
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }

    /**
     * Plain scan returning the first offset where pattern starts, or -1; data shorter than pattern
     * gives -1 at once.
     */
    static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    interface NameFilter {
        boolean accept(String name);
    }

    /**
     * Each accepted entry is written under dest, replacing existing files; a file entry creates
     * its parent folders because archives need not list folder entries.
     */
    static void extract(InputStream in, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                if (n.contains("..") || !filter.accept(n)) continue;
                Path out = dest.resolve(n);
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Group 1 is the macro name and group 2 its body; the reluctant .*? with DOTALL stops at the
     * first </macro>, so several multi-line macros in one file match separately.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Matches both <id name="x"/> and <id name="x"></id>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Example: <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
     * format="fraction">50%</item>, and the optional p admits 25%p; ordinary dimens such as 8dp do
     * not match.
     */
    static final Pattern PERCENT_DIMEN =
            Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern STYLEABLE =
            Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Only self-closing attrs named android:...; groups 1 and 3 hold the text before and after the
     * name, where a format may sit.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b([^>]*?)\\bname=\"(android:[A-Za-z0-9_]+)\"([^>]*?)/>");
    /**
     * Takes the whitespace before format="..." too, so removing it leaves no double space.
     */
    static final Pattern FORMAT = Pattern.compile("\\s*\\bformat=\"[^\"]*\"");
    /**
     * ID_REF finds both uses and declarations; NEW_ID_REF only declarations, which is all the
     * app's files contribute.
     */
    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    static final Pattern NEW_ID_REF = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    /**
     * Only files in a folder whose name starts with values are read; a macro name defined twice
     * keeps the body read last, in sorted file order and then library order. Bodies are trimmed.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        for (Path f : xmlFiles(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static void collectAppIds(Path res, Set<String> ids) throws IOException {
        for (Path f : xmlFiles(res)) {
            Matcher m = NEW_ID_REF.matcher(Files.readString(f));
            while (m.find()) ids.add(m.group(1));
        }
    }

    /**
     * Sorted so callers visit files in the same order on every run; a missing folder makes the
     * walk throw, so callers check it first.
     */
    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).sorted()
                    .collect(Collectors.toList());
        }
    }

    /** Copies one library res folder, rewriting what aapt v1 does not accept. */
    static void copyRes(Path res, Path out, Map<String, String> macros, Set<String> ids) throws IOException {
        // The target folder is assumed empty: Files.copy below fails on an existing file, which
        // main avoids by deleting the res output first.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path target = out.resolve(res.relativize(f).toString());
                Files.createDirectories(target.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, target);
                    continue;
                }
                String text = Files.readString(f);
                // Values folders include qualified ones such as values-v21.
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                if (values) {
                    // Macro definitions are dropped here after collectMacros read them; their uses
                    // are inlined below.
                    text = MACRO.matcher(text).replaceAll("");
                    text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    text = PERCENT_DIMEN.matcher(text)
                            .replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    text = fixStyleables(text);
                }
                // Runs on every XML file, layouts and drawables included, not only values.
                text = inlineMacros(text, macros);
                // Ids are gathered from the rewritten text, so references made through inlined
                // macros count too.
                Matcher m = ID_REF.matcher(text);
                while (m.find()) ids.add(m.group(1));
                // Catches item-form declarations, including those just made from <id> tags; it
                // needs type before name, so <item name="x" type="id"/> is not found here.
                Matcher t = Pattern.compile("<item\\s+type=\"id\"\\s+name=\"([^\"]+)\"").matcher(text);
                while (t.find()) ids.add(t.group(1));
                Files.writeString(target, text);
            }
        }
    }

    static String inlineMacros(String text, Map<String, String> macros) {
        if (macros.isEmpty() || !text.contains("@macro/")) return text;
        Matcher m = MACRO_REF.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = macros.getOrDefault(m.group(1), m.group());
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** In each declare-styleable: no format on android: attrs, and each android: attr listed once. */
    static String fixStyleables(String text) {
        // Example: a body holding <attr name="android:text" format="string"/> and later <attr
        // name="android:text"/> keeps <attr name="android:text"/> once and drops the second; other
        // attrs, and attrs with child elements, pass untouched.
        Matcher m = STYLEABLE.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // A fresh set per styleable, so the same android: attr may still appear in different
            // styleables.
            Set<String> seen = new HashSet<>();
            Matcher a = ANDROID_ATTR.matcher(m.group(2));
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                String repl = seen.add(a.group(2))
                        ? "<attr" + FORMAT.matcher(a.group(1)).replaceAll("") + "name=\"" + a.group(2) + "\""
                                + FORMAT.matcher(a.group(3)).replaceAll("") + "/>"
                        : "";
                a.appendReplacement(body, Matcher.quoteReplacement(repl));
            }
            a.appendTail(body);
            // The opening and closing tags are kept exactly; only the body is rebuilt.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** "type name" -> value text, from an R.txt ("int attr foo 0x7f010000", "int[] styleable X { ... }"). */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        // Insertion order follows the file's lines; a key listed twice keeps its last value.
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // Splitting into at most four parts keeps spaces inside the value: "int[] styleable X
            // { 0x1, 0x2 }" gives key "int[] styleable X" and value "{ 0x1, 0x2 }". Shorter lines,
            // blank ones included, are skipped.
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) continue;
            out.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
        }
        return out;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." anywhere in the text; null when there is none, which makes
        // main skip that library.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Writes PKG.R with the library's symbols; returns how many the app's R.txt lacks (left out). */
    static int writeLibraryR(Path gen, String pkg, Set<String> keys, Map<String, String> appValues)
            throws IOException {
        // Nested classes come out in sorted type order; within each, fields follow the sorted
        // keys.
        Map<String, List<String>> byType = new TreeMap<>();
        int missing = 0;
        for (String key : keys) {
            // Values come from the app's R.txt, so library code compiled against this class sees
            // the same numbers as the app's R.
            String value = appValues.get(key);
            if (value == null) {
                missing++;
                continue;
            }
            String[] k = key.split(" ");
            String javaType = k[0];
            // Example: key "int attr foo" with app value "0x7f010000" gives "public static final
            // int foo = 0x7f010000;" inside class attr; an int[] value "{ 0x1, 0x2 }" is already a
            // valid array initializer.
            String field = "        public static final " + javaType + " " + k[2] + " = " + value + ";\n";
            byType.computeIfAbsent(k[1], t -> new ArrayList<>()).add(field);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/* Written by buildtools/PrepareAndroid.java from the library's R.txt with the app's values. */\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n");
            sb.append("        private ").append(e.getKey()).append("() {}\n");
            for (String f : e.getValue()) sb.append(f);
            sb.append("    }\n");
        }
        sb.append("}\n");
        // The path mirrors the package, so a.b becomes a/b/R.java under gen, beside the app's
        // R.java that aapt wrote.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
        return missing;
    }
}
