// Stand-in for the card library (not served by any registry under these names): a card's header.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	/** The header's title. */
	public String A;
	private final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public int getLayoutId() {
		return layoutId;
	}

	/** Sets the title. */
	public void a(String title) {
		A = title;
	}

	/** Fills the inflated header layout. */
	public void a(View view) {
	}
}
