/*
 * Checks EconomyData on its own, without a server, for the daily claim counter and balance limits,
 * and the /pay fee case through TestServer.
 */
package net.Zennenix.Economy;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.Zennenix.Economy.data.EconomyData;
import net.minecraft.nbt.CompoundTag;

/** Rules under the money jobs: EconomyData's limits and refusals, the /pay fee floor. */
class EconomyRulesTest {
    @Test
    void dailyClaimLimitAndResetOnANewUtcDay() {
        EconomyData data = new EconomyData();
        // The argument is the daily limit: after two claims, a limit of 2 refuses and 3 still
        // allows.
        assertTrue(data.canClaimToday(2));
        data.markClaimed();
        assertTrue(data.canClaimToday(2));
        data.markClaimed();
        assertFalse(data.canClaimToday(2));
        assertTrue(data.canClaimToday(3));
        assertEquals(2, data.getDailyClaimCount());

        CompoundTag yesterday = new CompoundTag();
        yesterday.putInt("DailyClaimCount", 5);
        // A tag whose last claim day is yesterday in UTC resets the count on load, from 5 to 0.
        yesterday.putLong("LastClaimDay", LocalDate.now(ZoneOffset.UTC).toEpochDay() - 1);
        data.load(yesterday);
        assertTrue(data.canClaimToday(2));
        assertEquals(0, data.getDailyClaimCount());
    }

    @Test
    void balanceChangesRefused() {
        EconomyData data = new EconomyData();
        assertThrows(IllegalArgumentException.class, () -> data.deposit(-1));
        assertThrows(IllegalArgumentException.class, () -> data.setBalance(-1));
        // Deposits may reach Long.MAX_VALUE but never pass it: MAX-5 plus 6 throws
        // ArithmeticException instead of wrapping, and plus 5 lands exactly on MAX.
        data.setBalance(Long.MAX_VALUE - 5);
        assertThrows(ArithmeticException.class, () -> data.deposit(6));
        data.deposit(5);
        assertEquals(Long.MAX_VALUE, data.getBalance());

        data.setBalance(10);
        // withdraw refuses zero, negative and over-balance amounts by returning false, leaving 10
        // untouched; taking the whole balance is allowed.
        assertFalse(data.withdraw(0));
        assertFalse(data.withdraw(-3));
        assertFalse(data.withdraw(11));
        assertEquals(10, data.getBalance());
        assertTrue(data.withdraw(10));
        assertEquals(0, data.getBalance());
    }

    @Test
    void payWithFeeFlooredToZeroSendsUntaxedMessages() {
        try {
            TestServer.run("join AnnG", "join AnnH", "/shopadmin money set AnnG 9");
            // On 9 the fee floors to 0, so all 9 arrive and both messages show no fee.
            assertEquals(List.of("[AnnG] You sent 9$ to AnnH.", "[AnnH] You received 9$ from AnnG."), TestServer.run("AnnG /pay AnnH 9"));
            assertEquals(0, TestServer.balance("AnnG"));
            assertEquals(9, TestServer.balance("AnnH"));
        } finally {
            TestServer.run("leave AnnG", "leave AnnH");
        }
    }
}
