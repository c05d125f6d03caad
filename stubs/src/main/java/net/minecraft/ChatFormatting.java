// Stand-in for Minecraft's ChatFormatting: the legacy colour and style codes the callers use.
package net.minecraft;

/**
 * Defines only nine of Minecraft's formatting codes; BLACK, WHITE and the others are absent here.
 */
public enum ChatFormatting {
    DARK_RED('4', 0xAA0000),
    GRAY('7', 0xAAAAAA),
    RED('c', 0xFF5555),
    OBFUSCATED('k', null),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    public Integer getColor() {
        return color;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
