// Stand-in for Minecraft's InteractionResult (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
