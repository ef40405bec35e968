/*
 * Feeds a SearchView's suggestion list from SuggestionsCursor objects built per query. The
 * framework runs runQueryOnBackgroundThread with the typed text, which creates a cursor from the
 * stored native and learning language codes. swapCursor then records it, and both clicks and
 * bindView read entries from that recorded cursor. Binding the last loaded entry asks the cursor
 * for the next page, and a click opens the title, creator or bundle screen matching the entry's
 * type.
 */
package com.mivenix.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.CreatorBioActivity;
import com.mivenix.android.activity.bundle.BundleActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.model.ListEntryType;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class SearchSuggestionsAdapter extends SimpleCursorAdapter implements SearchView.OnSuggestionListener {

    /**
     * Column-to-view mapping given to SimpleCursorAdapter: the result column goes onto
     * android.R.id.text1.
     */
    private final static String[] mVisible = new String[] {"result"};
    private final static int[] mViewIds = new int[] { android.R.id.text1};

	private SuggestionsCursor suggestionsCursor;
	private BaseActivityPresenter presenter;
    private Context context;
    private RetrofitManager retrofitManager;

    protected SearchSuggestionsAdapter(Context context, BaseActivityPresenter presenter) {
        // Starts with no cursor and flags 0, so no content observer is registered; rows appear
        // once a query cursor is swapped in.
        super(
            context,
            R.layout.card_search_result,
            null,
            mVisible,
            mViewIds,
            0
        );
        this.presenter = presenter;
        this.context = context;
        retrofitManager = RetrofitManager.getInstance(context);
    }

	/**
	 * Each call builds a new cursor from this adapter, the query text and the language preferences
	 * read at that moment.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		final String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(context);
        final String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(context);
		// The field is replaced in swapCursor, on the UI thread, when this cursor is displayed.
		return new SuggestionsCursor(constraint, this, context, nativeLanguageCode, learningLanguageCode, retrofitManager);
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		// Clicks and binds always use the cursor currently shown.
		suggestionsCursor = (SuggestionsCursor) c;
		return super.swapCursor(c);
	}

    /**
     * Returning false leaves selection handling to the SearchView.
     */
    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * Always reports the click as handled, so the SearchView does not act on it. An empty key, or
     * a type other than title, author or bundle, opens nothing. Bundles use the bundle_key extra
     * name, and the others use key.
     */
    @Override
    public boolean onSuggestionClick(int position) {
		final String key = suggestionsCursor.keyAt(position);
		final ListEntryType type = suggestionsCursor.typeAt(position);

        if (isTitleType(type)) {
            if (!key.equals("")) {
                presenter.startActivityWithExtra(TitleActivity.class, "key", key);
            }
        } else if (isAuthorType(type)) {
            if (!key.equals("")) {
                presenter.startActivityWithExtra(CreatorBioActivity.class, "key", key);
            }
        } else if (isBundleType(type)) {
            if (!key.equals("")) {
                presenter.startActivityWithExtra(BundleActivity.class, "bundle_key", key);
            }
        }

        return true;
    }

	/**
	 * Nothing is bound when the recorded cursor has no entries. The holder is cached in the view's
	 * tag, so each recycled row looks up its child views once.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (suggestionsCursor.entries.size() != 0) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			}
			viewHolder.bind(cursor, suggestionsCursor, presenter);
		}
	}

    static boolean isTitleType(ListEntryType type) {
        return type == ListEntryType.TITLE;
    }

    static boolean isBundleType(ListEntryType type) {
        return type == ListEntryType.BUNDLE;
    }

    static boolean isAuthorType(ListEntryType type) {
        return type == ListEntryType.AUTHOR;
    }

    /**
     * Caches the thumbnail, name and genres views of one suggestion row.
     */
    private static class ViewHolder {
		static final String TAG = ViewHolder.class.getSimpleName();

		LoadableImageView thumbView;
		TextView nameView, genresView;

		public ViewHolder(View view) {
			this.thumbView = (LoadableImageView) view.findViewById(R.id.comic_thumb_image_view);
			this.nameView = (TextView) view.findViewById(R.id.comic_name_text_view);
			this.genresView = (TextView) view.findViewById(R.id.genres_text_view);
		}

		public void bind(Cursor cursor, final SuggestionsCursor suggestionsCursor, final BaseActivityPresenter presenter) {
			// The position comes from the recorded SuggestionsCursor, not from the cursor
			// argument, and drives every per-entry lookup below.
			final int position = suggestionsCursor.getPosition();
			final String suggestedText = cursor.getString(position);
			final String thumbUrl = suggestionsCursor.thumbUrlAt(position);
			final String thumbCdn = suggestionsCursor.thumbCdnAt(position);
			// The presenter turns the genre codes into a label.
			final String genres = presenter.resolveGenresLabelCodes(suggestionsCursor.genresAt(position));

			nameView.setText(suggestedText);
			final ListEntryType type = suggestionsCursor.typeAt(position);
            setupImageView(thumbView, thumbUrl, thumbCdn, type);
            genresView.setText(genres);
			final String entryKey = suggestionsCursor.keyAt(position);
			// The check compares keys, so it fires whenever the bound entry's key equals the key
			// of the final loaded entry.
			final String lastLoadedKey = suggestionsCursor.entries.get(suggestionsCursor.entries.size() - 1).getKey();
			// Reaching the last entry requests the next page of results.
			if (entryKey.equals(lastLoadedKey)) {
				Log.d(TAG, "the last item is: " + cursor.getString(position));
				suggestionsCursor.loadSearchPage(suggestionsCursor.query.toString());
			}
		}

        /**
         * Titles and bundles always load from the CDN. Authors with an empty thumbnail URL show
         * the creator placeholder instead, and other types leave the image unchanged.
         */
        private void setupImageView(LoadableImageView imageView, String thumbUrl, String thumbCdn, ListEntryType type) {
            if (isTitleType(type) || isBundleType(type)) {
                imageView.loadWithCdnUrl(thumbUrl, thumbCdn, true);
            } else if (isAuthorType(type)) {
                if (thumbUrl.isEmpty()) {
                    imageView.load(R.drawable.creator_empty);
                } else {
                    imageView.loadWithCdnUrl(thumbUrl, thumbCdn, false);
                }
            }
        }
	}
	
}
