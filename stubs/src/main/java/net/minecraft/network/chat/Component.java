// Stand-in for Minecraft's Component: styled chat text made of contents and sibling components.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain text: these contents followed by each sibling's text. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        out.append(getContents().text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    /** The text cut to at most maxLength characters. */
    default String getString(int maxLength) {
        String text = getString();
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    default MutableComponent plainCopy() {
        return MutableComponent.create(getContents());
    }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    /** The styled characters in order, each sibling's style laid over its parent's. */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        collect(this, Style.EMPTY, parts);
        return FormattedCharSequence.composite(parts);
    }

    private static void collect(Component component, Style parent, List<FormattedCharSequence> parts) {
        Style style = component.getStyle().applyTo(parent);
        String text = component.getContents().text();
        if (!text.isEmpty()) parts.add(FormattedCharSequence.forward(text, style));
        for (Component sibling : component.getSiblings()) collect(sibling, style, parts);
    }

    /** Each run of text with its effective style, in order. */
    default List<Styled> toFlatList() {
        List<Styled> out = new ArrayList<>();
        flatten(this, Style.EMPTY, out);
        return out;
    }

    private static void flatten(Component component, Style parent, List<Styled> out) {
        Style style = component.getStyle().applyTo(parent);
        String text = component.getContents().text();
        if (!text.isEmpty()) out.add(new Styled(text, style));
        for (Component sibling : component.getSiblings()) flatten(sibling, style, out);
    }

    record Styled(String text, Style style) {
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static Component nullToEmpty(String text) {
        return text != null ? literal(text) : empty();
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
