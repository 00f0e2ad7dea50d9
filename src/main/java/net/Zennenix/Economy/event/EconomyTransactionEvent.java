/*
 * Describes one economy transaction (its kind, source and target account UUIDs, amount, and the
 * player involved) as a NeoForge bus event; every field is fixed in the constructor and only read
 * back through the getters.
 */
package net.Zennenix.Economy.event;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class EconomyTransactionEvent extends Event {

    /**
     * Kind of money movement; a transfer uses both source and target, while the shown code does
     * not check that either UUID is set.
     */
    public enum Type {
        DEPOSIT,
        WITHDRAW,
        TRANSFER
    }

    private final Type type;
    private final UUID source; 
    private final UUID target; 
    /**
     * Amount in whole units as a long, with no sign or range check here.
     */
    private final long amount;
    private final Player playerContext; 

    public EconomyTransactionEvent(Type type, UUID source, UUID target, long amount, Player playerContext) {
        this.type = type;
        this.source = source;
        this.target = target;
        this.amount = amount;
        this.playerContext = playerContext;
    }

    public Type getType() {
        return type;
    }

    public UUID getSource() {
        return source;
    }

    public UUID getTarget() {
        return target;
    }

    public long getAmount() {
        return amount;
    }

    public Player getPlayerContext() {
        return playerContext;
    }
}
