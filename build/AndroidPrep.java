/*
 * Prepares the Android dependencies for a plain Java build and writes the aapt outputs. Each AAR
 * in target/aar-files is jetified when its name ends with a JETIFY entry, then unpacked under
 * target/aar. Its classes.jar and libs jars are spread into target/classes. The non-empty res
 * directories and manifest packages gathered along the way feed one aapt run, and the test
 * properties are then pointed at that run's apk. args[0] is the project directory, and args[1] is
 * passed to aapt as -I.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by antrun in generate-sources): unpacks the AARs that maven-dependency-plugin
 * copied, jetifies the two built against android.support, puts their classes into target/classes,
 * runs Debian's aapt for R and the resources apk, and writes Robolectric's test_config.properties.
 */
public class AndroidPrep {
    /**
     * Suffixes compared with AAR file names after .aar is stripped; only matching files are
     * jetified.
     */
    private static final String[] JETIFY = {"core-0.8.6.2", "library-1.1.7"};
    /**
     * A colon-separated list that is appended after the library packages in --extra-packages.
     */
    private static final String OWN_PACKAGES = "com.drarinex.community:com.drarinex.lsstore";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        File[] aars = target.resolve("aar-files").toFile().listFiles();
        // Sorting makes extraction order, -S order and package order the same on every run. Later
        // jars overwrite earlier files of the same name in target/classes.
        java.util.Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path in = aar.toPath();
            for (String jetifyName : JETIFY) {
                if (name.endsWith(jetifyName)) {
                    Path out = target.resolve("aar-jetified").resolve(aar.getName());
                    // The jetified copy in target/aar-jetified is reused on later runs, so the
                    // transform runs only when that file is absent.
                    if (!Files.exists(out)) {
                        Files.createDirectories(out.getParent());
                        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                                false, false, true, false, false, null)
                                .transform(Set.of(new FileMapping(in.toFile(), out.toFile())), false);
                    }
                    in = out;
                }
            }
            Path dir = target.resolve("aar").resolve(name);
            unzip(in, dir, false);
            Path classesJar = dir.resolve("classes.jar");
            if (Files.exists(classesJar)) {
                // META-INF is skipped for jars going into the shared classes directory, where one
                // jar's manifest or service files would otherwise replace another's.
                unzip(classesJar, classes, true);
            }
            File[] libs = dir.resolve("libs").toFile().listFiles();
            if (libs != null) {
                for (File lib : libs) {
                    unzip(lib.toPath(), classes, true);
                }
            }
            Path res = dir.resolve("res");
            // An empty res directory is not passed to aapt.
            if (Files.isDirectory(res) && res.toFile().list().length > 0) {
                resDirs.add(res.toString());
            }
            // Every AAR must contain AndroidManifest.xml, or Files.readAllBytes throws and stops
            // the build.
            String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")),
                    StandardCharsets.UTF_8);
            // Only the first package attribute counts, and an AAR without one adds no package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
        Path rDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        // --extra-packages makes aapt also write an R class for each listed package. With library
        // packages p.one and p.two, the value is p.one:p.two followed by OWN_PACKAGES.
        cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages) + ":" + OWN_PACKAGES));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit fails the build step; aapt's output has already gone to the console
        // through inheritIO.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Written under target/test-classes so it is on the test classpath; an earlier file is
        // overwritten.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.drarinex.tracker\n");
    }

    /**
     * Extracts every entry under dest and replaces existing files. Directory entries only create
     * directories, and file entries create their parent first because a zip need not list its
     * directories.
     */
    private static void unzip(Path zip, Path dest, boolean skipMetaInf) throws IOException {
        try (InputStream is = Files.newInputStream(zip); ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                if (skipMetaInf && e.getName().startsWith("META-INF")) {
                    continue;
                }
                Path out = dest.resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Files.copy reads zis only to the end of the current entry, so the loop goes
                    // on with the next one.
                    Files.copy(zis, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
