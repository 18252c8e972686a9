/*
 * Drives the screens of the more menu end to end under Robolectric, against a local test server
 * started for each test with one user already signed up. Each test builds MainActivity through
 * openMore, then moves between screens with tap, which clicks a view on the fragment in the
 * activity's main container and waits until the expected fragment is resumed. Results are checked
 * on the views, in UserPreferences and the AccountManager, in the files the path resolver hands
 * out, and on the server through a fresh sign-in or an e-mail availability query. The helpers
 * type, texts and tick feed or read views the way a keyboard or a user would.
 */
package com.renreria.bambooloop.choosefriend;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.StylePack;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.signup.auth.AccountManager2;
import com.renreria.bambooloop.viewmodels.creationmode.CameraPictureCallback;
import com.renreria.bambooloop.views.TextInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of the more menu: information, stylus promo and preferences (job 17), the account
 * (job 18), deleting it (job 19) and the store (job 15), each reached as the user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuJobsTest {

    /**
     * One server per test: setUp starts it and tearDown stops it.
     */
    private LoopServer server;
    /**
     * Null until openMore builds the activity, so every helper that reads screens, preferences or
     * services through it only works after openMore.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        // The same e-mail and password are reused by serverProfile to sign in and by the e-mail
        // checks, so a change here must be made there too.
        TestHost.signUp("ann@example.com", "secret1", "Ann");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 17: information with privacy and terms, the stylus promo, and two preferences that stick and are honoured. */
    @Test
    public void informationStylusAndPreferences() {
        openMore();
        // Privacy and terms each open from ToolFragment and their header back button returns to
        // it; a further back from ToolFragment returns to the menu.
        tap(R.id.information_button, ToolFragment.class);
        tap(R.id.info_view_privacy_button, PrivacyFragment.class);
        TextView privacy = (TextView) screen().getView().findViewById(R.id.sign_up_privacy_text_view);
        // Awaited rather than asserted at once, since the text may be filled after the fragment
        // resumes; contentEquals compares the shown CharSequence with the resource string by
        // content.
        assertTrue(TestHost.await(() -> main.getString(R.string.privacy_statement).contentEquals(privacy.getText())));
        tap(R.id.sign_up_header_back_button, ToolFragment.class);
        tap(R.id.info_view_terms_button, TermsFragment.class);
        TextView terms = (TextView) screen().getView().findViewById(R.id.info_view_terms_text_view);
        assertTrue(TestHost.await(() -> main.getString(R.string.terms_and_conditions).contentEquals(terms.getText())));
        tap(R.id.sign_up_header_back_button, ToolFragment.class);
        tap(R.id.sign_up_header_back_button, MoreViewFragment.class);

        tap(R.id.stylus_promo_button, StylusPromoFragment.class);
        screen().getView().findViewById(R.id.btn_stylus).performClick();
        // No await here, so the stylus button's click must start the browser intent before
        // performClick returns.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.bamboo_stylus), browser.getDataString());
        tap(R.id.sign_up_header_back_button, MoreViewFragment.class);

        tap(R.id.preferences_button, PreferencesFragment.class);
        // The starting state of the account: sounds ticked, save-photos not.
        assertTicks(true, false);
        // Each toggle keeps the preferences screen; tap accepts the same fragment because the
        // expected class is its own class.
        tap(R.id.sounds_button, PreferencesFragment.class);
        tap(R.id.save_photo_button, PreferencesFragment.class);
        // Leaving and reopening makes the screen draw its ticks from stored preferences, so the
        // flipped ticks show both toggles were kept.
        tap(R.id.sign_up_header_back_button, MoreViewFragment.class);
        tap(R.id.preferences_button, PreferencesFragment.class);
        assertTicks(false, true);
        assertTrue(UserPreferences.getInstance(main).isSavePhotosInGalleryEnabled());

        // With sounds off, opening the store asks for no audio focus to play its sound.
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Captured before the store opens; assertSame below passes only if the store's opening
        // made no new focus request, which is how the sounds-off preference is seen to be
        // honoured.
        Object lastFocusRequest = shadowOf(audio).getLastAudioFocusRequest();
        tap(R.id.sign_up_header_back_button, MoreViewFragment.class);
        // The info panel opens the store, which lives in its own container, so its list is looked
        // up on the activity rather than on screen().
        screen().getView().findViewById(R.id.more_view_info_panel).performClick();
        assertTrue(TestHost.await(() -> main.findViewById(R.id.store_gallery_list_view).isShown()));
        assertSame(lastFocusRequest, shadowOf(audio).getLastAudioFocusRequest());
    }

    /** Job 17: back from a screen of the menu, then the menu's back button shows the browser; the menu opened again comes back from information. */
    @Test
    public void menuBackAfterAScreenOfItShowsTheBrowser() {
        openMore();
        tap(R.id.preferences_button, PreferencesFragment.class);
        tap(R.id.sign_up_header_back_button, MoreViewFragment.class);
        // The menu's own back button empties the main container, which is then hidden and leaves
        // the browser layout visible.
        screen().getView().findViewById(R.id.more_view_back_button).performClick();
        View container = main.findViewById(R.id.activity_fragment_container);
        assertTrue(TestHost.await(() -> screen() == null && container.getVisibility() == View.GONE));
        View browser = main.findViewById(R.id.main_layout);
        assertEquals(View.VISIBLE, browser.getVisibility());

        // Reopens the menu through the browser's options button, as openMore does.
        TestHost.withText(browser, main.getString(R.string.browser_options_button)).performClick();
        assertTrue(TestHost.await(() -> screen() instanceof MoreViewFragment && screen().isResumed()));
        tap(R.id.information_button, ToolFragment.class);
        tap(R.id.sign_up_header_back_button, MoreViewFragment.class);
        // Checks that the menu's view is really shown again after returning from information, not
        // only that its fragment is resumed.
        assertTrue(TestHost.await(() -> screen().getView().isShown()));
    }

    /** Job 18: a new name and a picture from the gallery reach the server when the account screen is left. */
    @Test
    public void nameAndGalleryPictureReachTheServer() {
        openMore();
        tap(R.id.preferences_button, PreferencesFragment.class);
        tap(R.id.account_button, AccountFragment.class);
        tap(R.id.edit_name_button, AccountNameFragment.class);
        TextInputView name = (TextInputView) screen().getView().findViewById(R.id.account_edit_name_field);
        assertTrue(TestHost.await(() -> name.hasFocus()));
        type(name, "Annie");
        // A valid name with Done leads back to the account screen, whose name button then carries
        // the new name among its texts.
        assertTrue(TestHost.await(() -> screen() instanceof AccountFragment && screen().isResumed()));
        assertTrue(texts(screen().getView().findViewById(R.id.edit_name_button)).contains("Annie"));

        tap(R.id.change_photo_button, AccountPictureFragment.class);
        // The library button starts a chooser whose EXTRA_INTENT wraps an ACTION_GET_CONTENT
        // request; the result fed back carries a media store URI from galleryImage.
        screen().getView().findViewById(R.id.library_picture_button).performClick();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(galleryImage()));
        // Lets the result handler run and start the crop activity before it is read.
        TestHost.pump(100);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // The crop answer carries its bitmap under "data"; assertSame below confirms that very
        // bitmap is the one shown.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        TestHost.pump(100);
        ImageView picture = (ImageView) screen().getView().findViewById(R.id.account_picture);
        assertSame(cropped, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertTrue(profilePicture().exists());

        // Changes reach the server when the account screen is left; the await polls serverProfile,
        // signing in anew each time, until both the display name in the user data bundle and a
        // photo URI are there.
        tap(R.id.account_picture_back_button, AccountFragment.class);
        tap(R.id.sign_up_header_back_button, PreferencesFragment.class);
        assertTrue(TestHost.await(() -> {
            Bundle profile = serverProfile();
            return "Annie".equals(profile.getBundle("com.renreria.bambooloop.user.data").getString("com.renreria.bambooloop.ud.display.name"))
                    && profile.getString("com.renreria.bambooloop.acc.photo.uri") != null;
        }));
    }

    /** Job 18: a picture from the camera replaces the profile picture, and deleting it takes it off the server. */
    @Test
    public void cameraPictureAndDeletedPicture() {
        openMore();
        tap(R.id.preferences_button, PreferencesFragment.class);
        tap(R.id.account_button, AccountFragment.class);
        tap(R.id.change_photo_button, AccountPictureFragment.class);
        tap(R.id.take_picture_button, AccountTakePictureFragment.class);
        // Taking the photo returns to the picture screen, with the photo's name stored in the user
        // data and the file written.
        tap(R.id.take_photo_button, AccountPictureFragment.class);
        String photoName = UserPreferences.getInstance(main).getUserData("com.renreria.bambooloop.ud.photo.name");
        assertNotNull(photoName);
        assertTrue(profilePicture().exists());

        tap(R.id.account_picture_back_button, AccountFragment.class);
        tap(R.id.sign_up_header_back_button, PreferencesFragment.class);
        assertTrue(TestHost.await(() -> serverProfile().getString("com.renreria.bambooloop.acc.photo.uri") != null));

        tap(R.id.account_button, AccountFragment.class);
        tap(R.id.change_photo_button, AccountPictureFragment.class);
        // Deleting needs a choice confirmed by its label; the file and the stored name go at once,
        // but the server drops the photo URI only after the account screen is left again.
        screen().getView().findViewById(R.id.delete_picture_button).performClick();
        TestHost.choose(main.getString(R.string.account_picture_delete_label));
        assertFalse(profilePicture().exists());
        assertNull(UserPreferences.getInstance(main).getUserData("com.renreria.bambooloop.ud.photo.name"));
        tap(R.id.account_picture_back_button, AccountFragment.class);
        tap(R.id.sign_up_header_back_button, PreferencesFragment.class);
        assertTrue(TestHost.await(() -> serverProfile().getString("com.renreria.bambooloop.acc.photo.uri") == null));
    }

    /** Job 19: deleting the account removes it from the server and the device, with its data, and shows sign-up. */
    @Test
    public void deletedAccountIsGoneEverywhere() throws Exception {
        // A stored contact and a card from them give the account data that deletion must remove;
        // the card is looked up by its id afterwards.
        Contact bob = TestHost.storedContact("Bob", "bob-blid");
        TestHost.storedCard(bob, "bob-1", true, 1000);
        openMore();
        tap(R.id.preferences_button, PreferencesFragment.class);
        tap(R.id.account_button, AccountFragment.class);
        // Creates an empty profile picture file, so the directory check below sees deletion remove
        // a file rather than find none.
        new java.io.FileOutputStream(profilePicture()).close();

        screen().getView().findViewById(R.id.delete_account_button).performClick();
        TestHost.pump(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.await(() -> main.isFinishing()));
        // After deletion the activity finishes and starts sign-up, and no account of the app's
        // type is left in the AccountManager.
        assertEquals(SignUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AccountManager.get(main).getAccountsByType(UserPreferences.getAccountType()).length);
        assertNull(TestHost.store().findMessage("bob-1"));
        // Each directory the resolver manages must be empty; the directory's name is the failure
        // message.
        for (File directory : ((FileUriResolver) main.getSystemService("loop_path_resolver")).allDirectories()) {
            assertEquals(directory.getName(), 0, directory.list().length);
        }
        // "true" means the server would take a sign-up with this e-mail again, so the account is
        // gone there.
        assertEquals("true", emailFreeOnServer("ann@example.com"));
    }

    /** Job 15: the store lists the style packs with their prices; buying one ends unpaid and leaves it unbought. */
    @Test
    public void storeListsPacksAndABuyEndsUnpaid() {
        openMore();
        // Waits for the inventory first, since without it the store panel shows only the
        // no-connection alert, as the offline store test shows.
        assertTrue(TestHost.await(() -> main.getToolbarController().isInventoryLoaded()));
        screen().getView().findViewById(R.id.more_view_info_panel).performClick();
        ListView packs = (ListView) main.findViewById(R.id.store_gallery_list_view);
        assertTrue(TestHost.await(() -> packs.isShown() && packs.getChildCount() > 0));
        // The first paid pack is expected to be the first row of the gallery list.
        StylePack pack = main.getStylePackManager().getPaid().get(0);
        assertTrue(texts(packs.getChildAt(0)).contains(pack.getPrice()));

        packs.performItemClick(packs.getChildAt(0), 0, 0);
        assertTrue(TestHost.await(() -> store() instanceof StoreDetailsFragment && store().isResumed()));
        View details = store().getView();
        assertEquals(main.getString(pack.getLabelExtended()), text(details, R.id.store_details_title));
        assertEquals(main.getString(pack.getDescription()), text(details, R.id.store_details_info_text));
        // The buy label is the buy format string filled with the pack's price.
        assertEquals(main.getString(R.string.store_buy_label, pack.getPrice()), text(details, R.id.store_details_buy_btn_text));

        View buy = details.findViewById(R.id.store_details_buy_btn_image);
        buy.performClick();
        // The buy button is disabled while the purchase runs and enabled again when it ends; the
        // purchase ends unpaid, so the pack and the manager's copy looked up by id both stay
        // unbought.
        assertFalse(buy.isEnabled());
        assertTrue(TestHost.await(() -> buy.isEnabled()));
        assertFalse(pack.isPurchased());
        assertFalse(main.getStylePackManager().getStylePack(pack.getId()).isPurchased());

        details.findViewById(R.id.store_details_back_button).performClick();
        assertTrue(TestHost.await(() -> store() instanceof StoreGalleryFragment && store().isResumed()));
    }

    /** Offline, the confirmed deletion sends nothing: the account stays here and on the server. */
    @Test
    public void deletingOfflineKeepsTheAccount() throws Exception {
        openMore();
        tap(R.id.preferences_button, PreferencesFragment.class);
        tap(R.id.account_button, AccountFragment.class);
        // The network goes away only after the account screen is up, so only the deletion meets
        // the lost connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        screen().getView().findViewById(R.id.delete_account_button).performClick();
        TestHost.pump(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.pump(100);
        // A new dialog, not the confirmation, must be showing with the no-connection text, and the
        // activity, the account and the server account all stay.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error != confirm && error.isShowing());
        assertTrue(texts(error.getWindow().getDecorView()).contains(main.getString(R.string.notifications_error_no_connection)));
        assertFalse(main.isFinishing());
        assertEquals(1, AccountManager.get(main).getAccountsByType(UserPreferences.getAccountType()).length);
        assertEquals("false", emailFreeOnServer("ann@example.com"));
    }

    /** A name breaking a rule (here: too long) is not taken as a change to send, and the name screen stays. */
    @Test
    public void aTooLongNameIsNotKept() {
        openMore();
        tap(R.id.preferences_button, PreferencesFragment.class);
        tap(R.id.account_button, AccountFragment.class);
        tap(R.id.edit_name_button, AccountNameFragment.class);
        TextInputView name = (TextInputView) screen().getView().findViewById(R.id.account_edit_name_field);
        assertTrue(TestHost.await(() -> name.hasFocus()));
        type(name, "Annabella Maria Theodora");
        TestHost.pump(100);
        assertTrue(screen() instanceof AccountNameFragment);
        // An invalid name is reported by putting the error string into the field itself, while the
        // name screen stays.
        assertEquals(main.getString(R.string.sign_up_with_email_error_more_than_20_chars), name.getText().toString());
        // The alias-changed flag stays unset and the stored display name is unchanged, so nothing
        // is marked to send.
        assertFalse(UserPreferences.getInstance(main).getPreferencesFlag("com.renreria.bambooloop.useraction.aliaschanged"));
        assertEquals("Ann", UserPreferences.getInstance(main).getUserData("com.renreria.bambooloop.ud.display.name"));
    }

    /** Without the store's inventory (offline at start), the store panel only explains that there is no connection. */
    @Test
    public void storeWithoutInventoryShowsTheNoConnectionAlert() {
        // main is still null here, so the network is cut through the application's connectivity
        // service; doing it before the activity is built means the inventory load starts offline.
        shadowOf((ConnectivityManager) TestHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMore();
        screen().getView().findViewById(R.id.more_view_info_panel).performClick();
        TestHost.pump(100);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != null && alert.isShowing());
        assertTrue(texts(alert.getWindow().getDecorView()).contains(main.getString(R.string.store_error_no_connection)));
        assertFalse(main.getToolbarController().isInventoryLoaded());
        assertTrue(screen() instanceof MoreViewFragment);
    }

    /**
     * The save-photos preference decides whether a photo taken for a card also goes to the
     * gallery; a profile picture never does.
     */
    @Test
    public void savePhotosDecidesWhetherPhotosGoToTheGallery() throws Exception {
        openMore();
        tap(R.id.preferences_button, PreferencesFragment.class);
        tap(R.id.account_button, AccountFragment.class);
        tap(R.id.change_photo_button, AccountPictureFragment.class);
        // The app's folder under the public pictures directory, counted by photosIn, which treats
        // a missing folder as empty.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.app_gallery_forlder));
        // Even with the preference on, a photo taken for the profile leaves the gallery empty.
        UserPreferences.getInstance(main).setSavePhotosInGalleryEnabled(true);
        tap(R.id.take_picture_button, AccountTakePictureFragment.class);
        tap(R.id.take_photo_button, AccountPictureFragment.class);
        assertEquals(0, photosIn(gallery));

        // Sets an empty current message before the camera callback runs, as a card being written
        // would have.
        main.getDataModel().setCurrentMessage(new Message());
        byte[] jpeg = jpeg();
        UserPreferences.getInstance(main).setSavePhotosInGalleryEnabled(false);
        // Delivers the JPEG as the camera would; with the preference off, nothing reaches the
        // gallery.
        new CameraPictureCallback(main, 60, 80, 0f, 0).onPictureTaken(jpeg, null);
        assertEquals(0, photosIn(gallery));
        // As a user takes the next picture: after this one's writing screen has opened. A new
        // picture releases the old one's bitmap, which that screen's photo upload still reads.
        TestHost.pump(1000);
        UserPreferences.getInstance(main).setSavePhotosInGalleryEnabled(true);
        new CameraPictureCallback(main, 60, 80, 0f, 0).onPictureTaken(jpeg, null);
        // With the preference on, one file is added and the last broadcast asks the media scanner
        // to index it.
        assertEquals(1, photosIn(gallery));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(main.getApplication()).getBroadcastIntents()
                .get(shadowOf(main.getApplication()).getBroadcastIntents().size() - 1).getAction());
        // This picture's writing screen opens too before the test ends.
        TestHost.pump(1000);
    }

    /** Opens the main screen as the launcher does for a signed-in user, then its options button. */
    private void openMore() {
        // The extra marks the launch as one for a user who did not just register; setup() runs the
        // activity up to resumed.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        View options = TestHost.withText(main.getWindow().getDecorView(), main.getString(R.string.browser_options_button));
        assertTrue(TestHost.await(() -> options.isShown()));
        options.performClick();
        assertTrue(TestHost.await(() -> screen() instanceof MoreViewFragment && screen().isResumed()));
    }

    /**
     * The fragment in the main container, or null when it is empty, as after the menu's back
     * button.
     */
    private Fragment screen() {
        return main.getFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    /**
     * The store's fragments live in this separate container, so the store is read here, not
     * through screen().
     */
    private Fragment store() {
        return main.getFragmentManager().findFragmentById(R.id.store_fragment_container);
    }

    /** Taps the view with this id on the screen shown, then waits for the screen it leads to. */
    private void tap(int id, Class<? extends Fragment> next) {
        // The screen is captured before the click; the await then requires a different fragment
        // unless the expected class is its own, so a tap meant to replace the screen is not
        // satisfied by the old one still resumed.
        Fragment from = screen();
        from.getView().findViewById(id).performClick();
        // The failure message names the tapped id's resource entry and the expected screen.
        assertTrue(main.getResources().getResourceEntryName(id) + " leads to " + next.getSimpleName(),
                TestHost.await(() -> next.isInstance(screen()) && screen().isResumed() && (screen() != from || next == from.getClass())));
    }

    /** Taps the field, types the text into it and presses Done, as the keyboard does. */
    private static void type(TextInputView field, String text) {
        field.requestFocus();
        field.setText(text);
        // Done is sent through onEditorAction, which takes the path the keyboard's Done key takes.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void assertTicks(boolean sounds, boolean savePhotos) {
        // A ticked option shows icon_check_email, an unticked one icon_check_email_disabled.
        assertEquals(sounds ? R.drawable.icon_check_email : R.drawable.icon_check_email_disabled, tick(R.id.sounds_tick));
        assertEquals(savePhotos ? R.drawable.icon_check_email : R.drawable.icon_check_email_disabled, tick(R.id.save_photos_tick));
    }

    private int tick(int id) {
        // Reads which drawable resource the ImageView's drawable was created from, as the shadow
        // records it.
        return shadowOf(((ImageView) screen().getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** An image in the device's media store, as a gallery app picks it. */
    private Uri galleryImage() {
        // Inserts a row with only a name and a MIME type; the content URI the insert returns is
        // what the picker result carries.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    private static int photosIn(File folder) {
        String[] photos = folder.list();
        // File.list returns null for a folder that does not exist, counted here as zero photos.
        return photos == null ? 0 : photos.length;
    }

    private static byte[] jpeg() {
        // A 120 by 160 bitmap filled green and compressed to JPEG at quality 90.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private File profilePicture() {
        FileUriResolver paths = (FileUriResolver) main.getSystemService("loop_path_resolver");
        // Builds the blob URI for the profile picture's file name in the profile category and maps
        // it to a file through the activity's path resolver.
        return new File(paths.uriToPath(FileUriResolver.buildBlobUri("profile", null, main.getString(R.string.profile_picture_fname))));
    }

    /** The profile the server holds, as a sign-in answers it. */
    private static Bundle serverProfile() {
        // A one-element array lets the callback lambda hand its result out.
        Bundle[] answer = new Bundle[1];
        AccountManager2 accounts = new AccountManager2(TestHost.app());
        accounts.signIn("ann@example.com", "secret1", result -> answer[0] = result, null);
        assertTrue(TestHost.await(() -> answer[0] != null));
        // Keeps the AccountManager2 reachable until the answer has arrived, so it is not collected
        // while its sign-in is pending.
        java.lang.ref.Reference.reachabilityFence(accounts);
        return answer[0];
    }

    /** The server's answer to the sign-up form's check whether an e-mail is free. */
    private static String emailFreeOnServer(String email) throws IOException {
        // Asks the server's users endpoint about the e-mail and returns the body as text, "true"
        // when it is free and "false" when taken, as the tests read it.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://auth-staging.example/api/users?email=" + email).openConnection();
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, one per line. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each text ends with a newline, so contains checks can find one text among all those
            // joined under a view.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
