// Stand-in for the card library (not served by any registry under these names): a card with a
// header and a list of rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	/** A row of the list. */
	public interface c {
	}

	/** Told when a row is tapped. */
	public interface d {
		void a(c item);
	}

	/** A row of a card, with an optional tap listener. */
	public static class a_3 implements c {
		private d listener;

		public a_3(b_2 parentCard) {
		}

		public void a(d listener) {
			this.listener = listener;
		}

		public d getListener() {
			return listener;
		}
	}

	private i header;
	private List<c> items;

	public a_2(Context context) {
		super(context);
	}

	/** Makes the header. */
	protected abstract i a();

	/** Sets the card up after the header is made. */
	protected abstract void b();

	/** Makes the rows. */
	protected abstract List<c> c();

	/** Fills a row's view, inflated from d(). */
	public abstract View a(c item, View convertView);

	/** The row layout. */
	public abstract int d();

	@Override
	public void A() {
		header = a();
		b();
		items = c();
	}

	@Override
	public void fill(ViewGroup cardView) {
		LayoutInflater inflater = LayoutInflater.from(m());
		if (header != null) {
			View headerView = inflater.inflate(header.getLayoutId(), cardView, false);
			header.a(headerView);
			cardView.addView(headerView);
		}
		if (items == null) {
			return;
		}
		for (final c item : items) {
			View row = a(item, inflater.inflate(d(), cardView, false));
			if (item instanceof a_3 && ((a_3) item).getListener() != null) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((a_3) item).getListener().a(item);
					}
				});
			}
			cardView.addView(row);
		}
	}
}
