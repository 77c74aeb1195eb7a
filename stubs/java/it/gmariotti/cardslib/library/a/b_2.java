// Stand-in for the card library (not served by any registry under these names): the plain card.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2 {
	private final Context context;
	private boolean shadow = true;

	public b_2(Context context) {
		this.context = context;
	}

	/** The card's context. */
	public Context m() {
		return context;
	}

	/** Whether the card view draws the card's shadow. */
	public void a(boolean shadow) {
		this.shadow = shadow;
	}

	public boolean hasShadow() {
		return shadow;
	}

	/** Builds the card's parts; a plain card has none. */
	public void A() {
	}

	/** Adds the card's views to the card view. */
	public void fill(ViewGroup cardView) {
	}
}
