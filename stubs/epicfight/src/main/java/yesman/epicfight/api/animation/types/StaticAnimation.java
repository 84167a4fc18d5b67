// Stand-in for Epic Fight's StaticAnimation: a named animation of a fixed length in seconds.
package yesman.epicfight.api.animation.types;

public class StaticAnimation {
    public final String name;
    public final float totalTime;

    public StaticAnimation(String name, float totalTime) {
        this.name = name;
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        return name;
    }
}
