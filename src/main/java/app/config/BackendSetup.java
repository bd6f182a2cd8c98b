/*
 * Lays out the steps of a backend setup: setupProperties, whose default does nothing, and one
 * abstract factory method per manager (ads, optional, billing, dialogs, more games).
 */
package app.config;

/**
 * Base of a backend setup: the global framework properties and the managers' backends.
 * BackendRegistry sets the properties first and then creates the managers.
 */
public abstract class BackendSetup {
	/**
	 * Sets the global framework properties; a subclass adds its own after calling this.
	 */
	public void setupProperties() {
	}

	public abstract void createAdManager();

	public abstract void createOptionalManagers();

	public abstract void createBillingManager();

	public abstract void createDialogManager();

	public abstract void createMoreGamesManager();
}
