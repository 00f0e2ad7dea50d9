/*
 * Holds one player's balance and a per-day claim counter, and converts both to and from an NBT
 * compound. Balance changes go through deposit, withdraw or setBalance, which keep the balance
 * from going negative. A claim is meant to be checked with canClaimToday and then recorded with
 * markClaimed. The check is also what resets the counter when the UTC day changes, so it must run
 * before markClaimed.
 */
package net.Zennenix.Economy.data;

import java.time.Instant;
import java.time.ZoneId;

import net.minecraft.nbt.CompoundTag;

public class EconomyData {
    private long balance;
    private int dailyClaimCount = 0;
    private long lastClaimDay = -1;

    public EconomyData() {
        this.balance = 0;
    }

    public void deposit(long amount) {
        if (amount == 0) return;
        if (amount < 0) throw new IllegalArgumentException("Deposit amount must be positive");
        // The overflow test runs before the add: with the balance at Long.MAX_VALUE - 5, a deposit
        // of 6 throws because 5 < 6.
        if (Long.MAX_VALUE - this.balance < amount) throw new ArithmeticException("Balance overflow");

        this.balance += amount;
    }

    public boolean withdraw(long amount) {
        // A non-positive amount or a shortfall returns false and leaves the balance untouched.
        if (amount <= 0) return false;
        if (this.balance < amount) return false;

        this.balance -= amount;
        return true;
    }

    public void setBalance(long balance) {
        if (balance < 0) throw new IllegalArgumentException("Balance cannot be negative");
        this.balance = balance;
    }

    public long getBalance() {
        return balance;
    }

    public boolean canClaimToday(int dailyLimit) {
        long currentDay = getCurrentEpochDay();
        // lastClaimDay starts at -1, so the first call always resets. Each new UTC day clears the
        // count before it is compared: with a limit of 3 and a count of 3 this returns false until
        // the next UTC midnight.
        if (currentDay != lastClaimDay) {
            lastClaimDay = currentDay;
            dailyClaimCount = 0;
        }
        return dailyClaimCount < dailyLimit;
    }

    public void markClaimed() {
        // No limit check happens here, so the limit holds only if canClaimToday ran first.
        dailyClaimCount++;
    }

    public int getDailyClaimCount() {
        return dailyClaimCount;
    }

    private long getCurrentEpochDay() {
        // Days are counted since 1970-01-01 in UTC, so the daily reset follows UTC midnight rather
        // than the server's local time.
        return Instant.now().atZone(ZoneId.of("UTC")).toLocalDate().toEpochDay();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Balance", balance);
        tag.putInt("DailyClaimCount", dailyClaimCount);
        tag.putLong("LastClaimDay", lastClaimDay);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Missing keys read as 0, so old data gets lastClaimDay 0, and the next canClaimToday
        // resets the counter.
        this.balance = tag.getLong("Balance");
        this.dailyClaimCount = tag.getInt("DailyClaimCount");
        this.lastClaimDay = tag.getLong("LastClaimDay");
    }
}
