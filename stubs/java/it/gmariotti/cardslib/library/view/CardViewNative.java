// Stand-in for the card library (not served by any registry under these names): the view that
// draws a card.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		setElevation(card.hasShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
		card.fill(this);
	}

	/** Replaces the card shown. */
	public void a(b_2 card) {
		setCard(card);
	}
}
