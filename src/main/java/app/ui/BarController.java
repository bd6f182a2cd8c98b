package app.ui;

/**
 * Handed to the item bar by the game scene when it builds the bar; the bar keeps it and calls
 * nothing on it.
 */
public class BarController {
}
