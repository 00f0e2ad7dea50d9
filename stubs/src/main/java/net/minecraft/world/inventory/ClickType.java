// Stand-in for Minecraft's ClickType (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP }
