/*
 * Turns a folder-and-document result into the rows of a vacancies list, then either opens a lone
 * document directly, appends the rows to the current adapter for a paged load, or installs a fresh
 * DbqDynaworkVacanciesArrayAdapter with tap, pull-to-refresh and scroll-to-load-more handlers.
 * State is shared through fields inherited from DocumentListFragment: _skipRowCount tells a first
 * page (0) from a following page, and _availableRowCount, _maxRowCount and _isLoadingMore drive
 * paging. Tapping a document opens a DbqDynaworkVacancyFragment, and tapping a folder opens
 * another instance of this fragment for that folder. View changes are posted to the views' queues,
 * and the posted code that touches fragment state checks isAdded again, since the fragment may be
 * detached by the time it runs.
 */
package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.xlfinder.BuildConfig;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.adapters.DocumentListArrayAdapter;
import nl.wellenix.android.xlfinder.app.data.DocumentListItem;
import nl.wellenix.android.xlfinder.app.fragments.DocumentListFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.XlAdvertisements;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentFragment;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolder;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Shows the list of vacancies using custom cell layouts
 *
 */
public class DbqDynaworkVacanciesFragment extends DocumentListFragment {

    /**
     * Set to the nested fragment created when a folder row is tapped; each such tap replaces it.
     */
    private DbqDynaworkVacanciesFragment vacanciesFragment;

