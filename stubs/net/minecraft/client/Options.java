// Stand-in for Minecraft's client (host): the video options the mod reads, at vanilla defaults.
package net.minecraft.client;

public class Options {

    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
