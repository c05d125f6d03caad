// Stand-in for FML's config spec contract: a spec loads its values from a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the values from the file (defaults for what is missing or invalid) and remembers the file. */
    void load(Path file);
}
