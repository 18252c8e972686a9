/*
 * Base for screens that pick a contact. sendAddNotSuggestedPartner dispatches the REST request
 * with an AddNotSuggestedPartnerCallback, and that callback later calls sendContactAction.
 * Subclasses override sendContactAction to set the contact's email before the choose-friend
 * message is dispatched with this fragment's contact action key.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.creation.ChooseFriendHandler;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.MessageTarget;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.rest.RestRequestManager;

public abstract class ContactActionFragment extends LoopFragment {

	static final String LOG_TAG = ContactActionFragment.class.getSimpleName();

	private int contactActionKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// /////////////////////////
	// /// PROTECTED METHODS ///
	// ////////////////////////
	protected final int getContactActionKey() {
		// The key is reread from the arguments on each call; without arguments, the last value
		// read is returned, or 0 if none was ever read.
		final Bundle args = getArguments();
		if (args != null) {
			contactActionKey = args.getInt("contactActionKey");
		}
		return contactActionKey;
	}

	/**
	 * This method sends the AddNotSuggestedPartner request.
	 */
	protected final void sendAddNotSuggestedPartner(Candidate candidate) {
		// The callback holds this fragment only weakly, so the reply is dropped if the fragment is
		// gone.
		final Message message = RestRequestManager.createRequestMessageWithFlags(R.id.rest_addNotSuggestedPartner, candidate,
				new AddNotSuggestedPartnerCallback(this), 3);
		getLoopHost().getDispatcher().dispatchMessage(message);
	}

	/**
	 * This helper method sends the corresponding message with <code>contactActionKey</code> and <code>contact</code>.
	 * 
	 * @param pContact
	 *            May be null; then only an error is logged
	 */
	protected void sendContactAction(Contact pContact) {
		MessageTarget target = pContact;
		if (pContact != null) {
			final String myBLID = UserPreferences.getUserDataString(getActivity(), "com.renreria.bambooloop.ud.blid");
			// When the picked contact is the current user, the target becomes the conversation
			// lookup's entry for that BLID instead of the contact itself.
			if (myBLID.equals(pContact.getBLID())) {
				target = getLoopHost().getConversationLookup().findTargetByBlid(myBLID);
			}
			final Message message = ChooseFriendHandler.createChooseFriendMessage(getContactActionKey(), target);
			getLoopHost().getDispatcher().dispatchMessage(message);
		} else {
			Log.e(LOG_TAG, "Null contact passed");
		}
	}
}
