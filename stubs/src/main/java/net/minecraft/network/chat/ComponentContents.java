// Stand-in for Minecraft's ComponentContents: what a text component itself holds (literal text, a translation key).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of these contents alone, without siblings. */
    String text();
}
