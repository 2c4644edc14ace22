// Stand-in for Minecraft's ResourceKey: names a registered thing, such as a level's dimension.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    /** m_135782_: the name of the thing the key stands for. */
    public ResourceLocation m_135782_() {
        return location;
    }
}
