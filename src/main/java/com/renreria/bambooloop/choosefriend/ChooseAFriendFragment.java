/*
 * Shows the user's own entry, a new-contact row, a divider and the sorted contacts so a recipient
 * can be picked, and dispatches the choice through the host's dispatcher. onCreateView installs
 * the head rows, may fill in cached contacts, then requests a contact load. Facebook
 * authentication runs first when a Facebook user id is stored and Facebook friends have not yet
 * been suggested. Each load result calls refreshContacts, which rebuilds the whole list through
 * loadContacts and downloads remote contact photos, patching each row's picture as its file
 * arrives. The contactsLoaded flag set by loadContacts tells ChooseAFriendAdapter to switch from
 * preloader rows to real rows.
 */
package com.renreria.bambooloop.choosefriend;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.creation.BlidMessageFactory;
import com.renreria.bambooloop.creation.ChooseFriendHandler;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.MessageTarget;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.network.rest.ResultListener;
import com.renreria.bambooloop.util.FacebookErrorType;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.util.SessionCallbackDispatcher;
import com.renreria.bambooloop.validation.NetworkValidator;
import com.renreria.bambooloop.views.ChooseAFriendContentWrapperView;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;
import com.renreria.bambooloop.views.adapter.ListItemModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment listing the user and their contacts to choose a message recipient.
 */
public class ChooseAFriendFragment extends ChooseAFriendBaseFragment<MessageTarget> {

    /**
     * Head rows only, built lazily by getItemModels. loadContacts hands its fuller list to the
     * adapter without replacing this field, so its size stays the head-row count that the adapter
     * and wrapPreloader rely on.
     */
    private List<ListItemModel<MessageTarget>> itemModels;
    /**
     * False until the first loadContacts call. It is package-visible because ChooseAFriendAdapter
     * reads it for its row count and row types.
     */
    boolean contactsLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ((ChooseAFriendContentWrapperView) view
                .findViewWithTag(getResources().getString(R.string.tag_choose_a_friend_content_view)))
                .getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        LoopHost activity = (LoopHost) getActivity();
        // Gives the adapter the head rows right away, before any contacts arrive.
        getAdapter().setItemModels(getItemModels());

        // When the contacts-suggested flag is set, cached contacts from the data model appear at
        // once without photo downloads. Otherwise the list stays on the preloader until the load
        // result arrives.
        if (UserPreferences.getPreferencesFlag(activity.asContext(),
                "com.renreria.bambooloop.useraction.contactssuggested")) {
            loadContacts(activity.getDataModel().getContacts(), false);
        }

        FacebookHelper facebookHelper = (FacebookHelper)getActivity().getApplicationContext().getSystemService("facebookHelper");
        // Facebook authentication is needed only when a Facebook user id is stored and the
        // Facebook-friends-suggested flag is still unset.
        boolean shouldCheckForFb = FacebookHelper.hasStoredUserId(getActivity()) &&
                !UserPreferences.getPreferencesFlag(getActivity(), "com.renreria.bambooloop.useraction.facebookfriendssuggested");
        // The result listener holds the fragment weakly and refreshes only while the fragment
        // still exists and is visible. A late result therefore neither keeps a closed fragment in
        // memory nor rebuilds a hidden list.
        final WeakReference<ChooseAFriendFragment> fragmentRef =
                new WeakReference<ChooseAFriendFragment>(this);

        final ResultListener contactsListener = new ResultListener() {
            @Override
            public void onResult(Object result, boolean fromCache) {
                if (fragmentRef.get() != null && fragmentRef.get().isVisible()) {
                    fragmentRef.get().refreshContacts();
                }
            }
        };

