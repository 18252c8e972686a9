package com.renreria.bambooloop.data.gson.mapper;

import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.UserInfo;

/**
 * A mapper that is responsible for mapping a {@link UserInfo} object into a
 * {@link Contact} object.
 * <p>Contacts obtained by this mapper contain a BLID, a photo, a display name and linking info.</p>
 */
public class LoopContactMapper implements Mapper<UserInfo, Contact> {

    /**
     * Maps the given {@code userInfo} PoJo to a {@link Contact}.
     * @param userInfo  The user info object
     * @return  a {@link Contact}
     */
    @Override
    public Contact map(UserInfo userInfo) {
        // BLID, photo and linking info are read from the profile, while the display name comes
        // from the alias on the user info itself.
        Contact contact = new Contact(userInfo.getProfile().BLID);
        contact.setPhotoUri(userInfo.getProfile().photoUrl);
        contact.setDisplayName(userInfo.alias);
        contact.setLinkingInfo(userInfo.getProfile().contactInformation);
        return contact;
    }
}
