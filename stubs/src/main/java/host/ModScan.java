// Launcher part (no stand-in): finds the mod's classes and reads their @Mod / @EventBusSubscriber annotations with ASM.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** One mod found on the class path: its id, and the classes annotated the way NeoForge looks for. */
public final class ModScan {
    static final String TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /**
     * Only the first [[mods]] entry's modId is read, so a toml that declares several mods gives
     * one ModScan. FML makes a container for each entry.
     */
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]]\\s*modId\\s*=\\s*\"([^\"]+)\"");
    /**
     * The version is kept exactly as written. FML would fill a placeholder such as
     * ${file.jarVersion} from the jar manifest, which this scan does not do.
     */
    private static final Pattern VERSION = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]+)\"");

    /** A class annotated @Mod or @EventBusSubscriber; dists empty means both sides. */
    public record Found(String className, String modId, List<String> dists) {
        public boolean onClient() {
            return dists.isEmpty() || dists.contains("CLIENT");
        }
    }

    public final String modId;
    public final String version;
    public final List<Found> mods = new ArrayList<>();
    public final List<Found> subscribers = new ArrayList<>();

    private ModScan(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    /** Every mod whose neoforge.mods.toml the loader sees. */
    public static List<ModScan> findMods(ClassLoader loader) {
        List<ModScan> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(TOML))) {
                String text;
                try (InputStream in = url.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher m = MOD_ID.matcher(text);
                Matcher v = VERSION.matcher(text);
                ModScan scan = new ModScan(m.find() ? m.group(1) : "unknown", v.find() ? v.group(1) : "0");
                for (byte[] bytes : classFiles(url)) {
                    scan.read(bytes);
                }
                found.add(scan);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The class files of the class path entry (folder or jar) that holds the given toml. */
    private static List<byte[]> classFiles(URL toml) throws IOException {
        List<byte[]> classes = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class") && !entry.getName().endsWith("module-info.class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            classes.add(in.readAllBytes());
                        }
                    }
                }
            }
            return classes;
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                classes.add(Files.readAllBytes(file));
            }
        }
        return classes;
    }

    private void read(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                boolean isMod = MOD.equals(descriptor);
                if (!isMod && !SUBSCRIBER.equals(descriptor)) {
                    return null;
                }
                String[] id = {isMod ? null : modId};
                List<String> dists = new ArrayList<>();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        if ((isMod && "value".equals(key)) || (!isMod && "modid".equals(key))) {
                            id[0] = String.valueOf(value);
                        }
                    }

                    @Override
                    public void visitEnum(String key, String desc, String value) {
                        if (isMod ? "dist".equals(key) : "value".equals(key)) {
                            dists.add(value);
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        boolean distKey = isMod ? "dist".equals(key) : "value".equals(key);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String k, String desc, String value) {
                                if (distKey) {
                                    dists.add(value);
                                }
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        Found found = new Found(name, id[0], List.copyOf(dists));
                        (isMod ? mods : subscribers).add(found);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
