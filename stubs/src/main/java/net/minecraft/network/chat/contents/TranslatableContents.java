// Stand-in for Minecraft's TranslatableContents: a translation key, resolved through Language.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;

    public TranslatableContents(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The translation of the key, or the key itself when there is none. */
    @Override
    public String text() {
        return Language.getInstance().getOrDefault(key);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && t.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'}";
    }
}
