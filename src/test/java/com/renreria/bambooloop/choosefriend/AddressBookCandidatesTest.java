/*
 * Tests the address-book candidate list built by AddressBookCandidatesCallback and the Parcel
 * round trip of CandidateExtra. The first test feeds six candidates to call and reads the
 * callback's candidates field, which should hold two grouped entries. The second writes a
 * candidate to a parcel, rewinds it and reads a copy back through CREATOR.
 */
package com.renreria.bambooloop.choosefriend;

import android.net.Uri;
import android.os.Parcel;

import com.renreria.bambooloop.data.CandidateExtra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The address-book list the friend chooser shows: the model's filters and grouper in the callback's order; a candidate in a parcel. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookCandidatesTest {

    @Test
    public void facebookInvalidAndRepeatedMailsAreDroppedAndOnePersonsMailsGrouped() {
        // Built with null; the test uses only call and the candidates field.
        AddressBookCandidatesCallback callback = new AddressBookCandidatesCallback(null);
        // Inputs: Ann twice under id 1, Bob and Rob with mails that differ only in case, a
        // facebook.com mail and a text with no @ sign.
        callback.call(Arrays.asList(
                new CandidateExtra("Ann", "ann@example.com", null, "1"),
                new CandidateExtra("Bob", "Bob@Example.com", null, "2"),
                new CandidateExtra("Ann", "ann.work@example.com", null, "1"),
                new CandidateExtra("Rob", "bob@example.com", null, "3"),
                new CandidateExtra("Cy", "cy@facebook.com", null, "4"),
                new CandidateExtra("Dee", "dee at home", null, "5")));

        List<CandidateExtra> candidates = callback.candidates;
        assertEquals(2, candidates.size());
        assertEquals("Ann", candidates.get(0).getAlias());
        assertEquals(Arrays.asList("ann@example.com", "ann.work@example.com"), candidates.get(0).getContactInformationList());
        assertEquals(Arrays.asList("Bob@Example.com"), candidates.get(1).getContactInformationList());
    }

    /** A candidate passed through a parcel comes back with its name, mails and ids. */
    @Test
    public void aCandidateKeepsItsNameThroughAParcel() {
        CandidateExtra ann = new CandidateExtra("Ann", "ann@example.com", Uri.parse("file:///ann.jpg"), "1");
        ann.addContactInformation("ann.work@example.com");
        Parcel parcel = Parcel.obtain();
        ann.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        CandidateExtra copy = CandidateExtra.CREATOR.createFromParcel(parcel);
        assertEquals("Ann", copy.getAlias());
        assertEquals("ann@example.com", copy.getContactInformation());
        assertEquals(ann.getContactInformationList(), copy.getContactInformationList());
        assertEquals("1", copy.getUserId());
        assertEquals(ann.getPhotoUri(), copy.getPhotoUri());
    }
}
