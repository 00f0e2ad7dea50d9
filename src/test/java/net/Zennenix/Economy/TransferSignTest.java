/*
 * Exercises the transfer sign: a wall sign reading "[EconomyCraft]", a player name and an amount.
 * The first click asks for confirmation and the second moves the money. The sign then becomes a
 * powered stone button and returns with its text 60 ticks later. The last test posts the click and
 * tick events directly instead of using console lines, and block reads what stands at a position
 * so the swap can be checked.
 */
package net.Zennenix.Economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

class TransferSignTest {
    /** The block at x 65 5 and, for a sign, its front lines. */
    static String block(int x) {
        var level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(x, 65, 5);
        String text = level.getBlockEntity(pos) instanceof SignBlockEntity sign
                ? " " + List.of(0, 1, 2).stream().map(i -> sign.getFrontText().getMessage(i, false).getString()).toList() : "";
        return level.getBlockState(pos) + text;
    }

    @Test
    void confirmedClickSendsMoneyAndTheSignComesBack() {
        try {
            TestServer.run("join Zed2", "join Zed3", "/shopadmin money give Zed2 100", "place Zed2 3000 65 5 oak_wall_sign[facing=north]",
                    "sign 3000 65 5 [EconomyCraft]|Zed3|25|");
            // Zed2's 100 less 25 leaves 75. The sender gets three lines and the receiver gets one.
            assertEquals(List.of("[Zed2] Click the sign again to confirm sending 25$ to Zed3.", "[Zed2] Sent 25$ to Zed3. Your balance: 75$",
                    "[Zed3] Received 25$ from Zed2. Your balance: 25$", "[Zed2] Transfer completed."),
                    TestServer.run("use Zed2 3000 65 5", "use Zed2 3000 65 5"));
            assertEquals(List.of(75L, 25L), List.of(TestServer.balance("Zed2"), TestServer.balance("Zed3")));
            // After 59 ticks the button still stands, and the 60th tick restores the sign
            // unchanged.
            TestServer.run("tick 59");
            assertEquals("minecraft:stone_button[facing=north,face=wall,powered=true]", block(3000));
            TestServer.run("tick");
            assertEquals("minecraft:oak_wall_sign[facing=north] [[EconomyCraft], Zed3, 25]", block(3000));
        } finally {
            TestServer.run("leave Zed2", "leave Zed3");
        }
    }

    @Test
    void signChecksConfirmationWindowAndCooldown() {
        try {
            TestServer.run("join Zed4", "join Zed6", "place Zed4 3002 65 5 oak_wall_sign[facing=north]", "place Zed4 3004 65 5 oak_sign",
                    "sign 3004 65 5 [EconomyCraft]|Zed6|5|");
            String use = "use Zed4 3002 65 5", sign = "sign 3002 65 5 [EconomyCraft]|";
            // Only Zed4's lines are kept, with the prefix cut and the admin line dropped. The
            // [Shop] sign gives no line. After a failed send at 0$, a new confirmation is needed,
            // and a changed amount also asks again. The confirmation still holds after tick 100
            // but has lapsed after tick 101. 59 ticks after the send, the cooldown refuses even
            // the standing sign; one tick later the wall check answers instead.
            assertEquals(List.of("Transfer signs must be placed on a wall.", "Write the player name on line 2 and the amount on line 3.",
                    "That is not a valid player name.", "The amount must be greater than 0.", "You can transfer at most 1000000$ at once.",
                    "The amount must be a whole number.", "Player ZedGhost is not online.", "Click the sign again to confirm sending 5$ to Zed6.",
                    "You cannot send 5$; your balance is only 0$.", "Click the sign again to confirm sending 5$ to Zed6.",
                    "Click the sign again to confirm sending 6$ to Zed6.", "Click the sign again to confirm sending 6$ to Zed6.",
                    "Sent 6$ to Zed6. Your balance: 44$", "Transfer completed.", "Please wait before making another transfer.",
                    "Transfer signs must be placed on a wall."),
                    TestServer.run("use Zed4 3004 65 5", "sign 3002 65 5 [Shop]|Zed6|5|", use, sign + "|5|", use, sign + "Z!|5|", use,
                            sign + "Zed6|0|", use, sign + "Zed6|1000001|", use, sign + "Zed6|abc|", use, sign + "ZedGhost|5|", use,
                            sign + "Zed6|5|", use, use, "/shopadmin money give Zed4 50", use, sign + "Zed6|6|", use, "tick 101", use,
                            "tick 100", use, "tick 59", "use Zed4 3004 65 5", "tick", "use Zed4 3004 65 5").stream()
                            .filter(l -> l.startsWith("[Zed4] ")).map(l -> l.substring(7)).filter(l -> !l.contains("admin")).toList());
            // Only the 6$ transfer arrived; Zed4's 50 less 6 is the 44 shown.
            assertEquals(6, TestServer.balance("Zed6"));
        } finally {
            TestServer.run("leave Zed4", "leave Zed6");
        }
    }

    @Test
    void clicksEndAtTheSignAndTheRestoreCountsTicksWhileTheServerRunsBehind() {
        try {
            TestServer.run("join ZedSender", "join ZedReceiver", "/shopadmin money give ZedSender 10", "place ZedSender 3006 65 5 oak_wall_sign[facing=north]",
                    "sign 3006 65 5 [EconomyCraft]|ZedReceiver|5|");
            var server = TestServer.server();
            BlockPos pos = new BlockPos(3006, 65, 5);
            for (int click = 0; click < 2; click++) {
                var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(server.getPlayerList().getPlayerByName("ZedSender"),
                        InteractionHand.MAIN_HAND, pos, new BlockHitResult(pos.getCenter(), Direction.UP, pos, false)));
                // An uncancelled event maps to null, so one assertion covers both a missing cancel
                // and a wrong result.
                assertEquals(InteractionResult.SUCCESS, event.isCanceled() ? event.getCancellationResult() : null);
            }
            assertEquals(5, TestServer.balance("ZedReceiver"));
            for (int tick = 0; tick < 60; tick++) {
                // Overriding hasTime to false makes each event look like a tick of a lagging
                // server, and the sign must still return after 60 of them.
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server) {
                    @Override
                    public boolean hasTime() {
                        return false;
                    }
                });
            }
            assertEquals("minecraft:oak_wall_sign[facing=north] [[EconomyCraft], ZedReceiver, 5]", block(3006));
        } finally {
            TestServer.run("leave ZedSender", "leave ZedReceiver");
        }
    }
}