    /**
     * Overriding the method to use custom cell layouts for Dyna Work
     * @param xlFolders folders to show
     * @param xlFolderDocuments documents to show
     */
    @Override
    protected void processNews(final ArrayList<XlFolder> xlFolders, final ArrayList<XlFolderDocument> xlFolderDocuments) {

        // A result can arrive after the fragment was detached, and the code below needs
        // getResources and getActivity.
        if (!isAdded()) {
            return;
        }

        _swipeRefreshLayout.setRefreshing(false);

        // Set by the tap handler when a document is marked read: the next result is consumed
        // without rebuilding the list, and the flag is cleared so that only that one result is
        // skipped.
        if(_doRefreshOnBackButtonWithoutUiUpdate){

            _doRefreshOnBackButtonWithoutUiUpdate = false;
            return;
        }

        final ArrayList<DocumentListItem> newsListItems = new ArrayList<DocumentListItem>();

        // The tag-filter row is added only on the first page, so paged appends do not repeat it;
        // it carries the selected tags but no folder or document.
        if (hasSelectedDocumentTags && _skipRowCount < 1) {

            newsListItems.add(new DocumentListItem(null, null, false, "", false, selectedDocumentTagsByCategory));
        }

        // Subfolders of the first returned folder are listed only when no tag filter is active.
        if (xlFolders.size() > 0 && !hasSelectedDocumentTags && xlFolders.get(0).getFolders().size() > 0) {

            if (BuildConfig.ShowListviewHeaders) {
                newsListItems.add(new DocumentListItem(null, null, true, getResources().getString(R.string.header_news_folders), false));
            }

            for (final XlFolder xlFolder : xlFolders.get(0).getFolders()) {

                newsListItems.add(new DocumentListItem(xlFolder, null, false, "", false));
            }
        }

        if (xlFolderDocuments.size() > 0){

            // Holds the size of this batch only, not a total across pages.
            _amountOfDocuments = xlFolderDocuments.size();

            if (BuildConfig.ShowListviewHeaders && getResources() != null) {

                newsListItems.add(new DocumentListItem(null, null, true, getResources().getString(R.string.header_news_documents), false));
            }

            // add advertisement to the listview
            int documentCount = 1;

            // documentCount runs 1 to 8 and then wraps to 4, so ads follow documents 3 and 8 and
            // then every fifth document: 13, 18, 23. Document 9 gets count 4, 10 gets 5, and so on
            // up to 13, which gets 8. The counter restarts at 1 on each call, so a paged batch
            // places its ads the same way.
            for (final XlFolderDocument xlFolderDocument : xlFolderDocuments) {

                newsListItems.add(new DocumentListItem(null, xlFolderDocument, false, "", false));

                // Determine to add advertisement to listdocuments
                if (_showListViewAds && (documentCount == 3 || documentCount == 8)) {

                    final String advertisementDocumentId = XlAdvertisements.getListviewAdvertisementDocumentId(getActivity());

                    // A document object with mostly empty or null fields that carries the
                    // advertisement document id; the final true on the row marks it as an ad.
                    final XlFolderDocument advertisementFolderDocument = new XlFolderDocument("", null, "", "", null, null, 0, "", null, 0, null, advertisementDocumentId, false, "");

                    newsListItems.add(new DocumentListItem(null, advertisementFolderDocument, false, "", true));

                    _AdsAdded++;
                }

                // When 8, back to 4
                documentCount++;

                if (documentCount == 9) {

                    documentCount = 4; // we start by default with 1, so mod up is 4
                }
            }
        }

        // The folder's header document is rendered into R.id.info_root with title and menu turned
        // off; an exception is only printed, so the list below still renders.
        if (_FolderHeaderDocumentId.isEmpty() == false && _showHeaderDocument) {

            try {

                final Bundle bundle = new Bundle();
                bundle.putString("FolderDocumentId", _FolderHeaderDocumentId);
                bundle.putBoolean("SetTitle", false);
                bundle.putBoolean("EnableMenu", false);
                bundle.putBoolean("DocumentIsFullScreen", false);

                final XlDocumentFragment xlDocumentFragment = new nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment();
                xlDocumentFragment.setArguments(bundle);

                getFragmentManager().beginTransaction().replace(R.id.info_root, xlDocumentFragment).commit();
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        // If the only folder is an 'end' folder with only 1 document, show the document directly
        if (xlFolders.size() > 0 && xlFolders.get(0).getFolders().size() == 0
                && _skipRowCount < 1 && newsListItems.size() == 1 && newsListItems.get(0)._xlFolderDocument != null && BuildConfig.ShouldAutoRenderSingleDocument) {
            // Taken only when the first folder has no subfolders, this is the first page, and the
            // single row is a document. With list headers on, the rows would be [header,
            // document], so the size check fails and the normal list is shown.
            _listview.post(new Runnable() {
                @Override
                public void run() {

                    if (!isAdded()) {
                        return;
                    }

                    // pop to first screen fragment
                    getFragmentManager().popBackStackImmediate("stack", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // The back stack has just been popped through the entries named "stack", so
                    // the document opens in place of the screens above the first one rather than
                    // on top of them.
                    final XlDocumentFragment xlDocumentFragment = new nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment();

                    // The fragment gets a serialized deep copy, so changes made in the detail
                    // screen do not reach the list row.
                    final XlFolderDocument xlFolderDocument = SerializationUtils.clone(newsListItems.get(0)._xlFolderDocument);

                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("FolderDocument", xlFolderDocument);

                    xlDocumentFragment.setArguments(bundle);

                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.container, xlDocumentFragment).addToBackStack("stack").commit();
                }
            });
        } else if (newsListItems.size() > 0) {

            // A positive skip count means this is a following page, so rows are appended to the
            // existing adapter, which must be a DocumentListArrayAdapter for the cast.
            if (_skipRowCount > 0) {

                ((DocumentListArrayAdapter) _swipeRefreshLayoutRecyclerView.getAdapter()).addAll(newsListItems);
            } else {

                // Show the listview and hide the status label
                _dataLayout.post(() -> {
                    _dataLayout.setVisibility(View.VISIBLE);
                    _swipeRefreshLayoutEmptyLinearLayout.setVisibility(View.GONE);
                });

                _listview.post(() -> {

                    if (!isAdded()) {
                        return;
                    }

                    // The inherited ListView is hidden because these rows are shown in the
                    // RecyclerView.
                    _listview.setVisibility(View.GONE);

                    _swipeRefreshLayoutRecyclerView.setVisibility(View.VISIBLE);

                    // use a linear layout manager
                    _swipeRefreshLayoutRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    _swipeRefreshLayoutRecyclerView.setHasFixedSize(true);
                    _swipeRefreshLayoutRecyclerView.setAdapter(new DbqDynaworkVacanciesArrayAdapter(_activity, newsListItems,
                            XlFinderApp.getOrganisationCode(), _folderTypeListImageFormat, _showInfoIcon, position -> {
                        handleSearchView(true, false);

                        // The tap callback gets a position into newsListItems; header rows ignore
                        // taps.
                        if (newsListItems.get(position)._isViewHeader == false) {

                            if (newsListItems.get(position)._xlFolderDocument != null) {
                                final DbqDynaworkVacancyFragment vacancyFragment = new DbqDynaworkVacancyFragment();

                                final Bundle bundle = new Bundle();
                                // When folder names are set, the document's folder id is matched
                                // against _folderIds and the entry at the same index in
                                // _folderDocumentChatAllowed decides, so the two lists must be
                                // index-aligned. indexOf returns the first match, so duplicate ids
                                // all read the first flag. Without folder names, _documentHasChat
                                // decides.
                                if(_folderNames.size() > 0){
                                    for(String folderId : _folderIds) {

                                        if(folderId.equals(newsListItems.get(position)._xlFolderDocument.getFolderId())){

                                            int index = _folderIds.indexOf(folderId);

                                            boolean allowChat= _folderDocumentChatAllowed.get(index);
                                            if(allowChat){

                                                bundle.putBoolean("DocumentChatAllowed", true);
                                            }
                                        }
                                    }
                                } else {

                                    if(_documentHasChat){
                                        bundle.putBoolean("DocumentChatAllowed", true);
                                    }
                                }
                                // The detail fragment gets a copy of the document, while the list
                                // keeps its own item, which is marked read below.
                                bundle.putSerializable("FolderDocument", SerializationUtils.clone(newsListItems.get(position)._xlFolderDocument));
                                bundle.putBoolean("DocumentArchiveAllowed", true);

                                if (_customText.size() > 0) {

                                    bundle.putSerializable("CustomText", _customText);
                                }

                                vacancyFragment.setArguments(bundle);

                                // Added to the back stack under "stack", so Back returns to this
                                // list.
                                getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.container, vacancyFragment).addToBackStack("stack").commit();

                                // On the first open, the item is marked read in place and its
                                // folder type is queued for an unread update. Paging is reset to
                                // the first page, and the flag makes the next result return early.
                                if (!newsListItems.get(position)._xlFolderDocument.isFolderDocumentIsRead()) {

                                    newsListItems.get(position)._xlFolderDocument.setFolderDocumentIsRead(true);

                                    XlFinderApp.addFolderTypeCodeToUpdateUnread(_folderTypeCode);
                                    _swipeRefreshLayoutRecyclerView.getAdapter().notifyDataSetChanged();
                                    _skipRowCount = 0;

                                    _doRefreshOnBackButtonWithoutUiUpdate = true;
                                }
                            } else {
                                // A folder row opens a nested vacancies fragment for that folder. The
                                // tag-filter row has neither a document nor a folder: a tap does nothing.
                                if (newsListItems.get(position)._isViewHeader == false && newsListItems.get(position)._xlFolder != null) {

                                    // The nested list inherits search bar, statistics, custom text
                                    // and tag settings from this one.
                                    vacanciesFragment = new DbqDynaworkVacanciesFragment();

                                    final Bundle bundle = new Bundle();
                                    bundle.putString("FolderId", newsListItems.get(position)._xlFolder.getFolderId());
                                    bundle.putString("Title", newsListItems.get(position)._xlFolder.getFolderName());
                                    bundle.putBoolean("ShowSearchBar", _showSearchBar);
                                    bundle.putBoolean("IncludeStatistics", _includeStatistics);

                                    if (_customText.size() > 0) {
                                        bundle.putSerializable("CustomText", _customText);
                                    }

                                    //vacancy selection
                                    if (!XlString.isNullOrEmpty(documentTagsDocumentTypeCode)){
                                        // The tag document type is passed on only when it is set,
                                        // so the nested list filters the same way.
                                        bundle.putString(KEY_DOCUMENT_TAGS_DOCUMENT_TYPE_CODE, documentTagsDocumentTypeCode);
                                    }

                                    vacanciesFragment.setArguments(bundle);

                                    // Open the sub folder in a new vacancies fragment
                                    getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.container, vacanciesFragment).addToBackStack("stack").commit();
                                }
                            }
                        }

                    },
                            (deselectedTags) -> didDeselectDocumentTags(deselectedTags)

                    ));

                    ((DocumentListArrayAdapter) _swipeRefreshLayoutRecyclerView.getAdapter()).setShowListViewImage(_showListViewImage);

                    // Pull-to-refresh resets the skip count so the new result replaces the list
                    // instead of being appended.
                    _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            _skipRowCount = 0;

                            Log.d("XL-INFO", "[DbqDynaworkVacanciesFragment] OnRefresh -> requestRefresh");
                            requestRefresh(true);
                        }
                    });

                    if (_allowLoadMore) {

                        _swipeRefreshLayoutRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                // Load-more fires only when the last adapter row is visible, the
                                // server reports more rows than the adapter holds, and no load is
                                // running. Example: with _maxRowCount 20 and _skipRowCount 0,
                                // reaching the end with 20 rows and _availableRowCount 45 sets the
                                // skip to 20 and requests the next page.
                                int lastVisibleItem = ((LinearLayoutManager) _swipeRefreshLayoutRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                int totalItemCount = _swipeRefreshLayoutRecyclerView.getAdapter().getItemCount();

                                if (lastVisibleItem == totalItemCount - 1) {

                                    if (_availableRowCount > totalItemCount) {

                                        if (_isLoadingMore == false) {

                                            _isLoadingMore = true;
                                            _skipRowCount = _skipRowCount + _maxRowCount;

                                            Log.d("XL-INFO", "[DbqDynaworkVacanciesFragment] Load more -> requestRefresh");
                                            requestRefresh(true);
                                        }
                                    }
                                }

                                super.onScrolled(recyclerView, dx, dy);
                            }
                        });
                    }
                });
            }
        } else {

            // An empty result opens the chat screen when the folder allows chat; the empty view is
            // shown either way.
            if (_folderHasChat) {
            	_dataLayout.post(new Runnable() {
					
					@Override
					public void run() {
						gotoChatFragment(true);
					}
				});
                
            }

            _dataLayout.post(new Runnable() {

                @Override
                public void run() {
                    _swipeRefreshLayoutEmptyLinearLayout.setVisibility(View.VISIBLE);

                    // A custom not-available message replaces the default empty text only when it
                    // is non-empty.
                    if(_notAvailableErrorMessage.isEmpty() == false){
                        _swipeRefreshLayoutEmptyTextView.setText(_notAvailableErrorMessage);
                    }
                }
            });
        }

        // The options menu is rebuilt after each result that gets past the early returns.
        getActivity().invalidateOptionsMenu();
    }
}
