// Launcher part (no stand-in): loads the game, the stand-ins and the mod child-first, passing each class through Mixin.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class HostClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Packages the parent serves: the JDK, the served libraries and the launcher itself. */
    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.lwjgl.", "org.joml.",
            "net.neoforged.bus.", "net.jodah.typetools.", "org.apache.", "org.junit.", "org.opentest4j.",
            "org.apiguardian.", "launcher."
    };

    private static final ClassLoader PARENT = HostClassLoader.class.getClassLoader();
    /** Transformed bytes by class name: each class is transformed once per JVM, as Mixin expects. */
    private static final Map<String, byte[]> TRANSFORMED = new ConcurrentHashMap<>();
    private static volatile IMixinTransformer transformer;
    private static volatile HostClassLoader current;

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();

    public HostClassLoader() {
        super("host", PARENT);
        current = this;
    }

    static void setTransformer(IMixinTransformer value) {
        transformer = value;
    }

    /** The newest host loader, or the launcher's own loader before there is one. */
    static ClassLoader current() {
        HostClassLoader loader = current;
        return loader != null ? loader : PARENT;
    }

    public static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The class file as it is on the class path, or null. */
    static byte[] rawBytes(String name) throws IOException {
        try (InputStream in = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = TRANSFORMED.get(name);
        if (bytes == null) {
            try {
                bytes = rawBytes(name);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            IMixinTransformer mixin = transformer;
            if (mixin != null) {
                bytes = mixin.transformClassBytes(name, name, bytes);
            }
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            TRANSFORMED.put(name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length, domainOf(name));
    }

    /** The code source of a class: the class path entry (folder or jar) it was read from. */
    private ProtectionDomain domainOf(String name) {
        URL url = PARENT.getResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        String root;
        try {
            if ("jar".equals(url.getProtocol())) {
                root = ((JarURLConnection) url.openConnection()).getJarFileURL().toString();
            } else {
                String text = url.toString();
                root = text.substring(0, text.length() - (name.replace('.', '/') + ".class").length());
            }
        } catch (IOException e) {
            return null;
        }
        return domains.computeIfAbsent(root, r -> {
            try {
                return new ProtectionDomain(new CodeSource(URI.create(r).toURL(), (Certificate[]) null), null, this, null);
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        });
    }
}
