// Stand-in for NeoForge's Mods list: a selection list of the loaded mods and a Config button that opens the selected mod's config screen with this list as its parent.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ModListScreen extends Screen {
    private static final int ROW_HEIGHT = 12;

    private final Screen parent;
    private final List<ModContainer> mods;
    private ModContainer selected;
    private Button config;

    public ModListScreen(Screen parent, List<ModContainer> mods) {
        super(Component.literal("Mods"));
        this.parent = parent;
        this.mods = List.copyOf(mods);
    }

    @Override
    protected void init() {
        this.renderables.add(new Rows(0, 32, this.width, this.height - 64));
        this.config = addRenderableWidget(Button.builder(Component.literal("Config"), pressed -> {
            IConfigScreenFactory factory = factory();
            if (factory != null) {
                this.minecraft.setScreen(factory.createScreen(this.selected, this));
            }
        }).bounds(this.width / 2 - 75, this.height - 26, 150, 20).build());
        this.config.active = factory() != null;
    }

    /** Selects the row of a loaded mod; false if no such mod is listed. */
    public boolean select(String modId) {
        this.selected = this.mods.stream().filter(m -> m.getModId().equals(modId)).findFirst().orElse(null);
        if (this.config != null) {
            this.config.active = factory() != null;
        }
        return this.selected != null;
    }

    public Button configButton() {
        return this.config;
    }

    private IConfigScreenFactory factory() {
        return this.selected == null ? null
                : this.selected.getCustomExtension(IConfigScreenFactory.class).orElse(null);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    /** The list: its sheet, one row per mod (the selected one white), then its separators. */
    private final class Rows extends AbstractSelectionList implements Renderable {
        Rows(int x, int y, int width, int height) {
            super(x, y, width, height);
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            renderListBackground(graphics);
            for (int i = 0; i < mods.size(); i++) {
                ModContainer mod = mods.get(i);
                graphics.drawString(font, mod.getModId(), this.x + 6, this.y + 4 + i * ROW_HEIGHT,
                        mod == selected ? 0xFFFFFF : 0xA0A0A0);
            }
            renderListSeparators(graphics);
        }
    }
}
