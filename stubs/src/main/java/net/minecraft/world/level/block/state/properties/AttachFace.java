// Stand-in for Minecraft's AttachFace (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace { FLOOR, WALL, CEILING }
