package app.shop;

import com.hg.cloudsandsheep.MainGroup;

public abstract class TextShopItem extends ItemData {

	/**
	 * A locale-neutral description.
	 */
	protected String name = null;

	/**
	 * A localised version of the name.
	 */
	protected String text = null;

	public TextShopItem() {
		// Text items have state 4, which makes the views show their text instead of a price.
		price = 0; // show nothing
		state = 4;
		id = 1000;
		kind = 3;
	}

	/**
	 * Gets a neutral display text.
	 * @return	{@code name}.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the localised display text.
	 *
	 * @return	{@code text}.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Performs an action.
	 *
	 * @param parentNode	The main group.
	 * @param input	A parameter for this action.
	 */
	public abstract void perform(MainGroup parentNode, String input);

	/**
	 * Does nothing without a name; otherwise it loads the item, then runs the parental check on
	 * the UI thread using the name.
	 */
	public void start(final MainGroup parentNode) {
		if (this.name == null) {
			return;
		}
		load(parentNode, this.name);
		parentNode.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String actionName = name;
				parentNode.runWithParentalCheck(actionName);
			}
		});
	}

	protected abstract void load(MainGroup parentNode, String name);

	public void setText(String localisedText) {
		this.text = localisedText;
	}
}
