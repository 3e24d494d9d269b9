// Stand-in for the Pokémon mod's PokedexGUI: the Pokédex screen on a selected species, with its tabs 0-4 (info, abilities, size, stats, drops).
package com.cobblemon.mod.common.client.gui.pokedex;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PokedexGUI extends Screen {
    private static final int BASE_WIDTH = 345;
    private static final int BASE_HEIGHT = 207;
    private static final int TAB_ICON_SIZE = 40;
    private static final String[] TABS = {"info", "abilities", "size", "stats", "drops"};

    private final Species selectedSpecies;
    private final List<ScaledButton> tabButtons = new ArrayList<>();
    private int selectedTabIndex = 0;
    private AbstractWidget tabInfoElement;

    private PokedexGUI(Species selectedSpecies) {
        super(Component.translatableWithFallback("cobblemon.ui.pokedex.title", "Pokédex"));
        this.selectedSpecies = selectedSpecies;
    }

    /** Opens the Pokédex on a species, as its key or item does. */
    public static void open(Species species) { Minecraft.getInstance().setScreen(new PokedexGUI(species)); }

    public Species getSelectedSpecies() { return selectedSpecies; }

    @Override
    protected void init() {
        tabButtons.clear();
        setUpTabs();
        displaytabInfoElement(selectedTabIndex, false);
    }

    public void setUpTabs() {
        float x = (width - BASE_WIDTH) / 2F;
        float y = (height - BASE_HEIGHT) / 2F;
        for (int i = 0; i < TABS.length; i++) {
            int index = i;
            ScaledButton button = new ScaledButton(x + 197F + i * 25F, y + 181.5F, TAB_ICON_SIZE, TAB_ICON_SIZE,
                    ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/pokedex/tab_" + TABS[i] + ".png"),
                    0.5F, false, b -> displaytabInfoElement(index, true));
            tabButtons.add(button);
            addRenderableWidget(button);
        }
    }

    /** Shows a tab's element in the info area and marks its button as the open one. */
    public void displaytabInfoElement(int tabIndex, boolean update) {
        selectedTabIndex = tabIndex;
        tabInfoElement = new TabInfoWidget((width - 340) / 2 + 185, (height - 204) / 2 + 138, TABS[tabIndex]);
        for (int i = 0; i < tabButtons.size(); i++) tabButtons.get(i).active = i != selectedTabIndex;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = (width - BASE_WIDTH) / 2;
        int y = (height - BASE_HEIGHT) / 2;
        guiGraphics.blit(ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/pokedex/pokedex_base.png"),
                x, y, 0F, 0F, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
        guiGraphics.drawString(font, selectedSpecies.getTranslatedName(), x + 10, y + 10, 0x404040, false);
        tabInfoElement.render(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** The stand-in's element for tabs 0-4: the tab's name. */
    private static class TabInfoWidget extends AbstractWidget {
        TabInfoWidget(int x, int y, String tab) { super(x, y, 150, 40, Component.literal(tab)); }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            guiGraphics.drawString(Minecraft.getInstance().font, getMessage(), getX() + 4, getY() + 4, 0x404040, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {}
    }
}
