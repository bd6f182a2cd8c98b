/*
 * Marks sheep that can be struck and shares one table of what each sheep type may do.
 */
package app.model;

/**
 * A sheep that can be struck. abilityTable[type][k] tells what a sheep of type id 0 to 7 may do:
 * k 0 tail shot, 1 be struck by lightning, 2 love, 3 bump into others, 4 mood. Type ids 4 to 7 are
 * lambs, which neither shoot nor love.
 */
public interface Attackable {
	/**
	 * As an interface field it is public, static and final; abilityTable[6][0] is false,
	 * abilityTable[2][0] true.
	 */
	boolean[][] abilityTable = {
			{ true, true, true, true, true },
			{ true, true, true, true, true },
			{ true, true, true, true, true },
			{ true, true, true, true, true },
			{ false, true, false, true, true },
			{ false, true, false, true, true },
			{ false, true, false, true, true },
			{ false, true, false, true, true } };
}
