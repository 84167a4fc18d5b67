// Stand-in for Minecraft's ClientLevel: the entities the client knows, ticked each game tick.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class ClientLevel {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public <E extends Entity> E addEntity(E entity) {
        entities.put(entity.getId(), entity);
        return entity;
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    public @Nullable Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) entity.tick();
    }
}
