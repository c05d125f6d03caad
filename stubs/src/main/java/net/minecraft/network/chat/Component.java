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

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        // Copies each sibling recursively in this stub; Minecraft's copy puts the same sibling
        // objects into a new list.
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
        // Returns text-and-style records here, whereas Minecraft's toFlatList returns styled
        // literal components.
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

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key));
    }
}