        if (shouldCheckForFb) {
            SessionCallbackDispatcher callbacks = new SessionCallbackDispatcher();

            // Status callbacks run through one dispatcher: first the helper's standard callback,
            // then one that hides the loading spinner on an authorization failure. Other error
            // types leave the spinner showing.
            callbacks.addCallback(FacebookHelper.createStatusCallback(getActivity(), true));
            callbacks.addCallback(new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    switch (FacebookErrorType.fromException(
                            exception, facebookHelper.getLastResponse())) {
                        case AUTHORIZATION_FAILURE:
                            hideLoadingSpinner();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Here the contact load is dispatched from the runnable given to authAndGetUserInfo,
            // not right away as in the else branch.
            facebookHelper.authAndGetUserInfo(getActivity(), new Runnable() {
                @Override
                public void run() {
                    activity.getDispatcher().dispatchMessage(
                            BlidMessageFactory.createLoadContactsMessage(contactsListener));
                }
            }, null, callbacks);
        } else {
            activity.getDispatcher().dispatchMessage(
                    BlidMessageFactory.createLoadContactsMessage(contactsListener));
        }
        return view;
    }


    /**
     * Makes the spinner found by its tag invisible rather than removing it, so it keeps its place
     * in the layout. The fragment's view must exist when this runs.
     */
    protected final void hideLoadingSpinner() {
        getView().findViewWithTag(getString(R.string.tag_loading_spinner))
                .setVisibility(View.INVISIBLE);
    }

    @Override
    protected final void setupBackButton(View backButton) {
        super.setupBackButton(backButton);
        // The back button takes focus so the hardware back key reaches its key listener.
        backButton.setFocusable(true);
        backButton.setFocusableInTouchMode(true);
        backButton.requestFocus();

        backButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Every back key event is consumed, but the action message is sent once, on key
                // release. Other keys pass through unhandled.
                boolean handled = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        sendMessage(getActionId());
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    /**
     * Builds the head of the list: the user's own entry followed by two placeholder rows.
     */
    private ArrayList<ListItemModel<MessageTarget>> createSelfItemModels() {
        ArrayList<ListItemModel<MessageTarget>> selfItemModels
                = new ArrayList<ListItemModel<MessageTarget>>();
        // Looks up the user's own target by the blid stored in user data.
        MessageTarget selfTarget
                = getLoopHost().getConversationLookup().findTargetByBlid(UserPreferences.getUserDataString(
                getActivity(), "com.renreria.bambooloop.ud.blid"));
        Drawable missingDrawable = getResources().getDrawable(R.drawable.img_send_adress_book_selected);
        FileUriResolver pathResolver = (FileUriResolver) getLoopHost().asContext().getSystemService("loop_path_resolver");
        Uri userPhotoThumbUri = UserPreferences.getInstance(getActivity()).getUserPhotoThumbUri();
        // Uses the decoded thumbnail when a photo URI is stored, and the missing-photo drawable
        // otherwise.
        Drawable drawable = userPhotoThumbUri != null ? new BitmapDrawable(getResources(),
                BitmapFactory.decodeFile(pathResolver.uriToPath(userPhotoThumbUri))) : missingDrawable;

        Drawable preparedDrawable = getAdapter().preparePicture(
                missingDrawable, (BitmapDrawable) drawable, false);

        selfItemModels.add(
                new ListItemModel<MessageTarget>(selfTarget, preparedDrawable, selfTarget.getName(), null));
        // The two nulls hold positions 1 and 2, which the adapter draws as the new-contact entry
        // and the divider without reading a model.
        selfItemModels.add(null);
        selfItemModels.add(null);

        return selfItemModels;
    }

    private void loadContacts(List<Contact> contacts, boolean requestPhotos) {
        // Set before the new models are installed, so the adapter's count and row types switch
        // away from the preloader.
        contactsLoaded = true;

        ArrayList<ListItemModel<MessageTarget>> newItemModels = createSelfItemModels();
        Map<URL, File> remoteContactsPhotos = new LinkedHashMap<URL, File>();
        final Map<File, Pair<Contact, ListItemModel>> filesToOwningContacts = new HashMap<File, Pair<Contact, ListItemModel>>();
        List<ListItemModel<MessageTarget>> sortedItems = new ArrayList<ListItemModel<MessageTarget>>();

        for (Contact contact : contacts) {
            // Only contacts that are inactive or have a BLID are listed.
            if (contact.isInactive() || contact.getBLID() != null) {
                ListItemModel<MessageTarget> itemModel = createContactItem(contact);

                sortedItems.add(itemModel);
                // The row is added before any URL parsing, so a malformed photo path only loses
                // that photo's download, not the contact.
                try {
                    boolean lookUpPhoto = contact.getPhotoUri() != null;
                    boolean isLocalPhotoUri = lookUpPhoto &&
                            "file".equals(contact.getPhotoUri().getScheme());

                    // Only non-file photo URIs are queued for download. File URIs are loaded
                    // directly by createContactItem.
                    if (lookUpPhoto && !isLocalPhotoUri) {
                        String photoName = contact.getPhotoUri() != null ?
                                contact.getPhotoUri().getLastPathSegment() : null;

                        // The URL-to-file map drives the download. The file-to-owner map lets the
                        // callback find the contact and row a finished file belongs to. Both maps
                        // use the file resolved from the photo URI's last path segment.
                        remoteContactsPhotos.put(new URL(contact.getPhotoPath()),
                                getPhotoFile(photoName));
                        filesToOwningContacts.put(getPhotoFile(photoName),
                                new Pair<Contact, ListItemModel>(contact, itemModel));
                    }
                } catch (MalformedURLException e) {
                    Log.e("ChooseAFriend", e.getMessage(), e);
                }
            }
        }

        // For each downloaded file, the owning contact gets that file as its photo URI and is
        // saved. Its row's left drawable is then rebuilt from the file, and the list is redrawn.
        Consumer<File> onContactPictureLoaded = new Consumer<File>() {
            @Override
            public void call(File file) {
                Contact owningContact = filesToOwningContacts.get(file).first;
                owningContact.setPhotoUri(Uri.fromFile(file));
                getLoopHost().getViewportController().saveContact(owningContact);
                filesToOwningContacts.get(file).second.setLeftDrawable(
                        createContactItem(owningContact).getLeftDrawable());
                getAdapter().notifyDataSetChanged();
            }
        };

        // Photos are fetched only on request: the cached load in onCreateView passes false, and
        // refreshContacts passes true.
        if (requestPhotos) {
            getRequestHandle().download(remoteContactsPhotos, onContactPictureLoaded);
        }

        //noinspection unchecked
        newItemModels.addAll(ChooseAFriendBaseAdapter.sort(sortedItems));
        getAdapter().setItemModels(newItemModels);
    }

    /**
     * Turns a photo name into its Facebook picture URI, resolves that to a local URI, and uses the
     * local URI's string as the file path.
     */
    private File getPhotoFile(String photoName) {
        FileUriResolver pathResolver
                = (FileUriResolver) getActivity().getSystemService("loop_path_resolver");
        Uri remotePhotoUri = pathResolver.facebookPictureUri(photoName);
        Uri localPhotoUri = pathResolver.resolveUri(remotePhotoUri);
        return new File(localPhotoUri.toString());
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.choose_a_friend_send_fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
            case 1:
                if (new NetworkValidator(getActivity(), null).isNetworkAvailable()) {
                    sendMessage(223, getArguments());
                } else {
                    showConnectionError();
                }
                break;
            case 2:
                break;
            default:
                boolean isContact = getAdapter().getItemViewType(i) == 0;

                if (isContact) {
                    Message message = ChooseFriendHandler.createChooseFriendMessage(
                            getContactActionKey(), getAdapter().getItem(i).getItem());
                    getLoopHost().getDispatcher().dispatchMessage(message);
                }
        }
    }

    @Override
    protected final int getActionId() {
        // Action sent by the back key: 234 when this screen is changing a recipient, 220
        // otherwise.
        int actionId = getContactActionKey() == R.id.choose_a_friend_change_recipient ?
                234 :
                220;
        return actionId;
    }

    @Override
    protected final ChooseAFriendBaseAdapter<MessageTarget> createAdapter() {
        return new ChooseAFriendAdapter(this, getActivity());
    }

    /**
     * Builds a contact row, using a local photo when the photo URI has the file scheme. Remote
     * URIs get the missing-photo picture until the download callback rebuilds the row.
     */
    public final ListItemModel<MessageTarget> createContactItem(Contact contact) {
        Drawable drawable = null;

        boolean isLocalPhotoUri = contact.getPhotoUri() != null
                && "file".equals(contact.getPhotoUri().getScheme());

        if (isLocalPhotoUri) {
            drawable = Drawable.createFromPath(contact.getPhotoUri().getPath());
        }

        Drawable missingDrawable = getMissingPhotoDrawable();
        // Drawable.createFromPath returns null when the file cannot be decoded, which also falls
        // back to the missing-photo picture.
        missingDrawable = drawable == null ? missingDrawable : drawable;
        return new ListItemModel<MessageTarget>(contact, getAdapter()
                .preparePicture(getMissingPhotoDrawable(), (BitmapDrawable) missingDrawable, true),
                contact.getDisplayName(), null);
    }

    /**
     * Called by the contact load listener. It rebuilds the entire list from the data model and
     * starts photo downloads.
     */
    public final void refreshContacts() {
        loadContacts(((LoopHost) getActivity())
                .getDataModel().getContacts(), true);
    }

    /**
     * Builds the head rows on the first call and returns the same list afterwards.
     */
    final List<ListItemModel<MessageTarget>> getItemModels() {
        if (itemModels != null) {
            return itemModels;
        }

        itemModels = createSelfItemModels();
        return itemModels;
    }

    @Override
    protected final View wrapPreloader(ProgressBar preloader) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        // Height of the space below the head rows: content height, minus vertical padding, minus
        // the bottom of the last head row. For example, 1000 - (20 + 20) - 300 = 660. This reads
        // child index 2, so the head rows must be laid out as the list's first children.
        int dividerTop = getContentView().getHeight()
                - (getContentView().getPaddingTop() + getContentView().getPaddingBottom())
                - getContentView().getChildAt(getItemModels().size() - 1).getBottom();

        relativeLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerTop));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                preloader.getIndeterminateDrawable().getIntrinsicWidth(),
                preloader.getIndeterminateDrawable().getIntrinsicHeight());
        // The spinner keeps its drawable's intrinsic size and is centered in that space.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(preloader, params);
        return relativeLayout;
    }
}
