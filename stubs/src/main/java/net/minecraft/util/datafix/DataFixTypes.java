// Stand-in for Minecraft's DataFixTypes (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.util.datafix;

/** No data fixing happens in the stand-in; the mod passes null where a type would go. */
public enum DataFixTypes { }
