// Stand-in for Minecraft's scrolling list of selectable rows: background, rows clipped to the list, separators, scroll and selection.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private E hovered;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return this.children;
    }

    protected int addEntry(E entry) {
        this.children.add(entry);
        return this.children.size() - 1;
    }

    protected void clearEntries() {
        this.children.clear();
        this.selected = null;
    }

    protected boolean removeEntry(E entry) {
        boolean removed = this.children.remove(entry);
        if (removed && entry == this.selected) {
            this.selected = null;
        }
        return removed;
    }

    public E getSelected() {
        return this.selected;
    }

    public void setSelected(E entry) {
        this.selected = entry;
    }

    public E getHovered() {
        return this.hovered;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + this.width / 2 - getRowWidth() / 2 + 2;
    }

    public int getRowTop(int index) {
        return getY() + 4 - (int) this.scrollAmount + index * this.itemHeight;
    }

    protected int getMaxPosition() {
        return this.children.size() * this.itemHeight + 4;
    }

    public int getMaxScroll() {
        return Math.max(0, getMaxPosition() - (this.height - 4));
    }

    public double getScrollAmount() {
        return this.scrollAmount;
    }

    public void setScrollAmount(double amount) {
        this.scrollAmount = Math.max(0.0, Math.min(getMaxScroll(), amount));
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX >= left + getRowWidth() || mouseY < getY() || mouseY >= getY() + this.height) {
            return null;
        }
        int index = (int) Math.floor((mouseY - getY() - 4 + this.scrollAmount) / this.itemHeight);
        return index >= 0 && index < this.children.size() ? this.children.get(index) : null;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        renderListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        renderListItems(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
        renderListSeparators(graphics);
    }

    /** The dark sheet behind the rows. */
    protected void renderListBackground(GuiGraphics graphics) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0x80000000);
    }

    /** The lines above and below the list. */
    protected void renderListSeparators(GuiGraphics graphics) {
        graphics.fill(getX(), getY() - 1, getRight(), getY(), 0x40FFFFFF);
        graphics.fill(getX(), getBottom(), getRight(), getBottom() + 1, 0x40FFFFFF);
    }

    protected void renderListItems(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        for (int i = 0; i < this.children.size(); i++) {
            int top = getRowTop(i);
            if (top + this.itemHeight >= getY() && top <= getBottom()) {
                E entry = this.children.get(i);
                if (entry == this.selected) {
                    graphics.fill(left - 2, top - 2, left + rowWidth - 2, top + this.itemHeight - 2, 0xFF808080);
                }
                entry.render(graphics, i, top, left, rowWidth - 4, this.itemHeight - 4, mouseX, mouseY,
                        entry == this.hovered, partialTick);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button) || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null) {
            setSelected(entry);
            entry.mouseClicked(mouseX, mouseY, button);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(this.scrollAmount - scrollY * this.itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= getY() && mouseY < getBottom() && mouseX >= getX() && mouseX < getRight();
    }

    /** One row of the list. */
    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }
    }
}
