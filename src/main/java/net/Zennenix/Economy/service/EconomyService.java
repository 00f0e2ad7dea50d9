/*
 * Applies balance changes to per-player account records held in the level's saved economy data,
 * then announces each successful change on the NeoForge event bus. Every operation rejects amounts
 * of zero or less, loads the saved data, changes the account record, marks the saved data dirty
 * and posts a transaction event.
 */
package net.Zennenix.Economy.service;

import java.util.UUID;

import net.Zennenix.Economy.data.EconomyData;
import net.Zennenix.Economy.data.EconomySavedData;
import net.Zennenix.Economy.event.EconomyTransactionEvent;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;

public final class EconomyService {
    private EconomyService() {}

    public static boolean deposit(ServerLevel level, UUID target, long amount) {
        if (amount <= 0) {
            return false;
        }
        EconomySavedData saved = EconomySavedData.get(level);
        EconomyData data = saved.getData(target);
        data.deposit(amount);
        saved.setDirty();
        // A deposit has no source account, so the event carries null as its source.
        NeoForge.EVENT_BUS.post(new EconomyTransactionEvent(EconomyTransactionEvent.Type.DEPOSIT, null, target, amount, null));
        return true;
    }

    public static boolean withdraw(ServerLevel level, UUID source, long amount) {
        if (amount <= 0) {
            return false;
        }
        EconomySavedData saved = EconomySavedData.get(level);
        EconomyData data = saved.getData(source);
        // On a failed withdrawal, false is returned and nothing is marked dirty or posted.
        boolean ok = data.withdraw(amount);
        if (ok) {
            saved.setDirty();
            NeoForge.EVENT_BUS.post(new EconomyTransactionEvent(EconomyTransactionEvent.Type.WITHDRAW, source, null, amount, null));
        }
        return ok;
    }

    public static boolean transfer(ServerLevel level, UUID from, UUID to, long amount) {
        if (amount <= 0) {
            return false;
        }
        EconomySavedData saved = EconomySavedData.get(level);
        EconomyData fromData = saved.getData(from);
        EconomyData toData = saved.getData(to);
        // The withdrawal happens first, so if it fails the recipient is never credited.
        if (!fromData.withdraw(amount)) {
            return false;
        }
        toData.deposit(amount);
        saved.setDirty();
        NeoForge.EVENT_BUS.post(new EconomyTransactionEvent(EconomyTransactionEvent.Type.TRANSFER, from, to, amount, null));
        return true;
    }
}
